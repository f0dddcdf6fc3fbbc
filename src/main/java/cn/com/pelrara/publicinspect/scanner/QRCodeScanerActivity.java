/*
 * Shows a live camera preview and decodes QR codes from it, one frame at a time. onResume opens
 * the camera, after the runtime camera permission on Android M and later, and onPause releases it.
 * The surface callbacks track the preview holder, and the preview starts once both the camera and
 * the holder exist, whichever arrives second. Each frame comes from a one-shot preview callback
 * and is decoded on an AsyncTask. A new callback is requested only when nothing was found, so at
 * most one decode runs at a time. The first decoded text ends scanning: a web address opens in the
 * browser, any other text in a dialog.
 */
package cn.com.pelrara.publicinspect.scanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫 (from the settings page): shows the camera preview and decodes QR codes from its frames
 * with zxing. A code holding a web address (such as the app's own download code shown by
 * QRCodeInfoActivity) is opened in the browser; any other text is shown in a dialog.
 */
public class QRCodeScanerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "[QRCodeScanerActivity]";
	/**
	 * Request code that onRequestPermissionsResult checks to recognise its own camera request.
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * Null whenever the camera is not open; openCamera, releaseCamera and the decode callback all
	 * test it.
	 */
	private Camera camera;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder holder;
	/**
	 * True while a frame's AsyncTask runs, so frames arriving meanwhile are dropped.
	 */
	private boolean decoding = false;
	/**
	 * Set once a code has been read and never cleared, so scanning does not resume on this screen.
	 */
	private boolean done = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scaner);
		buildTitle("扫一扫", true, (ViewGroup) findViewById(android.R.id.content), R.id.qrcode_scaner_title, R.id.qrcode_scaner_back);
		setTitleBackgroundColor();
		SurfaceView preview = (SurfaceView) findViewById(R.id.qrcode_scaner_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning here leaves opening the camera to onRequestPermissionsResult once the user
		// answers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// An empty grantResults array, from an interrupted request, counts as a refusal and closes
		// the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, "没有使用摄像头的权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPause() {
		// The camera is released on every pause and reopened by onResume.
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		// Guards against opening twice, since both onResume and the permission result call this.
		if (camera != null) {
			return;
		}
		// Camera.open can throw or return null, for example with no back-facing camera; both cases
		// end at the null check below.
		try {
			camera = Camera.open();
		} catch (Exception e) {
			Logger.error(TAG, "打开摄像头失败", e);
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait; the frame bytes handed to
		// onPreviewFrame keep the sensor orientation.
		camera.setDisplayOrientation(90);
		// Without a surface yet, surfaceCreated starts the preview later.
		if (holder != null) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers only the next frame; onPostExecute registers it again
			// after a failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Logger.error(TAG, "摄像头预览失败", e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The camera may not be open yet, for example while the permission is pending; openCamera
		// then starts the preview.
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/** Each frame is decoded off the UI thread; when no code is found the next frame is asked for. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Drops frames that arrive during a decode, after a successful read, or after release.
		if (decoding || done || camera == null) {
			return;
		}
		decoding = true;
		// The preview size tells the decoder how the frame bytes are laid out.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return decode(data, width, height);
			}

			@Override
			protected void onPostExecute(String text) {
				// onPostExecute runs on the UI thread, so the flags and the camera field are only
				// changed there.
				decoding = false;
				if (text != null) {
					done = true;
					handleResult(text);
				} else if (camera != null) {
					camera.setOneShotPreviewCallback(QRCodeScanerActivity.this);
				}
			}
		}.execute();
	}

	/** Returns the text of the QR code in a YUV preview frame, or null when there is none. */
	static String decode(byte[] data, int width, int height) {
		try {
			// The crop covers the whole frame and is not mirrored, so the first width*height bytes
			// serve as the grey image; a 640x480 frame uses its first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void handleResult(final String text) {
		// Scanning is over, so the camera is released before leaving or showing the dialog.
		releaseCamera();
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			finish();
			return;
		}
		// The dialog cannot be dismissed with Back, so OK is the only way out, and it closes the
		// screen.
		new AlertDialog.Builder(this)
				.setTitle("扫描结果")
				.setMessage(text)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
}
