// Stand-in for the host application's class net.brirodor.gui.widget.TableHeaderColumnSortAdapter.
package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * A single left click on a header column sorts the table's SortableTableModel by it.
 */
public class TableHeaderColumnSortAdapter extends MouseAdapter
{
	public void mouseClicked(MouseEvent evt)
	{
		JTableHeader header = (JTableHeader)evt.getSource();
		JTable table = header.getTable();
		int nViewColumn = header.columnAtPoint(evt.getPoint());

		if((evt.getButton() == MouseEvent.BUTTON1) && (evt.getClickCount() == 1) && (nViewColumn >= 0) && (table.getModel() instanceof SortableTableModel))
		{
			((SortableTableModel)table.getModel()).sortColumn(table.convertColumnIndexToModel(nViewColumn));
			header.repaint();
		}
	}
}
