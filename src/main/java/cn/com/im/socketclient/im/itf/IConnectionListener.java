package cn.com.im.socketclient.im.itf;

/**
 * Told when the connection to the IM server is made (after the login reply) and when it closes.
 */
public interface IConnectionListener {

	void connectionCreated();

	/**
	 * @param code the close reason (see ErrorUtil)
	 * @param errorMessage its text
	 */
	void connectionClosed(int code, String errorMessage);
}
