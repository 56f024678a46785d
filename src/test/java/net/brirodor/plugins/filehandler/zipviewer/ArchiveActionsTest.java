/*
 * Drives the actions that act on the whole archive through the host started by ViewerTestBase,
 * then checks the result. The tests cover verifying, listing signers, expanding beside the archive
 * and expanding into a named folder. Each test presses a button, answers the dialogs it opens, and
 * then checks the message text, the verification status in the model or the files written on disk.
 * The folder field is set by archive() or by the test itself, and read() resolves paths against
 * it, so one of those must run before read(). Expand tests wait for awaitDone before they look at
 * the disk. The last test captures standard output around VersionInfo.main and checks its one
 * printed line.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The actions on the whole archive: verify, signers, expand here, expand to, and VersionInfo.
 */
public class ArchiveActionsTest extends ViewerTestBase
{
	/**
	 * Folder that holds the archive and receives "Expand here" output; null until archive() or a
	 * test sets it.
	 */
	private File folder;

	private File archive() throws Exception
	{
		folder = new File(mTemp.getRoot(), "x");
		// The pairs give four entries, two folders and two files, so a plain verify reports "4
		// entries checked". "empty/" has nothing below it, so only its folder entry can create
		// that directory when expanding.
		return zip(new File(folder, "arch.zip"), "docs/", "", "docs/a.txt", "A", "empty/", "", "b.txt", "B");
	}

	private String read(String sPath) throws Exception
	{
		// Throws if the file was not written, which turns a missing expansion into a test error.
		return Files.readString(new File(folder, sPath).toPath());
	}

	/**
	 * Presses Verify and answers the modal "Verify" message, asserting its type along the way;
	 * press posts the click later, so answerMessage can wait for the dialog instead of blocking on
	 * it.
	 */
	private static String verify(ZipViewer viewer, int nMessageType) throws Exception
	{
		press(viewer, "Verify...");
		return answerMessage("Verify", nMessageType);
	}

	private static AbstractButton button(ZipViewer viewer, String sText)
	{
		// First button below the viewer with exactly this text, or null when none matches.
		return find(viewer, AbstractButton.class, sText);
	}

	@Test
	public void verifyChecksEveryEntryOfAPlainZip() throws Exception
	{
		ZipViewer viewer = start(archive());

		assertEquals("4 entries checked, 0 invalid.", verify(viewer, JOptionPane.INFORMATION_MESSAGE));
		assertSame(ZipEntryVerificationStatus.VERIFIED, viewer.getModel().getEntry("docs/a.txt").getVerificationStatus());
		assertSame(ZipEntryVerificationStatus.VERIFIED, viewer.getModel().getEntry("b.txt").getVerificationStatus());
		// Signers stays disabled when verification found no signed entry.
		assertFalse(button(viewer, "Signers...").isEnabled());
	}

	@Test
	public void verifyCountsSignedEntriesOfASignedJar() throws Exception
	{
		ZipViewer viewer = start(signedJar());

		assertFalse(button(viewer, "Signers...").isEnabled());
		assertEquals("6 entries checked: 3 signed, 3 unsigned, 0 with an invalid signature.", verify(viewer, JOptionPane.INFORMATION_MESSAGE));
		assertSame(ZipEntryVerificationStatus.SIGNED, viewer.getModel().getEntry("two.txt").getVerificationStatus());
		// The signature file itself counts as verified, not as signed.
		assertSame(ZipEntryVerificationStatus.VERIFIED, viewer.getModel().getEntry("META-INF/SIGNER.SF").getVerificationStatus());
		assertTrue(button(viewer, "Signers...").isEnabled());
	}

	@Test
	public void verifyCountsACrcMismatchAsInvalid() throws Exception
	{
		// The '=' prefix stores bad.txt uncompressed, so its text lies verbatim in the file and
		// damage can find and flip it; the name "bad.txt" differs from the text, so the first
		// match is the data.
		File file = zip(new File(mTemp.getRoot(), "bad.zip"), "=bad.txt", "damaged data here", "ok.txt", "fine");
		damage(file, "damaged data here");
		ZipViewer viewer = start(file);

		// A single invalid entry turns the summary into an error message rather than an
		// information message.
		assertEquals("2 entries checked, 1 invalid.", verify(viewer, JOptionPane.ERROR_MESSAGE));
		assertSame(ZipEntryVerificationStatus.ERROR, viewer.getModel().getEntry("bad.txt").getVerificationStatus());
		assertSame(ZipEntryVerificationStatus.VERIFIED, viewer.getModel().getEntry("ok.txt").getVerificationStatus());
	}

	@Test
	public void signersShowsEachSignerWithItsCertificate() throws Exception
	{
		ZipViewer viewer = start(signedJar());
		// Verify must come first, because Signers is enabled only after a verification has found
		// signers.
		verify(viewer, JOptionPane.INFORMATION_MESSAGE);

		press(viewer, "Signers...");
		Window signers = window("Code signers");
		JList<?> list = find(signers, JList.class, null);
		assertEquals(1, list.getModel().getSize());
		assertEquals("CN=Test Signer", list.getModel().getElementAt(0));
		String sDetails = find(signers, JTextArea.class, null).getText();
		// (?s) lets the trailing .* cover the rest of the text. The serial number must be hex and
		// dates use yyyy-MM-dd HH:mm:ss; "Valid to" is left open because the key is new on each
		// run.
		assertTrue(sDetails, sDetails.matches("(?s)Subject: CN=Test Signer\nIssuer: CN=Test Signer\nSerial number: \\p{XDigit}+\nValid from: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nValid to: .*"));
	}

	private static void awaitDone(AbstractButton button) throws Exception
	{
		// The job counts as finished only when the button is enabled again and no Progress window
		// shows; await polls this on the event thread.
		await(() -> button.isEnabled() && windows("Progress").isEmpty());
	}

	@Test
	public void expandHereWritesEveryEntryBesideTheArchive() throws Exception
	{
		ZipViewer viewer = start(archive());

		press(viewer, "Expand here");
		awaitDone(button(viewer, "Expand here"));
		assertEquals("A", read("docs/a.txt"));
		assertEquals("B", read("b.txt"));
		assertTrue(new File(folder, "empty").isDirectory());
		// Expansion carries the entry time over to the written file.
		assertEquals(ENTRY_TIME, new File(folder, "docs/a.txt").lastModified());
	}

	/**
	 * Writes "old" into the files named by the letters, expands here and gives the answers.
	 */
	private void expandOver(ZipViewer viewer, String sExisting, String... answers) throws Exception
	{
		// Each letter c stands for c.txt, so "ab" writes "old" into a.txt and b.txt.
		for(char c : sExisting.toCharArray())
		{
			Files.writeString(new File(folder, c + ".txt").toPath(), "old");
		}
		press(viewer, "Expand here");
		// One answer per "File exists" question, in entry order; waiting for each dialog to hide
		// keeps the next window() call from finding the same one again.
		for(String sAnswer : answers)
		{
			Window question = window("File exists");
			press(question, sAnswer);
			await(() -> !question.isShowing());
		}
		awaitDone(button(viewer, "Expand here"));
	}

	private void assertContents(String... contents) throws Exception
	{
		// The three files must all exist, because read() throws otherwise.
		assertEquals(Arrays.asList(contents), Arrays.asList(read("a.txt"), read("b.txt"), read("c.txt")));
	}

	@Test
	public void overwriteAnswersDecideWhatExpandWrites() throws Exception
	{
		// Set here because this test builds its own archive instead of calling archive().
		folder = new File(mTemp.getRoot(), "x");
		ZipViewer viewer = start(zip(new File(folder, "abc.zip"), "a.txt", "new", "b.txt", "new", "c.txt", "new"));

		Files.writeString(new File(folder, "a.txt").toPath(), "old");
		press(viewer, "Expand here");
		Window question = window("File exists");
		// The Progress window is already showing while the question waits.
		assertFalse(onEdt(() -> windows("Progress").isEmpty()));
		press(question, "New name");
		Window name = window("Write under a new name");
		find(name, JTextField.class, null).setText("a2.txt");
		press(name, "OK");
		awaitDone(button(viewer, "Expand here"));
		// The renamed copy holds the entry data.
		assertEquals("new", read("a2.txt"));

		// Skip keeps a.txt old, Overwrite puts new into b.txt, and Skip keeps c.txt old.
		expandOver(viewer, "abc", "Skip", "Overwrite", "Skip");
		assertContents("old", "new", "old");

		// "Overwrite all" also covers c.txt, so no third question comes.
		expandOver(viewer, "abc", "Skip", "Overwrite all");
		assertContents("old", "new", "new");

		// A single "Skip all" answers for all three files.
		expandOver(viewer, "abc", "Skip all");
		assertContents("old", "old", "old");

		new File(folder, "c.txt").delete();
		// With c.txt deleted, Cancel at the first question stops the run: b.txt stays old and
		// c.txt is not written again.
		expandOver(viewer, "ab", "Cancel");
		assertEquals("old", read("b.txt"));
		assertFalse(new File(folder, "c.txt").exists());
	}

	private void expandTo(ZipViewer viewer, String sName) throws Exception
	{
		press(viewer, "Expand to...");
		Window query = window("Expand to");
		JTextField field = find(query, JTextField.class, null);
		// The suggestion is the archive name without ".zip", so "arch.zip" gives "arch".
		assertEquals("arch", field.getText());
		// A null name cancels the query and waits for it to close without waiting for a job.
		if(sName == null)
		{
			press(query, "Cancel");
			await(() -> !query.isShowing());
			return;
		}
		field.setText(sName);
		press(query, "OK");
		awaitDone(button(viewer, "Expand to..."));
	}

	@Test
	public void expandToExpandsIntoTheSuggestedFolder() throws Exception
	{
		ZipViewer viewer = start(archive());

		expandTo(viewer, "arch");
		assertEquals("A", read("arch/docs/a.txt"));
		assertTrue(new File(folder, "arch/empty").isDirectory());
	}

	@Test
	public void expandToTrimsTheNameAndKeepsTheTargetBesideTheArchive() throws Exception
	{
		ZipViewer viewer = start(archive());

		expandTo(viewer, null);
		// After Cancel the folder still holds only arch.zip.
		assertEquals(1, folder.list().length);

		// Leading and trailing spaces are trimmed, so the target is folder/typed.
		expandTo(viewer, "  typed ");
		assertEquals("B", read("typed/b.txt"));
		// "." expands straight into the archive's own folder.
		expandTo(viewer, ".");
		assertEquals("B", read("b.txt"));
		// The files land in folder/b.
		expandTo(viewer, "a/../b");
		assertEquals("B", read("b/b.txt"));
	}

	@Test
	public void versionInfoPrintsVersionStatusAndAuthor() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// The original stream is put back in finally even if main throws.
		try
		{
			VersionInfo.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// trim drops the line separator that println adds.
		assertEquals("version 0.19.784 (alpha), Sample Author (private), Exampleland", printed.toString().trim());
	}
}
