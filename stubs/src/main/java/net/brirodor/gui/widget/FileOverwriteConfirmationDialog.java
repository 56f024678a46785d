// Stand-in for the host application's class net.brirodor.gui.widget.FileOverwriteConfirmationDialog.
package net.brirodor.gui.widget;

import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * Asks what to do with an existing file: 1 write under a new name, 2 overwrite, 3 overwrite all,
 * 4 skip, 5 skip all, 6 cancel. The "all" answers are offered only for several files.
 */
public class FileOverwriteConfirmationDialog
{
	private static final String[] ANSWERS = {"New name", "Overwrite", "Overwrite all", "Skip", "Skip all", "Cancel"};

	private final Window mOwner;
	private final boolean mbMultiple;
	private String mTargetFileName;

	public FileOverwriteConfirmationDialog(Window owner, boolean bMultiple)
	{
		mOwner = owner;
		mbMultiple = bMultiple;
	}

	public int confirmOverwrite(final ZipFile zipFile, final ZipEntry entry, final File target)
	{
		return ModalDialog.onEventThread(new Callable<Integer>()
		{
			public Integer call()
			{
				return ask(zipFile, entry, target);
			}
		});
	}

	private int ask(ZipFile zipFile, ZipEntry entry, File target)
	{
		int[] answerCodes = mbMultiple ? new int[]{1, 2, 3, 4, 5, 6} : new int[]{1, 2, 4, 6};
		String[] answers = new String[answerCodes.length];

		for(int n = 0; n < answerCodes.length; ++n)
		{
			answers[n] = ANSWERS[answerCodes[n] - 1];
		}

		DateFormat fmt = DateFormat.getDateTimeInstance();
		String sQuestion = target.getPath()+" exists.\n"
			+"Entry "+entry.getName()+" of "+new File(zipFile.getName()).getName()+": "+entry.getSize()+" bytes, "+fmt.format(new Date(entry.getTime()))+"\n"
			+"Existing file: "+target.length()+" bytes, "+fmt.format(new Date(target.lastModified()));
		int nChoice = JOptionPane.showOptionDialog(mOwner, sQuestion, "File exists", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, answers, answers[1]);
		int nAnswer = (nChoice < 0) ? 6 : answerCodes[nChoice];

		if(nAnswer == 1)
		{
			mTargetFileName = (String)JOptionPane.showInputDialog(mOwner, "New file name:", "Write under a new name", JOptionPane.QUESTION_MESSAGE, null, null, target.getName());
			nAnswer = (mTargetFileName == null) ? 6 : 1;
		}
		return nAnswer;
	}

	/**
	 * The name entered for answer 1.
	 */
	public String getTargetFileName()
	{
		return mTargetFileName;
	}
}
