/*
 * Checks every entry of the viewer's archive by reading it fully through a JarFile opened with
 * verification enabled. A freshly computed CRC-32 is compared with the stored one, and signature
 * failures raised while reading are caught. Each entry's outcome, signers and error are written
 * into its matching row of the viewer's model. The table and action enabling are refreshed once
 * after the loop. A summary dialog then reports the counts, with JAR wording when any entry is
 * signed and ZIP wording otherwise.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.CodeSigner;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.StringTool;

public final class VerifyAction extends DesktopAction {
  private static final Logger LOG = Logger.getLogger(VerifyAction.class);

  private static final long serialVersionUID = 9083868853324705409L;

  private final ZipViewer mViewer;

  public VerifyAction(ZipViewer viewer) {
    super(true);

    mViewer = viewer;
  }

  @Override
  protected void performAction(ActionEvent ae) throws Exception {
    // Passing true enables signature checking, so reading a signed entry whose data does not match
    // its signature throws SecurityException.
    JarFile jarFile = new JarFile(mViewer.getFile(), true);
    try {
      int allEntries = 0;
      int validSignedEntries = 0;
      int invalidSignedEntries = 0;
      int invalidEntries = 0;

      int updates = 0;
      for (Enumeration<JarEntry> en = jarFile.entries(); en.hasMoreElements();) {
        JarEntry zipEntry = en.nextElement();

        allEntries++;

        Exception err = null;

        // An entry counts as valid below only if this counter did not grow while it was checked,
        // which reflects CRC and I/O failures.
        int oldInvalid = invalidEntries;
        try {
          CheckedInputStream checkedIn = new CheckedInputStream(jarFile.getInputStream(zipEntry), new CRC32());
          // The entry is read to its end with no output. Both the checksum and
          // JarEntry.getCodeSigners are only complete after all data has been read.
          StreamTool.copy(checkedIn, null, true);

          long computedCRC = checkedIn.getChecksum().getValue();
          long zipEntryCRC = zipEntry.getCrc();
          if (computedCRC != zipEntryCRC) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("invalid CRC: " + zipEntry.getName());
            }
            err = new Exception("CRC stored in ZIP header/footer (0x" + StringTool.toHexString(zipEntryCRC, 8, false) + ") doesn't match calculated CRC (0x" + StringTool.toHexString(computedCRC, 8, false) + ") of actually stored data");
            invalidEntries++;
          }
        } catch (SecurityException ex) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("invalid signature: " + zipEntry.getName(), ex);
          }
          err = ex;
          invalidSignedEntries++;
        } catch (IOException ioe) {
          LOG.warn("IO error: " + ExceptionTool.getMessageOf(ioe));
          err = ioe;
          invalidEntries++;
        }

        // Signers are non-null only for a signed entry that was read completely, so entries
        // aborted by an exception are not counted as validly signed.
        CodeSigner[] codeSigners = zipEntry.getCodeSigners();
        if (codeSigners != null) {
          validSignedEntries++;
        }

        ZipEntryTableRow entryRow = mViewer.getModel().getEntry(zipEntry.getName());
        if (entryRow != null) {
          boolean bValidNow = oldInvalid == invalidEntries;
          entryRow.setVerificationResult(bValidNow, codeSigners, err);
          updates++;
        } else {
          LOG.warn("model entry not found for " + zipEntry.getName());
        }
      }

      // The model is notified once for the whole batch rather than per row.
      if (updates > 0) {
        mViewer.getModel().fireTableDataChanged();
        mViewer.updateActionEnabling();
      }

      boolean bError = (invalidSignedEntries > 0) || (invalidEntries > 0);
      boolean bSigned = (invalidSignedEntries > 0) || (validSignedEntries > 0);
      String msgText;
      if (bSigned) {
        // Unsigned entries are derived from the counts. For example, 10 entries, 6 validly signed
        // and 1 failing signature give 10 - 6 - 1 = 3 unsigned.
        msgText = getMessage("result.jar").format(new Object[] {allEntries, validSignedEntries, allEntries - validSignedEntries - invalidSignedEntries, invalidSignedEntries});
      } else {
        msgText = getMessage("result.zip").format(new Object[] {allEntries, invalidEntries});
      }
      // The dialog kind passed here differs whenever any CRC, I/O or signature failure was
      // counted.
      MessageDialog.showNotificationMessage(mViewer, msgText, getResourceString("title"), bError ? 4 : 1, null);
    } finally {
      jarFile.close();
    }
  }
}
