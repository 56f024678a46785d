// Stand-in for the host application's class net.brirodor.util.ArgumentTool.
package net.brirodor.util;

public final class ArgumentTool
{
	private ArgumentTool()
	{
	}

	public static <T> T nonNullArgument(T value, String sName)
	{
		if(value == null)
		{
			throw new IllegalArgumentException("argument '"+sName+"' must not be null");
		}
		return value;
	}
}
