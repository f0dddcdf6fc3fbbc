package cn.com.im.socketclient.im.itf;

/**
 * Told the size of each packet line sent or received.
 */
public interface INetFlowListener {

	void onNetFlowForPacket(boolean bInput, int totalSize);
}
