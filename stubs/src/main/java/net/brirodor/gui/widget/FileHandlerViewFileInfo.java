// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerViewFileInfo: the
// handler for any file, showing its name, folder, size and last-modified time.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.JTextArea;

public class FileHandlerViewFileInfo extends FileHandlerBase
{
	private static final FileHandlerType DEFAULT_TYPE = new FileHandlerType("File info", FileHandlerViewFileInfo.class, new FileType("Any file"), "FileView.fileIcon");

	private JTextArea mInfo;

	public FileHandlerViewFileInfo()
	{
		super(true);
	}

	public static FileHandlerType getDefaultHandlerType()
	{
		return DEFAULT_TYPE;
	}

	public boolean needsScrollPane()
	{
		return true;
	}

	/**
	 * The view only shows information, so the read-only state changes nothing.
	 */
	protected void notifyReadOnlyChanged()
	{
	}

	protected Component buildUserInterface()
	{
		mInfo = new JTextArea();
		mInfo.setEditable(false);
		return mInfo;
	}

	protected void setFileIntoControls(File file, FileType type)
	{
		mInfo.setText("Name: "+file.getName()+"\nFolder: "+file.getAbsoluteFile().getParent()+"\nSize: "+file.length()+" bytes\nLast modified: "+new Date(file.lastModified()));
	}
}
