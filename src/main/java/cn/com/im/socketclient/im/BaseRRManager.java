package cn.com.im.socketclient.im;

import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketclient.im.itf.IPacketFilter;
import cn.com.im.socketlibrary.packet.ImPacket;

/**
 * Base of the request/reply managers: sends a request packet (type 5) and waits for the reply
 * packet (type 6) that names it as its request.
 */
public class BaseRRManager {

	protected SocketConnection connection;

	protected BaseRRManager(SocketConnection connection) {
		this.connection = connection;
	}

	protected boolean isLogin() {
		return connection.isLogin();
	}

	/**
	 * Returns null when the request could not be sent or no reply came within the reply timeout.
	 */
	protected ImPacket getReplyPacket(ImPacket requestPacket) {
		final String requestID = requestPacket.getID();
		PacketCollector collector = connection.createPacketCollector(new IPacketFilter() {
			@Override
			public boolean isAccept(ImPacket packet) {
				return packet.isReplyPacket() && requestID != null
						&& requestID.equals(packet.getRequestID());
			}
		});
		ImPacket reply = null;
		try {
			if (connection.sendPacket(requestPacket)) {
				reply = collector.nextResult(ClientConfig.getPacketReplyTimeout());
			}
		} finally {
			collector.cancel();
		}
		return reply;
	}
}
