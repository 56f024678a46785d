// Stand-in for the host application's class net.brirodor.security.gui.JceCodeSignerDialog, with its
// signer viewer and certificate viewer.
package net.brirodor.security.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.CodeSigner;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.util.ReplacementMapper;

/**
 * Modal dialog that lists code signers and shows the selected one's certificate.
 */
public class JceCodeSignerDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final CodeSignerViewer mViewer = new CodeSignerViewer();

	public JceCodeSignerDialog(Frame owner)
	{
		super(owner, "Code signers", true);

		JButton btnClose = new JButton("Close");

		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});

		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnClose);

		add(mViewer, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		setSize(640, 400);
		setLocationRelativeTo(owner);
	}

	public CodeSignerViewer getViewer()
	{
		return mViewer;
	}

	/**
	 * Lists each signer by its certificate's subject.
	 */
	public static class CodeSignerViewer extends JPanel
	{
		private static final long serialVersionUID = 1L;

		private final DefaultListModel<String> mSignerNames = new DefaultListModel<String>();
		private final JList<String> mSignerList = new JList<String>(mSignerNames);
		private final CertificateViewer mCertViewer = new CertificateViewer();
		private CodeSigner[] mSigners = new CodeSigner[0];

		CodeSignerViewer()
		{
			super(new BorderLayout());
			mSignerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mSignerList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent evt)
				{
					int nIndex = mSignerList.getSelectedIndex();
					mCertViewer.showSigner((nIndex < 0) ? null : mSigners[nIndex]);
				}
			});
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(mSignerList), mCertViewer), BorderLayout.CENTER);
		}

		public void setCodeSigners(CodeSigner[] signers)
		{
			mSigners = signers;
			mSignerNames.clear();

			for(CodeSigner signer : signers)
			{
				mSignerNames.addElement(CertificateViewer.getCertificate(signer).getSubjectX500Principal().getName());
			}
			if(signers.length > 0)
			{
				mSignerList.setSelectedIndex(0);
			}
		}

		public CertificateViewer getCertViewer()
		{
			return mCertViewer;
		}
	}

	/**
	 * Shows a signer's certificate: subject, issuer, serial number, validity and the signer's
	 * timestamp, if any.
	 */
	public static class CertificateViewer extends JScrollPane
	{
		private static final long serialVersionUID = 1L;

		private final JTextArea mDetails = new JTextArea(12, 40);
		private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		CertificateViewer()
		{
			mDetails.setEditable(false);
			setViewportView(mDetails);
		}

		static X509Certificate getCertificate(CodeSigner signer)
		{
			return (X509Certificate)signer.getSignerCertPath().getCertificates().get(0);
		}

		/**
		 * Takes the date format from the variable "&lt;prefix&gt;.DateFormat".
		 */
		public void loadSettings(String sPrefix, ReplacementMapper variables)
		{
			if(variables != null)
			{
				mDateFormat = new SimpleDateFormat(variables.expandVariable(sPrefix+".DateFormat", mDateFormat.toPattern(), true));
			}
		}

		void showSigner(CodeSigner signer)
		{
			if(signer == null)
			{
				mDetails.setText("");
				return;
			}

			X509Certificate cert = getCertificate(signer);
			String sText = "Subject: "+cert.getSubjectX500Principal().getName()
				+"\nIssuer: "+cert.getIssuerX500Principal().getName()
				+"\nSerial number: "+cert.getSerialNumber().toString(16)
				+"\nValid from: "+mDateFormat.format(cert.getNotBefore())
				+"\nValid to: "+mDateFormat.format(cert.getNotAfter());

			if(signer.getTimestamp() != null)
			{
				sText += "\nTimestamp: "+mDateFormat.format(signer.getTimestamp().getTimestamp());
			}
			mDetails.setText(sText);
		}
	}
}
