// Stand-in for the host application's class net.brirodor.util.JavaTool.
package net.brirodor.util;

public final class JavaTool
{
	private JavaTool()
	{
	}

	/**
	 * The class name without its package.
	 */
	public static String getPureClassName(Class<?> clasz)
	{
		String sName = clasz.getName();
		return sName.substring(sName.lastIndexOf('.') + 1);
	}
}
