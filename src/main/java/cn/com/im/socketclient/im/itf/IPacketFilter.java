package cn.com.im.socketclient.im.itf;

import cn.com.im.socketlibrary.packet.ImPacket;

/**
 * Chooses the packets a listener or collector gets.
 */
public interface IPacketFilter {

	boolean isAccept(ImPacket packet);
}
