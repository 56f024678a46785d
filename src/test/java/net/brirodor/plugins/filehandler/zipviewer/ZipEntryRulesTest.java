/*
 * Checks the rules below sorting and the ratio column without starting any window. The tests cover
 * how sort clicks switch columns and direction, how the comparator orders entry paths, the ratio
 * for entries that grow when packed, and the rejection of an unknown comparator mode.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import static net.brirodor.plugins.filehandler.zipviewer.ZipEntryTableModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * The rules that sorting and the ratio column rest on.
 */
public class ZipEntryRulesTest
{
	private static ZipEntryTableRow row(String sName)
	{
		return new ZipEntryTableRow(new ZipEntry(sName));
	}

	@Test
	public void aClickOnTheSortedColumnTogglesAndIconSharesTheTypeOrder()
	{
		ZipEntryTableModel model = new ZipEntryTableModel();
		// A new model starts sorted ascending by path.
		assertTrue(model.isColumnSortedAscending(COL_PATH));

		// Sorting by the icon column marks the type column sorted, so the two share one order;
		// sorting the type column again then toggles it to descending.
		model.sortColumn(COL_ICON);
		assertTrue(model.isColumnSortedAscending(COL_TYPE));
		model.sortColumn(COL_TYPE);
		assertTrue(model.isColumnSorted(COL_ICON));
		assertFalse(model.isColumnSortedAscending(COL_ICON));

		// Another column starts ascending and clears the sort mark from the previous one.
		model.sortColumn(COL_NAME);
		assertTrue(model.isColumnSortedAscending(COL_NAME));
		assertFalse(model.isColumnSorted(COL_TYPE));
	}

	@Test
	public void pathsAreOrderedSegmentBySegment()
	{
		ZipEntryComparator byPath = new ZipEntryComparator();

		// Paths are compared by segment, so "a" before "a.txt" puts "a/b" first; comparing the
		// whole strings would not, since '/' comes after '.'.
		assertTrue(byPath.compare(row("a/b"), row("a.txt")) < 0);
		// The second segments decide: "z" comes after "b".
		assertTrue(byPath.compare(row("a/z"), row("a/b/c")) > 0);
		// A path that is a prefix of another sorts first.
		assertTrue(byPath.compare(row("a"), row("a/b")) < 0);
		byPath.setDescending(true);
		assertTrue(byPath.compare(row("a/b"), row("a.txt")) > 0);
	}

	@Test
	public void anEntryLargerPackedThanPlainHasRatioZero()
	{
		ZipEntry entry = new ZipEntry("tiny.txt");
		entry.setSize(10);
		entry.setCompressedSize(20);

		// 20 packed bytes over 10 plain bytes gives 0, not a negative ratio; with 5 packed bytes
		// the ratio is (10 - 5) / 10 = 0.5.
		assertEquals(0.0, new ZipEntryTableRow(entry).getPackRatio(), 0.0);
		entry.setCompressedSize(5);
		assertEquals(0.5, new ZipEntryTableRow(entry).getPackRatio(), 0.0);
	}

	@Test
	public void anUnknownComparatorModeIsRejected()
	{
		ZipEntryComparator comparator = new ZipEntryComparator(ZipEntryComparator.BY_SIZE);
		try
		{
			comparator.setMode(12);
			fail("mode 12 taken");
		}
		catch(IllegalArgumentException expected)
		{
			// The rejected mode leaves the earlier mode in place.
			assertEquals(ZipEntryComparator.BY_SIZE, comparator.getMode());
		}
	}
}
