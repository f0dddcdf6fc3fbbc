/*
 * Static logging facade in which every level method goes through log. getLogger configures the
 * shared PelraraLogger once, under the class lock, on first use.
 */
package cn.com.pelrara.publicinspect.util;

import java.util.logging.LogRecord;

import cn.com.pelrara.publicinspect.util.logging.PelraraHandler;
import cn.com.pelrara.publicinspect.util.logging.PelraraLevel;
import cn.com.pelrara.publicinspect.util.logging.PelraraLogger;

/**
 * 日志工具：每条日志以调用方的标签为来源，交给 PelraraLogger，由 PelraraHandler 输出。
 */
public class Logger
{
	private static PelraraLogger logger;

	private static synchronized PelraraLogger getLogger()
	{
		if (logger == null)
		{
			logger = PelraraLogger.getInstance();
			// With parent handlers off, records go only to the PelraraHandler added below and are
			// not output twice.
			logger.setUseParentHandlers(false);
			logger.setLevel(PelraraLevel.DEBUG);
			logger.addHandler(new PelraraHandler());
		}
		return logger;
	}

	private static void log(java.util.logging.Level level, String tag, String msg, Throwable t)
	{
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(getLogger().getName());
		// 来源显示为调用方给的标签
		record.setSourceClassName(tag);
		// Because the source is set explicitly, it is not inferred from the call stack, which
		// would otherwise point into this class.
		record.setSourceMethodName("");
		// t is null for the overloads without an exception.
		record.setThrown(t);
		getLogger().log(record);
	}

	public static void debug(String tag, String msg)
	{
		log(PelraraLevel.DEBUG, tag, msg, null);
	}

	public static void info(String tag, String msg)
	{
		log(PelraraLevel.INFO, tag, msg, null);
	}

	public static void warn(String tag, String msg)
	{
		log(PelraraLevel.WARN, tag, msg, null);
	}

	public static void warn(String tag, String msg, Throwable t)
	{
		log(PelraraLevel.WARN, tag, msg, t);
	}

	public static void error(String tag, String msg)
	{
		log(PelraraLevel.ERROR, tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable t)
	{
		log(PelraraLevel.ERROR, tag, msg, t);
	}
}
