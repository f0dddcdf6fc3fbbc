package cn.com.pelrara.publicinspect.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压
 */
public class Zip {

	/**
	 * 解压全部条目到 destDir
	 *
	 * @param replace 为 false 时已存在的文件不覆盖
	 */
	public static boolean unZip(String zipPath, String destDir, boolean replace) {
		return unZip(zipPath, destDir, replace, null, null);
	}

	/**
	 * 解压：文件名以 ext 结尾的条目放到 extDir（只取文件名），其余按原目录结构放到 destDir
	 *
	 * @return 全部解压成功时为 true
	 */
	public static boolean unZip(String zipPath, String destDir, boolean replace, String ext, String extDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				File target;
				if (ext != null && extDir != null && !entry.isDirectory()
						&& name.toLowerCase().endsWith(ext.toLowerCase())) {
					target = new File(extDir, new File(name).getName());
				} else {
					target = new File(destDir, name);
					String destPath = new File(destDir).getCanonicalPath();
					String targetPath = target.getCanonicalPath();
					if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
						throw new IOException("条目路径超出目标目录:" + name);
					}
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (target.exists() && !replace) {
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					FileUtil.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			Logger.error("[Zip]", "解压失败:" + zipPath, e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把文件或目录（含全部内容）压缩到 zipFile，条目路径以各自的名字开头
	 */
	public static void zipFiles(File[] files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				addEntry(out, file, file.getName());
			}
		} finally {
			out.close();
		}
	}

	private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, child, entryName + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		try {
			FileUtil.copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
