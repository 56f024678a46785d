/*
 * Shows, in a dialog created by the viewer, the code signers recorded in the viewer's model. The
 * dialog's signer view is filled before it is made visible, so it opens already showing the
 * model's current signers.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.security.gui.JceCodeSignerDialog;

public final class ShowSignerInfoAction extends DesktopAction {
  private static final long serialVersionUID = -3010561998701203265L;

  private final ZipViewer mViewer;

  public ShowSignerInfoAction(ZipViewer viewer) {
    super(true);

    mViewer = viewer;
  }

  @Override
  protected void performAction(ActionEvent ae) throws Exception {
    JceCodeSignerDialog dlg = mViewer.createCodeSignerDialog();
    dlg.getViewer().setCodeSigners(mViewer.getModel().getCodeSigners());
    dlg.setVisible(true);
  }
}
