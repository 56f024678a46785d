// Stand-in for the host application's class net.brirodor.util.StringTool.
package net.brirodor.util;

public final class StringTool
{
	private StringTool()
	{
	}

	/**
	 * Hex digits of the value, zero-padded on the left to the given count.
	 */
	public static String toHexString(long lValue, int nDigits, boolean bUpperCase)
	{
		StringBuilder sb = new StringBuilder(Long.toHexString(lValue));

		while(sb.length() < nDigits)
		{
			sb.insert(0, '0');
		}
		return bUpperCase ? sb.toString().toUpperCase() : sb.toString();
	}
}
