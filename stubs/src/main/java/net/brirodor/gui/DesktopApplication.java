// Stand-in for the host application's class net.brirodor.gui.DesktopApplication: the one main
// window with a status bar, and the start that opens an archive with the ZIP viewer plug-in.
package net.brirodor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerExecutionContext;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerType;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.FileType;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.plugins.filehandler.zipviewer.ZipViewerHandler;
import net.brirodor.util.ReplacementMapper;

public class DesktopApplication extends JFrame
{
	private static final long serialVersionUID = 1L;

	private static DesktopApplication sInstance;

	private final JLabel mStatusBar;

	private DesktopApplication()
	{
		super("Archive");
		mStatusBar = new JLabel(" ");
		getContentPane().add(mStatusBar, BorderLayout.SOUTH);
	}

	/**
	 * The main window, created on the first call.
	 */
	public static synchronized DesktopApplication getDesktopInstance()
	{
		if(sInstance == null)
		{
			sInstance = new DesktopApplication();
		}
		return sInstance;
	}

	/**
	 * The status bar shows an action's description while the mouse is over its button.
	 */
	public void displayHelpTextInStatusbarForActionItemsOf(Container container)
	{
		for(Component comp : container.getComponents())
		{
			if((comp instanceof AbstractButton) && (((AbstractButton)comp).getAction() != null))
			{
				final Action action = ((AbstractButton)comp).getAction();

				comp.addMouseListener(new MouseAdapter()
				{
					public void mouseEntered(MouseEvent evt)
					{
						mStatusBar.setText((String)action.getValue(Action.SHORT_DESCRIPTION));
					}

					public void mouseExited(MouseEvent evt)
					{
						mStatusBar.setText(" ");
					}
				});
			}
		}
	}

	/**
	 * Opens the file with a handler of the type in the window, with the context's settings,
	 * variables and registry. Closing the window saves the handler's settings and closes it.
	 */
	public FileHandlerBase openFile(final JFrame frame, File file, FileHandlerType type, FileHandlerExecutionContext context, boolean bReadOnly) throws FileHandlerNotSupportedException
	{
		final FileHandlerBase handler = type.createHandler(context);
		handler.setReadOnly(bReadOnly);

		Container contentPane = frame.getContentPane();
		Component oldView = ((BorderLayout)contentPane.getLayout()).getLayoutComponent(BorderLayout.CENTER);

		if(oldView != null)
		{
			contentPane.remove(oldView);
		}
		contentPane.add(handler.getComponent(), BorderLayout.CENTER);
		handler.setFile(file);

		frame.setTitle(file.getName()+" - "+type);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				frame.removeWindowListener(this);
				handler.saveSettings();
				handler.close();
			}
		});
		if(!frame.isVisible())
		{
			frame.setSize(900, 450);
			frame.setLocationByPlatform(true);
		}
		frame.validate();
		frame.setVisible(true);
		return handler;
	}

	/**
	 * Opens the file named by the first argument with its default handler in the main window,
	 * read-only when the system property readOnly is true; a file that it cannot open is told and
	 * ends the start with exit code 1. Closing the window closes the other open windows, stores the
	 * settings in the user's home folder and exits.
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length == 0)
		{
			System.err.println("usage: DesktopApplication <archive file>");
			return;
		}

		FileHandlerRegistry registry = new FileHandlerRegistry();
		registry.register(new FileHandlerType("ZIP viewer", ZipViewerHandler.class, new FileType("ZIP and JAR archives", "zip", "jar"), "FileView.directoryIcon"));
		registry.register(FileHandlerViewFileInfo.getDefaultHandlerType());

		final DialogPropertyRegistry settings = new DialogPropertyRegistry(new File(System.getProperty("user.home"), ".zipviewer-host.properties"));
		final DesktopApplication app = getDesktopInstance();
		FileHandlerExecutionContext context = new FileHandlerExecutionContext(app);

		context.setSettings(settings);
		context.setVariables(new ReplacementMapper());
		context.setHandlerRegistry(registry);

		File file = new File(args[0]).getAbsoluteFile();

		try
		{
			app.openFile(app, file, registry.getDefaultHandlerType(file.getName()), context, Boolean.getBoolean("readOnly"));
		}
		catch(FileHandlerNotSupportedException ex)
		{
			MessageDialog.showNotificationMessage(app, "Cannot open "+file.getName(), "Open", 4, ex);
			System.exit(1);
		}
		app.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				app.removeWindowListener(this);

				for(Frame frame : Frame.getFrames())
				{
					if((frame != app) && frame.isVisible())
					{
						frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					}
				}
				settings.store();
			}
		});
		app.setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
}
