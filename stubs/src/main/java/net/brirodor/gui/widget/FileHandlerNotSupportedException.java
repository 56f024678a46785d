// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerNotSupportedException.
package net.brirodor.gui.widget;

public class FileHandlerNotSupportedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FileHandlerNotSupportedException(Throwable cause)
	{
		super(cause);
	}
}
