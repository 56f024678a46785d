// Stand-in for the host application's class net.brirodor.gui.widget.IconTool.
package net.brirodor.gui.widget;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.brirodor.util.Logger;

public final class IconTool
{
	private static final Logger log = Logger.getLogger(IconTool.class);

	private IconTool()
	{
	}

	/**
	 * The image resource name + ".png" beside the class, or null when there is none.
	 */
	public static Icon loadIcon(Class<?> clasz, String sName)
	{
		URL url = clasz.getResource(sName+".png");

		if(url == null)
		{
			log.warn("no icon "+sName+".png beside "+clasz.getName());
			return null;
		}
		return new ImageIcon(url);
	}
}
