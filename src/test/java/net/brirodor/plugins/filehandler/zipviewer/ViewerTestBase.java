package net.brirodor.plugins.filehandler.zipviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Starts the viewer as DesktopApplication.main does, with a home folder of its own, and answers
 * its dialogs by finding the showing window and pressing its buttons.
 */
public abstract class ViewerTestBase
{
	/** Entry times are stored to the even second. */
	static final long ENTRY_TIME = 1500000000000L;

	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private String mHome;
	private String mTempDir;

	@Before
	public void useOwnHomeAndTempDir() throws IOException
	{
		mHome = System.getProperty("user.home");
		mTempDir = System.getProperty("java.io.tmpdir");
		System.setProperty("user.home", mTemp.newFolder("home").getPath());
		System.setProperty("java.io.tmpdir", mTemp.newFolder("tmp").getPath());
	}

	@After
	public void closeWindows() throws Exception
	{
		onEdt(() ->
		{
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for(Window window : Window.getWindows())
			{
				if(window != DesktopApplication.getDesktopInstance())
				{
					window.dispose();
				}
			}
			return null;
		});
		closeMainWindow();
		for(String sName : new String[]{"readOnly", "ZipViewer.ShowDirs", "ZipViewer.GroupChar", "ZipViewer.DateFormat"})
		{
			System.clearProperty(sName);
		}
		System.setProperty("user.home", mHome);
		System.setProperty("java.io.tmpdir", mTempDir);
	}

	/**
	 * Writes a ZIP file; the entries are name and content pairs, a name ending in '/' is a folder,
	 * a name starting with '=' is stored instead of deflated.
	 */
	File zip(File file, String... entries) throws IOException
	{
		file.getParentFile().mkdirs();
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			for(int n = 0; n < entries.length; n += 2)
			{
				String sName = entries[n];
				byte[] data = entries[n + 1].getBytes(StandardCharsets.ISO_8859_1);
				ZipEntry entry = new ZipEntry(sName.startsWith("=") ? sName.substring(1) : sName);

				entry.setTime(ENTRY_TIME);
				if(sName.startsWith("="))
				{
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCrc(crc.getValue());
				}
				out.putNextEntry(entry);
				out.write(data);
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * Flips the first byte of the text where it stands in the file, damaging a stored entry.
	 */
	static void damage(File file, String sText) throws IOException
	{
		byte[] data = Files.readAllBytes(file.toPath());
		int nAt = new String(data, StandardCharsets.ISO_8859_1).indexOf(sText);
		data[nAt] ^= 1;
		Files.write(file.toPath(), data);
	}

	/**
	 * Writes a JAR with a manifest, a folder and two files, signed with jarsigner by a new key of
	 * "CN=Test Signer".
	 */
	File signedJar() throws Exception
	{
		File jar = new File(mTemp.getRoot(), "signed.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		try(JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
		{
			for(String sName : new String[]{"lib/", "lib/one.txt", "two.txt"})
			{
				out.putNextEntry(new ZipEntry(sName));
				out.write(sName.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		String sBin = System.getProperty("java.home") + "/bin/";
		String sKeyStore = new File(mTemp.getRoot(), "keys").getPath();
		run(sBin + "keytool", "-genkeypair", "-keystore", sKeyStore, "-storepass", "secret", "-keypass", "secret", "-alias", "signer", "-dname", "CN=Test Signer", "-keyalg", "RSA", "-validity", "30");
		run(sBin + "jarsigner", "-keystore", sKeyStore, "-storepass", "secret", jar.getPath(), "signer");
		return jar;
	}

	private static void run(String... command) throws Exception
	{
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	/**
	 * Starts the host on the file and returns the viewer shown in its main window.
	 */
	ZipViewer start(File file) throws Exception
	{
		DesktopApplication.main(new String[]{file.getPath()});
		ZipViewer viewer = find(DesktopApplication.getDesktopInstance(), ZipViewer.class, null);
		await(() -> viewer.isShowing());
		return viewer;
	}

	/**
	 * Runs the main window's closing listeners (the handler's saveSettings and close, storing the
	 * settings) without the exit that a real close brings.
	 */
	static void closeMainWindow() throws Exception
	{
		DesktopApplication app = DesktopApplication.getDesktopInstance();
		onEdt(() ->
		{
			for(WindowListener listener : app.getWindowListeners())
			{
				listener.windowClosing(new WindowEvent(app, WindowEvent.WINDOW_CLOSING));
			}
			return null;
		});
	}

	static JTable table(ZipViewer viewer)
	{
		return find(viewer, JTable.class, null);
	}

	static <T> T onEdt(Callable<T> task) throws Exception
	{
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/**
	 * Selects the row of the entry in the table.
	 */
	static int select(ZipViewer viewer, String sEntryName) throws Exception
	{
		return onEdt(() ->
		{
			int nRow = viewer.getModel().getIndexOfEntry(viewer.getModel().getEntry(sEntryName));
			table(viewer).setRowSelectionInterval(nRow, nRow);
			return nRow;
		});
	}

	/**
	 * Presses the button later on the event thread, so that a modal dialog it opens can be
	 * answered, and waits until the press has been handled or a dialog is showing.
	 */
	static void press(AbstractButton button) throws Exception
	{
		SwingUtilities.invokeLater(() -> button.doClick());
		SwingUtilities.invokeAndWait(() -> {});
	}

	static void press(Container container, String sText) throws Exception
	{
		press(find(container, AbstractButton.class, sText));
	}

	/**
	 * The first component of the class below the container, with the text when one is given.
	 */
	static <T> T find(Container container, Class<T> clasz, String sText)
	{
		for(Component comp : container.getComponents())
		{
			if(clasz.isInstance(comp) && ((sText == null) || sText.equals(((AbstractButton)comp).getText())))
			{
				return clasz.cast(comp);
			}
			T found = (comp instanceof Container) ? find((Container)comp, clasz, sText) : null;
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * The showing dialogs and frames whose title starts with the text.
	 */
	static List<Window> windows(String sTitle)
	{
		List<Window> windows = new ArrayList<Window>();
		for(Window window : Window.getWindows())
		{
			String sWindowTitle = (window instanceof Dialog) ? ((Dialog)window).getTitle() : (window instanceof Frame) ? ((Frame)window).getTitle() : "";
			if(window.isShowing() && sWindowTitle.startsWith(sTitle))
			{
				windows.add(window);
			}
		}
		return windows;
	}

	/**
	 * Waits for a showing dialog or frame whose title starts with the text.
	 */
	static Window window(String sTitle) throws Exception
	{
		await(() -> !windows(sTitle).isEmpty());
		return onEdt(() -> windows(sTitle).get(0));
	}

	/**
	 * Right-clicks the row as a popup trigger and returns the menu shown, or null.
	 */
	static JPopupMenu rightClick(ZipViewer viewer, int nRow) throws Exception
	{
		return onEdt(() ->
		{
			JTable table = table(viewer);
			Rectangle cell = table.getCellRect(nRow, 1, true);
			MenuSelectionManager.defaultManager().clearSelectedPath();
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			return (path.length > 0) ? (JPopupMenu)path[0].getComponent() : null;
		});
	}

	/**
	 * Types the key on the table through its key bindings, later on the event thread.
	 * @return whether a bound and enabled action took it
	 */
	static boolean key(ZipViewer viewer, int nModifiers) throws Exception
	{
		JTable table = table(viewer);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, nModifiers);
		Action action = table.getActionMap().get(table.getInputMap().get(stroke));
		SwingUtilities.invokeLater(() -> SwingUtilities.notifyAction(action, stroke, new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, nModifiers, KeyEvent.VK_ENTER, '\n'), table, nModifiers));
		SwingUtilities.invokeAndWait(() -> {});
		return action.isEnabled();
	}

	/**
	 * Clicks the component with the left button, as often as given.
	 */
	static void click(Component comp, int nX, int nY, int nCount) throws Exception
	{
		onEdt(() ->
		{
			comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, nX, nY, nCount, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * Waits for the message dialog with the title, checks its type and returns its text after
	 * pressing OK.
	 */
	static String answerMessage(String sTitle, int nMessageType) throws Exception
	{
		Window dialog = window(sTitle);
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		String sText = String.valueOf(pane.getMessage());

		assertTrue(sText, pane.getMessageType() == nMessageType);
		press(dialog, "OK");
		return sText;
	}

	static void await(Callable<Boolean> condition) throws Exception
	{
		long lEnd = System.currentTimeMillis() + 20000;

		while(!onEdt(condition))
		{
			if(System.currentTimeMillis() > lEnd)
			{
				fail("condition not met in time");
			}
			Thread.sleep(50);
		}
	}
}
