/*
 * Process-wide handler for uncaught exceptions. init installs the single instance as the default
 * handler and keeps the previous one. uncaughtException writes the thread name and stack trace to
 * the log and to a timestamped crash file, then passes the exception on to the previous handler.
 */
package cn.com.pelrara.publicinspect.util;

import android.content.Context;

import cn.com.pelrara.publicinspect.util.constance.Directory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈记入日志目录下的 crash 文件，再交给系统原来的处理器
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static CrashExceptionHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashExceptionHandler() {
	}

	public static synchronized CrashExceptionHandler getInstance() {
		if (instance == null) {
			instance = new CrashExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init again leaves the saved handler alone, so it never points at this instance
		// and never loops back into it.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String content = "thread: " + thread.getName() + "\n" + sw.toString();
			Logger.error("[CrashExceptionHandler]", content);
			FileUtil.saveStrToFile(content, Directory.DIR_LOG.toString() + "crash-" + time + ".log");
		} catch (Throwable t) {
			// 记录失败不影响后续处理
		}
		// Runs even when recording failed; without a previous handler the exception stops here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
