/*
 * Orders ZIP entry table rows by one of twelve selectable columns. An optional descending flag
 * negates every result, including the null ordering. setMode admits only the BY_ constants, so
 * compare and toString can switch on the mode and treat any other value as impossible. equals and
 * hashCode depend on the exact class, the mode and the direction, so two comparators configured
 * alike are interchangeable as keys.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.util.Comparator;
import java.util.zip.ZipEntry;

import net.brirodor.util.ComparableComparator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.HashTool;

public final class ZipEntryComparator implements Comparator<ZipEntryTableRow> {
  public static final int BY_NAME = 0;
  public static final int BY_PATH = 1;
  public static final int BY_EXTENSION = 2;
  public static final int BY_DIR_OR_FILE = 3;
  public static final int BY_SIZE = 4;
  public static final int BY_LAST_MODIFIED = 5;
  public static final int BY_PACK_RATIO = 6;
  public static final int BY_PACKED_SIZE = 7;
  public static final int BY_CONTENT_CRC = 8;
  public static final int BY_PACK_METHOD = 9;
  public static final int BY_COMMENT = 10;
  public static final int BY_STATUS = 11;

  /**
   * Always one of the BY_ constants, because every assignment goes through setMode, including from
   * the constructors.
   */
  private int mode;
  /**
   * Defaults to false, i.e. ascending.
   */
  private boolean descending;

  /**
   * Compares entry comments. Its behavior for null comments is whatever ComparableComparator
   * defines.
   */
  private final ComparableComparator<String> commentComparator = new ComparableComparator<String>();

  public ZipEntryComparator() {
    // The default order is by full path, ascending.
    this(BY_PATH);
  }

  public ZipEntryComparator(int newMode) {
    setMode(newMode);
  }

  public final int getMode() {
    return mode;
  }

  public final void setMode(int mode) {
    switch (mode) {
    case BY_NAME:
    case BY_PATH:
    case BY_EXTENSION:
    case BY_DIR_OR_FILE:
    case BY_SIZE:
    case BY_LAST_MODIFIED:
    case BY_PACK_RATIO:
    case BY_PACKED_SIZE:
    case BY_CONTENT_CRC:
    case BY_PACK_METHOD:
    case BY_COMMENT:
    case BY_STATUS:
      this.mode = mode;
      return;
    default:
      // Any other value is rejected and the current mode is kept.
      throw new IllegalArgumentException();
    }
  }

  public final boolean isDescending() {
    return descending;
  }

  public final void setDescending(boolean bDescending) {
    this.descending = bDescending;
  }

  public int compare(ZipEntryTableRow entryRow1, ZipEntryTableRow entryRow2) {
    int ret;
    // The same reference, including two nulls, is equal.
    if (entryRow1 == entryRow2) {
      ret = 0;
    } else if ((entryRow1 == null) || (entryRow2 == null)) {
      // A null row sorts before any row when ascending. The negation below moves it to the end
      // when descending.
      ret = (entryRow1 == null) ? -1 : 1;
    } else {
      ZipEntry entry1 = entryRow1.getEntry();
      ZipEntry entry2 = entryRow2.getEntry();

      switch (mode) {
      case BY_NAME:
        ret = entryRow1.getBaseName().compareToIgnoreCase(entryRow2.getBaseName());
        break;
      case BY_PATH:
        // The '/' separator is used because ZIP entry names use forward slashes regardless of
        // platform.
        ret = FileTool.comparePaths(entry1.getName(), entry2.getName(), '/', false);
        break;
      case BY_EXTENSION:
        ret = entryRow1.getExtension().compareToIgnoreCase(entryRow2.getExtension());
        break;
      case BY_DIR_OR_FILE:
        // Directories sort before files when ascending. For example, a directory against a file
        // gives -1, and two directories or two files give 0.
        if (entry1.isDirectory()) {
          ret = entry2.isDirectory() ? 0 : -1;
        } else {
          ret = entry2.isDirectory() ? 1 : 0;
        }
        break;
      case BY_SIZE:
        // getSize is -1 when unknown, so such entries sort before all known sizes when ascending.
        ret = Long.compare(entry1.getSize(), entry2.getSize());
        break;
      case BY_LAST_MODIFIED:
        // getTime is -1 when unspecified, so entries without a time come first when ascending.
        ret = Long.compare(entry1.getTime(), entry2.getTime());
        break;
      case BY_PACK_RATIO:
        ret = entryRow1.getPackRatio().compareTo(entryRow2.getPackRatio());
        break;
      case BY_PACKED_SIZE:
        ret = Long.compare(entry1.getCompressedSize(), entry2.getCompressedSize());
        break;
      case BY_CONTENT_CRC:
        ret = Long.compare(entry1.getCrc(), entry2.getCrc());
        break;
      case BY_PACK_METHOD:
        ret = Integer.compare(entry1.getMethod(), entry2.getMethod());
        break;
      case BY_COMMENT:
        ret = commentComparator.compare(entry1.getComment(), entry2.getComment());
        break;
      case BY_STATUS:
        // Statuses are ordered by their enum declaration order.
        ret = Integer.compare(entryRow1.getVerificationStatus().ordinal(), entryRow2.getVerificationStatus().ordinal());
        break;
      default:
        throw new IllegalStateException("unsupported case: " + mode);
      }
    }

    if (descending) {
      ret = -ret;
    }

    return ret;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Only instances of exactly the same class can be equal, so isEqual may cast without a check.
    return ((obj != null) && (getClass() == obj.getClass())) ? isEqual(obj) : false;
  }

  protected boolean isEqual(Object other) {
    ZipEntryComparator otherComp = (ZipEntryComparator) other;
    // Equality ignores commentComparator and depends only on the mode and the direction.
    return EqualTool.equals(mode, otherComp.mode) && EqualTool.equals(descending, otherComp.descending);
  }

  @Override
  public final int hashCode() {
    // The class hash is mixed in alongside mode and direction, consistent with the class check in
    // equals.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  protected int computeHashCode() {
    return HashTool.combine(HashTool.compute(mode), HashTool.compute(descending));
  }

  @Override
  public String toString() {
    String modeStr;
    switch (mode) {
    case BY_NAME:
      modeStr = "name";
      break;
    case BY_PATH:
      modeStr = "path";
      break;
    case BY_EXTENSION:
      modeStr = "extension";
      break;
    case BY_DIR_OR_FILE:
      modeStr = "dir-vs-file";
      break;
    case BY_SIZE:
      modeStr = "size";
      break;
    case BY_LAST_MODIFIED:
      modeStr = "modified";
      break;
    case BY_PACK_RATIO:
      modeStr = "pack-ratio";
      break;
    case BY_PACKED_SIZE:
      modeStr = "packed-size";
      break;
    case BY_CONTENT_CRC:
      modeStr = "content-crc";
      break;
    case BY_PACK_METHOD:
      modeStr = "pack-method";
      break;
    case BY_COMMENT:
      modeStr = "comment";
      break;
    case BY_STATUS:
      modeStr = "status";
      break;
    default:
      throw new IllegalStateException("unsupported case: " + mode);
    }

    // For example, descending by size prints "-size" and the default prints "+path".
    return (descending ? "-" : "+") + modeStr;
  }
}
