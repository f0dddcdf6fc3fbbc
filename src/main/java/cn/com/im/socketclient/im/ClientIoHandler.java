/*
 * Handles events of a MINA socket session for the IM client and passes them on to the owning
 * SocketConnection. Opening a session sets a reader-idle time from the config. An idle event sends
 * a ping or closes the connection, depending on the login state and the idle count. Received
 * strings are counted as inbound traffic, split into packets and handed to the connection, and
 * sent strings are counted as outbound traffic. sessionClosed and the ping branch act only when
 * the session is still the connection's current one.
 */
package cn.com.im.socketclient.im;

import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息通道的 <tt>IoHandler</tt> 负责 Socket 上传来的消息和对应的处理
 */
public class ClientIoHandler extends IoHandlerAdapter {
	private static final Logger logger = LoggerFactory
			.getLogger(ClientIoHandler.class);

	private SocketConnection connection = null;

	/**
	 * Taken from the connection once, at construction.
	 */
	private ClientConfig config = null;

	protected ClientIoHandler(SocketConnection connection) {
		this.connection = connection;
		this.config = connection.getConfig();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (connection.isDebug()) {
			logger.info("sessionOpened");
		}

		// 为session设置空闲超时时间
		int idleMax = config.getIdleMax();
		// A zero or negative idleMax sets no reader-idle time here.
		if (idleMax > 0) {
			session.getConfig().setIdleTime(IdleStatus.READER_IDLE, idleMax);
		}

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if (connection.isDebug()) {
			logger.info("sessionClosed");
		}

		super.sessionClosed(session);
		// Events from a session the connection no longer uses are ignored.
		if (connection.isSameConnect(session)) {
			connection.close(-1);
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		if (connection.isDebug()) {
			logger.info("sessionIdle" + session.getIdleCount(status));
		}

		super.sessionIdle(session, status);

		// The first idle period (count 1) pings if logged in. A second period in a row with
		// nothing read makes the count 2, which exceeds 1 and closes the connection with -2.
		final int MAX_IDLE_COUNT = 1;
		if (session.getIdleCount(status) > MAX_IDLE_COUNT) {
			connection.close(-2);// server异常
		} else if (connection.isSameConnect(session)) {

			// ping
			if (connection.isLogin()) {
				connection.sendPacket(PacketUtil.getPingPacket());
			} else {
				// Idle while not logged in closes with code 1.
				connection.close(1);
			}
		}

	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		if (connection.isDebug()) {
			logger.info("收到消息 : " + message);
		}

		String jsonString = (String) message;
		if (jsonString != null) {
			// true marks inbound traffic; the amount is the string's character count.
			connection.setNetFlow(true, jsonString.length());

			// 解析消息包
			List<ImPacket> packets = PacketUtil.getPacketsReceived(jsonString);

			// 处理消息包
			if (packets.size() > 0) {
				// An empty parse result is not forwarded.
				connection.receivePacket(packets);
			}
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if (connection.isDebug()) {
			logger.info("发送消息：" + message);
		}

		String jsonString = (String) message;
		if (jsonString != null) {
			connection.setNetFlow(false, jsonString.length());
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		// Exceptions are only logged; the connection is closed with -1 only if the debug check or
		// the logging itself throws.
		try {
			if (connection.isDebug()) {
				logger.error("exceptionCaugh", cause);
			}
		} catch (Exception err) {
			connection.close(-1);// net
		}
	}

}
