// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerBase.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;

import net.brirodor.util.ReplacementMapper;

/**
 * Base of the file handlers: holds the read-only state and the context that the host hands in,
 * builds the handler's view once and sets the file into it.
 */
public abstract class FileHandlerBase
{
	FileHandlerExecutionContext mContext;
	FileType mFileType;

	private boolean mbReadOnly;
	private Component mComponent;

	protected FileHandlerBase(boolean bReadOnly)
	{
		mbReadOnly = bReadOnly;
	}

	public abstract boolean needsScrollPane();

	protected abstract void notifyReadOnlyChanged();

	protected abstract Component buildUserInterface();

	protected abstract void setFileIntoControls(File file, FileType type) throws FileHandlerNotSupportedException;

	public boolean isReadOnly()
	{
		return mbReadOnly;
	}

	public void setReadOnly(boolean bReadOnly)
	{
		if(mbReadOnly != bReadOnly)
		{
			mbReadOnly = bReadOnly;
			notifyReadOnlyChanged();
		}
	}

	public DialogPropertyRegistry getDialogSettings()
	{
		return mContext.getSettings();
	}

	public ReplacementMapper getVariables()
	{
		return mContext.getVariables();
	}

	public FileHandlerRegistry getParentRegistry()
	{
		return mContext.getHandlerRegistry();
	}

	/**
	 * The base keeps no settings of its own; handlers add theirs.
	 */
	public void saveSettings()
	{
	}

	/**
	 * The base holds no resources of its own; handlers release theirs.
	 */
	public void close()
	{
	}

	/**
	 * The handler's view, built on the first call.
	 */
	public Component getComponent()
	{
		if(mComponent == null)
		{
			Component view = buildUserInterface();
			mComponent = needsScrollPane() ? new JScrollPane(view) : view;
		}
		return mComponent;
	}

	public void setFile(File file) throws FileHandlerNotSupportedException
	{
		setFileIntoControls(file, mFileType);
	}
}
