// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerRegistry.
package net.brirodor.gui.widget;

import java.util.ArrayList;
import java.util.List;

public class FileHandlerRegistry
{
	private final List<FileHandlerType> mTypes = new ArrayList<FileHandlerType>();

	public void register(FileHandlerType type)
	{
		mTypes.add(type);
	}

	/**
	 * The registered types that take the name, in the order of registration, so the default
	 * comes first; the file info type when none does.
	 */
	public List<FileHandlerType> getHandlerTypes(String sFileName)
	{
		List<FileHandlerType> types = new ArrayList<FileHandlerType>();

		for(FileHandlerType type : mTypes)
		{
			if(type.matches(sFileName))
			{
				types.add(type);
			}
		}
		if(types.isEmpty())
		{
			types.add(FileHandlerViewFileInfo.getDefaultHandlerType());
		}
		return types;
	}

	public FileHandlerType getDefaultHandlerType(String sFileName)
	{
		return getHandlerTypes(sFileName).get(0);
	}
}
