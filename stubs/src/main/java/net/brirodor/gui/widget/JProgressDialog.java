// Stand-in for the host application's class net.brirodor.gui.widget.JProgressDialog.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a bar from 0 to 100 while a task runs on a worker thread.
 */
public class JProgressDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JProgressBar mProgress = new JProgressBar(0, 100);

	private JProgressDialog(Window owner)
	{
		super(owner, "Progress", ModalityType.APPLICATION_MODAL);
		mProgress.setStringPainted(true);
		add(mProgress);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(300, 80);
		setLocationRelativeTo(owner);
	}

	public static JProgressDialog create(Component comp)
	{
		return new JProgressDialog(SwingUtilities.getWindowAncestor(comp));
	}

	/**
	 * Shows the dialog, runs the task on a worker thread and closes the dialog when it ends.
	 */
	public void run(final Runnable task)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							dispose();
						}
					});
				}
			}
		}, "progress").start();
		setVisible(true);
	}

	public JProgressBar getProgress()
	{
		return mProgress;
	}
}
