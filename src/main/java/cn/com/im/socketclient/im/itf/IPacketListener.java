package cn.com.im.socketclient.im.itf;

import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.List;

/**
 * Gets the received packets that passed its filter, a batch at a time.
 */
public interface IPacketListener {

	void processPacket(List<ImPacket> packets);
}
