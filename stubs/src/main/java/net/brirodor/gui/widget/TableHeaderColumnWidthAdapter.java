// Stand-in for the host application's class net.brirodor.gui.widget.TableHeaderColumnWidthAdapter.
package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * A double click on a header column sizes it to its widest header or cell content.
 */
public class TableHeaderColumnWidthAdapter extends MouseAdapter
{
	public void mouseClicked(MouseEvent evt)
	{
		JTableHeader header = (JTableHeader)evt.getSource();
		JTable table = header.getTable();
		int nViewColumn = header.columnAtPoint(evt.getPoint());

		if((evt.getButton() == MouseEvent.BUTTON1) && (evt.getClickCount() == 2) && (nViewColumn >= 0))
		{
			TableColumn column = header.getColumnModel().getColumn(nViewColumn);
			int nWidth = header.getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, nViewColumn).getPreferredSize().width;

			for(int nRow = 0; nRow < table.getRowCount(); ++nRow)
			{
				nWidth = Math.max(nWidth, table.prepareRenderer(table.getCellRenderer(nRow, nViewColumn), nRow, nViewColumn).getPreferredSize().width);
			}
			column.setPreferredWidth(nWidth+table.getIntercellSpacing().width);
		}
	}
}
