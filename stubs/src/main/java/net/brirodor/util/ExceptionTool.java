// Stand-in for the host application's class net.brirodor.util.ExceptionTool.
package net.brirodor.util;

public final class ExceptionTool
{
	private ExceptionTool()
	{
	}

	/**
	 * The throwable's message, or its class name when it has none.
	 */
	public static String getMessageOf(Throwable cause)
	{
		String sMessage = cause.getMessage();
		return (sMessage != null) ? sMessage : cause.getClass().getName();
	}
}
