package cn.com.pelrara.publicinspect.util.dbaccess;

import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打开本地数据库 Directory.FILE_DB（首次启动时 LoginActivity.initAssets 由资源 database.db 复制而来）。
 * 全部调用者共用一个连接，连接被关闭或数据库路径变化后再次取用时重新打开。
 * <p>
 * getWritableDatabase 为静态方法，所以本类不能继承 SQLiteOpenHelper（其同名方法为实例方法）。
 */
public class DBOpenHelper {
	private static final String TAG = "[DBOpenHelper]";
	private static SQLiteDatabase database;

	public static synchronized SQLiteDatabase getWritableDatabase() {
		String path = Directory.FILE_DB.toString();
		if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		return database;
	}

	/**
	 * 执行升级目录 Directory.DIR_UPDATE_SQL 下的全部 .sql 文件（按文件名顺序，每个文件一个事务）。
	 *
	 * @return 全部执行成功时为 true；没有 sql 文件时为 false
	 */
	public boolean updateDatabase() {
		File dir = new File(Directory.DIR_UPDATE_SQL.toString());
		File[] files = dir.listFiles();
		if (files == null) {
			Logger.warn(TAG, "升级目录不存在:" + dir);
			return false;
		}
		Arrays.sort(files);
		boolean executed = false;
		SQLiteDatabase db = getWritableDatabase();
		for (File file : files) {
			if (!file.getName().toLowerCase().endsWith(".sql")) {
				continue;
			}
			db.beginTransaction();
			try {
				for (String sql : readStatements(file)) {
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
				executed = true;
			} catch (Exception e) {
				Logger.error(TAG, "执行sql文件失败:" + file, e);
				return false;
			} finally {
				db.endTransaction();
			}
		}
		return executed;
	}

	/**
	 * 以 ";" 结尾的行为一条语句的结束，"--" 开头的行为注释
	 */
	private static List<String> readStatements(File file) throws IOException {
		List<String> statements = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("--")) {
					continue;
				}
				sql.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					statements.add(sql.toString().trim());
					sql.setLength(0);
				}
			}
			if (sql.toString().trim().length() > 0) {
				statements.add(sql.toString().trim());
			}
		} finally {
			reader.close();
		}
		return statements;
	}
}
