// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerRunnerBase.
package net.brirodor.gui.widget;

import java.io.File;

import javax.swing.JFrame;

/**
 * Opens the file that getTargetFile gives with a handler type in a window of its own.
 */
public abstract class FileHandlerRunnerBase
{
	private final FileHandlerExecutionContext mContext;

	public FileHandlerRunnerBase(FileHandlerExecutionContext context)
	{
		mContext = context;
	}

	public void runHandler(FileHandlerType type)
	{
		File file = getTargetFile();

		if(file != null)
		{
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			try
			{
				mContext.getApplication().openFile(frame, file, type, mContext, false);
			}
			catch(FileHandlerNotSupportedException ex)
			{
				frame.dispose();
				MessageDialog.showNotificationMessage(mContext.getParent(), "Cannot open "+file.getName(), "Open", 4, ex);
			}
		}
	}

	protected abstract File getTargetFile();
}
