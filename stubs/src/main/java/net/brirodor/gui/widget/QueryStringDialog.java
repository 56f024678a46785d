// Stand-in for the host application's class net.brirodor.gui.widget.QueryStringDialog.
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirodor.util.EqualTool;

/**
 * Modal query for a name, prefilled with the old one.
 */
public class QueryStringDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextField mNameField = new JTextField(30);
	private String mOldName;
	private String mNewName;

	public QueryStringDialog(Frame owner, String sQuery, String sTitle)
	{
		super(owner, sTitle, true);

		JButton btnOk = new JButton("OK");
		JButton btnCancel = new JButton("Cancel");

		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				mNewName = mNameField.getText();
				dispose();
			}
		});
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});

		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);

		add(new JLabel(sQuery), BorderLayout.NORTH);
		add(mNameField, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOk);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setOldName(String sOldName)
	{
		mOldName = sOldName;
		mNameField.setText(sOldName);
	}

	/**
	 * The text after OK, null after Cancel.
	 */
	public String getNewName()
	{
		return mNewName;
	}

	public boolean isChanged()
	{
		return !EqualTool.equals(mOldName, mNewName);
	}
}
