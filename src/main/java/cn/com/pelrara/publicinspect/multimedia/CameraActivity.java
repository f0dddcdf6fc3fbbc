/*
 * Runs a portrait camera screen that previews, takes photos, lets the user keep or retake each
 * one, and saves the kept photos to a directory. The surface callback opens the camera and builds
 * the size, flash and scene choices, using the indices saved in shared preferences. Each shot's
 * JPEG bytes are queued in bolist and shown as a rotated preview, and a PhotoSaveTask worker later
 * writes them to disk, rotated, resized and watermarked. The worker and the UI thread share bolist
 * under the activity's lock, plus curPotoIndex and the started/isExit/isCancel flags. The worker
 * reports back through handler messages, which finish the activity and return the list of photo
 * paths.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.constance.UIDeviceOrientation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CameraActivity extends Activity implements SensorEventListener,
		OnClickListener {
	private static final String TAG = "CameraActivity";
	private Camera camera = null;
	/**
	 * Paths of kept shots, newest first because each is inserted at index 0; "Again" removes index
	 * 0, and exit(true) returns the whole list as the "photos" extra.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * File names are appended directly to this, so it has to end with a separator, as the default
	 * ROOT_PATH + "Camera/" does.
	 */
	private String photoDir;
	private SurfaceView surfaceView;
	private ImageView imageView;
	private Button btnTakePhoto, btnGoOn, btnAgain, btnCancel;
	private Button btnSave, btnSetFlash, btnSetSize, btnSetScene;
	private LinearLayout llytTakePhoto, llytViewPhoto;
	private Bitmap imgPhoto;
	private Parameters parameters;
	private AlertDialog mAlertDialog;
	/**
	 * Degrees the save task turns each JPEG. It is set from the device orientation on every
	 * shutter press and keeps its last value (initially 90) while the orientation is unknown.
	 */
	private int rotate = 90;
	private String[] flashMode, pictureSizes, sceneMode;
	private boolean isLowVersion;
	private List<String> flashModes, listSceneModes;
	private List<Size> listPhotoSize;
	private SharedPreferences pref;
	private boolean preview;
	/**
	 * Indices into listPhotoSize, flashModes and listSceneModes, loaded from and written back to
	 * the "CameraActivity_Setting" preferences.
	 */
	private int indexPhotoSize, indexFlashMode, indexSceneMode;
	private SensorManager sensorManager = null; // 传感器管理对象
	// 镜头缩放调整
	private CameraZoom cameraZoom;
	private RelativeLayout cameraZoomLayout;
	private LinearLayout cameraZoomPanel, cameraZoomName, cameraZoomIndex;
	private int diaplayWidth, diaplayHeight;
	private boolean zoomInit = false, zoomSupport = false;
	/**
	 * Number of tick steps on the zoom scale, lowered to the camera's maximum zoom when that is
	 * smaller.
	 */
	private int maxZoomLimit = 10;
	/**
	 * Camera zoom units per tick, max / maxZoomLimit; for example a maximum zoom of 30 with 10
	 * ticks gives 3.0.
	 */
	private double perScale = 1;
	private int currentZoom = 1;
	Handler handler;
	Runnable task;
	/**
	 * Milliseconds the zoom panel stays visible before task hides it.
	 */
	int delay = 3000;
	private ProgressDialog dialog;
	/**
	 * Queue of captured shots. The UI thread adds entries and marks them ineffective, while the
	 * save thread reads them, so every access is synchronized on the activity. The handler sets it
	 * to null once saving has finished.
	 */
	private ArrayList<CameraPhotoBO> bolist = new ArrayList<CameraPhotoBO>();
	private Thread cameraThread;
	/**
	 * started is true while a PhotoSaveTask is running; isExit and isCancel tell the running task
	 * to finish the activity once the queue is drained.
	 */
	private volatile boolean started = false, isExit = false, isCancel = false;
	/**
	 * Next bolist index to save. It lives on the activity so a new PhotoSaveTask resumes after the
	 * entries earlier runs already handled.
	 */
	private int curPotoIndex = 0;
	private final int MSG_PHOTO_COMPLETE = 0, MSG_PHOTO_CREATING = 1,
			MSG_PHOTO_CANCEL = 2, MSG_THREAD_END = 5;
	/**
	 * Reset to Unknown each time the preview starts, so rotate stays unchanged until the sensor
	 * reports a position.
	 */
	private UIDeviceOrientation currentDeviceOrientation = UIDeviceOrientation.UIDeviceOrientationUnknown;
	Bitmap rotatedPhoto;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init calls requestWindowFeature, which Android only allows before setContentView, so it
		// has to run before anything else touches the layout.
		init();
		initTimeTask();

		Intent intent = getIntent();
		if(intent != null)
		{
			photoDir = intent.getStringExtra("photoDir");
		}

		if (photoDir == null || "".equals(photoDir)) {
			photoDir = Directory.ROOT_PATH + "Camera/";
		}
		File fileDir = new File(photoDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		// Pixel size of the portrait display. It is used as the preview size target, as the touch
		// area that reveals the zoom panel, and as the divisor for inSampleSize.
		Display display = this.getWindowManager().getDefaultDisplay();
		diaplayWidth = display.getWidth();
		diaplayHeight = display.getHeight();

		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

		// Saved indices may be out of range on a device with fewer choices; surfaceCreated resets
		// the size index to 0 in that case.
		pref = this.getSharedPreferences("CameraActivity_Setting", MODE_PRIVATE);
		indexPhotoSize = pref.getInt("Index_PhotoSize", 0);
		indexFlashMode = pref.getInt("Index_FlashMode", 0);
		indexSceneMode = pref.getInt("Index_SceneMode", 0);
	}

	// 初始化页面组件
	private void init() {

		Window myWindow = this.getWindow();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.camera);

		cameraZoomLayout = (RelativeLayout) findViewById(R.id.camera_panel);
		cameraZoomPanel = (LinearLayout) findViewById(R.id.camera_zoompanel);
		cameraZoomName = (LinearLayout) findViewById(R.id.camera_zoomname);
		cameraZoomIndex = (LinearLayout) findViewById(R.id.camera_zoomindex);
		cameraZoom = (CameraZoom) findViewById(R.id.camera_zoom);
		surfaceView = (SurfaceView) findViewById(R.id.camera_SurfaceView);
		// Push-buffer surfaces are what the old Camera preview needs on older platforms.
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		imageView = (ImageView) findViewById(R.id.camera_ImageView);
		llytTakePhoto = (LinearLayout) findViewById(R.id.camera_llytTakePhoto);
		btnSetFlash = (Button) findViewById(R.id.camera_btnSetFlash);
		btnTakePhoto = (Button) findViewById(R.id.camera_btnTakePhoto);
		btnSetSize = (Button) findViewById(R.id.camera_btnSetSize);
		btnSetScene = (Button) findViewById(R.id.camera_btnSetScene);
		llytViewPhoto = (LinearLayout) findViewById(R.id.camera_llytViewPhoto);
		btnSave = (Button) findViewById(R.id.camera_btnSave);
		btnGoOn = (Button) findViewById(R.id.camera_btnGoOn);
		btnAgain = (Button) findViewById(R.id.camera_btnAgain);
		btnCancel = (Button) findViewById(R.id.camera_btnCancel);

		btnSetFlash.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnSetSize.setOnClickListener(this);
		btnSetScene.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnGoOn.setOnClickListener(this);
		btnAgain.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		cameraZoom.setOnSeekBarChangeListener(new CameraZoomListener());
		surfaceView.setOnTouchListener(new SurfaceTouchListener());
		// Created here but not started; the first shot's callback starts it.
		cameraThread = new Thread(new PhotoSaveTask());
		// Runs on the main thread and receives the save task's progress messages, so dialogs and
		// finish() are only touched from the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both end states dismiss the progress dialog, drop the queue and finish with
				// RESULT_OK and the current photo list.
				case MSG_PHOTO_COMPLETE:
				case MSG_PHOTO_CANCEL:
					started = false;
					if (dialog != null) {
						dialog.dismiss();
					}
					if (bolist != null) {
						bolist.clear();
						bolist = null;
					}
					exit(true);
					break;
				// Shows the progress dialog at most once, because it is only created while dialog
				// is still null.
				case MSG_PHOTO_CREATING:
					if (dialog == null) {
						dialog = ProgressDialog.show(CameraActivity.this,
								"请稍后", "正在保存照片，请稍后...", true);
					}
					break;
				// The task drained the queue with no exit requested, so the thread is dropped and
				// the next shot creates a new one. If Save or Back set isExit after the task had
				// left its loop, a new task is started here so the exit still completes.
				case MSG_THREAD_END:
					started = false;
					cameraThread = null;
					if (isExit || isCancel) {
						cameraThread = new Thread(new PhotoSaveTask());
						cameraThread.start();
					}
					break;
				}
			}
		};
	}

	private void initTimeTask() {
		// Hides the zoom panel; callers post it with delay and remove it while the user is
		// touching the zoom control.
		task = new Runnable() {
			public void run() {
				setCameraZoomView(false);
			}
		};
	}

	/**
	 * When the camera is already open this only re-arms the hide timer. Otherwise it opens the
	 * camera and, when zoom is supported, builds the tick scale just once, guarded by zoomInit.
	 */
	private void initCamera() {

		if (camera != null) {
			handler.postDelayed(task, delay);
		} else {
			camera = Camera.open();
			parameters = camera.getParameters();

			if (parameters.isZoomSupported()) {
				parameters.setZoom(currentZoom);
				zoomSupport = true;
				setCameraZoomView(true);

				// The scale was already built by an earlier surface creation, so adding the ticks
				// again would duplicate them.
				if (zoomInit) {
					handler.postDelayed(task, delay);
					return;
				}

				handler.postDelayed(task, delay);

				int height = cameraZoom.getHeight();
				int max = parameters.getMaxZoom();
				Logger.debug("Max Zoom:", String.valueOf(max));
				if (maxZoomLimit > max) {
					maxZoomLimit = max;
				}
				cameraZoom.setMax(max);

				// Splits the control's height evenly over maxZoomLimit + 1 ticks; for example a
				// height of 550 with 10 ticks gives ceil(550 / 11) = 50 pixels per tick.
				int itemHeight = (int) Math.ceil(height
						/ (double) (maxZoomLimit + 1));
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, itemHeight);
				itemLayoutParams.setMargins(0, 0, 5, 0);
				perScale = (double) max / maxZoomLimit;
				// Ticks are added from the highest down, and each tick's id is its step number, so
				// onProgressChanged can map id * perScale back to a zoom value.
				for (int i = maxZoomLimit; i >= 0; i--) {
					TextView itemIndex = new TextView(this);
					TextView itemName = new TextView(this);
					// Odd steps get a plain dash, and even steps get a label of i * 0.2 + 1; for
					// example step 10 reads "3.0X". The label text is fixed and is not read from
					// the camera's zoom ratios.
					if ((i % 2) != 0) {
						itemIndex.setText("-");
						itemName.setText(" ");
					} else {
						itemIndex.setText("一");
						itemName.setText(String.valueOf((i * 0.2) + 1) + "X");
					}
					itemIndex.setId(i);
					itemIndex.setTextColor(Color.GRAY);
					itemIndex.setLayoutParams(itemLayoutParams);
					itemName.setLayoutParams(itemLayoutParams);

					cameraZoomName.addView(itemName);
					cameraZoomIndex.addView(itemIndex);
				}

				// The last child added is step 0, the bottom of the scale, which is highlighted as
				// the starting position.
				TextView item = (TextView) cameraZoomIndex.getChildAt(maxZoomLimit);
				if (item != null) {
					item.setTextColor(Color.RED);
				}
			} else {
				setCameraZoomView(false);
			}
			// Also reached when zoom is unsupported, so that case is not checked again on a later
			// reopen.
			zoomInit = true;
		}
	}

	final class SurfaceCallback implements SurfaceHolder.Callback {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * Opens the camera and builds the picture-size and flash choices only while they are still
		 * null, while scene modes are rebuilt each time. It then applies the settings and starts
		 * the preview; any failure shows a toast and leaves preview false.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				initCamera();
				if (null == listPhotoSize) {
					listPhotoSize = parameters.getSupportedPictureSizes();
					// Keeps sizes of at least 640x480 whose width/height is at most 4:3. For
					// example 1280x720 (1.78) is dropped and 2048x1536 (1.33) is kept. After a
					// removal, i and length step back so the element that moved into slot i is not
					// skipped.
					for (int i = 0, length = listPhotoSize.size(); i < length; i++) {
						Size s = listPhotoSize.get(i);
						// 最低分辨率小于640*480或者宽高比大于4:3，则去除。
						if ((s.width < 640) || (s.height < 480)
								|| (((double) s.width / s.height) > (4.0 / 3))) {
							listPhotoSize.remove(i);
							i--;
							length--;
						}
					}
					// 上次设置分辨率大于该机型拍摄的分辨率大小，重置为0.
					if (indexPhotoSize >= listPhotoSize.size()) {
						indexPhotoSize = 0;
					}
				}
				if (null == pictureSizes) {
					pictureSizes = new String[listPhotoSize.size()];
					for (int i = 0; i < listPhotoSize.size(); i++) {
						Size s = listPhotoSize.get(i);
						pictureSizes[i] = String.valueOf(s.width) + " X "
								+ String.valueOf(s.height);
					}
				}
				if (null == flashMode) {
					flashModes = parameters.getSupportedFlashModes();
					// When the API gives no flash list, the raw "flash-mode-values" parameter is
					// parsed instead, and isLowVersion is recorded on every photo taken afterward.
					if (null == flashModes) {
						isLowVersion = true;
						flashModes = getSupportedFlashModes(parameters);
					}
					flashMode = new String[flashModes.size()];
					for (int i = 0; i < flashModes.size(); i++) {
						flashMode[i] = getFlashModeName(flashModes.get(i));
					}
				}
				listSceneModes = parameters.getSupportedSceneModes();
				if (null == listSceneModes) {
					listSceneModes = new ArrayList<String>();
				}
				// Drops modes that getSceneModeName has no label for. The second pass below calls
				// it again with the final positions, so the stored index of the auto mode matches
				// the filtered list.
				for (int i = 0, length = listSceneModes.size(); i < length; i++) {
					if (null == getSceneModeName(listSceneModes.get(i), i)) {
						listSceneModes.remove(i);
						i--;
						length--;
					}
				}
				sceneMode = new String[listSceneModes.size()];
				for (int i = 0; i < listSceneModes.size(); i++) {
					sceneMode[i] = getSceneModeName(listSceneModes.get(i), i);
				}

				List<Size> listPreviewSize = parameters
						.getSupportedPreviewSizes();
				// A preview size is only chosen when there is more than one to pick from, so the
				// null return of getOptimalPreviewSize is never reached here.
				if ((null != listPreviewSize) && (listPreviewSize.size() > 1)) {
					Size s = getOptimalPreviewSize(listPreviewSize,
							diaplayWidth, diaplayHeight);
					parameters.setPreviewSize(s.width, s.height);
				}

				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setJpegQuality(85);
				Size s = listPhotoSize.get(indexPhotoSize);
				parameters.setPictureSize(s.width, s.height);
				// The raw "flash-mode" key is used so that the same call works for flash lists
				// parsed on the low-version path.
				if (flashModes.size() > 0) {
					parameters.set("flash-mode",
							flashModes.get(indexFlashMode));
				} else {
					btnSetFlash.setVisibility(View.GONE);
				}

				// Scene mode always starts as auto, whatever index the preferences hold; the saved
				// choice only takes effect when it is picked again from the dialog.
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

				camera.setParameters(parameters);
				camera.setPreviewDisplay(surfaceView.getHolder());
				// Turns the landscape sensor image upright to match the screen, which is locked to
				// portrait.
				camera.setDisplayOrientation(90);
				camera.startPreview();
				currentDeviceOrientation = UIDeviceOrientation.UIDeviceOrientationUnknown;
				preview = true;
			} catch (Exception e) {
				Toast.makeText(CameraActivity.this, "加载相机出错.", Toast.LENGTH_LONG)
						.show();
				Logger.error(TAG, "surfaceCreated出错：" + e.getMessage(), e);
			}
		}

		/**
		 * stopPreview is called only if the preview was started, and the camera is released and
		 * nulled so the next surfaceCreated opens it again.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				if (preview) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
				preview = false;
			}
		}
	};

	final class PhotoTakenCallback implements PictureCallback {

		/**
		 * Runs on the main thread with the compressed JPEG. It queues the shot for the save task,
		 * shows a downsampled and rotated copy for review, and makes sure a save thread is
		 * running.
		 */
		public void onPictureTaken(byte[] data, Camera camera) {
			String sysTime = getSysTime();
			// Names have one-second resolution; a later shot in the same second gets a numbered
			// suffix so that no two shots share a path.
			String filePath = photoDir + sysTime + ".jpg";
			// After each rename, i is reset to -1 so the new name is checked against every entry
			// again; for example, if T.jpg and T_1.jpg are both queued, the shot becomes T_2.jpg.
			for (int i = 0, n = 1; i < bolist.size(); i++) {
				if (filePath.equals(bolist.get(i).getPicPath())) {
					filePath = photoDir + sysTime + "_" + (n++) + ".jpg";
					i = -1;
				}
			}
			boolean success = false;
			try {

				CameraPhotoBO bo = new CameraPhotoBO();
				bo.setIsLowVersion(isLowVersion);
				bo.setPicPath(filePath);
				bo.setIndexPhotoSize(indexPhotoSize);
				bo.setPhotoData(data);
				bo.setRotate(rotate);
				// Uses the same monitor as photoCount and photoAt, so the save thread never sees
				// the list mid-change.
				synchronized (CameraActivity.this) {
					bolist.add(bo);
				}
				photos.add(0, filePath);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				// Picture width divided by display height. For example, 2592 / 1280 = 2 decodes at
				// half size in each dimension, while a result of 0 or 1 decodes at full size.
				opt.inSampleSize = listPhotoSize.get(indexPhotoSize).width
						/ diaplayHeight;
				imgPhoto = BitmapFactory
						.decodeByteArray(data, 0, data.length, opt);

				Matrix matrix = new Matrix();
				// The review image is always turned 90°, independent of rotate, because the screen
				// is locked to portrait.
				matrix.setRotate(90);
				try {
					imgPhoto = Bitmap.createBitmap(imgPhoto, 0, 0,
							imgPhoto.getWidth(), imgPhoto.getHeight(), matrix,
							true);
					// Set only once decoding and rotating have both finished; an OutOfMemoryError
					// or any other exception leaves it false.
					success = true;
				} catch (OutOfMemoryError e) {

				}

			} catch (Exception e) {
				Toast.makeText(CameraActivity.this, "拍照出错.", Toast.LENGTH_LONG)
						.show();
				Logger.error(TAG, "拍照出错：" + e.getMessage(), e);
			}

			if (cameraThread == null) {
				cameraThread = new Thread(new PhotoSaveTask());
				cameraThread.start();
			} else {
				// If this thread already ran, start() throws and the empty catch ignores it. A
				// task that is still running picks up the new entry, because its loop re-reads
				// photoCount on every pass.
				try {
					cameraThread.start();
				} catch (Exception e) {

				}

			}
			if (!success) {
				// On failure, the Again handler marks the newest entry ineffective, removes the
				// newest path and returns to the live preview.
				btnAgain.performClick();
			} else {
				setCameraZoomView(false);
				imageView.setImageBitmap(imgPhoto);
				setCameraStatus(1);
			}
		}
	}

	final class TakePhotoOnFocus implements AutoFocusCallback {

		/**
		 * The picture is taken whether or not focusing succeeded. The shutter callback plays on
		 * the ring stream and releases the player when playback completes.
		 */
		public void onAutoFocus(boolean success, Camera camera) {
			setCameraZoomView(false);
			camera.takePicture(new ShutterCallback() {
				public void onShutter() {
					MediaPlayer player = new MediaPlayer();
					try {
						player.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer player) {
								player.stop();
								player.release();
							}
						});
						player.setAudioStreamType(AudioManager.STREAM_RING);
						player.prepare();
						player.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, null, new PhotoTakenCallback());
		}
	};

	class CameraZoomListener implements OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The bar's maximum was set to the camera's maximum zoom, so progress is passed
			// straight through as a zoom value.
			parameters.setZoom(progress);
			camera.setParameters(parameters);
			currentZoom = progress;

			try {
				int size = cameraZoomIndex.getChildCount();
				for (int i = 0; i < size; i++) {
					TextView item = (TextView) cameraZoomIndex.getChildAt(i);
					// Highlights the tick whose id * perScale, truncated, equals the progress. For
					// example, with perScale 3, progress 6 lights tick 2, and progress 7 lights no
					// tick.
					if ((int) (item.getId() * perScale) == progress) {
						item.setTextColor(Color.RED);
					} else {
						item.setTextColor(Color.GRAY);
					}
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Pauses the hide timer while the user drags the bar and re-arms it when the drag ends.
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {
			handler.removeCallbacks(task);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			handler.postDelayed(task, delay);
		}
	}

	class SurfaceTouchListener implements OnTouchListener {

		/**
		 * Only touches in the upper-right quarter of the screen (x at least half the width, y at
		 * most half the height) affect the zoom panel. A press cancels the pending hide, and a
		 * release shows the hidden panel and re-arms the timer. Every touch is consumed.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (zoomSupport) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					boolean isOK = x >= (diaplayWidth / 2)
							&& y <= (diaplayHeight / 2);
					if (isOK) {
						handler.removeCallbacks(task);
					}
					break;
				case MotionEvent.ACTION_UP:
					isOK = x >= (diaplayWidth / 2)
							&& y <= (diaplayHeight / 2);
					if (isOK && (cameraZoomPanel.getVisibility() == View.GONE)) {
						cameraZoomPanel.setVisibility(View.VISIBLE);
						handler.postDelayed(task, delay);
					}
					break;
				}
			}
			return true;
		}
	}

	class PhotoSaveTask implements Runnable {
		@Override
		public void run() {
			started = true;
			Message msg = new Message();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// 保存提示只发送一次
			boolean creatingSent = false;
			PHOTO: for (int i = curPotoIndex; i < photoCount(); i++) {
				if(isCancel)
				{
					break PHOTO;
				}
				if (isExit && !creatingSent) {
					msg.what = MSG_PHOTO_CREATING;
					handler.sendMessage(msg);
					creatingSent = true;
				}
				CameraPhotoBO bo = photoAt(i);

				// Discarded shots only have their bytes freed; the index still advances so they
				// are not revisited.
				if (bo.getEffective() == false) {
					bo.setPhotoData(null);
					curPotoIndex++;
					continue;
				}
				// A rotation above zero means decoding, rotating and re-encoding as JPEG quality
				// 85. A rotation of 0 writes the camera bytes unchanged.
				if (bo.getRotate() > 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(bo.getRotate());
					try {
						// opt is shared by the whole loop, so once an out-of-memory fallback sets
						// inSampleSize, later photos in this run are also decoded downsampled.
						rotatedPhoto = BitmapFactory.decodeByteArray(
								bo.getPhotData(), 0, bo.getPhotData().length, opt);
						rotatedPhoto = Bitmap.createBitmap(rotatedPhoto, 0, 0, rotatedPhoto.getWidth(),
								rotatedPhoto.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						Logger.error(
								TAG,
								"[TakePictureCallback]OutOfMemoryError, isLowVersion="
										+ isLowVersion);
						if (rotatedPhoto != null) {
							rotatedPhoto.recycle();
							rotatedPhoto = null;
						}
						opt.inSampleSize = (listPhotoSize.get(
								bo.getIndexPhotoSize()).width / diaplayHeight);
						rotatedPhoto = BitmapFactory.decodeByteArray(
								bo.getPhotData(), 0, bo.getPhotData().length, opt);
						rotatedPhoto = Bitmap.createBitmap(rotatedPhoto, 0, 0, rotatedPhoto.getWidth(),
								rotatedPhoto.getHeight(), matrix, true);
					}

					if (rotatedPhoto == null) {
						opt.inSampleSize = (listPhotoSize.get(
								bo.getIndexPhotoSize()).width / diaplayHeight);
						rotatedPhoto = BitmapFactory.decodeByteArray(
								bo.getPhotData(), 0, bo.getPhotData().length, opt);
						rotatedPhoto = Bitmap.createBitmap(rotatedPhoto, 0, 0, rotatedPhoto.getWidth(),
								rotatedPhoto.getHeight(), matrix, true);
					}
					// The stream is closed in finally, and the bitmap is recycled right after
					// writing to free memory before the next photo. compressPhoto then resizes and
					// watermarks the file in place.
					File localFile = new File(bo.getPicPath());
					try {
						localFile.createNewFile();
						if (rotatedPhoto != null) {
							FileOutputStream out = new FileOutputStream(localFile);
							try {
								rotatedPhoto.compress(Bitmap.CompressFormat.JPEG, 85, out);
							} finally {
								out.close();
							}
							rotatedPhoto.recycle();
							rotatedPhoto = null;
						} else {
							FileUtil.save2File(bo.getPhotData(),
									bo.getPicPath());
						}
						compressPhoto(bo.getPicPath());
					} catch (FileNotFoundException e) {
						Logger.error("CameraActivity.CameraTool",
								e.getMessage());
					} catch (IOException e) {
						Logger.error("CameraActivity.CameraTool",
								e.getMessage());
					} catch (OutOfMemoryError e) {
						Logger.error("CameraActivity.CameraTool",
								e.getMessage());
					}
				} else {
					try {
						FileUtil.save2File(bo.getPhotData(), bo.getPicPath());
						compressPhoto(bo.getPicPath());
					} catch (Exception e) {
						Logger.error("CameraActivity.CameraTool",
								e.getMessage());
					}

				}
				// Bytes are freed and the index advanced even when writing failed, so a failed
				// photo is not retried.
				bo.setPhotoData(null);
				curPotoIndex++;
			}
			msg = new Message();
			// Cancel wins when both flags are set, because its message code is assigned last.
			if (isExit || isCancel) {
				if (isExit) {
					msg.what = MSG_PHOTO_COMPLETE;
				}
				if (isCancel) {
					msg.what = MSG_PHOTO_CANCEL;
				}
				// 释放照片数据并删除无效照片文件
				for (int i = 0; i < photoCount(); i++) {
					CameraPhotoBO bo = photoAt(i);
					bo.setPhotoData(null);
					bo = photoAt(i);
					if (bo.getEffective() == false) {
						try {
							File f = new File(bo.getPicPath());
							f.delete();
						} catch (Exception e) {
							Logger.error("CameraActivity.CameraTool",
									e.getMessage());
						}

					}
				}
			} else {
				msg.what = MSG_THREAD_END;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		// The orientation listener registered in onResume is removed here, so sensor updates stop
		// while the screen is not in front.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 为系统的方向传感器注册监听器
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the camera if surfaceDestroyed has not already done so, and removes any pending
		// hide so it cannot run after destruction.
		if (camera != null) {
			if (preview) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
			preview = false;
		}
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.camera_btnSetFlash:
			// Parameters are read from the camera when the button is clicked. The choice is saved
			// to preferences and applied at once through the API's own supported flash list.
			final Camera.Parameters params = camera.getParameters();
			mAlertDialog = new AlertDialog.Builder(CameraActivity.this)
					.setIcon(R.drawable.icon_image_normal).setTitle("设置闪光灯模式")
					.setSingleChoiceItems(flashMode, indexFlashMode,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Editor editor = pref.edit();
									editor.putInt("Index_FlashMode", which);
									editor.commit();
									indexFlashMode = which;
									params.setFlashMode(params
											.getSupportedFlashModes().get(
													indexFlashMode));
									camera.setParameters(params);
									mAlertDialog.dismiss();
								}
							}).create();
			mAlertDialog.show();
			break;
		case R.id.camera_btnTakePhoto:
			// Stays disabled until setCameraStatus(0) re-enables it, so a second autofocus cannot
			// start while a capture is pending.
			btnTakePhoto.setEnabled(false);
			// Maps the device orientation to the degrees the saved image is turned; an unknown
			// orientation keeps the previous value.
			switch (currentDeviceOrientation) {
			case UIDeviceOrientationPortrait:
				rotate = 90;
				break;
			case UIDeviceOrientationPortraitUpsideDown:
				rotate = 270;
				break;
			case UIDeviceOrientationLandscapeRight:// 屏幕旋转了90度
				rotate = 0;
				break;
			case UIDeviceOrientationLandscapeLeft:// 屏幕旋转了-90度
				rotate = 180;
				break;
			default:
				break;
			}
			camera.autoFocus(new TakePhotoOnFocus());
			Logger.debug("Rotate:", String.valueOf(rotate));
			break;
		case R.id.camera_btnSetSize:
			// Changes the size for later shots. Each queued shot keeps its own size index, so
			// shots already queued use their original size for inSampleSize.
			final Camera.Parameters params1 = camera.getParameters();
			mAlertDialog = new AlertDialog.Builder(CameraActivity.this)
					.setIcon(R.drawable.icon_image_normal)
					.setTitle("设置图像分辨率")
					.setSingleChoiceItems(pictureSizes, indexPhotoSize,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Editor editor = pref.edit();
									editor.putInt("Index_PhotoSize", which);
									editor.commit();
									indexPhotoSize = which;
									Size s = listPhotoSize.get(indexPhotoSize);
									params1.setPictureSize(s.width, s.height);
									camera.setParameters(params1);
									mAlertDialog.dismiss();
								}
							}).create();
			mAlertDialog.show();
			break;
		case R.id.camera_btnSetScene:
			final Camera.Parameters params3 = camera.getParameters();
			mAlertDialog = new AlertDialog.Builder(CameraActivity.this)
					.setIcon(R.drawable.icon_image_normal).setTitle("设置场景模式")
					.setSingleChoiceItems(sceneMode, indexSceneMode,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Editor editor = pref.edit();
									editor.putInt("Index_SceneMode", which);
									editor.commit();
									indexSceneMode = which;
									params3.setSceneMode(listSceneModes
											.get(indexSceneMode));
									camera.setParameters(params3);
									mAlertDialog.dismiss();
								}
							}).create();
			mAlertDialog.show();
			break;
		// Sets isExit for the save task. When no task is running and none is pending, a new one is
		// started; when a task is running, only the progress dialog is requested and that task
		// finishes the activity.
		case R.id.camera_btnSave:
			isExit = true;
			if (!started) {
				if (cameraThread == null) {
					cameraThread = new Thread(new PhotoSaveTask());
					cameraThread.start();
				}
			} else {
				Message msg = new Message();
				msg.what = MSG_PHOTO_CREATING;
				handler.sendMessage(msg);
			}

			btnSave.setEnabled(false);

			break;
		case R.id.camera_btnGoOn:
			setCameraStatus(0);
			break;
		case R.id.camera_btnAgain:
			// Discards the newest shot. The save task skips its bytes, or deletes its file if it
			// was already written.
			try {
				synchronized (this) {
					if (bolist.size() > 0) {
						bolist.get(bolist.size() - 1).setEffective(false);
						photos.remove(0);
					}
				}
			} catch (Exception e) {

			}

			setCameraStatus(0);
			break;
		case R.id.camera_btnCancel:
			// Marks every shot ineffective so the save task writes nothing more and deletes
			// written files. The activity finishes at once without setting a result.
			isCancel = true;
			synchronized (this) {
				for (int i = 0; i < bolist.size(); i++) {
					CameraPhotoBO bo = bolist.get(i);
					bo.setEffective(false);
				}
			}
			if (!started) {
				if (cameraThread == null) {
					cameraThread = new Thread(new PhotoSaveTask());
					cameraThread.start();
				}
			}
			exit(false);
			break;
		}
	}

	// 退出摄像头页面
	private void exit(boolean isOK) {
		// RESULT_OK and the "photos" list are set only for true; for false the activity finishes
		// without setting a result.
		if (isOK) {
			Intent data = new Intent();
			data.putStringArrayListExtra("photos", photos);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	// 获取预览的最优化尺寸
	private Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.1;

		// Shorter-height rule: among sizes whose ratio is within 0.1 of the target, the one with
		// the height nearest the target height wins; without a ratio match, the nearest height
		// alone decides. For example, a portrait target of 720x1280 (0.56) matches no landscape
		// size, so between 1280x720 and 1920x1080 the fallback picks 1920x1080 (a difference of
		// 200 against 560).
		double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - height) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - height);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - height) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}
		return optimalSize;
	}

	public List<String> getSupportedFlashModes(Camera.Parameters _params) {
		// Parses the raw "flash-mode-values" parameter for platforms whose getSupportedFlashModes
		// returns null.
		return split(_params.get("flash-mode-values"));
	}

	private ArrayList<String> split(String csv) {
		// A null input gives an empty list, and StringTokenizer skips empty fields, so "auto,,on"
		// yields [auto, on].
		ArrayList<String> list = new ArrayList<String>();
		if (null != csv) {
			StringTokenizer tokenizer = new StringTokenizer(csv,
					",");
			while (tokenizer.hasMoreElements()) {
				list.add(tokenizer.nextToken());
			}
		}
		return list;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key auto-repeats are ignored, so holding a key acts once.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When photos are taken, Back asks for confirmation and then behaves like Save.
				// With no photos it finishes without a result.
				if (photos.size() > 0) {
					MessageBox.showMessage(CameraActivity.this,
							"确定关闭相机？系统将自动保存已拍摄的照片.",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isExit = true;
									if (!started) {
										if (cameraThread == null) {
											cameraThread = new Thread(
													new PhotoSaveTask());
											cameraThread.start();
										}
									} else {
										Message msg = new Message();
										msg.what = MSG_PHOTO_CREATING;
										handler.sendMessage(msg);
									}
								}
							}, null);
				} else {
					finish();
				}
				return true;
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				btnTakePhoto.performClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Status 0 returns to the live preview and frees the review bitmap; status 1 shows the review
	 * image with the keep, continue and retake buttons.
	 */
	private void setCameraStatus(int status) {
		if (status == 0) {
			imageView.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
			if (imgPhoto != null) {
				imgPhoto.recycle();
				imgPhoto = null;
			}
			cameraZoomLayout.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.VISIBLE);
			setCameraZoomView(true);
			btnTakePhoto.setEnabled(true);
			llytTakePhoto.setVisibility(View.VISIBLE);
			llytViewPhoto.setVisibility(View.GONE);
		} else if (status == 1) {
			imageView.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			cameraZoomLayout.setVisibility(View.GONE);
			llytTakePhoto.setVisibility(View.GONE);
			llytViewPhoto.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Synchronized on the activity, the same monitor as the synchronized blocks that change
	 * bolist.
	 */
	private synchronized int photoCount() {
		return bolist.size();
	}

	private synchronized CameraPhotoBO photoAt(int index) {
		return bolist.get(index);
	}

	private String getSysTime() {
		// Gives one-second resolution as a 14-digit stamp; onPictureTaken adds suffixes for shots
		// taken in the same second.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			// Y is the pitch and Z the roll of the orientation sensor. With a roll within ±45°, a
			// pitch between -135 and -45 means portrait and a pitch between 45 and 135 means
			// upside down; for example, y = -90, z = 0 gives portrait. Rolls beyond ±45° are
			// landscape, and any other reading counts as portrait.
			int r1Degree = (int) event.values[SensorManager.DATA_Y];
			int r3Degree = (int) event.values[SensorManager.DATA_Z];

			UIDeviceOrientation deviceOrientation = UIDeviceOrientation.UIDeviceOrientationPortrait;
			if (r3Degree <= 45 && r3Degree >= -45) {
				if (r1Degree <= -45 && r1Degree >= -135) {
					deviceOrientation = UIDeviceOrientation.UIDeviceOrientationPortrait;
				} else if (r1Degree >= 15 && r1Degree <= 135 && r1Degree >= 45) {
					deviceOrientation = UIDeviceOrientation.UIDeviceOrientationPortraitUpsideDown;
				}
			}

			else if (r3Degree > 45) {
				deviceOrientation = UIDeviceOrientation.UIDeviceOrientationLandscapeRight;
			} else if (r3Degree < -45) {
				deviceOrientation = UIDeviceOrientation.UIDeviceOrientationLandscapeLeft;
			}
			// 确定有没有旋转手机
			if (deviceOrientation != currentDeviceOrientation) {
				currentDeviceOrientation = deviceOrientation;
			}
			break;
		}
	}

	/**
	 * Gives a display label for each flash mode constant; any other mode is shown as "未知".
	 */
	private String getFlashModeName(String flashMode) {
		if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
			return "自动";
		} else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			return "关闭";
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
			return "开启";
		} else if (Camera.Parameters.FLASH_MODE_RED_EYE.equals(flashMode)) {
			return "消除红眼";
		} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			return "持续开启";
		}
		return "未知";
	}

	/**
	 * Returns null for modes with no label, which makes surfaceCreated drop them. Matching the
	 * auto mode also saves its position as the scene index.
	 */
	private String getSceneModeName(String sceneMode, int position) {
		if (Camera.Parameters.SCENE_MODE_ACTION.equals(sceneMode)) {
			return "动作";
		} else if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
			Editor editor = pref.edit();
			editor.putInt("Index_SceneMode", position);
			editor.commit();
			return "自动";
		} else if (Camera.Parameters.SCENE_MODE_BARCODE.equals(sceneMode)) {
			return "条码";
		} else if (Camera.Parameters.SCENE_MODE_BEACH.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_CANDLELIGHT.equals(sceneMode)) {
			return "烛光";
		} else if (Camera.Parameters.SCENE_MODE_FIREWORKS.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_LANDSCAPE.equals(sceneMode)) {
			return "风景";
		} else if (Camera.Parameters.SCENE_MODE_NIGHT.equals(sceneMode)) {
			return "夜晚";
		} else if (Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT
				.equals(sceneMode)) {
			return "夜晚人像";
		} else if (Camera.Parameters.SCENE_MODE_PARTY.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_PORTRAIT.equals(sceneMode)) {
			return "肖像";
		} else if (Camera.Parameters.SCENE_MODE_SNOW.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_SPORTS.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_STEADYPHOTO.equals(sceneMode)) {
		} else if (Camera.Parameters.SCENE_MODE_SUNSET.equals(sceneMode)) {
			return "日落";
		} else if (Camera.Parameters.SCENE_MODE_THEATRE.equals(sceneMode)) {
		}
		return null;
	}

	private void compressPhoto(String photoPath) {
		// Watermarking is skipped only when the file fails the size check and resizing also fails.
		// An empty path, a file that passes the size check, or a successful resize all go on to
		// the watermark.
		if (!"".equals(photoPath) && !FileUtil.checkFileSize(photoPath)
				&& !MultimediaTools.resizePic(photoPath, photoPath,
						SysConfig.getPhotoWidtHeigth())) {
			Logger.debug(TAG, "[addPhotoResult]压缩图片失败, pic=" + photoPath);
		} else if (!MultimediaTools.doWatermark(photoPath)) {
			Logger.debug(TAG, "[addPhotoResult]增加水印失败, pic=" + photoPath);
		}
	}

	/**
	 * Showing needs zoom support, but hiding always applies, so the panel can be hidden even on
	 * cameras without zoom.
	 */
	private void setCameraZoomView(boolean isShow) {
		if (isShow) {
			if (zoomSupport) {
				cameraZoomPanel.setVisibility(View.VISIBLE);
				cameraZoomLayout.postInvalidate();
			}
		} else {
			cameraZoomPanel.setVisibility(View.GONE);
		}
	}
}
