// Stand-in for the host application's class net.brirodor.gui.util.MousePopupTrigger.
package net.brirodor.gui.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the menu that handlePopup returns, if any, where a popup-trigger press or release was.
 */
public abstract class MousePopupTrigger extends MouseAdapter
{
	private final Component mComponent;

	public MousePopupTrigger(Component comp)
	{
		mComponent = comp;
	}

	public void mousePressed(MouseEvent evt)
	{
		showPopup(evt);
	}

	public void mouseReleased(MouseEvent evt)
	{
		showPopup(evt);
	}

	private void showPopup(MouseEvent evt)
	{
		if(evt.isPopupTrigger())
		{
			JPopupMenu pmnPopup = handlePopup(evt);

			if(pmnPopup != null)
			{
				pmnPopup.show(mComponent, evt.getX(), evt.getY());
			}
		}
	}

	protected abstract JPopupMenu handlePopup(MouseEvent evt);
}
