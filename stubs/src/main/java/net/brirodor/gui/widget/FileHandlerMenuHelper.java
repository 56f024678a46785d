// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerMenuHelper.
package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.brirodor.gui.DesktopAction;

public final class FileHandlerMenuHelper
{
	private FileHandlerMenuHelper()
	{
	}

	/**
	 * One item per handler type that takes the name, the default first; each runs the runner
	 * with its type. The modifiers are not used by this stand-in.
	 */
	public static JPopupMenu createHandlerMenu(String sFileName, FileHandlerExecutionContext context, final FileHandlerRunnerBase runner, int nModifiersEx)
	{
		JPopupMenu pmnPopup = new JPopupMenu();

		for(final FileHandlerType type : context.getHandlerRegistry().getHandlerTypes(sFileName))
		{
			pmnPopup.add(new JMenuItem(new AbstractAction(type.toString(), type.getIcon())
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt)
				{
					runner.runHandler(type);
				}
			}));
		}
		return pmnPopup;
	}

	/**
	 * Base of the actions of a popup menu; the name given is the action command.
	 */
	public abstract static class PopupActionBase extends DesktopAction
	{
		private static final long serialVersionUID = 1L;

		private final FileHandlerExecutionContext mContext;

		protected PopupActionBase(FileHandlerExecutionContext context, FileHandlerRunnerBase runner, String sName)
		{
			super(false);
			mContext = context;
			putValue(ACTION_COMMAND_KEY, sName);
		}

		public FileHandlerExecutionContext getContext()
		{
			return mContext;
		}
	}
}
