// Stand-in for the host application's class net.brirodor.util.FileSizeFormat.
package net.brirodor.util;

public final class FileSizeFormat
{
	private FileSizeFormat()
	{
	}

	/**
	 * Decimal digits grouped by threes with the group character, ungrouped when it is 0:
	 * (1234567, '.') gives "1.234.567".
	 */
	public static String formatPlain(long lSize, char cGroupChar)
	{
		if(cGroupChar == 0)
		{
			return Long.toString(lSize);
		}

		String sDigits = Long.toString(Math.abs(lSize));
		StringBuilder sb = new StringBuilder();

		for(int n = 0; n < sDigits.length(); ++n)
		{
			if((n > 0) && ((sDigits.length() - n) % 3 == 0))
			{
				sb.append(cGroupChar);
			}
			sb.append(sDigits.charAt(n));
		}
		return ((lSize < 0) ? "-" : "") + sb;
	}
}
