// Stand-in for the host application's class net.brirodor.gui.widget.ModalDialog.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

public class ModalDialog
{
	/**
	 * The Frame that the component sits in, or null.
	 */
	public static Frame getParentFrameOf(Component comp)
	{
		for(Component cur = comp; cur != null; cur = cur.getParent())
		{
			if(cur instanceof Frame)
			{
				return (Frame)cur;
			}
		}
		return null;
	}

	/**
	 * Runs a dialog on the event thread and waits there for its answer, also when called from a
	 * worker thread.
	 */
	static <T> T onEventThread(Callable<T> dialog)
	{
		FutureTask<T> task = new FutureTask<T>(dialog);

		if(SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}

		try
		{
			return task.get();
		}
		catch(InterruptedException | ExecutionException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
