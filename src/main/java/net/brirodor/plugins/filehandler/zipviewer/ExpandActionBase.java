/*
 * Extracts every entry of the viewer's ZIP archive into a target directory: either the archive's
 * own directory or a subdirectory the user names in a dialog. performAction first settles the
 * target directory, then scans the archive once to get a progress total, then passes a second pass
 * to a progress dialog. That second pass writes the entries, asks what to do with existing files
 * and updates the percentage. The action is disabled during that run and re-enabled through the
 * event queue when it ends, however it ends. Subclasses only choose, through the constructor flag,
 * whether the user is asked for the target.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.FileOverwriteConfirmationDialog;
import net.brirodor.gui.widget.JProgressDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.QueryStringDialog;
import net.brirodor.util.FileTool;
import net.brirodor.util.StreamTool;
import net.brirodor.util.lang.Message;

@SuppressWarnings("boxing")
public abstract class ExpandActionBase extends DesktopAction {
  private static final long serialVersionUID = -5068245903350036869L;

  private final ZipViewer mViewer;
  /**
   * When true, the user is asked for a subdirectory name. When false, entries go straight into the
   * archive's parent directory.
   */
  private final boolean mbQueryTargetDir;

  protected ExpandActionBase(ZipViewer viewer, boolean bQueryTargetDir) {
    super(bQueryTargetDir);
    mViewer = viewer;
    mbQueryTargetDir = bQueryTargetDir;
  }

  @Override
  protected final void performAction(ActionEvent ae) throws Exception {
    File file = mViewer.getFile();
    File parentDir = file.getParentFile();

    final File targetDir;
    if (mbQueryTargetDir) {
      String oldName = FileTool.getBaseName(file.getName());

      QueryStringDialog dlgQuery = new QueryStringDialog(ModalDialog.getParentFrameOf(mViewer), new Message(ExpandActionBase.class, "target_dir_query").format(), new Message(ExpandActionBase.class, "target_dir_title").format());

      dlgQuery.setOldName(oldName);

      dlgQuery.setVisible(true);

      String userInput = dlgQuery.getNewName();
      // A null name ends the action before the archive is opened, so nothing is scanned or
      // written.
      if (userInput == null) {
        return;
      }

      File canonicalTargetDir;

      if (dlgQuery.isChanged()) {
        userInput = userInput.trim();
        // Empty or "." input means extracting directly next to the archive.
        if ((userInput.length() == 0) || ".".equals(userInput)) {
          canonicalTargetDir = parentDir;
        } else {
          // The input is resolved canonically, and only its last name component is kept under
          // parentDir. For example, "a/b" gives parentDir/b and "../x" gives parentDir/x, so the
          // target stays exactly one level below the archive's directory.
          canonicalTargetDir = new File(parentDir, userInput).getCanonicalFile();
          canonicalTargetDir = new File(parentDir, canonicalTargetDir.getName());
        }
      } else {
        // When the proposal is left unchanged, the base name that was offered becomes the
        // subdirectory.
        canonicalTargetDir = new File(parentDir, oldName);
      }

      targetDir = canonicalTargetDir;
    } else {
      targetDir = parentDir;
    }

    long totalBytes = 0;

    {
      final ZipFile zipFile = new ZipFile(mViewer.getFile());
      try {
        Enumeration< ? extends ZipEntry> enumEntries = zipFile.entries();
        while (enumEntries.hasMoreElements()) {
          ZipEntry zipEntry = enumEntries.nextElement();

          // Directories and entries whose size is unknown (-1) add only their one unit. For
          // example, files of 100 and 50 bytes plus one directory give 100 + 50 + 3 = 153.
          long size = zipEntry.isDirectory() ? -1 : zipEntry.getSize();
          if (size > 0) {
            totalBytes += size;
          }
          totalBytes += 1; // count every entry as one extra unit [the number of entries influences performance as well]
        }
      } finally {
        zipFile.close();
      }
    }

    // The total is positive whenever the archive has at least one entry. An empty archive
    // therefore does nothing and never reaches the division below.
    if (totalBytes > 0) {
      final long totalBytesFinal = totalBytes;

      {
        // Disabled only inside this block; the finally of the runnable re-enables it.
        setEnabled(false);
        final JProgressDialog dlg = JProgressDialog.create(mViewer);
        dlg.run(new Runnable() {
          public void run() {
            try {
              long writtenBytes = 0;
              // A fresh ZipFile is opened because the one used for counting is already closed.
              ZipFile zipFile = new ZipFile(mViewer.getFile());
              try {
                // These flags carry the user's "all" choices and cancellation across the remaining
                // entries of this run only.
                boolean bCancelled = false;
                boolean bSkipAll = false;
                boolean bOverwriteAll = false;
                Enumeration< ? extends ZipEntry> enumEntries = zipFile.entries();
                while (enumEntries.hasMoreElements() && (!bCancelled)) {
                  ZipEntry curZipEntry = enumEntries.nextElement();

                  String curZipEntryName = ZipViewer.getSafeFileName(curZipEntry.getName());

                  File curTargetFile = new File(targetDir, curZipEntryName);
                  if (curZipEntry.isDirectory()) {
                    curTargetFile.mkdirs();
                  } else {
                    // Parent directories are created for every file, because an entry can appear
                    // before, or without, its directory entry.
                    curTargetFile.getParentFile().mkdirs();

                    boolean bWrite = true;
                    // "Overwrite all" bypasses the question entirely, and "skip all" answers it
                    // without a dialog.
                    if (curTargetFile.exists() && (!bOverwriteAll)) {
                      if (bSkipAll) {
                        bWrite = false;
                      } else {
                        FileOverwriteConfirmationDialog dlgOverwrite = new FileOverwriteConfirmationDialog(dlg, true);
                        int retCode = dlgOverwrite.confirmOverwrite(zipFile, curZipEntry, curTargetFile);
                        switch (retCode) {
                        // The new name stays in the same directory. The case then falls into the
                        // overwrite case, so the renamed file is written.
                        case 1: // write under a new name
                          bWrite = true;
                          curTargetFile = new File(curTargetFile.getParentFile(), dlgOverwrite.getTargetFileName());
                          // fall through is intended!
                        case 2: // overwrite
                          bWrite = true;
                          break;
                        case 3: // overwrite all
                          bWrite = true;
                          bOverwriteAll = true;
                          break;
                        case 4: // skip
                          bWrite = false;
                          break;
                        case 5: // skip all
                          bWrite = false;
                          bSkipAll = true;
                          break;
                        case 6: // cancel
                          bWrite = false;
                          bCancelled = true;
                          break;
                        default:
                          // This exception is not an IOException, so it escapes the catch below.
                          // The finally still re-enables the action.
                          throw new IllegalStateException("unsupported case: " + retCode);
                        }
                      }
                    }

                    if (bWrite) {
                      FileOutputStream outStream = new FileOutputStream(curTargetFile);
                      try {
                        StreamTool.copy(zipFile.getInputStream(curZipEntry), outStream, true);
                      } finally {
                        outStream.close();
                      }

                      // getTime is -1 when the entry stores no time, so only positive times are
                      // applied.
                      long lastModified = curZipEntry.getTime();
                      if (lastModified > 0) {
                        curTargetFile.setLastModified(lastModified);
                      }
                    }

                    // This runs for skipped files too, adding the length of whatever file is on
                    // disk, so progress keeps moving.
                    writtenBytes += curTargetFile.length();
                  }

                  writtenBytes += 1; // count every entry as one extra unit, matching the total computed above
                  // With the 153-unit total above, 76 written units give 7600 / 153 = 49 percent.
                  final int percent = (int) ((writtenBytes * 100) / totalBytesFinal);
                  dlg.getProgress().setValue(percent);
                }
              } finally {
                zipFile.close();
              }
            } catch (IOException ioe) {
              handleException("error while expanding ZIP contents", ioe);
            } finally {
              // Re-enabling and refocusing are queued on the event thread. This happens after
              // success, cancellation or an exception.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  setEnabled(true);
                  mViewer.requestFocusInWindow();
                }
              });
            }
          }
        });
      }
    }

  }
}
