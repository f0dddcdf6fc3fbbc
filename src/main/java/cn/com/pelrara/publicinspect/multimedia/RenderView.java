/*
 * Draws animation frames on a SurfaceView from a background thread that runs only while the
 * surface exists. surfaceCreated replaces renderThread with a fresh thread and starts it.
 * surfaceDestroyed clears the thread's running flag and waits for it to end, so no frame is drawn
 * after it returns. Each loop pass locks the canvas, calls the subclass's onRender with the
 * milliseconds elapsed, posts the canvas and sleeps one frame interval.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在自己的线程里逐帧绘制的 SurfaceView。表面创建时开始绘制，销毁时停止；
 * 子类在 onRender 中画一帧，参数为开始绘制后经过的毫秒数。
 * renderThread 始终不为空，把它的 running 设为 false 即停止绘制。
 */
public abstract class RenderView extends SurfaceView implements SurfaceHolder.Callback {

	/** 两帧之间的间隔（毫秒），约 60 帧/秒 */
	private static final long FRAME_INTERVAL = 16;

	public RenderThread renderThread = new RenderThread();

	public RenderView(Context context) {
		this(context, null);
	}

	public RenderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/**
	 * 绘制一帧
	 * @param canvas 画布
	 * @param timeUs 开始绘制后经过的时间（毫秒）
	 */
	protected abstract void onRender(Canvas canvas, long timeUs);

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so every new surface gets a new thread object.
		renderThread = new RenderThread();
		renderThread.running = true;
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.running = false;
		try {
			// Blocking until run() exits keeps the thread from locking the canvas after the
			// surface is gone.
			renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public class RenderThread extends Thread {
		public volatile boolean running = false;

		@Override
		public void run() {
			// Elapsed time counts from this thread's start, so it restarts at 0 each time the
			// surface is recreated.
			long startAt = System.currentTimeMillis();
			SurfaceHolder holder = getHolder();
			while (running) {
				Canvas canvas = null;
				try {
					// lockCanvas can return null when the surface is not ready; that frame is
					// skipped but the loop keeps going.
					canvas = holder.lockCanvas();
					if (canvas != null) {
						onRender(canvas, System.currentTimeMillis() - startAt);
					}
				} catch (Exception e) {
					// Any exception from drawing or posting ends the loop for good, and drawing
					// resumes only with the next surfaceCreated.
					running = false;
				} finally {
					if (canvas != null) {
						try {
							holder.unlockCanvasAndPost(canvas);
						} catch (Exception e) {
							running = false;
						}
					}
				}
				try {
					Thread.sleep(FRAME_INTERVAL);
				} catch (InterruptedException e) {
					running = false;
				}
			}
		}
	}
}
