package cn.com.pelrara.backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's own background work (AsyncTasks talking to the back end) finish before a test
 * looks at a screen, so that no list is laid out while a worker is still filling its data.
 */
public final class BackgroundWork {
	private static final long WAIT_MS = 15000;

	private BackgroundWork() {
	}

	/**
	 * Waits (bounded) until the AsyncTasks queued so far have done their background part, then
	 * idles the main looper so their onPostExecute and whatever they posted runs.
	 */
	public static void finish() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(WAIT_MS, TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls (bounded) until the condition holds, finishing background work between the checks. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		finish();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			finish();
		}
	}
}
