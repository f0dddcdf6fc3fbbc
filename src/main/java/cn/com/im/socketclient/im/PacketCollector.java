package cn.com.im.socketclient.im;

import cn.com.im.socketclient.im.itf.IPacketFilter;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the received packets that pass its filter until it is cancelled, so a request can wait
 * for its reply. SocketConnection cancels collectors left for more than twice the reply timeout.
 */
public class PacketCollector {

	private final SocketConnection connection;
	private final IPacketFilter packetFilter;
	private final LinkedBlockingQueue<ImPacket> resultQueue = new LinkedBlockingQueue<ImPacket>();
	private Long createTime = Long.valueOf(System.currentTimeMillis());
	private boolean cancelled = false;

	protected PacketCollector(SocketConnection connection, IPacketFilter packetFilter) {
		this.connection = connection;
		this.packetFilter = packetFilter;
	}

	public void setCreatTime(long createTime) {
		this.createTime = Long.valueOf(createTime);
	}

	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * Stops collecting and leaves the connection's list.
	 */
	public void cancel() {
		if (!cancelled) {
			cancelled = true;
			connection.removePacketCollector(this);
		}
	}

	protected void processPacket(List<ImPacket> packets) {
		if (cancelled) {
			return;
		}
		for (ImPacket packet : packets) {
			if (packetFilter == null || packetFilter.isAccept(packet)) {
				resultQueue.offer(packet);
			}
		}
	}

	/**
	 * Waits up to timeout milliseconds for the next packet; null when none came or the waiting
	 * thread was interrupted.
	 */
	public ImPacket nextResult(long timeout) {
		try {
			return resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
