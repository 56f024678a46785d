// Stand-in for the host application's class net.brirodor.gui.widget.SortableTableHeaderRenderer.
package net.brirodor.gui.widget;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a header through its delegate and marks the sorted column with an up or down arrow.
 */
public class SortableTableHeaderRenderer implements TableCellRenderer
{
	private final TableCellRenderer mDelegate;

	/**
	 * The flag is not used by this stand-in.
	 */
	public SortableTableHeaderRenderer(TableCellRenderer delegate, boolean bMarkSorted)
	{
		mDelegate = delegate;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean bSelected, boolean bFocused, int nRow, int nColumn)
	{
		Component comp = mDelegate.getTableCellRendererComponent(table, value, bSelected, bFocused, nRow, nColumn);

		if(comp instanceof JLabel)
		{
			Icon arrow = null;

			if((table != null) && (table.getModel() instanceof SortableTableModel))
			{
				SortableTableModel model = (SortableTableModel)table.getModel();
				int nModelColumn = table.convertColumnIndexToModel(nColumn);

				if(model.isColumnSorted(nModelColumn))
				{
					arrow = UIManager.getIcon(model.isColumnSortedAscending(nModelColumn) ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
				}
			}
			((JLabel)comp).setIcon(arrow);
		}
		return comp;
	}
}
