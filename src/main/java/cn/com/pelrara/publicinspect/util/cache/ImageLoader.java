/*
 * Loads images into views, callbacks or a shared bitmap field. It reads the cached file at the
 * given path when that file exists, and otherwise downloads it to that path first. Requests from
 * the view and callback overloads are pushed onto a shared stack that one LoaderThread drains
 * newest-first, launching one AsyncTask at a time; each task's showBitmap re-arms the thread so
 * the next one can start. The sized overload and loadLocation bypass the stack. getInstance
 * creates the singleton and starts its thread; release stops that thread and clears the instance,
 * so the next getInstance builds a fresh one.
 */
package cn.com.pelrara.publicinspect.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.itf.ICallBack;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ImageLoader {
	/**
	 * Pending tasks, guarded by their own monitor because both the load methods and LoaderThread
	 * touch them; index 0 holds the oldest request, while pop returns the newest.
	 */
	private Stack<LoadTask> tasks = new Stack<LoadTask>();
	private LoaderThread loader = new LoaderThread();
	private static ImageLoader instance;
	/**
	 * Last bitmap decoded by the sized overload or its task; getBitmap returns it.
	 */
	private Bitmap bitmap;
	private ImageLoader() {
		loader.start();
	}

	/**
	 * Created on first call; the constructor starts the loader thread, so each new instance owns
	 * its own thread.
	 */
	public static ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.loader.quit();
			instance = null;
		}
	}

	/**
	 * A cache hit decodes on the calling thread, sized to the view's current dimensions, and fires
	 * the tag's OnFinishListener; a miss shows the placeholder and queues a download.
	 */
	public synchronized void load(ImageView imageView, int defaultResId,
			String url, String path) {
		File file = new File(path);
		if (file.exists()) {			// 检查缓存是否存在
			imageView.setImageBitmap(getLoacalBitmap(path, imageView.getWidth(),
					imageView.getHeight()));
			if (imageView.getTag() != null
					&& imageView.getTag() instanceof OnFinishListener) {
				((OnFinishListener) imageView.getTag()).onFinish();			// 异步加载图片then do something
			}
		} else {			// cache not exists,download..
			imageView.setImageResource(defaultResId);			// show default imge
			synchronized (tasks) {
				tasks.add(new LoadTask(imageView, url, path));
				// Caps the backlog: adding a 43rd task removes the 10 oldest, leaving 33, so the
				// requests that waited longest are dropped first.
				if (tasks.size() > 42) {
					for (int i = 0; i < 10; i++) {
						tasks.remove(0);
					}
				}
			}
			// The loader thread starts the task only if no other task is currently running.
			loader.wake();
		}
	}

	/**
	 * Same flow as the three-argument view overload, but it also clears the view background and
	 * shows errorResId when the download or decode yields nothing.
	 */
	public synchronized void load(ImageView imageView, int defaultResId,
			String url, String path,int errorResId){
		File file = new File(path);
		if (file.exists()) {
			imageView.setImageBitmap(getLoacalBitmap(path, imageView.getWidth(),
					imageView.getHeight()));
			imageView.setBackground(null);
			if (imageView.getTag() != null
					&& imageView.getTag() instanceof OnFinishListener) {
				((OnFinishListener) imageView.getTag()).onFinish();
			}
		}else {
			imageView.setImageResource(defaultResId);
			imageView.setBackground(null);
			synchronized (tasks) {
				tasks.add(new LoadTask(imageView, url, path,errorResId));//将图片下载任务添加到堆栈中
				if (tasks.size() > 42) {
					for (int i = 0; i < 10; i++) {
						tasks.remove(0);
					}
				}
			}
			loader.wake();
		}
	}

	/**
	 * Results go to callback.onResult with code 0 instead of a view; on a miss the callback runs
	 * later from onPostExecute, with null if loading failed.
	 */
	public synchronized void load(ICallBack callback, String url, String path) {
		File file = new File(path);
		if (file.exists()) {
			Bitmap bitmap = getLoacalBitmap(path, 0, 0);
			if(callback != null)
				callback.onResult(0, bitmap);
		} else {
			synchronized (tasks) {
				LoadTask task = new LoadTask(url, path);
				task.setCallback(callback);
				tasks.add(task);
				if (tasks.size() > 42) {
					for (int i = 0; i < 10; i++) {
						tasks.remove(0);
					}
				}
			}
			loader.wake();
		}
	}
	/**
	 * Load with bitmap size
	 * @param url
	 * @param path
	 * @param width
	 * @param height
	 */
	public synchronized void load(String url, String path, int width,
			int height) {
		// A hit sets bitmap at once; a miss starts a SizedLoadTask outside the stack and thread,
		// so getBitmap keeps returning the previous value until that task finishes.
		File file = new File(path);
		if (file.exists()) {
			bitmap = getLoacalBitmap(path, width, height);
		} else {
			new SizedLoadTask(url, path, width, height, bitmap).execute();
		}
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * Downloads on the caller's thread without decoding; nothing happens when either string is
	 * null or empty.
	 */
	public synchronized void loadLocation(String url, String path) {
		if (url != null && !"".equals(url) && path != null
				&& !"".equals(path)) {
			SizedLoadTask task = new SizedLoadTask(url, path, 0, 0, bitmap);
			task.downloadFile();
		}
	}

	public Bitmap getLoacalBitmap(String url, int width, int height) {
		try {
			try {
				// A zero dimension becomes the main activity's screen dimension; if that lookup
				// throws, the value stays as passed, and a remaining 0 becomes 640 or 480.
				width = width == 0 ? PublicInspectApp.getInstance()
						.getMainActivity().getWindowManager().getDefaultDisplay()
						.getWidth() : width;
				height = height == 0 ? PublicInspectApp.getInstance()
						.getMainActivity().getWindowManager().getDefaultDisplay()
						.getHeight() : height;
			} catch (Exception e) {
				Logger.error("[ImageLoader]", e.getMessage());
			}
			width = width != 0 ? width : 640;
			height = height != 0 ? height : 480;

			// Read in the dimensions of the image on disk
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image size, allocating no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options);

			if (options.outHeight > 0 && options.outWidth > 0) {
				int scaleX = Math.round((float) options.outWidth
						/ (float) width);
				int scaleY = Math.round((float) options.outHeight
						/ (float) height); // 宽高比例
				// The larger ratio makes both sides fit: 2000x1500 into 640x480 gives
				// round(3.125)=3 for each, so inSampleSize is 3; an image smaller than the target
				// gives 0, raised to 1.
				int scale = Math.max(scaleX, scaleY);// 以宽度大比例(宽投比高度小比例)
				scale = scale < 1 ? 1 : scale;

				BitmapFactory.Options optionsRT = new BitmapFactory.Options();
				optionsRT.inSampleSize = scale; // 缩放比例
				return BitmapFactory.decodeFile(url, optionsRT);
			} else {
				// When the bounds cannot be read, the file is decoded at full size.
				return BitmapFactory.decodeFile(url);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/** The task to be executed */
	class LoadTask extends AsyncTask<Void, Object, Object> {
		private ImageView imageView;

		protected String url;
		protected String filePath;
		private int errorResId;
		public LoadTask() {

		}
		public LoadTask(ImageView imageView, String url, String path) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = path;
		}
		public LoadTask(ImageView imageView, String url, String path,int errorResId) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = path;
			this.errorResId = errorResId;
		}
		private ICallBack callback;

		public LoadTask(String url, String path) {
			this.url = url;
			this.filePath = path;
		}

		public void setCallback(ICallBack callback) {
			this.callback = callback;
		}

		/**
		 * Runs in doInBackground: a cached file is decoded directly, otherwise it is downloaded
		 * and then decoded; null when the download fails.
		 */
		protected Bitmap loadBitmap(Void... arg0) {
			File file = new File(filePath);
			if (file.exists())// 缓存存在
				return imageView != null ? getLoacalBitmap(filePath,
						imageView.getWidth(), imageView.getHeight())
						: getLoacalBitmap(filePath, 0, 0);
			else if (downloadFile())// download file from service
				return imageView != null ? getLoacalBitmap(filePath,
						imageView.getWidth(), imageView.getHeight())
						: getLoacalBitmap(filePath, 0, 0);
			return null;
		}

		/**
		 * Runs in onPostExecute. A callback takes precedence over the view; setRunning(true) comes
		 * last on every path so LoaderThread can launch the next queued task.
		 */
		protected void showBitmap(Bitmap result) {
			if (callback != null) {
				callback.onResult(0, result);
			} else if (result != null && imageView != null) {// 下载完成执行操作
				imageView.setImageBitmap(result);
				if (imageView.getTag() != null
						&& imageView.getTag() instanceof OnFinishListener) {
					((OnFinishListener) imageView.getTag()).onFinish();
				}
			} else {
				if(errorResId>0 && imageView!=null){
					imageView.setImageResource(errorResId);
				}
			}
			loader.setRunning(true);
		}
		@Override
		protected Object doInBackground(Void... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}

		/**
		 * True only after the response body has been written to filePath.
		 */
		protected boolean downloadFile() {
			if (url == null || "".equals(url)) {
		        return false;
			}

			HttpClient client;
			HttpGet request;
			if(url.startsWith("http://")){
				client = new DefaultHttpClient();
				try {
					request = new HttpGet(url);
				} catch (IllegalArgumentException e) {
					Log.w("ImageLoader", "Incorrect URL: " + url);
					client.getConnectionManager().shutdown();
					return false;
				}
			}else{
				return MediaDownloadTask.download(url,filePath);
			}
			// A fresh cookie store per request, so no cookies carry over between downloads.
			BasicCookieStore cookieStore = new BasicCookieStore();  
			HttpContext httpContext = new BasicHttpContext();  
			httpContext.setAttribute("http.cookie-store", cookieStore);  
	        try {
	            HttpResponse response = client.execute(request,httpContext);
	            int httpStatus = response.getStatusLine().getStatusCode();
	            if (httpStatus != 200) {
	                Log.w("ImageLoader", "Wrong Status: " + url);
	                return false;
	            }

	            HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream inputStream = null;
	                try {
	                    inputStream = entity.getContent();
	                    FileUtil.save2File(inputStream, filePath);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	return false;
	                } finally {
	                    if (inputStream != null) {
	                        inputStream.close();  
	                    }
	                    // Consuming the entity releases the connection even when saving failed.
	                    entity.consumeContent();
	                }
	                return true;
	            }
	        } catch (IOException e) {
	            Log.w("ImageLoader", "I/O error while retrieving bitmap from " + url, e);
	        } catch (IllegalStateException e) {
	            Log.w("ImageLoader", "Incorrect URL: " + url);
	        } catch (Exception e) {
	            Log.w("ImageLoader", "Error while retrieving bitmap from " + url, e);
	        } finally {
	            // Runs on every path once the request exists, including the non-200 return, and
	            // shuts down the one-off client.
	            request.abort();
	            if (client instanceof DefaultHttpClient) {
	                ((DefaultHttpClient) client).getConnectionManager().shutdown();
	            }
	        }
	        return false;
		}
	}

	/** The task to be executed */
	class SizedLoadTask extends LoadTask {
		private int width;
		private int height;
		private Bitmap bitmap = null;
		/**
		 * The no-argument super constructor leaves imageView and callback null; decoding uses the
		 * given width and height instead of a view's size.
		 */
		public SizedLoadTask(String url, String path, int width, int height,
				Bitmap bitmap) {
			super();
			this.url = url;
			this.filePath = path;
			this.width = width;
			this.height = height;
			this.bitmap = bitmap;
		}
		@Override
		protected Bitmap loadBitmap(Void... arg0) {
			File file = new File(filePath);
			if (file.exists())// 缓存存在
				return getLoacalBitmap(filePath, width, height);
			else if (downloadFile())// download file from service
				return getLoacalBitmap(filePath, width, height);
			return null;
		}

		@Override
		protected void showBitmap(Bitmap result) {
			// A failed load keeps the previous bitmap; setRunning(true) also notifies
			// LoaderThread.
			if (result != null)
				ImageLoader.this.bitmap = result;
			loader.setRunning(true);
		}
	}

	/** The thread load and release image imageView */
	class LoaderThread extends Thread {
		/**
		 * running is true while no stack task is in flight; run clears it on launch and showBitmap
		 * sets it again. released makes run return.
		 */
		private volatile boolean running = true;
		private volatile boolean released = false;

		public synchronized void quit() {
			released = true;
			notify();
		}

		public synchronized void setRunning(final boolean running) {
			this.running = running;
			if (running) {
				notify();
			}
		}

		public synchronized void wake() {
			notify();
		}

		@Override
		public synchronized void run() {
			while (true) {
				// The loop starts a task only when none is running and the stack is non-empty, or
				// exits after quit; popping under the tasks monitor keeps load from changing the
				// stack mid-pop.
				if (running && !tasks.isEmpty() || released) {
					if (released) {
						return;
					}

					running = false;

					synchronized (tasks) {
						tasks.pop().execute();
					}
					continue;
				}
				try {
					// wait releases this thread's monitor, so wake, setRunning and quit, all
					// synchronized on it, can enter and notify.
					wait();
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The callback interface to call */
	public interface OnFinishListener {
		/**
		 * Found through ImageView.getTag; called after a cached or downloaded bitmap is set on the
		 * view.
		 */
		void onFinish();
	}
}
