/*
 * Holds the plugin's single version descriptor, built once through VersionInfoBase. When run as a
 * program, it hands the arguments to doMain.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
  public static final VersionInfo INSTANCE = new VersionInfo();

  public static void main(String[] args) {
    INSTANCE.doMain(args);
  }

  private VersionInfo() {
    super("Sample Author (private), Exampleland", "0.19.784", "alpha");
  }
}
