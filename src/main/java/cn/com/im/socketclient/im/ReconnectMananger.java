package cn.com.im.socketclient.im;

import cn.com.im.socketclient.im.config.ClientConfig;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重连类
 */
public class ReconnectMananger {
	private static final Logger logger = LoggerFactory
			.getLogger(ReconnectMananger.class);
	/**
	 * Holds a reference to the reconnection thread
	 */
	private ReconnectThread reconnectThread;
	private int reconnectCount = 0;
	private SocketConnection connection;

	public ReconnectMananger(SocketConnection connection) {
		this.connection = connection;
	}

	private void logDebug(String content) {
		if (connection.isDebug()) {
			logger.info(content);
		}
	}

	/**
	 * 网络无变化时的保持连接
	 */
	public void reconnect() {
		// While an unfinished thread exists, nothing happens and the connection is not closed.
		if (reconnectThread == null || reconnectThread.isFinished()) {
			connection.close();
			startReconnection(true);
		}
	}

	/**
	 * Starts a reconnection mechanism. A running reconnection thread is
	 * stopped and a new one is started.
	 * 
	 * @param isImmediately
	 *            如果马上进行重连，为true
	 */
	protected synchronized void startReconnection(boolean isImmediately) {
		logDebug("connection.isNetOn():" + connection.isNetOn());

		// With the network off and isImmediately false, no thread is started.
		if (connection.isNetOn() || isImmediately) {
			stopReconnectThread();

			if (reconnectThread == null || reconnectThread.isFinished()) {
				logDebug("reconnect");

				reconnectThread = new ReconnectThread(isImmediately);
				reconnectThread.setName("Reconnection Manager "
						+ reconnectCount++);
				// As a daemon thread, it does not keep the process alive.
				reconnectThread.setDaemon(true);
				reconnectThread.start();
			}
		}
	}

	/**
	 * Retries continue only while logged out and the network is on.
	 */
	private boolean shouldReconnect() {
		return !connection.isLogin() && connection.isNetOn();
	}

	/**
	 * Stops the thread used for reconnecting.
	 */
	protected void stopReconnection() {
		stopReconnectThread();
	}

	/**
	 * Stops and releases the thread used for reconnection
	 */
	private synchronized void stopReconnectThread() {
		logDebug("stop reconnect thread");
		if (reconnectThread != null) {
			// Stop the reconnection mechanism
			reconnectThread.terminate();
			reconnectThread = null;
		}
	}

	/**
	 * Thread which is able to reconnect to a server. Attempts are made with a
	 * random base delay between each attempt; after 7 attempts the delay is
	 * six times longer, after 30 attempts thirty times longer, and it is
	 * limited by the configured maximum reconnect time.
	 */
	class ReconnectThread extends Thread {

		private boolean firstAttempt = true;
		/**
		 * Holds the current number of reconnection attempts
		 */
		private int attemptCount = 0;

		/**
		 * Returns the number of seconds until the next reconnection attempt.
		 */
		private int nextDelay() {
			int delay = 0;
			// Example with initialDelay 5: an immediate start waits 1 s first, and that wait does
			// not count as an attempt. Attempts 1 to 7 then wait 5 s, attempts 8 to 30 wait 30 s,
			// and later attempts wait 150 s. Every delay is capped at maxReconnectTime when that
			// is positive.
			if (firstAttempt && isReconnectImmediately) {
				// 如果是马上进行重连，那么第一次的重连速度是1秒
				delay = 1;
				firstAttempt = false;
			} else {
				attemptCount++;
				delay = initialDelay;
				int maxReconnectTime = ClientConfig.getMaxReconnectTime();

				if (attemptCount > 30) {
					delay = initialDelay * 30;
				} else if (attemptCount > 7) {
					delay = initialDelay * 6;
				}

				// 重连最大时间间隔
				if (delay > maxReconnectTime && maxReconnectTime > 0) {
					delay = maxReconnectTime;
				}
			}

			return delay;
		}

		private boolean running = true;

		public void terminate() {
			running = false;
			interrupt();
		}

		public boolean isFinished() {
			// With initialDelay 4 to 7, this becomes true from the 8th counted attempt (delay 24 s
			// or more). With 8, it is true after the first counted wait. That lets reconnect()
			// replace the thread.
			return !running || waitSeconds >= 8;
		}

		private int waitSeconds = 0;
		private boolean isReconnectImmediately = false;

		public ReconnectThread(boolean isImmediately) {
			isReconnectImmediately = isImmediately;
		}

		/**
		 * The base delay between attempts, a random number between 4 and 8
		 * seconds.
		 */
		private int initialDelay = 4 + new Random().nextInt(5);

		@Override
		public void run() {
			// The process will try to reconnect until the connection succeeds or
			// the reconnection process is cancelled
			while (running && shouldReconnect()) {
				try {
					int remaining = nextDelay();
					waitSeconds = remaining;

					logDebug(remaining + "秒后重连");
					Thread.sleep(remaining * 1000);
				} catch (InterruptedException e1) {
					// After an interrupt, the connect check below is skipped and the loop ends.
					running = false;

					logDebug("reconnect thread Interrupted");
				}

				if (running && shouldReconnect()) {
					try {
						logDebug("重连");
						// A failed connect is only printed, and the loop tries again after the
						// next delay.
						connection.connect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			running = false;
		}

	}

}
