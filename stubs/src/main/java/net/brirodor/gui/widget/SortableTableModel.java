// Stand-in for the host application's interface net.brirodor.gui.widget.SortableTableModel.
package net.brirodor.gui.widget;

/**
 * A table model that sorts its rows by a column; indices are model column indices.
 */
public interface SortableTableModel
{
	void sortColumn(int nColumn);

	boolean isColumnSorted(int nColumn);

	boolean isColumnSortedAscending(int nColumn);
}
