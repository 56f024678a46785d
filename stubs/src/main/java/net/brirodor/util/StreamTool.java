// Stand-in for the host application's class net.brirodor.util.StreamTool.
package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamTool
{
	private StreamTool()
	{
	}

	/**
	 * Copies every byte; a null output only reads. The input is closed when told.
	 */
	public static void copy(InputStream in, OutputStream out, boolean bCloseIn) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int nRead;

			while((nRead = in.read(buffer)) >= 0)
			{
				if(out != null)
				{
					out.write(buffer, 0, nRead);
				}
			}
		}
		finally
		{
			if(bCloseIn)
			{
				in.close();
			}
		}
	}
}
