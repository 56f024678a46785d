// Stand-in for the host application's class net.brirodor.gui.DesktopAction.
package net.brirodor.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * Action whose name and description are the texts "name" and "description" of its class.
 * Exceptions thrown by performAction are logged and shown as an error message.
 */
public abstract class DesktopAction extends AbstractAction
{
	private static final Logger log = Logger.getLogger(DesktopAction.class);

	private static final long serialVersionUID = 1L;

	protected DesktopAction(boolean bOpensDialog)
	{
		putValue(NAME, getResourceString("name")+(bOpensDialog ? "..." : ""));
		putValue(SHORT_DESCRIPTION, getResourceString("description"));
	}

	protected abstract void performAction(ActionEvent evt) throws Exception;

	public final void actionPerformed(ActionEvent evt)
	{
		try
		{
			performAction(evt);
		}
		catch(Exception ex)
		{
			handleException("'"+getValue(NAME)+"' failed", ex);
		}
	}

	protected Message getMessage(String sKey)
	{
		return new Message(getClass(), sKey);
	}

	protected String getResourceString(String sKey)
	{
		return getMessage(sKey).format();
	}

	/**
	 * Logs the exception and shows it as an error message, on the event thread.
	 */
	protected void handleException(String sMessage, Throwable cause)
	{
		log.error(sMessage, cause);
		MessageDialog.showNotificationMessage(null, sMessage, "Error", 4, cause);
	}
}
