// Stand-in for the host application's class net.brirodor.gui.widget.MessageDialog.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import net.brirodor.util.ExceptionTool;

public final class MessageDialog
{
	private MessageDialog()
	{
	}

	/**
	 * Shows a modal message: type 1 information, 4 error. A throwable adds its message on a line
	 * below.
	 */
	public static void showNotificationMessage(final Component parent, String sMessage, final String sTitle, final int nType, Throwable cause)
	{
		final String sText = (cause == null) ? sMessage : sMessage+"\n"+ExceptionTool.getMessageOf(cause);

		ModalDialog.onEventThread(new Callable<Object>()
		{
			public Object call()
			{
				JOptionPane.showMessageDialog(parent, sText, sTitle, (nType == 4) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
		});
	}
}
