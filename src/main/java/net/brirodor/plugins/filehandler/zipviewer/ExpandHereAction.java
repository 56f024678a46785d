/*
 * Expands the viewer's archive straight into its containing directory without asking for a target.
 */
package net.brirodor.plugins.filehandler.zipviewer;

public final class ExpandHereAction extends ExpandActionBase {
  private static final long serialVersionUID = -5445530214573361480L;

  public ExpandHereAction(ZipViewer viewer) {
    super(viewer, false);
  }
}
