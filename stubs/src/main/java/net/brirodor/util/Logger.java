// Stand-in for the host application's class net.brirodor.util.Logger: hands on to java.util.logging.
package net.brirodor.util;

import java.util.logging.Level;

public final class Logger
{
	private final java.util.logging.Logger mLogger;

	private Logger(Class<?> clasz)
	{
		mLogger = java.util.logging.Logger.getLogger(clasz.getName());
	}

	public static Logger getLogger(Class<?> clasz)
	{
		return new Logger(clasz);
	}

	public boolean isDebugEnabled()
	{
		return mLogger.isLoggable(Level.FINE);
	}

	public void debug(String sMessage)
	{
		mLogger.log(Level.FINE, sMessage);
	}

	public void debug(String sMessage, Throwable cause)
	{
		mLogger.log(Level.FINE, sMessage, cause);
	}

	public void warn(String sMessage)
	{
		mLogger.log(Level.WARNING, sMessage);
	}

	public void warn(String sMessage, Throwable cause)
	{
		mLogger.log(Level.WARNING, sMessage, cause);
	}

	public void error(String sMessage, Throwable cause)
	{
		mLogger.log(Level.SEVERE, sMessage, cause);
	}
}
