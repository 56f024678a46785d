// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerRegistryHelper.
package net.brirodor.gui.widget;

import java.util.List;

import javax.swing.JOptionPane;

public final class FileHandlerRegistryHelper
{
	private FileHandlerRegistryHelper()
	{
	}

	/**
	 * Lets the user choose among the handler types that take the name, the default preselected.
	 * @return the chosen type, or null on Cancel
	 */
	public static FileHandlerType selectHandler(FileHandlerExecutionContext context, String sFileName)
	{
		List<FileHandlerType> types = context.getHandlerRegistry().getHandlerTypes(sFileName);

		return (FileHandlerType)JOptionPane.showInputDialog(context.getParent(), "Open "+sFileName+" with:", "Open with", JOptionPane.QUESTION_MESSAGE, null, types.toArray(), types.get(0));
	}
}
