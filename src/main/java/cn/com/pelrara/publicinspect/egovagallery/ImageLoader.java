/*
 * Loads local images into ImageViews for the gallery through a single shared instance. loadImage
 * tags the view with the path, serves memory-cache hits at once, and otherwise queues a task;
 * daemon worker threads take tasks from the shared list in FIFO or LIFO order, decode a
 * down-sampled bitmap sized to the view, cache it and post it to the main thread. The posted
 * result is shown only if the view's tag still equals the path, so a recycled view keeps its
 * newest request.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * 图库用的本地图片加载器：按 ImageView 的大小取样解码，内存缓存最近的图片，
 * 由若干后台线程按 FIFO 或 LIFO 顺序加载。ImageView 在加载期间被复用给别的路径时，
 * 旧结果不会显示出来。
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	/**
	 * Guarded by the synchronized getInstance; the first call's arguments fix the thread count and
	 * order for the life of the process.
	 */
	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Type type;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * 取单例；第一次调用时的参数决定线程数和加载顺序。
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		// One eighth of the heap limit in bytes, matching sizeOf, which also counts bytes; a 256
		// MB limit gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		// At least one worker is started, even for a thread count of zero or less.
		for (int i = 0; i < Math.max(1, threadCount); i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						Runnable task;
						synchronized (tasks) {
							// Waiting in a loop re-checks the list after each wake-up, so a worker
							// never removes from an empty list.
							while (tasks.isEmpty()) {
								try {
									tasks.wait();
								} catch (InterruptedException e) {
									// An interrupt ends this worker for good; the remaining
									// workers keep serving the queue.
									return;
								}
							}
							// LIFO takes the newest request first, so the views most recently
							// asked for load before older ones.
							task = ImageLoader.this.type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
						}
						// Runs outside the lock, so other workers can take tasks while this one
						// decodes.
						task.run();
					}
				}
			}, "GalleryImageLoader-" + i);
			// Daemon threads do not keep the process alive on their own.
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * 把本地图片 path 显示到 imageView 上。
	 */
	public void loadImage(final String path, final ImageView imageView) {
		// Tagging before the cache check means a pending task for an earlier path on this view
		// will find its path no longer matches.
		imageView.setTag(path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Measured here on the calling thread, since the worker must not touch the view.
		final int[] size = getTargetSize(imageView);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decodeSampled(path, size[0], size[1]);
				// A failed decode leaves the view showing whatever it had.
				if (bm == null) {
					return;
				}
				// LruCache methods are synchronized, so workers can put while the main thread
				// reads.
				cache.put(path, bm);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view was reused for a different path after this
						// task was queued.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		};
		synchronized (tasks) {
			tasks.add(task);
			// Each cache miss adds a task, even for a path already queued; one waiting worker is
			// woken per task.
			tasks.notify();
		}
	}

	/** 目标尺寸：控件已有大小用控件大小，否则用布局参数，再不行用屏幕大小 */
	private static int[] getTargetSize(ImageView imageView) {
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the screen size
		// below.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (width <= 0) {
			width = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
		}
		if (height <= 0) {
			height = imageView.getContext().getResources().getDisplayMetrics().heightPixels;
		}
		return new int[] { width, height };
	}

	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions, allocating no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// The smaller of the two ratios keeps the image at least as large as the target on
			// most sides; 1000x2000 into 500x500 gives round(2)=2 and round(4)=4, so 2, and a
			// 1000x1000 result.
			if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
				sample = Math.max(1, Math.min(Math.round(options.outWidth / (float) reqWidth),
						Math.round(options.outHeight / (float) reqHeight)));
			}
			// Fresh options clear inJustDecodeBounds for the real decode; an unreadable file
			// reports size -1, keeps sample 1, and this decode returns null.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
