package cn.com.im.socketclient.im.config;

/**
 * Settings of one IM connection: where the server is, who logs in, and the timing shared by all
 * connections.
 */
public class ClientConfig {

	/** Milliseconds to wait for a connection. */
	private static final int CONNECT_TIMEOUT = 10000;
	/** Longest packet line; SocketConnection raises it to at least 1 MiB. */
	private static final int CODEC_MAX_LINE = 1024 * 1024;
	/** Milliseconds to wait for the reply to a request. */
	private static final int PACKET_REPLY_TIMEOUT = 10000;
	/** Longest wait between reconnection attempts, in seconds. */
	private static final int MAX_RECONNECT_TIME = 60;

	private String serverHost;
	private int serverPort;
	private String userID;
	private String userName;
	private String password;
	private boolean debug = false;
	/** Seconds without anything read before a ping is sent. */
	private int idleMax = 30;

	public static int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}

	public static int getCodecMaxLine() {
		return CODEC_MAX_LINE;
	}

	public static int getPacketReplyTimeout() {
		return PACKET_REPLY_TIMEOUT;
	}

	public static int getMaxReconnectTime() {
		return MAX_RECONNECT_TIME;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDebug() {
		return debug;
	}

	public int getIdleMax() {
		return idleMax;
	}
}
