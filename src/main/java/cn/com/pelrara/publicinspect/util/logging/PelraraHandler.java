package cn.com.pelrara.publicinspect.util.logging;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes each formatted record to standard output, printing the formatter head once before the
 * first line.
 */
public class PelraraHandler extends Handler
{
	private boolean headWritten = false;

	/**
	 * Construct a default <tt>PelraraHandler</tt> object.
	 */
	public PelraraHandler()
	{
		super();
		setLevel(PelraraLevel.DEBUG);
		setFilter(null);
		setFormatter(new SimpleFormatter());
	}

	/**
	 * Close the <tt>Handler</tt>, writing the head if not yet written, then the tail.
	 */
	@Override
	public void close()
	{
		// The flag keeps the head to exactly one print whether a record or close comes first, so
		// closing an unused handler still prints head and tail.
		if (!headWritten)
		{
			printLine(getFormatter().getHead(this));
			headWritten = true;
		}
		printLine(getFormatter().getTail(this));
		flush();
	}

	/**
	 * Nothing is buffered, so there is nothing to flush.
	 */
	@Override
	public void flush()
	{
	}

	/**
	 * Format and publish a <tt>LogRecord</tt>.
	 * 
	 * @param record
	 *            description of the log event
	 */
	@Override
	public void publish(LogRecord record)
	{
		if (!isLoggable(record))
		{
			return;
		}
		// Formatting happens outside the try, so a formatter exception reaches the caller and not
		// the ErrorManager.
		String msg = getFormatter().format(record);

		try
		{
			if (!headWritten)
			{
				printLine(getFormatter().getHead(this));
				headWritten = true;
			}
			printLine(msg);
		}
		catch (Exception ex)
		{
			// We don't want to throw an exception here, but we
			// report the exception to any registered ErrorManager.
			reportError(null, ex, ErrorManager.WRITE_FAILURE);
			return;
		}
	}

	private void printLine(String line)
	{
		System.out.println(line);
	}
}
