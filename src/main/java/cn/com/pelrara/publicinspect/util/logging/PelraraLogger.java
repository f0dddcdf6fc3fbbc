package cn.com.pelrara.publicinspect.util.logging;

import java.util.logging.Logger;

public class PelraraLogger extends Logger
{
	private static PelraraLogger instance = null;

	/**
	 * Protected method to construct a logger for a named subsystem.
	 * <p>
	 * The logger will be initially configured with a null Level and with
	 * useParentHandlers set to true.
	 * 
	 * @param name
	 *            A name for the logger. This should be a dot-separated name and
	 *            should normally be based on the package name or class name of
	 *            the subsystem, such as java.net or javax.swing. It may be null
	 *            for anonymous Loggers.
	 * @param resourceBundleName
	 *            name of ResourceBundle to be used for localizing messages for
	 *            this logger. May be null if none of the messages require
	 *            localization.
	 * @throws MissingResourceException
	 *             if the resourceBundleName is non-null and no corresponding
	 *             resource can be found.
	 */
	protected PelraraLogger(String name, String resourceBundleName)
	{
		super(name, resourceBundleName);
	}

	/**
	 * Created on the first call and reused after that. It is constructed directly, so it is never
	 * obtained through Logger.getLogger.
	 */
	public static PelraraLogger getInstance()
	{
		if (instance == null)
		{
			instance = new PelraraLogger("cn.com.pelrara.publicinspect", null);
		}

		return instance;
	}
}
