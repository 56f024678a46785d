/*
 * Expands the viewer's archive into a user-named subdirectory, offering the archive's base name.
 */
package net.brirodor.plugins.filehandler.zipviewer;

public final class ExpandToAction extends ExpandActionBase {
  private static final long serialVersionUID = 1305381584039403503L;

  public ExpandToAction(ZipViewer viewer) {
    super(viewer, true);
  }
}
