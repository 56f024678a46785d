// Stand-in for the host application's class net.brirodor.util.FileTool.
package net.brirodor.util;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public final class FileTool
{
	private FileTool()
	{
	}

	/**
	 * The first file "fmt.format({date, n})" below the directory, n = 1, 2, ..., that does not
	 * exist.
	 */
	public static File getInexistentFile(File dir, MessageFormat fmt, Date date)
	{
		for(int n = 1; ; ++n)
		{
			File file = new File(dir, fmt.format(new Object[]{date, n}));

			if(!file.exists())
			{
				return file;
			}
		}
	}

	/**
	 * The entry's path made safe below a target folder: '\' counts as '/', characters not allowed
	 * in file names become '_', a leading '/' and "." or ".." segments are dropped.
	 */
	public static String getSafeFileName(String sEntryName)
	{
		StringBuilder sb = new StringBuilder();

		for(String sSegment : sEntryName.replace('\\', '/').split("/"))
		{
			if(sSegment.isEmpty() || ".".equals(sSegment) || "..".equals(sSegment))
			{
				continue;
			}
			if(sb.length() > 0)
			{
				sb.append('/');
			}
			for(char c : sSegment.toCharArray())
			{
				sb.append(((c < ' ') || (":*?\"<>|".indexOf(c) >= 0)) ? '_' : c);
			}
		}
		return sb.toString();
	}

	/**
	 * The name without its last extension.
	 */
	public static String getBaseName(String sName)
	{
		int nDot = sName.lastIndexOf('.');
		return (nDot < 0) ? sName : sName.substring(0, nDot);
	}

	/**
	 * The text after the last '.', "" when there is none.
	 */
	public static String getExtension(String sName)
	{
		int nDot = sName.lastIndexOf('.');
		return (nDot < 0) ? "" : sName.substring(nDot + 1);
	}

	/**
	 * Compares two paths segment by segment; on a tie the shorter path comes first.
	 */
	public static int comparePaths(String sPath1, String sPath2, char cSeparator, boolean bCaseSensitive)
	{
		String sSeparator = java.util.regex.Pattern.quote(String.valueOf(cSeparator));
		String[] sSegments1 = sPath1.split(sSeparator);
		String[] sSegments2 = sPath2.split(sSeparator);

		for(int n = 0; (n < sSegments1.length) && (n < sSegments2.length); ++n)
		{
			int nResult = bCaseSensitive ? sSegments1[n].compareTo(sSegments2[n]) : sSegments1[n].compareToIgnoreCase(sSegments2[n]);

			if(nResult != 0)
			{
				return nResult;
			}
		}
		return Integer.compare(sSegments1.length, sSegments2.length);
	}
}
