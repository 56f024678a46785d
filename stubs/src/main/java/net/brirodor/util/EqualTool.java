// Stand-in for the host application's class net.brirodor.util.EqualTool.
package net.brirodor.util;

public final class EqualTool
{
	private EqualTool()
	{
	}

	public static boolean equals(Object obj1, Object obj2)
	{
		return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
	}
}
