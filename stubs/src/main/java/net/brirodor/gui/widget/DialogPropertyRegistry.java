// Stand-in for the host application's class net.brirodor.gui.widget.DialogPropertyRegistry: the
// settings of dialogs and views, kept in a properties file.
package net.brirodor.gui.widget;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.brirodor.util.Logger;

public class DialogPropertyRegistry
{
	private static final Logger log = Logger.getLogger(DialogPropertyRegistry.class);

	private final File mFile;
	private final Properties mProperties = new Properties();

	/**
	 * Loads the settings from the file, if it exists.
	 */
	public DialogPropertyRegistry(File file)
	{
		mFile = file;

		if(file.isFile())
		{
			try(InputStream in = new FileInputStream(file))
			{
				mProperties.load(in);
			}
			catch(IOException ioex)
			{
				log.warn("could not load settings from "+file, ioex);
			}
		}
	}

	public void store()
	{
		try(OutputStream out = new FileOutputStream(mFile))
		{
			mProperties.store(out, null);
		}
		catch(IOException ioex)
		{
			log.warn("could not store settings in "+mFile, ioex);
		}
	}

	public Point getPosition(Class<?> clasz, String sKey, Point defaultValue)
	{
		String sValue = mProperties.getProperty(clasz.getName()+"."+sKey);

		if(sValue == null)
		{
			return defaultValue;
		}

		String[] sCoordinates = sValue.split(",");
		return new Point(Integer.parseInt(sCoordinates[0]), Integer.parseInt(sCoordinates[1]));
	}

	public void setPosition(Class<?> clasz, String sKey, Point value)
	{
		mProperties.setProperty(clasz.getName()+"."+sKey, value.x+","+value.y);
	}
}
