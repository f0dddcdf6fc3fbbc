/*
 * Static file helpers for the app. They save bytes, streams and strings (creating missing parent
 * folders), read UTF-8 text, and total or delete files recursively. They also copy assets, turn
 * picker Uris into file paths, and launch a viewer through an ACTION_VIEW intent with a MIME type
 * chosen from the extension. The write helpers log the cause and return false instead of throwing,
 * while the readers throw IOException. The private close and makeParentDirs helpers and the
 * package-level copy are shared by the writers.
 */
package cn.com.pelrara.publicinspect.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 文件读写、大小统计以及用系统程序打开多媒体文件。
 */
public class FileUtil {

	private static final String TAG = "[FileUtil]";

	/**
	 * 路径非空且文件存在
	 */
	public static boolean isLocalFileExist(String path) {
		// An empty path counts as absent.
		return path != null && !"".equals(path) && new File(path).exists();
	}

	/**
	 * 文件大小不超过 SysConfig.getPhotoLimitSize() KB 时为 true；文件不存在时为 true
	 */
	public static boolean checkFileSize(String path) {
		if (path == null) {
			return true;
		}
		File file = new File(path);
		// The limit is in KB, and multiplying by 1024L keeps the product in long. Example: a limit
		// of 500 allows files up to 512000 bytes.
		return !file.exists() || file.length() <= SysConfig.getPhotoLimitSize() * 1024L;
	}

	/**
	 * 各路径（文件或目录，目录含全部子项）大小之和，单位MB
	 */
	public static double getFileSize(List<String> paths) {
		long total = 0;
		if (paths != null) {
			for (String path : paths) {
				if (path != null) {
					// Null entries are skipped; missing paths add zero.
					total += sizeOf(new File(path));
				}
			}
		}
		// Bytes to MB: 1572864 bytes gives 1.5.
		return total / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null for unreadable directories, which then count as zero.
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * 删除各路径（文件，或目录及其全部内容）
	 */
	public static void deleteFiles(List<String> paths) {
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			if (path != null) {
				deleteFile(new File(path));
			}
		}
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are removed first because a directory must be empty to be deleted;
					// any failed delete is ignored.
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把数据写入文件，上级目录不存在时先创建；成功返回true
	 */
	public static boolean save2File(byte[] data, String filePath) {
		if (data == null || filePath == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// An existing file at the path is truncated and replaced.
			makeParentDirs(filePath);
			out = new FileOutputStream(filePath);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "[save2File]写文件失败:" + filePath, e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 把输入流全部写入文件（不关闭输入流）；成功返回true
	 */
	public static boolean save2File(InputStream in, String filePath) {
		if (in == null || filePath == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			makeParentDirs(filePath);
			out = new FileOutputStream(filePath);
			// Copies until end of stream; the caller still owns in and closes it.
			copy(in, out);
			out.flush();
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "[save2File]写文件失败:" + filePath, e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 以UTF-8保存字符串到文件；成功返回true
	 */
	public static boolean saveStrToFile(String content, String filePath) {
		if (content == null) {
			return false;
		}
		try {
			// The IOException catch also covers UnsupportedEncodingException; a null path makes
			// save2File return false.
			return save2File(content.getBytes("UTF-8"), filePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 以UTF-8读取文件全部内容；文件不存在时返回null
	 */
	public static String readFileContent(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			// Reads in 4096-char chunks until end of file; the reader is closed even when reading
			// throws.
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * 把 assets 中的文件复制到 destPath；成功返回true
	 */
	public static boolean copyAssetToSDCard(AssetManager assetManager, String assetName, String destPath) {
		InputStream in = null;
		try {
			in = assetManager.open(assetName);
			return save2File(in, destPath);
		} catch (IOException e) {
			Logger.error(TAG, "[copyAssetToSDCard]复制" + assetName + "失败", e);
			return false;
		} finally {
			// save2File leaves the asset stream open, so it is closed here.
			close(in);
		}
	}

	/**
	 * 按扩展名打开文件的意图
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	/**
	 * 用系统程序打开文件
	 */
	public static void openFile(Context context, File file) {
		startView(context, file, getMimeType(file.getName()));
	}

	public static void openMedia(Context context, File file) {
		openFile(context, file);
	}

	public static void openMedia(Context context, String filePath) {
		openFile(context, new File(filePath));
	}

	public static void viewPhoto(Context context, String filePath) {
		startView(context, new File(filePath), "image/*");
	}

	public static void playSound(Context context, String filePath) {
		startView(context, new File(filePath), "audio/*");
	}

	public static void playVideo(Context context, String filePath) {
		startView(context, new File(filePath), "video/*");
	}

	private static void startView(Context context, File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// startActivity throws ActivityNotFoundException when no app handles the type, and the
		// exception goes to the caller.
		context.startActivity(intent);
	}

	private static String getMimeType(String fileName) {
		String type = null;
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			// Lower-cased with Locale.US, so the match does not depend on the device locale; for
			// example, "A.JPG" gives "jpg".
			String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			// The fixed lists are used only when the system map knows no type for the extension.
			if (type == null) {
				if ("amr".equals(ext) || "mp3".equals(ext) || "wav".equals(ext) || "aac".equals(ext)) {
					type = "audio/*";
				} else if ("mp4".equals(ext) || "3gp".equals(ext) || "avi".equals(ext)) {
					type = "video/*";
				} else if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext) || "bmp".equals(ext)) {
					type = "image/*";
				}
			}
		}
		return type == null ? "*/*" : type;
	}

	public static String uriToPath(Context context, Uri uri) {
		// Same as the three-argument form, but with no dataString fallback.
		return uriToPath(context, uri, null);
	}

	/**
	 * 把选择结果的 Uri 转为本地路径；查不到时用 dataString（file:// 形式）；都不行返回null
	 */
	public static String uriToPath(Context context, Uri uri, String dataString) {
		String path = null;
		if (uri != null) {
			path = getPathByUri4kitkat(context, uri);
		}
		if (path == null && dataString != null && dataString.startsWith("file://")) {
			path = Uri.parse(dataString).getPath();
		}
		return path;
	}

	/**
	 * 兼容 4.4 以后的文档 Uri：取外部存储文档和媒体库文档的真实路径
	 */
	@TargetApi(19)
	public static String getPathByUri4kitkat(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Document ids look like "type:rest": split[0] is the volume or media type and split[1]
		// the rest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped. Example: "primary:DCIM/a.jpg" gives the
				// external storage directory plus "/DCIM/a.jpg"; other volumes fall through to
				// null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// The download document id must be numeric; otherwise null is returned.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					// Example: "image:42" queries the images table for the row with _id 42 and
					// returns its data column.
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
			// Any document Uri not matched above yields null.
			return null;
		}
		// Plain content Uris are queried directly for the data column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// Any query failure, including a missing column, is logged and gives null; the cursor
			// is closed either way.
			Logger.error(TAG, "[getDataColumn]" + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static void makeParentDirs(String filePath) {
		File parent = new File(filePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Closes neither stream; it is visible to the whole package.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Null is allowed, and close errors are swallowed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
