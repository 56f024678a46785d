// Stand-in for the host application's class net.brirodor.gui.widget.FileType.
package net.brirodor.gui.widget;

import java.util.Locale;

/**
 * A kind of file, known by its extensions; one without extensions takes any file.
 */
public class FileType
{
	private final String mDescription;
	private final String[] mExtensions;

	public FileType(String sDescription, String... extensions)
	{
		mDescription = sDescription;
		mExtensions = extensions;
	}

	public boolean matches(String sFileName)
	{
		String sName = sFileName.toLowerCase(Locale.ROOT);

		for(String sExtension : mExtensions)
		{
			if(sName.endsWith("."+sExtension.toLowerCase(Locale.ROOT)))
			{
				return true;
			}
		}
		return mExtensions.length == 0;
	}

	public String toString()
	{
		return mDescription;
	}
}
