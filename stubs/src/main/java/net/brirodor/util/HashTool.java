// Stand-in for the host application's class net.brirodor.util.HashTool.
package net.brirodor.util;

public final class HashTool
{
	private HashTool()
	{
	}

	public static int combine(int nHash1, int nHash2)
	{
		return 31 * nHash1 + nHash2;
	}

	public static int compute(int nValue)
	{
		return Integer.hashCode(nValue);
	}

	public static int compute(boolean bValue)
	{
		return Boolean.hashCode(bValue);
	}
}
