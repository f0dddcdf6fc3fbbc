/*
 * The two image routines share one pattern: decode the file, change the bitmap in memory, and
 * write it back through writeBitmap. Both turn any Exception or OutOfMemoryError into false and
 * recycle the bitmap in finally. The media-library methods return early, or return null, while
 * mediaContext is unset or the path is null or empty, so mediaContext must be assigned before they
 * do anything.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 多媒体工具：照片压缩、加水印，以及照片、视频在系统媒体库中的登记、删除和刷新。
 * mediaContext 由 LoginActivity 启动时设为 ApplicationContext。
 */
public class MultimediaTools {
	private static final String TAG = "[MultimediaTools]";

	/** 访问系统媒体库所用的上下文 */
	public static Context mediaContext = null;

	/** 水印设置为该值时，在照片上加拍摄时间 */
	private static final String WATERMARK_DATE = "date";

	/**
	 * 压缩图片：按比例缩小到宽高都不超过 maxWidthHeight，写到 destPath（可与 srcPath 相同）。
	 * 图片本来就不大于该尺寸时只重新压缩一次。
	 */
	public static boolean resizePic(String srcPath, String destPath, int maxWidthHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels; an unreadable file
			// leaves no positive size.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opt);
			if (opt.outWidth <= 0 || opt.outHeight <= 0) {
				Logger.debug(TAG, "[resizePic]无法读取图片, srcPath=" + srcPath);
				return false;
			}
			int longSide = Math.max(opt.outWidth, opt.outHeight);
			// 先按 2 的幂取样，使长边仍不小于目标尺寸，再精确缩放
			int sample = 1;
			// Example: a long side of 3264 with a target of 800 doubles the sample to 4, since
			// 3264 / 4 = 816 is still at least 800 but 3264 / 8 = 408 is not.
			while (longSide / (sample * 2) >= maxWidthHeight) {
				sample *= 2;
			}
			// Fresh options, so the real decode is not bounds-only.
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(srcPath, opt);
			if (bitmap == null) {
				return false;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int side = Math.max(w, h);
			if (side > maxWidthHeight) {
				// Example: 816 by 612 scales by 800 / 816 to 800 by 600; the floor of 1 keeps a
				// very thin image from reaching zero.
				double scale = (double) maxWidthHeight / side;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
						Math.max(1, (int) (h * scale)), true);
				// If the same bitmap comes back, recycling it would destroy the result, so the
				// source is freed only when a new one was made.
				if (scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}
			return writeBitmap(bitmap, destPath, 80);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "[resizePic]内存不足, srcPath=" + srcPath);
			return false;
		} catch (Exception e) {
			Logger.error(TAG, "[resizePic]压缩图片失败, srcPath=" + srcPath, e);
			return false;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 按系统设置（SysConfig 的 PICMARK）给照片加水印："date" 在右下角写上当前时间；
	 * 其他设置不加水印，直接返回成功。
	 */
	public static boolean doWatermark(String picPath) {
		// The constant comes first, so a null setting means no watermark and a successful return.
		if (!WATERMARK_DATE.equalsIgnoreCase(SysConfig.getPhotoWaterMark())) {
			return true;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Drawing needs a mutable bitmap; if the decoder still returns an immutable one, an
			// ARGB_8888 copy is made and the original is freed.
			opt.inMutable = true;
			bitmap = BitmapFactory.decodeFile(picPath, opt);
			if (bitmap == null) {
				return false;
			}
			if (!bitmap.isMutable()) {
				Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				bitmap.recycle();
				bitmap = copy;
			}
			String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.YELLOW);
			// 字高约为短边的 1/20
			float textSize = Math.max(12, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f);
			paint.setTextSize(textSize);
			paint.setShadowLayer(2, 1, 1, Color.BLACK);
			// Right-aligned with a margin of half the text size; when the text is wider than the
			// image, x is clamped to 0.
			float x = bitmap.getWidth() - paint.measureText(text) - textSize / 2;
			float y = bitmap.getHeight() - textSize / 2;
			canvas.drawText(text, Math.max(0, x), y, paint);
			return writeBitmap(bitmap, picPath, 90);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "[doWatermark]内存不足, picPath=" + picPath);
			return false;
		} catch (Exception e) {
			Logger.error(TAG, "[doWatermark]增加水印失败, picPath=" + picPath, e);
			return false;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	private static boolean writeBitmap(Bitmap bitmap, String path, int quality) throws Exception {
		File file = new File(path);
		// Missing parent folders are created first; if the file still cannot be opened, the
		// exception reaches the caller's catch.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Any path not ending in .png is written as JPEG; PNG ignores the quality value.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 插入图片到系统媒体库，已存在（同路径）则返回原记录。失败返回 null。
	 */
	public static Uri insertPhotoIntoSystem(String strPath) {
		return insertIntoSystem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strPath,
				strPath != null && strPath.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
	}

	/**
	 * 插入视频到系统媒体库，已存在（同路径）则返回原记录。失败返回 null。
	 */
	public static Uri insertVideoIntoSystem(String strPath) {
		// The MIME type is video/3gpp whatever the file's extension.
		return insertIntoSystem(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strPath, "video/3gpp");
	}

	private static Uri insertIntoSystem(Uri table, String strPath, String mimeType) {
		if (mediaContext == null || strPath == null || "".equals(strPath)) {
			return null;
		}
		ContentResolver cr = mediaContext.getContentResolver();
		Cursor cursor = null;
		try {
			// Looking up the DATA path first means repeated calls return the same row instead of
			// adding duplicates.
			cursor = cr.query(table, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { strPath }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(table, cursor.getLong(0));
			}
			File file = new File(strPath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.DATA, strPath);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			// File times are in milliseconds, while the column takes seconds.
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
			return cr.insert(table, values);
		} catch (Exception e) {
			Logger.error(TAG, "[insertIntoSystem]插入系统多媒体库失败, strPath=" + strPath, e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从系统媒体库删除该路径的图片记录（文件本身不删）。
	 */
	public static void deletePhotoFromSystem(String strPath) {
		if (mediaContext == null || strPath == null || "".equals(strPath)) {
			return;
		}
		try {
			// Every row with this exact path is removed.
			mediaContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { strPath });
		} catch (Exception e) {
			Logger.error(TAG, "[deletePhotoFromSystem]删除系统多媒体库记录失败, strPath=" + strPath, e);
		}
	}

	/**
	 * 通知媒体扫描器重新扫描该文件。
	 */
	public static void refreshMediaFile(String strPath) {
		if (mediaContext == null || strPath == null || "".equals(strPath)) {
			return;
		}
		// With null MIME types and a null callback, the scan is started and not awaited.
		MediaScannerConnection.scanFile(mediaContext, new String[] { strPath }, null, null);
	}
}
