/*
 * Background service that owns the IM connection's lifecycle and pushes stored outgoing packets.
 * onCreate registers one receiver for connectivity changes and send requests, initializes
 * IMManager and starts a worker thread. While logged in, the worker loads unsent packets from
 * PacketDBHelper, hands them to IMManager.sendPacketByPush and broadcasts a refresh, then waits on
 * pushLock until a request set through notifyPush's broadcast wakes it. Network changes may
 * trigger a reconnect, and onDestroy unregisters, stops the thread and disconnects.
 */
package cn.com.pelrara.publicinspect.im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.com.pelrara.publicinspect.MyTool;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.ArrayList;
import java.util.List;

public class IMPushService extends Service
{
    /**
     * Loop condition of the worker; cleared by stopPushThread.
     */
    private boolean running = false;
    private List<ImPacket> pendingPackets = new ArrayList<ImPacket>();

    /**
     * True until onCreate completes; connectivity broadcasts are ignored while it is set.
     */
    private boolean serviceCreated = true;
    private boolean netOnline = true;

    /**
     * -1 means no network type seen yet, so the first type observed is stored without
     * reconnecting.
     */
    private int lastNetType = -1;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug("[IMPushService]", "onCreate");

        registerNetworkReceiver();

        initIMConnection();

        startPushThread();
        serviceCreated = false;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.debug("[IMPushService]", "onBind");
        return null;
    }

    private BroadcastReceiver receiver;

    private void registerNetworkReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("cn.com.egovamobile.IMPushService.SENDMESSAGE");

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    onNetworkChanged();
                }
                else if (action.equals("cn.com.egovamobile.IMPushService.SENDMESSAGE"))
                {
                    wakePushThread();
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    private void onNetworkChanged()
    {
        if (!serviceCreated)
        {
            boolean isOn = MyTool.isNetConnect(this);
            IMManager.getInstance().getConnection().setNetOn(isOn);
            handleNetState(isOn);
        }
    }

    private void handleNetState(boolean isOn)
    {
        Logger.debug("[IMPushService]", "原网络状态：" + netOnline);
        Logger.debug("[IMPushService]", "新网络状态:" + isOn);
        boolean netStateUnchanged = netOnline == isOn;
        // A changed or offline state is only recorded. Type comparison happens only on a further
        // broadcast while the state stays online, e.g. a switch from type 1 to type 0 while
        // connected.
        if (!netStateUnchanged || !isOn)
        {
            netOnline = isOn;
            return; // 网络状态变化或已断开，只记录状态
        }
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return;
        Logger.debug("[IMPushService]", "网络类型:" + networkInfo.getTypeName());

        int oldNetType = lastNetType;
        int newNetType = networkInfo.getType();
        lastNetType = newNetType;
        Logger.debug("[IMPushService]", "原netType:" + oldNetType);
        Logger.debug("[IMPushService]", "新netType:" + newNetType);

        // A first observation (old type -1) only records the type; a different known type triggers
        // a reconnect.
        if (oldNetType >= 0 && oldNetType != newNetType)
        {
            // 网络类型变化了
            Logger.info("[IMPushService]", "因网络类型改变发起重连");
            try
            {
                IMManager.getInstance().getConnection().reconnect();
            }
            catch (Exception e)
            {
                Logger.error("[IMPushService]", "因网络类型改变发起重连异常", e);
            }

        }

    }

    private void startPushThread()
    {
        running = true;
        // pushThread is static, so an existing thread is reused rather than started twice.
        if (pushThread == null)
        {
            pushThread = new Thread(new PushTask());
            pushThread.setName("PushService Thread");
            pushThread.start();
        }
    }

    private void wakePushThread()
    {
        synchronized (pushLock)
        {
            try
            {
                // The flag is set under the lock so a request arriving while the worker is busy is
                // not lost; the worker checks it before waiting.
                pushRequested = true;
                pushLock.notifyAll();
            }
            catch (Exception e)
            {
                Logger.error("[IMPushService]", "notifyPush异常", e);
            }
        }
    }

    private void stopPushThread()
    {
        running = false;
        try
        {
            // Interrupting ends a pending wait; the loop then exits because running is false.
            pushThread.interrupt();
        }
        catch (Exception e)
        {
        }

        pushThread = null;
    }

    public static void notifyPush(Context context)
    {
        // Any context can request a push; only a registered receiver in a running service reacts
        // to it.
        context.sendBroadcast(new Intent("cn.com.egovamobile.IMPushService.SENDMESSAGE"));
    }

    private static Thread pushThread;
    private final static Object pushLock = new Object();
    private boolean pushRequested = false;

    class PushTask implements Runnable
    {
        @Override
        public void run()
        {
            while (running)
            {
                Logger.debug("[IMPushService]", "SendTaskRunnable.run()");

                if (IMManager.getInstance().getConnection().isLogin())
                {
                    // 处理待发送消息
                    addPendingPackets(PacketDBHelper.getIMPacketListToSend());
                    // pendingPackets accumulates the stored packets and is cleared after each
                    // pass, whether or not sending succeeded.
                    IMManager.getInstance().sendPacketByPush(pendingPackets);
                    if (pendingPackets.size() > 0)
                    {
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_REFRESH");
                        sendBroadcast(intentRefresh);
                    }
                    pendingPackets.clear();

                    PacketDBHelper.clearMsgCache();
                }

                synchronized (pushLock)
                {
                    try
                    {
                        // Waiting is skipped when a request came in during the pass, so it is
                        // served at once.
                        if (!pushRequested)
                            pushLock.wait();
                        pushRequested = false;
                    }
                    catch (InterruptedException e)
                    {
                        Logger.error("[IMPushService]", "线程wait()异常！");
                    }
                }
            }
        }
    }

    private void addPendingPackets(List<ImPacket> packetList)
    {
        // Empty results are skipped; otherwise packets are added to the pending list.
        if (packetList.size() == 0)
            return;
        pendingPackets.addAll(packetList);
    }

    private void initIMConnection()
    {
        try
        {
            // Errors during IM setup are logged so the service still starts its worker.
            IMManager.getInstance().init(this);
        }
        catch (Exception e)
        {
            Logger.error("[IMPushService]", "初始化即时通讯异常", e);
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.info("[IMPushService]", "onDestroy");
        unregisterReceiver(receiver);// 注销广播

        try
        {
            stopPushThread();
        }
        catch (Exception e)
        {
            Logger.error("[IMPushService]", "onDestroy异常！", e);
        }

        // 关闭连接
        IMManager.getInstance().getConnection().disconnect();
        super.onDestroy();
    }
}
