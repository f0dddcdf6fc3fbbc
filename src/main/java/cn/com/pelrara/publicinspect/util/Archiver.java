/*
 * Writes any object to a file with Java serialization and reads it back. The object graph must be
 * serializable, and a read returns whatever type was written, so the caller casts it.
 */
package cn.com.pelrara.publicinspect.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象存入文件，或从文件读回
 */
public class Archiver {

	/**
	 * 序列化写入文件，上级目录不存在时先创建；成功返回true
	 */
	public static boolean archiveToFile(Object obj, String filePath) {
		ObjectOutputStream out = null;
		try {
			File parent = new File(filePath).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// Replaces any existing file; on failure the error is logged, false is returned and
			// the stream is still closed.
			out = new ObjectOutputStream(new FileOutputStream(filePath));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (IOException e) {
			Logger.error("[Archiver]", "[archiveToFile]" + filePath, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 从文件读回对象；文件不存在时返回null
	 */
	public static Object unarchiveFromFile(String filePath) throws IOException, ClassNotFoundException {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(file);
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(fis);
		} catch (IOException e) {
			// Once the ObjectInputStream exists, closing it also closes fis; before that, fis has
			// to be closed here or it stays open.
			fis.close();
			throw e;
		}
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
