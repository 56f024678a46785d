package net.brirodor.plugins.filehandler.zipviewer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * File handler implementation for ZIP files.
 */
public final class ZipViewerHandler extends FileHandlerBase
{
	private static final Logger log = Logger.getLogger(ZipViewerHandler.class);

	/**
	 * The viewer pane.
	 */
	private ZipViewer viewer;

	//*********************************************************************************************
	// construction
	//*********************************************************************************************

	/**
	 * Creates a new ZipViewerHandler instance.
	 */
	public ZipViewerHandler()
	{
	    super(false);
	}

	//*********************************************************************************************
	// overrides of FileHandlerBase abstract methods
	//*********************************************************************************************

	/**
	 * Overridden to return false.
	 * @return false
	 * @see FileHandlerBase#needsScrollPane()
	 */
	@Override
	public boolean needsScrollPane()
	{
		return false;
	}

	/**
	 * Synchronizes the data displayed in the viewer control with the new read-only state.
	 * @see net.brirodor.gui.widget.FileHandlerBase#notifyReadOnlyChanged()
	 */
	@Override
	protected void notifyReadOnlyChanged()
	{
		// reverse the readonly state
	    if (this.viewer != null)
	    {
	    	// The viewer is editable exactly when the handler is not read-only. It is null until
	    	// buildUserInterface has run.
	    	this.viewer.setEditable(!isReadOnly());
	    }
	}

	/**
	 * Creates the main user interface for displaying the zip file contents.
	 * @return the viewer pane
	 */
	@Override
	protected Component buildUserInterface()
	{
	    // create the viewer pane
		this.viewer = new ZipViewer();
		this.viewer.setEditable(!isReadOnly());
		this.viewer.loadSettings(getDialogSettings(), getVariables());
		this.viewer.setHandlerRegistry(getParentRegistry());
		return this.viewer;
	}

	/**
	 * Saves the settings in the viewer pane.
	 * @see net.brirodor.gui.widget.FileHandler#saveSettings()
	 */
	@Override
	public void saveSettings()
	{
		// Base settings are saved first. The viewer's settings are saved only once the user
		// interface has been built.
		super.saveSettings();
		if (this.viewer != null)
		{
			this.viewer.saveSettings(getDialogSettings());
		}
	}

	/**
	 * Sets the data display of the viewer pane to display information about the ZIP file.
	 * @param pFile the ZIP file
	 * @param pType the file type
	 *
	 * @see net.brirodor.gui.widget.FileHandlerBase#setFileIntoControls(java.io.File,net.brirodor.gui.widget.FileType)
	 */
	@Override
	protected void setFileIntoControls(File pFile, FileType pType) throws FileHandlerNotSupportedException
	{
		try
		{
			// Relies on buildUserInterface having created the viewer; before that, this throws
			// NullPointerException.
			this.viewer.setFile(pFile);
		}
		catch (IOException ioex)
		{
			ZipViewerHandler.log.warn("error loading file into controls: " + ioex, ioex);
			// Read failures are logged and rethrown, so the caller treats an unreadable file the
			// same as an unsupported one.
			throw new FileHandlerNotSupportedException(ioex);
		}
	}

	@Override
	public void close()
	{
	    super.close();
		// Runs after the base close. A handler closed before its user interface was built has no
		// viewer and nothing of its own to close.
		if (this.viewer != null)
		{
			this.viewer.closeOpenFiles();
		}
	}
}
