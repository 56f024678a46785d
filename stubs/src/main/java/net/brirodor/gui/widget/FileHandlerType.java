// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerType.
package net.brirodor.gui.widget;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A kind of file handler: its name, its class, the files it takes and its icon, one of the look
 * and feel's FileView icons.
 */
public class FileHandlerType
{
	private final String mName;
	private final Class<? extends FileHandlerBase> mHandlerClass;
	private final FileType mFileType;
	private final String mIconKey;

	public FileHandlerType(String sName, Class<? extends FileHandlerBase> handlerClass, FileType fileType, String sIconKey)
	{
		mName = sName;
		mHandlerClass = handlerClass;
		mFileType = fileType;
		mIconKey = sIconKey;
	}

	public Icon getIcon()
	{
		return UIManager.getIcon(mIconKey);
	}

	boolean matches(String sFileName)
	{
		return mFileType.matches(sFileName);
	}

	/**
	 * Creates a handler of this type that works in the context.
	 */
	public FileHandlerBase createHandler(FileHandlerExecutionContext context)
	{
		try
		{
			FileHandlerBase handler = mHandlerClass.getDeclaredConstructor().newInstance();
			handler.mContext = context;
			handler.mFileType = mFileType;
			return handler;
		}
		catch(ReflectiveOperationException ex)
		{
			throw new IllegalStateException("cannot create handler "+mHandlerClass.getName(), ex);
		}
	}

	public String toString()
	{
		return mName;
	}
}
