/*
 * Starts the host on small archives and checks the entry table as shown. The tests cover the
 * values in every column, the system properties that change date format, digit grouping and folder
 * rows, and header-click sorting with its header icons. They also check that moved and resized
 * columns are restored at the next start, and that read-only mode disables writing. Cells are read
 * from the model by entry name, so column moves in the view do not affect them.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import static net.brirodor.plugins.filehandler.zipviewer.ZipEntryTableModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * The entry table as the host shows it: columns, settings, sorting, column layout, read-only mode.
 */
public class ZipViewerTableTest extends ViewerTestBase
{
	private File archive() throws Exception
	{
		// Folder rows are hidden by default, so these five pairs give three rows. "x" repeated
		// 1000 times deflates well, and the stored Main.zip holds the 2 bytes "PK".
		return zip(new File(mTemp.getRoot(), "two folders.zip"), "docs/", "", "docs/a.txt", "x".repeat(1000), "src/", "", "=src/Main.zip", "PK", "readme.txt", "hello");
	}

	private static Object cell(ZipViewer viewer, String sEntryName, int nColumn)
	{
		ZipEntryTableModel model = viewer.getModel();
		// Rows and columns are model indices, looked up by entry name.
		return model.getValueAt(model.getIndexOfEntry(model.getEntry(sEntryName)), nColumn);
	}

	@Test
	public void listsEachFileEntryWithAllColumns() throws Exception
	{
		File file = archive();
		ZipViewer viewer = start(file);
		// The real compressed size and CRC are read back from the file, because deflate output is
		// not fixed here.
		ZipEntry packed = new ZipFile(file).getEntry("docs/a.txt");

		assertEquals(3, table(viewer).getRowCount());
		Set<String> columnNames = new HashSet<String>();
		for(int n = 0; n < COLUMN_COUNT; ++n)
		{
			columnNames.add(table(viewer).getColumnName(n));
		}
		// Twelve distinct column names show that no two columns share a header.
		assertEquals(12, columnNames.size());

		assertSame(UIManager.getIcon("FileView.fileIcon"), cell(viewer, "docs/a.txt", COL_ICON));
		// The Main.zip entry is given the directory icon, not the file icon.
		assertSame(UIManager.getIcon("FileView.directoryIcon"), cell(viewer, "src/Main.zip", COL_ICON));
		// The ratio is the saved share of the plain size, rounded to a percent; for example 20
		// packed bytes give 100 * 980 / 1000 = 98%. The CRC is eight lowercase hex digits and a
		// missing comment is null.
		assertEquals(Arrays.asList("a.txt", "txt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ENTRY_TIME), "1000", "deflated",
				Math.round(100.0 * (1000 - packed.getCompressedSize()) / 1000) + "%", String.valueOf(packed.getCompressedSize()),
				String.format("%08x", packed.getCrc()), "docs", null),
			Arrays.asList(cell(viewer, "docs/a.txt", COL_NAME), cell(viewer, "docs/a.txt", COL_TYPE), cell(viewer, "docs/a.txt", COL_DATE),
				cell(viewer, "docs/a.txt", COL_SIZE), cell(viewer, "docs/a.txt", COL_METHOD), cell(viewer, "docs/a.txt", COL_RATIO),
				cell(viewer, "docs/a.txt", COL_PACKED), cell(viewer, "docs/a.txt", COL_CRC), cell(viewer, "docs/a.txt", COL_PATH),
				cell(viewer, "docs/a.txt", COL_COMMENT)));
		// A stored entry has its plain and packed sizes equal, so its ratio is 0%.
		assertEquals(Arrays.asList("Main.zip", "zip", "2", "stored", "0%", "src"), Arrays.asList(cell(viewer, "src/Main.zip", COL_NAME),
			cell(viewer, "src/Main.zip", COL_TYPE), cell(viewer, "src/Main.zip", COL_SIZE), cell(viewer, "src/Main.zip", COL_METHOD),
			cell(viewer, "src/Main.zip", COL_RATIO), cell(viewer, "src/Main.zip", COL_PATH)));
		// An entry at the top level has an empty path, not null.
		assertEquals("", cell(viewer, "readme.txt", COL_PATH));
		assertTrue(((ImageIcon)cell(viewer, "readme.txt", COL_STATUS)).getDescription().endsWith("status.icon.unverified.png"));
	}

	@Test
	public void variablesSetDateFormatGroupCharAndFolderRows() throws Exception
	{
		// The properties are set before start; closeWindows clears them afterwards.
		System.setProperty("ZipViewer.DateFormat", "dd.MM.yyyy");
		System.setProperty("ZipViewer.GroupChar", ".");
		System.setProperty("ZipViewer.ShowDirs", "true");
		ZipViewer viewer = start(zip(new File(mTemp.getRoot(), "big.zip"), "data/", "", "data/big.txt", "x".repeat(1234567)));

		assertEquals(2, table(viewer).getRowCount());
		// The group character "." gives 1234567 as "1.234.567".
		assertEquals("1.234.567", cell(viewer, "data/big.txt", COL_SIZE));
		// The highly repetitive data packs to a four-digit size, which is then grouped as well.
		assertTrue(((String)cell(viewer, "data/big.txt", COL_PACKED)).matches("\\d\\.\\d{3}"));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(ENTRY_TIME), cell(viewer, "data/big.txt", COL_DATE));
		// A folder row shows its name without the slash and "-" in each numeric column.
		assertEquals(Arrays.asList("data", "-", "-", "-", "-"), Arrays.asList(cell(viewer, "data/", COL_NAME), cell(viewer, "data/", COL_SIZE),
			cell(viewer, "data/", COL_RATIO), cell(viewer, "data/", COL_PACKED), cell(viewer, "data/", COL_CRC)));
	}

	private static Object[] names(ZipViewer viewer) throws Exception
	{
		// The names are read in model row order on the event thread, so they reflect the current
		// sort.
		return onEdt(() ->
		{
			Object[] names = new Object[viewer.getModel().getRowCount()];
			for(int n = 0; n < names.length; ++n)
			{
				names[n] = viewer.getModel().getValueAt(n, COL_NAME);
			}
			return names;
		});
	}

	private static Object headerIcon(JTable table, int nViewColumn) throws Exception
	{
		// Row -1 with the view column asks the header renderer for that column's label, whose icon
		// shows the sort mark.
		return onEdt(() -> ((JLabel)table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, "", false, false, -1, nViewColumn)).getIcon());
	}

	@Test
	public void headerClicksSortAscendingThenDescending() throws Exception
	{
		ZipViewer viewer = start(archive());
		JTable table = table(viewer);
		JTableHeader header = table.getTableHeader();
		Rectangle nameHeader = header.getHeaderRect(COL_NAME);

		// The first order is by full path: "docs/a.txt" before "readme.txt" before "src/Main.zip".
		assertEquals(Arrays.asList("a.txt", "readme.txt", "Main.zip"), Arrays.asList(names(viewer)));
		assertNull(headerIcon(table, COL_NAME));

		click(header, nameHeader.x + 5, nameHeader.y + 5, 1);
		// Name order ignores case here, putting "Main.zip" after "a.txt" even though 'M' sorts
		// before 'a' as a char.
		assertEquals(Arrays.asList("a.txt", "Main.zip", "readme.txt"), Arrays.asList(names(viewer)));
		assertSame(UIManager.getIcon("Table.ascendingSortIcon"), headerIcon(table, COL_NAME));

		click(header, nameHeader.x + 5, nameHeader.y + 5, 1);
		assertEquals(Arrays.asList("readme.txt", "Main.zip", "a.txt"), Arrays.asList(names(viewer)));
		assertSame(UIManager.getIcon("Table.descendingSortIcon"), headerIcon(table, COL_NAME));
		// Only the sorted column shows an icon.
		assertNull(headerIcon(table, COL_PATH));
	}

	@Test
	public void movedAndResizedColumnsComeBackAtTheNextStart() throws Exception
	{
		File file = archive();
		ZipViewer viewer = start(file);
		onEdt(() ->
		{
			JTable table = table(viewer);
			// moveColumn takes view indices, which still equal the model indices right after
			// start.
			table.moveColumn(COL_NAME, COL_METHOD);
			TableColumn path = table.getColumn("Path");
			path.setPreferredWidth(333);
			path.setWidth(333);
			return null;
		});
		closeMainWindow();
		// Closing stores the layout in the home folder that ViewerTestBase set up for the test.
		assertTrue(new File(System.getProperty("user.home"), ".zipviewer-host.properties").isFile());

		JTable table = table(start(file));
		// Moving Name to the Method position shifts the columns between them one place left, so
		// Method lands on Size's index.
		assertEquals(COL_METHOD, table.convertColumnIndexToView(COL_NAME));
		assertEquals(COL_SIZE, table.convertColumnIndexToView(COL_METHOD));
		assertEquals(333, (int)onEdt(() -> table.getColumn("Path").getWidth()));
	}

	private static boolean writingEnabled(ZipViewer viewer) throws Exception
	{
		// The Extract item and both Expand buttons must agree, and the result is that shared
		// state.
		JPopupMenu menu = rightClick(viewer, 0);
		boolean bExtract = find(menu, javax.swing.JMenuItem.class, "Extract").isEnabled();
		assertEquals(bExtract, find(viewer, javax.swing.JButton.class, "Expand here").isEnabled());
		assertEquals(bExtract, find(viewer, javax.swing.JButton.class, "Expand to...").isEnabled());
		return bExtract;
	}

	@Test
	public void readOnlyDisablesExpandAndExtract() throws Exception
	{
		File file = archive();
		// Read-only is set before start, and the second start runs without it in the same test.
		System.setProperty("readOnly", "true");
		assertFalse(writingEnabled(start(file)));

		System.clearProperty("readOnly");
		assertTrue(writingEnabled(start(file)));
	}
}
