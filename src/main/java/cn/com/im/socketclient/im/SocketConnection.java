/*
 * Manages one client connection to the IM server over an Apache MINA NIO connector. The connector
 * exchanges UTF-8 text lines, and each line carries a JSON array of packets. connect() opens the
 * socket and sends a login packet whose ID is kept, so later login-reply and end packets can be
 * matched to this login. receivePacket handles end and login-reply packets itself, passes the rest
 * to collectors at once and to packet listeners on one daemon thread, and confirms packets that
 * ask for it. Closing goes through close(int), which tells connection listeners and, unless
 * reconnectOnClose was cleared, asks the reconnect manager to try again.
 */
package cn.com.im.socketclient.im;

import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketclient.im.itf.IConnectionListener;
import cn.com.im.socketclient.im.itf.INetFlowListener;
import cn.com.im.socketclient.im.itf.IPacketFilter;
import cn.com.im.socketclient.im.itf.IPacketListener;
import cn.com.im.socketlibrary.constance.ErrorUtil;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketConnection {
    private static final Logger log = LoggerFactory
            .getLogger(SocketConnection.class);
    
    /**
     * Shared by all instances; each connection takes the next value once, at construction, and
     * uses it in its listener thread name.
     */
    private static final AtomicInteger connectionCounter = new AtomicInteger(0);
    
    /**
     * Single-thread executor, so packet listeners handle one batch at a time in the order batches
     * were submitted; initConnector recreates it after disconnect shuts it down.
     */
    private ExecutorService listenerExecutor;
    private IoSession session = null;
    private IoConnector connector = null;
    private ConnectFuture connectFuture = null;
    
    /**
     * Set only when a matching login reply carries code 0; every close() clears it.
     */
    private boolean loggedIn = false;
    
    protected Collection<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<IConnectionListener>();
    
    private ReconnectMananger reconnectManager = null;
    
    private boolean connected = false; // 是否已经连接上服务器
    /**
     * True while close() tears down the session; sendPacket, receivePacket and close(int) do
     * nothing while it is set.
     */
    private boolean closing = false;
    private boolean connecting = false;
    /**
     * Read by scheduleReconnection; connect and disconnect clear it so that their own closes don't
     * start reconnection.
     */
    private boolean reconnectOnClose = true;
    /**
     * ID of the last login packet sent; end and login-reply packets are acted on only when their
     * login packet ID matches it.
     */
    private String loginPacketId = null;
    
    private ClientGroupManager groupManager = null;
    private ClientUsersManager userManager = null;
    
    /**
     * Keyed by listener, so adding the same listener again replaces its filter instead of
     * registering it twice.
     */
    protected final Map<IPacketListener, ListenerHolder> recvListeners = new ConcurrentHashMap<IPacketListener, ListenerHolder>();
    /**
     * Active collectors; each one gets every dispatched batch, and removeTimedOutCollectors
     * cancels it once it is older than twice the packet reply timeout.
     */
    protected final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();
    
    protected final int connectionCounterValue = connectionCounter
        .getAndIncrement();

    private boolean netOn = true;// 网络状态
    private INetFlowListener netFlowListener = null;// 监听框架收发的数据大小
    private ClientConfig config;

    public SocketConnection(ClientConfig config) {
        this.config = config;
    }

    /**
     * The connecting flag is checked and set under the lock, so a second concurrent call returns
     * at once instead of opening another session; the finally block clears the flag on every path
     * through the try. If a session is already up, it is closed with reconnection turned off, so
     * that this close does not schedule a reconnect that would race this attempt.
     */
    public void connect() throws Exception {
        synchronized (this) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        if(isDebug()) {
            log.info("connect");
        }
        initConnector();
        try {
            setReconnectOnClose(false);
            if (connected) {
                close(0);
            }
            setReconnectOnClose(true);
            
            String serverHost = config.getServerHost();
            int serverPort = config.getServerPort();
            connectFuture = this.connector.connect(new InetSocketAddress(serverHost, serverPort));
            // The wait is bounded by the configured connect timeout. A future that is still not
            // connected then counts as a failure and goes to close(-1), which runs with
            // reconnectOnClose true again and so schedules a reconnection.
            connectFuture.awaitUninterruptibly(ClientConfig.getConnectTimeout());
            if (connectFuture != null && connectFuture.isConnected()) {
                connected = true;
                
                this.session = connectFuture.getSession();
                // Cleared so that a later close() does not cancel a future that has already
                // finished.
                this.connectFuture = null;

                // loggedIn stays false until the reply to this login packet arrives.
                sendLoginPacket();
            } else {
                close(-1);
            }
        } catch (Exception e) {
            connected = false;
            e.printStackTrace();
        } finally {
            synchronized (this) {
                connecting = false;
            }
        }
    }
    
    /** 初始化 */
    private void initConnector() {
        // Everything here is built only when there is no connector. disconnect nulls the
        // connector, so the next connect builds a fresh one with its codec and handler, while the
        // managers created earlier are kept.
        if (this.connector == null) {
            this.connector = new NioSocketConnector();
            TextLineCodecFactory factory = createCodecFactory(ClientConfig.getCodecMaxLine());
            this.connector
                .getFilterChain()
                .addLast("codec", new ProtocolCodecFilter(factory));
            this.connector.setHandler(new ClientIoHandler(this));
            // Enables MINA's IoSession.read() on sessions from this connector.
            this.connector.getSessionConfig().setUseReadOperation(true);
            if (this.reconnectManager == null) {
                this.reconnectManager = new ReconnectMananger(this);
            }
            if (this.groupManager == null) {
                this.groupManager = new ClientGroupManager(this);
            }
            if (this.userManager == null) {
                this.userManager = new ClientUsersManager(this);
            }
            
            if (this.listenerExecutor == null || this.listenerExecutor.isShutdown()) {
                // Create an executor which will be used for asynchronously
                // calling the listener.
                // We use a single thread to notify the listener.
                this.listenerExecutor = Executors
                    .newSingleThreadExecutor(new ThreadFactory() {
                        
                        @Override
                        public Thread newThread(Runnable runnable) {
                            Thread thread = new Thread(runnable,
                                "Packet Listener Processor ("
                                    + connectionCounterValue + ")");
                            // A daemon thread, so an open connection does not keep the JVM alive.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            }
        }
    }
    
    /**
     * Both directions get the same line limit, with a floor of 1 MiB because a whole packet batch
     * travels as one JSON line. A configured 4096 becomes 1048576, while 2097152 is kept.
     */
    private TextLineCodecFactory createCodecFactory(int codecMaxLine) {
        TextLineCodecFactory factory = new TextLineCodecFactory(
            Charset.forName("UTF-8"));
        if(codecMaxLine < (1024*1024)) {
            codecMaxLine = (1024*1024);
        }
        factory.setDecoderMaxLineLength(codecMaxLine);
        factory.setEncoderMaxLineLength(codecMaxLine);
        return factory;
    }
    
    private void sendLoginPacket() {
        ImPacket packet = PacketUtil.getLoginPacket(config.getPassword());
        // The ID is stored so handleLoginReply and close(ImPacket) can match replies and end
        // packets to this login, and so disconnect can name it in its end packet.
        loginPacketId = packet.getID();
        packet.setSendID(config.getUserID());
        sendPacket(packet);
    }
    
    /**
     * 是否打开网络
     * @param netOn true:打开网络  false:断开网络
     */
    public void setNetOn(boolean netOn) {
        if(isDebug()) {
            log.info("setNetOn:" + netOn);
        }
        // Acts only on a change: turning the network on starts a reconnect, and turning it off
        // stops any reconnection in progress.
        if(this.netOn != netOn) {
            this.netOn = netOn;
            if(this.netOn) {
                reconnect();
            } else if (reconnectManager != null) {
                reconnectManager.stopReconnection();
            }
        }
    }
    
    public void reconnect() {
        reconnectManager.reconnect();
    }
    
    protected boolean isNetOn() {
        return netOn;
    }
    
    /**
     * Reconnection is turned off and stopped first, so the close below does not start it again.
     * The end packet is sent before close(0) because sendPacket refuses to write once connected is
     * false. Then the connector is disposed and nulled and the listener thread is shut down, so a
     * later connect rebuilds both.
     */
    public void disconnect() {
        if(isDebug()) {
            log.info("disconnect");
        }
        this.setReconnectOnClose(false);
        this.reconnectManager.stopReconnection();
        if (this.loggedIn) {
            ImPacket endPacket = PacketUtil.getEndPacket(loginPacketId);
            sendPacket(endPacket);
        }
        
        this.collectors.clear();
        close(0);
        if (this.connector != null) {
            this.connector.dispose();
            this.connector = null;
        }
        if (this.listenerExecutor != null) {
            this.listenerExecutor.shutdown();
        }
    }
    
    private void setReconnectOnClose(boolean reconnectOnClose) {
        this.reconnectOnClose = reconnectOnClose;
    }
    
    // 接收到从服务器申请关闭连接
    protected void close(ImPacket packet) {
        // End packets for any login other than the current one are ignored. Code 2 turns
        // reconnection off and hands the packet to listeners before closing; any other code closes
        // with reconnection left on.
        if(isCurrentLoginPacketId(packet.getLoginPacketID())) {
            int code = packet.getCode();
            boolean isReconnection = true;
            switch (code) {
                case 2:
                    isReconnection = false;
                    dispatchSinglePacket(packet);
                    break;
            }
            setReconnectOnClose(isReconnection);
            close(2);
        }
    }
    
    private boolean isCurrentLoginPacketId(String receivedLoginPacketId) {
        // Matches equal non-null IDs, or both null. For example, a stored "x" and a received "x"
        // match, but a stored "x" and a received null do not.
        return isSameLoginPacketId(receivedLoginPacketId)
                || loginPacketId == null && receivedLoginPacketId == null;
    }
    
    private boolean isSameLoginPacketId(String receivedLoginPacketId) {
        return loginPacketId != null && receivedLoginPacketId != null
                && loginPacketId.equals(receivedLoginPacketId);
    }
    
    // 处理登录回复包
    private void handleLoginReply(ImPacket packet) {
        // Any matching reply, whatever its code, notifies connectionCreated and stops
        // reconnection; only code 0 marks the connection as logged in.
        if(packet != null && isSameLoginPacketId(packet.getLoginPacketID())) {
            if(packet.getCode() == 0) {
                loggedIn = true;
            }
            notifyConnectionCreated();
        } else if(isDebug()) {
            log.info("无效登陆答复包");
        }
    }

    /**
     * Returns at once if a close is already under way. Otherwise it tears down the session, tells
     * connection listeners the given reason, and then reconnects if reconnectOnClose is set.
     */
    protected void close(int reason) {
        if (this.closing) {
            return;
        }
        close();
        notifyConnectionClose(reason);
        scheduleReconnection();
    }
    
    protected void close() {
        if(isDebug()) {
            log.info("close");
        }
        closing = true;
        this.loggedIn = false;
        // connected is cleared here, before close(int) calls notifyConnectionClose, which only
        // notifies listeners while connected is false.
        this.connected = false;
        if (this.connectFuture != null) {
            this.connectFuture.cancel();
            this.connectFuture = null;
        }
        if (this.session != null) {
            // close(true) closes the session at once instead of waiting for pending writes to
            // flush.
            this.session.close(true);
        }
        closing = false;
    }
    
    public boolean sendPacket(ImPacket packet) {
        return sendPacket(PacketUtil.getPackets(packet));
    }
    
    /**
     * Returns false without writing when the batch is empty or the connection is closing or not
     * connected. Every non-ping packet is stamped with the configured user ID, and the whole batch
     * is written as one JSON string. A write that throws closes the connection with reason 3,
     * which schedules reconnection when reconnectOnClose is set.
     */
    public boolean sendPacket(List<ImPacket> packets) {
        if (packets == null || packets.size() <= 0) {
            return false;
        }
        if (this.closing || !this.connected) {
            return false;
        }
        for (ImPacket packet : packets) {
            if (!packet.isPingPacket()) {
                packet.setSendID(config.getUserID());
            }
        }
        try {
            session.write(PacketUtil.getPacketSendStr(packets));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close(3);
            return false;
        }
    }
    
    /**
     * Stale collectors are dropped before the batch is handled. Pings are never dispatched, end
     * packets go to close(ImPacket) and login replies to handleLoginReply, and everything else is
     * dispatched together as one batch. Every non-null packet is checked for needing confirmation,
     * including ping, end and login-reply packets, and all such IDs are confirmed in a single
     * packet after dispatch.
     */
    protected void receivePacket(List<ImPacket> packets) {
        if(closing) {
            return;
        }
        removeTimedOutCollectors();
        List<ImPacket> needConfirmPackets = new ArrayList<ImPacket>();
        List<ImPacket> dispatchPackets = new ArrayList<ImPacket>();
        for (ImPacket packet : packets) {
            if (packet != null) {
                if (!packet.isPingPacket()) {
                    if (packet.isEndPacket()) {
                        this.close(packet);
                    } else if (packet.isLoginReplyPacket()) {
                        handleLoginReply(packet);
                    } else {
                        dispatchPackets.add(packet);
                    }
                }
                if (packet.isNeedConfirm()) {
                    needConfirmPackets.add(packet);
                }
            }
        }
        if(dispatchPackets.size() > 0) {
            dispatchPackets(dispatchPackets);
        }
        if (needConfirmPackets.size() > 0) {
            sendPacket(PacketUtil.getConfirmPacket(needConfirmPackets));
        }
    }
    
    public void setiNetFlowListener(INetFlowListener netFlowListener) {
        this.netFlowListener = netFlowListener;
    }
    
    public void setNetFlow(boolean isSend, int length) {
        if(netFlowListener != null) {
            netFlowListener.onNetFlowForPacket(isSend, length);
        }
    }
    
    /**
     * Collectors are gathered first and cancelled after the scan. With a reply timeout of 10000
     * ms, a collector created 20001 ms ago is cancelled and one created 20000 ms ago is kept.
     */
    private void removeTimedOutCollectors() {
        List<PacketCollector> ls = new ArrayList<PacketCollector>();
        for(PacketCollector collector : collectors) {
            Long createTime = collector.getCreateTime();
            if(System.currentTimeMillis() - createTime > ClientConfig.getPacketReplyTimeout()*2) {
                ls.add(collector);
            }
        }
        for(PacketCollector collector : ls) {
            collector.cancel();
        }
    }
    
    public boolean isLogin() {
        return loggedIn;
    }
    
    protected boolean isSameConnect(IoSession session) {
        // Compares by identity, so null or any session other than the current one never matches.
        return session != null && this.session == session;
    }
    
    public void addConnectionListener(IConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        // Duplicates are skipped, so a listener is notified once per event.
        if (!this.connectionListeners.contains(connectionListener)) {
            this.connectionListeners.add(connectionListener);
        }
    }
    
    public void removeConnectionListener(IConnectionListener connectionListener) {
        this.connectionListeners.remove(connectionListener);
    }
    
    protected void notifyConnectionCreated() {
        // A created connection ends any reconnection in progress. A listener that throws is
        // logged, and the others still run.
        this.reconnectManager.stopReconnection();
        for (IConnectionListener listener : this.connectionListeners) {
            try {
                listener.connectionCreated();
            } catch (Exception e) {
                // Catch and print any exception so we can recover
                // from a faulty listener
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Listeners hear of a close only while connected is false. ErrorUtil.getErrorDesc turns the
     * reason code into the text passed with it.
     */
    protected synchronized void notifyConnectionClose(int reason) {
        if(!this.connected) {
            for (IConnectionListener listener : this.connectionListeners) {
                String reasonMsg = ErrorUtil.getErrorDesc(reason);
                listener.connectionClosed(reason, reasonMsg);
            }
        }
        
    }
    
    private void scheduleReconnection() {
        if(this.reconnectOnClose) {
            this.reconnectManager.startReconnection(false);
        }
    }
    
    public boolean isDebug() {
        return this.config.isDebug();
    }
    
    public void addPacketListener(IPacketListener packetListener) {
        addPacketListener(packetListener, null);
    }
    
    public void addPacketListener(IPacketListener packetListener,
            IPacketFilter packetFilter) {
        // A null listener is rejected with an exception; a null filter means every packet is
        // accepted.
        if (packetListener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerHolder wrapper = new ListenerHolder(packetListener,
            packetFilter);
        this.recvListeners.put(packetListener, wrapper);
    }
    
    public void removePacketListener(IPacketListener packetListener) {
        this.recvListeners.remove(packetListener);
    }
    
    public void removeReceiveListener(IPacketListener packetListener) {
        this.recvListeners.remove(packetListener);
    }
    
    public ClientConfig getConfig() {
        return this.config;
    }
    
    public ClientGroupManager getGroupManager() {
        return this.groupManager;
    }
    
    public ClientUsersManager getUserManager() {
        return this.userManager;
    }
    
    private void dispatchSinglePacket(ImPacket packet) {
        List<ImPacket> packets = new ArrayList<ImPacket>();
        packets.add(packet);
        dispatchPackets(packets);
    }
    
    /**
     * Collectors see the batch straight away on the caller's thread; listeners get it later on the
     * listener thread, one batch after another.
     */
    private void dispatchPackets(List<ImPacket> packets) {
        for (PacketCollector collector : this.collectors) {
            collector.processPacket(packets);
        }
        this.listenerExecutor.submit(new PacketDispatchTask(packets));
    }
    
    public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
        PacketCollector collector = new PacketCollector(this, packetFilter);
        // removeTimedOutCollectors measures the collector's age from this creation time.
        collector.setCreatTime(System.currentTimeMillis());
        // Add the collector to the list of active collectors.
        this.collectors.add(collector);
        return collector;
    }
    
    protected void removePacketCollector(PacketCollector collector) {
        this.collectors.remove(collector);
    }
    
    class ListenerHolder {
        
        private IPacketListener listener;
        private IPacketFilter filter;
        
        public ListenerHolder(IPacketListener listener, IPacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }
        
        /**
         * Each listener gets only the packets its filter accepts, in their original order, and is
         * not called when none pass.
         */
        public void dispatch(List<ImPacket> packets) {
            List<ImPacket> listenerPackets = new ArrayList<ImPacket>();
            for (ImPacket packet : packets) {
                if (filter == null || filter.isAccept(packet)) {
                    listenerPackets.add(packet);
                }
            }
            if(listenerPackets.size() > 0) {
                this.listener.processPacket(listenerPackets);
            }
        }
    }
    
    class PacketDispatchTask implements Runnable {
        
        List<ImPacket> packets;
        
        public PacketDispatchTask(List<ImPacket> packets) {
            this.packets = packets;
        }
        
        @Override
        public void run() {
            // recvListeners is read when the task runs, so listeners added or removed after
            // submission are already reflected.
            for (ListenerHolder holder : recvListeners.values()) {
                try {
                    holder.dispatch(this.packets);
                } catch (Exception e) {
                    // Catch and print any exception so we can recover
                    // from a faulty listener and always trigger the next
                    // listener
                    e.printStackTrace();
                }
            }
        }
    }
}
