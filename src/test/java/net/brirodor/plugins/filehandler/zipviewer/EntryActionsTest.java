/*
 * Drives the actions on a single entry and checks the windows they open and the files they write.
 * Entries are opened by double click or Enter, or through "Open with" with Ctrl or Shift+Enter;
 * the tests also use the right-click menu, per-entry verify, signatures and extract. Opening an
 * entry first extracts it below the temporary folder into BzZipVwr/<archive name>/0001/<entry
 * path>, which extracted() rebuilds. ViewerTestBase points java.io.tmpdir at a folder of the
 * test's own. The archive holds a nested ZIP, so opening that entry starts a second viewer. It
 * also holds a stored entry that damage can corrupt.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The actions on one entry: open, open with, the popup menu, verify, signatures, extract.
 */
public class EntryActionsTest extends ViewerTestBase
{
	private File archive() throws Exception
	{
		ByteArrayOutputStream nested = new ByteArrayOutputStream();
		// The nested ZIP is built in memory with one empty entry, deep.txt.
		try(ZipOutputStream out = new ZipOutputStream(nested))
		{
			out.putNextEntry(new ZipEntry("deep.txt"));
		}
		// ISO-8859-1 maps each byte to one char and back, so zip() writes exactly the nested
		// bytes. The apostrophe in "it's.zip" carries through into the extraction path.
		return zip(new File(mTemp.getRoot(), "zips/it's.zip"), "inner/", "", "inner/nested.zip", new String(nested.toByteArray(), StandardCharsets.ISO_8859_1),
			"docs/notes.txt", "hello", "=docs/bad.txt", "damaged data here");
	}

	private File extracted(String sEntryName)
	{
		// The path under which the viewer places an opened entry.
		return new File(System.getProperty("java.io.tmpdir"), "BzZipVwr/it's.zip/0001/" + sEntryName);
	}

	private static List<String> items(JPopupMenu menu)
	{
		List<String> items = new ArrayList<String>();
		for(Component comp : menu.getComponents())
		{
			if(comp instanceof JMenuItem)
			{
				items.add(((JMenuItem)comp).getText());
			}
		}
		return items;
	}

	@Test
	public void doubleClickAndEnterOpenEntriesWithTheirDefaultHandler() throws Exception
	{
		ZipViewer viewer = start(archive());

		select(viewer, "docs/notes.txt");
		// A double click opens the selected row with its default handler, which for a .txt entry
		// is the File info window; "hello" is 5 bytes.
		click(table(viewer), 5, 5, 2);
		Window info = window("notes.txt - File info");
		assertTrue(find(info, JTextArea.class, null).getText().contains("Size: 5 bytes"));
		assertEquals("hello", Files.readString(extracted("docs/notes.txt").toPath()));

		select(viewer, "inner/nested.zip");
		// Plain Enter on the nested ZIP opens it in a new viewer window.
		assertTrue(key(viewer, 0));
		ZipViewer nested = find(window("nested.zip - ZIP viewer"), ZipViewer.class, null);
		assertNotNull(nested.getModel().getEntry("deep.txt"));
	}

	/**
	 * Starts the viewer and opens docs/notes.txt with Enter.
	 */
	private ZipViewer startAndOpenNotes() throws Exception
	{
		ZipViewer viewer = start(archive());
		select(viewer, "docs/notes.txt");
		assertTrue(key(viewer, 0));
		// Waiting for the notes.txt window ensures extraction has finished.
		window("notes.txt");
		return viewer;
	}

	@Test
	public void changedExtractedFileIsExtractedAgain() throws Exception
	{
		ZipViewer viewer = startAndOpenNotes();
		File file = extracted("docs/notes.txt");
		long lExtracted = file.lastModified();

		// The file is rewritten but keeps its old time, so opening it again keeps "mine!" and just
		// shows a second window.
		Files.writeString(file.toPath(), "mine!");
		file.setLastModified(lExtracted);
		assertTrue(key(viewer, 0));
		await(() -> windows("notes.txt").size() == 2);
		assertEquals("mine!", Files.readString(file.toPath()));

		// Once the time differs from the first extraction, opening it again extracts anew and
		// brings "hello" back.
		file.setLastModified(lExtracted - 10000);
		assertTrue(key(viewer, 0));
		await(() -> Files.readString(file.toPath()).equals("hello"));
	}

	@Test
	public void openWithAsksForTheHandler() throws Exception
	{
		ZipViewer viewer = start(archive());
		select(viewer, "inner/nested.zip");

		// Ctrl+Enter asks for the handler, and the nested ZIP's default is preselected.
		assertTrue(key(viewer, InputEvent.CTRL_DOWN_MASK));
		Window choice = window("Open with");
		JComboBox<?> handlers = find(choice, JComboBox.class, null);
		assertEquals("ZIP viewer", handlers.getSelectedItem().toString());
		onEdt(() ->
		{
			// Changing the combo box selection on the event thread picks the second handler, which
			// shows File info.
			handlers.setSelectedIndex(1);
			return null;
		});
		press(choice, "OK");
		window("nested.zip - File info");

		// Shift+Enter asks too; Cancel opens nothing, so only the earlier File info window matches
		// "nested.zip".
		assertTrue(key(viewer, InputEvent.SHIFT_DOWN_MASK));
		press(window("Open with"), "Cancel");
		await(() -> windows("Open with").isEmpty());
		assertEquals(1, windows("nested.zip").size());
	}

	@Test
	public void popupMenuOffersHandlersAndEntryActions() throws Exception
	{
		ZipViewer viewer = start(archive());
		int nRow = viewer.getModel().getIndexOfEntry(viewer.getModel().getEntry("inner/nested.zip"));

		JPopupMenu menu = rightClick(viewer, nRow);
		assertEquals(Arrays.asList("ZIP viewer", "File info", "Verify", "Signatures", "Extract"), items(menu));
		// The right click also selects the row it hits.
		assertEquals(nRow, table(viewer).getSelectedRow());
		press(menu, "File info");
		window("nested.zip - File info");
	}

	@Test
	public void folderRowGetsNoMenuAndNoOpen() throws Exception
	{
		// Folder rows are shown only with this property; closeWindows clears it after the test.
		System.setProperty("ZipViewer.ShowDirs", "true");
		ZipViewer viewer = start(archive());
		int nRow = select(viewer, "inner/");

		// A folder row gives no popup menu, its Enter action is disabled, and a double click opens
		// nothing, so the temporary folder is never created.
		assertNull(rightClick(viewer, nRow));
		assertFalse(key(viewer, 0));
		// The y coordinate lies two pixels inside the folder row's cell.
		click(table(viewer), 5, table(viewer).getCellRect(nRow, 1, true).y + 2, 2);
		assertTrue(windows("inner").isEmpty());
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "BzZipVwr").exists());
	}

	private static ZipEntryVerificationStatus verifyEntry(ZipViewer viewer, String sEntryName, int nMessageType, String sMessage) throws Exception
	{
		int nRow = viewer.getModel().getIndexOfEntry(viewer.getModel().getEntry(sEntryName));
		press(rightClick(viewer, nRow), "Verify");
		// The per-entry check answers in a dialog titled "Verify entry", not "Verify".
		assertEquals(sMessage, answerMessage("Verify entry", nMessageType));
		return viewer.getModel().getEntry(sEntryName).getVerificationStatus();
	}

	@Test
	public void verifyEntryChecksTheCrc() throws Exception
	{
		File file = archive();
		// Only docs/bad.txt is stored, so the flipped byte falls in its data.
		damage(file, "damaged data here");
		ZipViewer viewer = start(file);

		assertSame(ZipEntryVerificationStatus.VERIFIED, verifyEntry(viewer, "docs/notes.txt", JOptionPane.INFORMATION_MESSAGE, "The entry's CRC is correct."));
		assertSame(ZipEntryVerificationStatus.ERROR, verifyEntry(viewer, "docs/bad.txt", JOptionPane.ERROR_MESSAGE, "The entry's CRC does not match its data."));
	}

	@Test
	public void signaturesShowTheSignerOfASignedEntry() throws Exception
	{
		ZipViewer viewer = start(signedJar());
		press(viewer, "Verify...");
		answerMessage("Verify", JOptionPane.INFORMATION_MESSAGE);

		// The signature file is not signed, so Signatures is disabled for it but not for two.txt.
		assertFalse(find(rightClick(viewer, select(viewer, "META-INF/SIGNER.SF")), JMenuItem.class, "Signatures").isEnabled());
		press(rightClick(viewer, select(viewer, "two.txt")), "Signatures");
		Window signers = window("Code signers");
		assertEquals("CN=Test Signer", find(signers, JList.class, null).getModel().getElementAt(0));
	}

	@Test
	public void extractWritesBesideTheArchiveAndAsksBeforeOverwriting() throws Exception
	{
		File file = archive();
		// Extract writes into the archive's own folder using only the base name, without the
		// "docs/" part.
		File target = new File(file.getParentFile(), "notes.txt");
		ZipViewer viewer = start(file);
		int nRow = viewer.getModel().getIndexOfEntry(viewer.getModel().getEntry("docs/notes.txt"));

		press(rightClick(viewer, nRow), "Extract");
		await(() -> target.isFile());
		assertEquals("hello", Files.readString(target.toPath()));
		// The entry time is carried over to the extracted file.
		assertEquals(ENTRY_TIME, target.lastModified());

		Files.writeString(target.toPath(), "old");
		press(rightClick(viewer, nRow), "Extract");
		Window question = window("File exists");
		// Extracting a single entry asks without an "Overwrite all" choice.
		assertNull(find(question, AbstractButton.class, "Overwrite all"));
		press(question, "Skip");
		await(() -> windows("File exists").isEmpty());
		assertEquals("old", Files.readString(target.toPath()));

		press(rightClick(viewer, nRow), "Extract");
		press(window("File exists"), "New name");
		Window name = window("Write under a new name");
		find(name, JTextField.class, null).setText("copy.txt");
		press(name, "OK");
		await(() -> new File(file.getParentFile(), "copy.txt").isFile());

		press(rightClick(viewer, nRow), "Extract");
		press(window("File exists"), "Overwrite");
		await(() -> Files.readString(target.toPath()).equals("hello"));
	}

	@Test
	public void closingTheViewerDeletesTheTemporaryFolder() throws Exception
	{
		startAndOpenNotes();
		// Opening the notes left an extracted copy that closing must remove.
		assertTrue(extracted("docs/notes.txt").isFile());

		closeMainWindow();
		// Closing removes the whole BzZipVwr folder, not just the archive's subfolder.
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "BzZipVwr").exists());

		// a handler closed before its view was built has nothing to close
		new ZipViewerHandler().close();
	}
}
