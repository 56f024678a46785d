// Stand-in for the host application's class net.brirodor.util.DirectoryDeleter.
package net.brirodor.util;

import java.io.File;

/**
 * Deletes a directory together with everything it holds.
 */
public class DirectoryDeleter
{
	public void iterateOver(File dir)
	{
		File[] files = dir.listFiles();

		if(files != null)
		{
			for(File file : files)
			{
				iterateOver(file);
			}
		}
		dir.delete();
	}
}
