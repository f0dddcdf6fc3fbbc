package cn.com.pelrara.publicinspect.util.logging;

import java.util.logging.Level;

/**
 * The log levels the app writes with, named as Logger's methods: debug, info, warn and error.
 */
public class PelraraLevel extends Level
{
	private static final long serialVersionUID = 1L;

	public static final Level DEBUG = new PelraraLevel("DEBUG", 700);
	public static final Level INFO = new PelraraLevel("INFO", 800);
	public static final Level WARN = new PelraraLevel("WARN", 900);
	public static final Level ERROR = new PelraraLevel("ERROR", 1000);

	protected PelraraLevel(String name, int value)
	{
		super(name, value);
	}
}
