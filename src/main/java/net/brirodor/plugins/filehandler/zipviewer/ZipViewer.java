/*
 * Shows the entries of one ZIP archive in a sortable Swing table and lets the user open, verify,
 * inspect signers of and extract single entries. setFile opens the archive and hands it to the
 * table model, and selection or popup events keep mCurSelection pointing at the row that every
 * entry action works on. Opening an entry goes through HandlerRunner, whose getTargetFile unpacks
 * that row into a per-archive temporary directory and reuses the copy while it is unchanged.
 * closeOpenFiles deletes those copies and must run before another archive is loaded. loadSettings
 * and saveSettings persist each column's view position and width.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerExecutionContext;
import net.brirodor.gui.widget.FileHandlerMenuHelper;
import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerRegistryHelper;
import net.brirodor.gui.widget.FileHandlerRunnerBase;
import net.brirodor.gui.widget.FileHandlerType;
import net.brirodor.gui.widget.FileOverwriteConfirmationDialog;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.SortableTableHeaderRenderer;
import net.brirodor.gui.widget.TableHeaderColumnSortAdapter;
import net.brirodor.gui.widget.TableHeaderColumnWidthAdapter;
import net.brirodor.security.gui.JceCodeSignerDialog;
import net.brirodor.util.DirectoryDeleter;
import net.brirodor.util.FileTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;
import net.brirodor.util.StringTool;
import net.brirodor.util.lang.Message;

public class ZipViewer extends JPanel
{
	private final static Logger log = Logger.getLogger(ZipViewer.class);

	private static final long serialVersionUID = 5578823693257032655L;


	/**
	 * Shared by the handler runner and every popup action; loadSettings and setHandlerRegistry
	 * fill it, and its parent component is refreshed before menus and handler choices.
	 */
	private final FileHandlerExecutionContext mContext;
	private final HandlerRunner mHandlerRunner;


	private File mZipFile;
	/**
	 * Open archive that the model reads from and that every unpack, verify and extract call uses;
	 * null until setFile succeeds and again after closeOpenFiles.
	 */
	private ZipFile mZipStore;
	/**
	 * Created lazily by the first unpack and removed by closeOpenFiles, so all temporary copies
	 * for one archive share one directory.
	 */
	private File mUnpackDir;
	/**
	 * Maps each unpacked row to its temporary file and that file's modification time right after
	 * writing, so unpackSelectedEntry can tell whether a copy was changed since.
	 */
	private final HashMap<ZipEntryTableRow, Pair<File, Long>> mOpenFiles;


	private ZipEntryTableModel mModel;
	private JTable mTable;

	/**
	 * The row every entry action works on; it is null when nothing is selected, and the popup
	 * handler may change it without a left click.
	 */
	private ZipEntryTableRow mCurSelection;


	/**
	 * Starts as false, so the expand and extract actions stay disabled until setEditable(true) is
	 * called.
	 */
	private boolean mbEditable;

	private final VerifyAction mVerifyAction;
	private final ShowSignerInfoAction mSignaturesAction;
	private final ExpandHereAction mExpandHereAction;
	private final ExpandToAction mExpandToAction;

	private final HandleFileAction mHandleFileAction;
	private final HandleFileWithAction mHandleFileWithAction;
	private final VerifyEntryAction mVerifyEntryAction;
	private final ShowEntrySignaturesAction mShowEntrySignaturesAction;
	private final ExtractEntryAction mExtractEntryAction;

	/**
	 * Model column names, which double as the identifiers passed to JTable.getColumn and as the
	 * keys that match columns to saved settings.
	 */
	private String mIconColumnName;
	private String mNameColumnName;
	private String mTypeColumnName;
	private String mDateColumnName;
	private String mSizeColumnName;
	private String mMethodColumnName;
	private String mRatioColumnName;
	private String mPackedColumnName;
	private String mCrcColumnName;
	private String mPathColumnName;
	private String mCommentColumnName;
	private String mStatusColumnName;


	/**
	 * Creates a new <tt>ZipViewer</tt>.
	 */
	public ZipViewer()
	{
		super();


		mOpenFiles = new HashMap<ZipEntryTableRow, Pair<File, Long>>();


		// setup basic panel
		setLayout(new BorderLayout());

		// create a context for temporarily unpacking a file out of this
		// ZIP file (to handle it with e.g. the text viewer)
		mContext = new FileHandlerExecutionContext(DesktopApplication.getDesktopInstance());
		// The runner's target file is produced by unpackSelectedEntry, so each handler launched
		// through it works on a temporary copy of the selected entry.
		mHandlerRunner = new HandlerRunner(mContext);

		// create and configure basic table
		mModel = new ZipEntryTableModel();
		mTable = new JTable(mModel);
		// With auto-resize off, the preferred widths below and those restored by loadSettings are
		// kept as given, and the scroll pane scrolls horizontally instead of squeezing columns.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.setColumnSelectionAllowed(false);
		mTable.setRowSelectionAllowed(true);
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setShowGrid(false);
		mTable.getTableHeader().addMouseListener(new TableHeaderColumnSortAdapter());
		mTable.getTableHeader().addMouseListener(new TableHeaderColumnWidthAdapter());
		mTable.getTableHeader().setDefaultRenderer(new SortableTableHeaderRenderer(mTable.getTableHeader().getDefaultRenderer(),true));

		// the column names of the model are used as identifiers of the
		// table columns
		mIconColumnName = mModel.getColumnName(ZipEntryTableModel.COL_ICON);
		mNameColumnName = mModel.getColumnName(ZipEntryTableModel.COL_NAME);
		mTypeColumnName = mModel.getColumnName(ZipEntryTableModel.COL_TYPE);
		mDateColumnName = mModel.getColumnName(ZipEntryTableModel.COL_DATE);
		mSizeColumnName = mModel.getColumnName(ZipEntryTableModel.COL_SIZE);
		mMethodColumnName = mModel.getColumnName(ZipEntryTableModel.COL_METHOD);
		mRatioColumnName = mModel.getColumnName(ZipEntryTableModel.COL_RATIO);
		mPackedColumnName = mModel.getColumnName(ZipEntryTableModel.COL_PACKED);
		mCrcColumnName = mModel.getColumnName(ZipEntryTableModel.COL_CRC);
		mPathColumnName = mModel.getColumnName(ZipEntryTableModel.COL_PATH);
		mCommentColumnName = mModel.getColumnName(ZipEntryTableModel.COL_COMMENT);
		mStatusColumnName = mModel.getColumnName(ZipEntryTableModel.COL_STATUS);


		// configure default column widths
		mTable.getColumn(mIconColumnName).setPreferredWidth(19);
		mTable.getColumn(mNameColumnName).setPreferredWidth(200);
		mTable.getColumn(mTypeColumnName).setPreferredWidth(40);
		mTable.getColumn(mDateColumnName).setPreferredWidth(120);
		mTable.getColumn(mSizeColumnName).setPreferredWidth(70);
		mTable.getColumn(mMethodColumnName).setPreferredWidth(60);
		mTable.getColumn(mRatioColumnName).setPreferredWidth(40);
		mTable.getColumn(mPackedColumnName).setPreferredWidth(70);
		mTable.getColumn(mCrcColumnName).setPreferredWidth(70);
		mTable.getColumn(mPathColumnName).setPreferredWidth(200);
		mTable.getColumn(mCommentColumnName).setPreferredWidth(60);
		mTable.getColumn(mStatusColumnName).setPreferredWidth(20);


		// add scrollbars as needed
		JScrollPane scrollPane = new JScrollPane(mTable);
		// Gives the empty area below the last row the table's background rather than the
		// viewport's default.
		scrollPane.getViewport().setBackground(mTable.getBackground());
		add(scrollPane, BorderLayout.CENTER);
		mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent evt)
			{
				// Intermediate events fired while the selection is still being dragged are
				// skipped; only the final state updates mCurSelection.
				if(!evt.getValueIsAdjusting())
				{
					ListSelectionModel model = (ListSelectionModel)evt.getSource();

					if(model.isSelectionEmpty())
					{
						mCurSelection = null;
					}
					else
					{
						// The table allows single selection only, so the minimum selected index is
						// the one selected row.
						mCurSelection = mModel.getEntry(model.getMinSelectionIndex());
					}

					updateActionEnabling();
				}
			}
		});
		mTable.addMouseListener(new MousePopupTrigger(mTable)
		{
			public void mouseClicked(MouseEvent evt)
			{
				// Only a left double click on a non-directory row opens it; directory rows and
				// clicks on empty space do nothing.
				if((evt.getButton() == MouseEvent.BUTTON1) && (evt.getClickCount() == 2) && (mCurSelection != null) && !mCurSelection.getEntry().isDirectory())
				{
					openSelectedEntry();
				}
			}

			protected JPopupMenu handlePopup(MouseEvent evt)
			{
				Point pnt = evt.getPoint();
				// rowAtPoint returns -1 below the last row, which the range check that follows
				// rejects.
				int nRow = mTable.rowAtPoint(pnt);

				// check whether the row where the pop-up request originated
				// actually existed
				if((nRow >= 0) && (nRow < mModel.getRowCount()))
				{
					// A popup request moves the current row to the row under the pointer, so the
					// menu always acts on the row that was clicked.
					mCurSelection = mModel.getEntry(nRow);

					// select the line, where the call originated (but only for
					// an existing entry, not for just the last line)
					if(mCurSelection != null)
					{
						mTable.getSelectionModel().setSelectionInterval(nRow, nRow);
					}
					else
					{
						mTable.getSelectionModel().clearSelection();
					}

					updateActionEnabling();

					// Directory rows and clicks outside any row yield null, so no menu is built
					// for them.
					if((mCurSelection != null) && !mCurSelection.getEntry().isDirectory())
					{
						return createPopupMenu(evt.getModifiersEx());
					}
				}

				return null;
			}
		});


		// build up toolbar for the main panel
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		mVerifyAction = new VerifyAction(this);
		mSignaturesAction = new ShowSignerInfoAction(this);
		mExpandHereAction = new ExpandHereAction(this);
		mExpandToAction = new ExpandToAction(this);

		JButton btnVerify = new JButton(mVerifyAction);
		JButton btnSignatures = new JButton(mSignaturesAction);
		JButton btnExpandHere = new JButton(mExpandHereAction);
		JButton btnExpandTo = new JButton(mExpandToAction);

		toolBar.add(btnVerify);
		toolBar.addSeparator();
		toolBar.add(btnSignatures);
		toolBar.addSeparator();
		toolBar.add(btnExpandHere);
		toolBar.add(btnExpandTo);

		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(toolBar);

		add(toolBar, BorderLayout.NORTH);

		// The popup actions are created only after the toolbar actions; updateActionEnabling
		// returns early until mVerifyEntryAction exists.
		mHandleFileAction = new HandleFileAction();
		mHandleFileWithAction = new HandleFileWithAction();
		mVerifyEntryAction = new VerifyEntryAction();
		mShowEntrySignaturesAction = new ShowEntrySignaturesAction();
		mExtractEntryAction = new ExtractEntryAction();

		ActionMap actionMap = mTable.getActionMap();

		// Enter opens the row with its default handler, while Ctrl+Enter and Shift+Enter ask for a
		// handler; the strings link the input map to the action map.
		actionMap.put(HandleFileAction.NAME, mHandleFileAction);
		actionMap.put(HandleFileWithAction.NAME, mHandleFileWithAction);

		InputMap inputMap = mTable.getInputMap();

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), HandleFileAction.NAME);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), HandleFileWithAction.NAME);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK), HandleFileWithAction.NAME);

		// No archive is loaded yet, so this leaves verify and the entry actions disabled and the
		// expand actions following mbEditable.
		updateActionEnabling();
	}


	public final boolean isEditable()
	{
		return mbEditable;
	}

	public final void setEditable(boolean bEditable)
	{
		// Actions are re-enabled only when the flag actually changes.
		if(mbEditable != bEditable)
		{
			mbEditable = bEditable;
			updateActionEnabling();
		}
	}


	final void updateActionEnabling()
	{
		// update actions in toolbar
		if(mVerifyEntryAction == null)
		{
			return;
		}

		// Verifying the archive needs at least one row, and the signer view needs the model to
		// report code signers; expanding depends only on the editable flag.
		mVerifyAction.setEnabled((mModel.getRowCount() > 0));
		mSignaturesAction.setEnabled(mModel.hasCodeSigners());
		mExpandHereAction.setEnabled(mbEditable);
		mExpandToAction.setEnabled(mbEditable);

		// update actions in popup menu
		boolean bHasEntry = (mCurSelection != null);
		// Directory rows count as no file, so every entry action is disabled for them, and signers
		// are looked up only for files.
		boolean bIsFile = bHasEntry && !mCurSelection.getEntry().isDirectory();
		boolean bHasSigners = bIsFile && mCurSelection.hasSigners();

		if(log.isDebugEnabled())
		{
			log.debug("selection: " + (bHasEntry ? mCurSelection.getEntry().getName() : "-"));
		}

		mHandleFileAction.setEnabled(bIsFile);
		mHandleFileWithAction.setEnabled(bIsFile);
		mVerifyEntryAction.setEnabled(bIsFile);
		mShowEntrySignaturesAction.setEnabled(bHasSigners);
		// Extraction writes next to the archive, so it also needs the viewer to be editable.
		mExtractEntryAction.setEnabled(mbEditable && bIsFile);

	}

	/**
	 * registry is dereferenced unconditionally for column positions, while variables may be null,
	 * in which case the date format, group character and directory display keep the defaults
	 * below.
	 */
	public void loadSettings(DialogPropertyRegistry registry, ReplacementMapper variables)
	{
		mContext.setSettings(registry);
		mContext.setVariables(variables);


		Class clasz = getClass();

		// Defaults: ISO-like timestamps, group character 0 (no grouping char set) and directories
		// hidden.
		String sDateFormat = "yyyy-MM-dd HH:mm:ss";
		char cGroupChar = 0;
		String sShowDirs = "false";


		if(variables != null)
		{
			// Keys are the pure class name followed by ".DateFormat", ".GroupChar" and
			// ".ShowDirs".
			String sPrefix = JavaTool.getPureClassName(clasz);

			sDateFormat = variables.expandVariable(sPrefix+".DateFormat", sDateFormat, true);
			String sGroupChar = variables.expandVariable(sPrefix+".GroupChar", "", true);
			// Only the first character of GroupChar is used; an empty value keeps 0.
			cGroupChar = (sGroupChar.length() > 0) ? sGroupChar.charAt(0) : cGroupChar;
			sShowDirs = variables.expandVariable(sPrefix+".ShowDirs", sShowDirs, true);
		}


		setDateFormat(sDateFormat);
		setGroupChar(cGroupChar);
		// Only the exact string "true" shows directory entries; any other value, such as "TRUE" or
		// "yes", hides them.
		mModel.setDisplayDirectoryEntries("true".equals(sShowDirs));


		// load column information, so that the table looks the same as before
		String[] sColumnNames = new String[]{
			mIconColumnName,
			mNameColumnName,
			mTypeColumnName,
			mDateColumnName,
			mSizeColumnName,
			mMethodColumnName,
			mRatioColumnName,
			mPackedColumnName,
			mCrcColumnName,
			mPathColumnName,
			mCommentColumnName,
			mStatusColumnName
		};
		// default view position (x) and width (y) of each column
		Point[] defTabPositions = new Point[]{
			new Point(0,   19),
			new Point(1,  200),
			new Point(2,   40),
			new Point(3,  120),
			new Point(4,   70),
			new Point(5,   60),
			new Point(6,   40),
			new Point(7,   70),
			new Point(8,   70),
			new Point(9,  200),
			new Point(10,  60),
			new Point(11,  20)
		};
		// Each saved Point holds the column's view position in x and its width in y, the same
		// layout saveSettings writes.
		Point[] tabPositions = new Point[]{
			registry.getPosition(clasz, "IconColumn",     defTabPositions[0]),
			registry.getPosition(clasz, "NameColumn",     defTabPositions[1]),
			registry.getPosition(clasz, "TypeColumn",     defTabPositions[2]),
			registry.getPosition(clasz, "DateColumn",     defTabPositions[3]),
			registry.getPosition(clasz, "SizeColumn",     defTabPositions[4]),
			registry.getPosition(clasz, "MethodColumn",   defTabPositions[5]),
			registry.getPosition(clasz, "RatioColumn",    defTabPositions[6]),
			registry.getPosition(clasz, "PackedColumn",   defTabPositions[7]),
			registry.getPosition(clasz, "CrcColumn",      defTabPositions[8]),
			registry.getPosition(clasz, "PathColumn",     defTabPositions[9]),
			registry.getPosition(clasz, "CommentColumn",  defTabPositions[10]),
			registry.getPosition(clasz, "StatusColumn",   defTabPositions[11])
		};


		// Target positions are filled in ascending order: for position p, every column whose saved
		// x equals p gets its width and is moved to p. Example: saved Name at 0 and Icon at 1 — at
		// p=0 Name sits at view 1 and moves to 0, pushing Icon to 1; at p=1 Icon is already there.
		// A column whose saved x lies outside 0 to 11 is neither resized nor moved.
		for(int nNewPos = 0; nNewPos < tabPositions.length; ++nNewPos)
		{
			for(int nInd = 0; nInd < tabPositions.length; ++nInd)
			{
				Point pntInfo = tabPositions[nInd];

				if(pntInfo.x == nNewPos)
				{
					TableColumn tabCol = mTable.getColumn(sColumnNames[nInd]);
					tabCol.setPreferredWidth(pntInfo.y);

					int nModelInd = tabCol.getModelIndex();
					int nViewInd = mTable.convertColumnIndexToView(nModelInd);

					if(nViewInd != pntInfo.x)
					{
						if(log.isDebugEnabled())
						{
							log.debug("moving column "+sColumnNames[nInd]+" from "+nViewInd+" to "+pntInfo.x);
						}
						// moveColumn shifts the columns in between by one; later passes use
						// convertColumnIndexToView again, so earlier moves are taken into account.
						mTable.moveColumn(nViewInd, pntInfo.x);
					}
				}
			}
		}
	}

	/**
	 * Stores each column's current view index and its actual rendered width rather than the
	 * preferred width, keyed by the same names loadSettings reads.
	 */
	public void saveSettings(DialogPropertyRegistry registry)
	{
		Class clasz = getClass();

		TableColumn tabColIcon        = mTable.getColumn(mIconColumnName);
		TableColumn tabColName        = mTable.getColumn(mNameColumnName);
		TableColumn tabColType        = mTable.getColumn(mTypeColumnName);
		TableColumn tabColDate        = mTable.getColumn(mDateColumnName);
		TableColumn tabColSize        = mTable.getColumn(mSizeColumnName);
		TableColumn tabColMethod      = mTable.getColumn(mMethodColumnName);
		TableColumn tabColRatio       = mTable.getColumn(mRatioColumnName);
		TableColumn tabColPacked      = mTable.getColumn(mPackedColumnName);
		TableColumn tabColCrc         = mTable.getColumn(mCrcColumnName);
		TableColumn tabColPath        = mTable.getColumn(mPathColumnName);
		TableColumn tabColComment     = mTable.getColumn(mCommentColumnName);
		TableColumn tabColStatus      = mTable.getColumn(mStatusColumnName);

		registry.setPosition(clasz, "IconColumn", new Point(mTable.convertColumnIndexToView(tabColIcon.getModelIndex()), tabColIcon.getWidth()));
		registry.setPosition(clasz, "NameColumn", new Point(mTable.convertColumnIndexToView(tabColName.getModelIndex()), tabColName.getWidth()));
		registry.setPosition(clasz, "TypeColumn", new Point(mTable.convertColumnIndexToView(tabColType.getModelIndex()), tabColType.getWidth()));
		registry.setPosition(clasz, "DateColumn", new Point(mTable.convertColumnIndexToView(tabColDate.getModelIndex()), tabColDate.getWidth()));
		registry.setPosition(clasz, "SizeColumn", new Point(mTable.convertColumnIndexToView(tabColSize.getModelIndex()), tabColSize.getWidth()));
		registry.setPosition(clasz, "MethodColumn", new Point(mTable.convertColumnIndexToView(tabColMethod.getModelIndex()), tabColMethod.getWidth()));
		registry.setPosition(clasz, "RatioColumn", new Point(mTable.convertColumnIndexToView(tabColRatio.getModelIndex()), tabColRatio.getWidth()));
		registry.setPosition(clasz, "PackedColumn", new Point(mTable.convertColumnIndexToView(tabColPacked.getModelIndex()), tabColPacked.getWidth()));
		registry.setPosition(clasz, "CrcColumn", new Point(mTable.convertColumnIndexToView(tabColCrc.getModelIndex()), tabColCrc.getWidth()));
		registry.setPosition(clasz, "PathColumn", new Point(mTable.convertColumnIndexToView(tabColPath.getModelIndex()), tabColPath.getWidth()));
		registry.setPosition(clasz, "CommentColumn", new Point(mTable.convertColumnIndexToView(tabColComment.getModelIndex()), tabColComment.getWidth()));
		registry.setPosition(clasz, "StatusColumn", new Point(mTable.convertColumnIndexToView(tabColStatus.getModelIndex()), tabColStatus.getWidth()));
	}



	public final ZipEntryTableModel getModel()
	{
		return mModel;
	}


	public final String getDateFormat()
	{
		return mModel.getDateFormat();
	}

	public final void setDateFormat(String sDateFmt)
	{
		mModel.setDateFormat(sDateFmt);
	}


	public final char getGroupChar()
	{
		return mModel.getGroupChar();
	}

	public final void setGroupChar(char cGroupChar)
	{
		mModel.setGroupChar(cGroupChar);
	}


	/**
	 * The same registry serves the context for launching handlers and the model for its per-row
	 * lookups.
	 */
	public final void setHandlerRegistry(FileHandlerRegistry registry)
	{
		mContext.setHandlerRegistry(registry);
		mModel.setHandlerRegistry(registry);
	}


	final File getFile()
	{
		return mZipFile;
	}

	/**
	 * Specifies the ZIP file to view/organize/both....
	 *
	 * @param zipFile the file to view
	 * @throws IOException if the file cannot be opened as ZIP file
	 */
	public void setFile(File zipFile) throws IOException
	{
		// close previous ZIP file (if there was one yet), so that all
		// temporarily unpacked files are cleared
		closeOpenFiles();


		// The previous archive was closed and its temporary copies deleted above, so mOpenFiles
		// and mUnpackDir never refer to an old archive.
		mZipFile = zipFile;
		mZipStore = new ZipFile(mZipFile);

		mModel.setZipStore(mZipStore);

		updateActionEnabling();
	}

	/**
	 * Close all open files/streams, possibly accessing the ZIP file itself or
	 * an unpacked file.
	 * <p>
	 * All temporarily unpacked files that are still open at this time will
	 * be deleted WITHOUT ASKING THE USER.
	 */
	public void closeOpenFiles()
	{
		// The model is detached first so it no longer reads from the ZipFile about to be closed; a
		// close failure is only logged and the store is cleared anyway.
		if(mZipStore != null)
		{
			mModel.setZipStore(null);

			try
			{
				mZipStore.close();
			}
			catch(IOException ioex)
			{
				log.warn("error closing ZIP file: "+ioex, ioex);
			}

			mZipStore = null;
		}

		if(mZipFile != null)
		{
			// no other resources opened
			mZipFile = null;
		}

		if(mUnpackDir != null)
		{
			// If the directory still exists after the delete pass, some copy could not be removed,
			// perhaps because a handler still holds it; it and mOpenFiles are then still cleared
			// below.
			new DirectoryDeleter().iterateOver(mUnpackDir);

			if(mUnpackDir.isDirectory())
			{
				log.warn("could not clean up all temporary files");
			}
			else
			{
				// also remove the now empty parent directories
				for(int n = 0; n < 2; ++n)
				{
					mUnpackDir = mUnpackDir.getParentFile();

					if(mUnpackDir.isDirectory())
					{
						String[] sFiles = mUnpackDir.list();

						if((sFiles == null) || (sFiles.length == 0))
						{
							if(!mUnpackDir.delete())
							{
								log.warn("deleting directory "+mUnpackDir.getAbsolutePath()+" postponed");
								mUnpackDir.deleteOnExit();
								break;
							}
						}
					}
				}
			}

			// Reset, and forget the files unpacked into it, so that the next unpack creates a fresh
			// numbered directory.
			mUnpackDir = null;
			mOpenFiles.clear();
		}
	}

	/**
	 * Must be called with mCurSelection non-null and an archive open; returns the temporary copy
	 * of the selected entry, or null if writing it failed with an IOException.
	 */
	private synchronized File unpackSelectedEntry()
	{
		if(mUnpackDir == null)
		{
			File tempDir    = new File(System.getProperty("java.io.tmpdir"));
			String sZipName = mZipFile.getName();

			// quote apostrophes and braces, since the name becomes part of a MessageFormat pattern
			sZipName = sZipName.replaceAll("'", "''");
			sZipName = sZipName.replaceAll("\\{", "'{'");
			sZipName = sZipName.replaceAll("\\}", "'}'");

			mUnpackDir = FileTool.getInexistentFile(tempDir, new MessageFormat("BzZipVwr/"+sZipName+"/{1,number,0000}"), new Date());
			mUnpackDir.mkdirs();
		}

		File result = null;

		try
		{
			// A copy is reused only while its modification time equals the one recorded after
			// unpacking. If a handler edited it or it was deleted, lastModified differs (0 for a
			// missing file), and the entry is extracted again, overwriting the edited copy.
			Pair<File, Long> pnpOpenFile = mOpenFiles.get(mCurSelection);

			if(pnpOpenFile != null)
			{
				long lDateStored = pnpOpenFile.getSecond();

				if(pnpOpenFile.getFirst().lastModified() != lDateStored)
				{
					// file was modified after unpacking -> unpack again
					log.debug("already unpacked file had been modified -> unpacking again");

					pnpOpenFile = null;
				}
				else
				{
					log.debug("reusing already unpacked file");
				}
			}

			if(pnpOpenFile == null)
			{
				log.debug("unpacking selected entry to temporary file:");

				// The entry's safe name may contain directories, so parent directories are created
				// below to mirror its place in the archive.
				String sEntryName = getSafeFileName(mCurSelection.getEntry().getName());
				File tempFile = new File(mUnpackDir, sEntryName);

				if(log.isDebugEnabled())
				{
					log.debug("- zip entry: '"+mCurSelection.getEntry()+"'");
					log.debug("- temp file: '"+tempFile+"'");
				}

				tempFile.getParentFile().mkdirs();

				// The stream is closed in finally, so a failed copy does not leave the temporary
				// file open.
				FileOutputStream fos = new FileOutputStream(tempFile);

				try
				{
					StreamTool.copy(mZipStore.getInputStream(mCurSelection.getEntry()), fos, true);
				}
				finally
				{
					fos.close();
				}

				// The time is read after the stream is closed, so it reflects the finished write
				// that later reuse checks compare against.
				pnpOpenFile = new Pair<File, Long>(tempFile, tempFile.lastModified());

				mOpenFiles.put(mCurSelection, pnpOpenFile);
			}

			if(pnpOpenFile != null)
			{
				result = pnpOpenFile.getFirst();
			}
		}
		catch(IOException ioex)
		{
			log.error("could not extract to temporary file: "+ioex, ioex);
		}

		return result;
	}

	private void openSelectedEntry()
	{
		if(log.isDebugEnabled())
		{
			log.debug("double click on: "+mCurSelection.getEntry().getName());
		}
		// Looks up the default handler for the entry's base name; the runner then asks
		// getTargetFile for the unpacked copy.
		handleSelectedEntry(mContext.getHandlerRegistry().getDefaultHandlerType(mCurSelection.getBaseName()));
	}

	private void handleSelectedEntry(FileHandlerType handler)
	{
		if(log.isDebugEnabled())
		{
			log.debug("handling file: "+mCurSelection.getEntry().getName());
		}
		mHandlerRunner.runHandler(handler);
	}

	private JPopupMenu createPopupMenu(int nModifiersEx)
	{
		if(log.isDebugEnabled())
		{
			log.debug("showing menu for file: "+mCurSelection.getEntry().getName());
		}

		// The parent is refreshed right before the handler menu is built from the context.
		mContext.setParent(getParent());

		// Handler entries come first, followed by verify and signer actions and then extraction,
		// each separated from the next group.
		JPopupMenu pmnPopup = FileHandlerMenuHelper.createHandlerMenu(mCurSelection.getBaseName(), mContext, mHandlerRunner, nModifiersEx);

		pmnPopup.addSeparator();
		pmnPopup.add(new JMenuItem(mVerifyEntryAction));
		pmnPopup.add(new JMenuItem(mShowEntrySignaturesAction));
		pmnPopup.addSeparator();
		pmnPopup.add(new JMenuItem(mExtractEntryAction));

		return pmnPopup;
	}


	static String getSafeFileName(String sEntryName)
	{
		return FileTool.getSafeFileName(sEntryName);
	}

	/**
	 * The certificate viewer reads its settings with the same class-name prefix as loadSettings,
	 * from the context variables, which stay unset until loadSettings has run.
	 */
	final JceCodeSignerDialog createCodeSignerDialog()
	{
		JceCodeSignerDialog dlgCodeSigners = new JceCodeSignerDialog(ModalDialog.getParentFrameOf(this));

		String sPrefix = JavaTool.getPureClassName(getClass());

		dlgCodeSigners.getViewer().getCertViewer().loadSettings(sPrefix, mContext.getVariables());

		return dlgCodeSigners;
	}


	public final class HandleFileAction extends FileHandlerMenuHelper.PopupActionBase
	{
		public final static String NAME = "handle_file";

		private static final long serialVersionUID = 3327102705522610139L;


		public HandleFileAction()
		{
			super(ZipViewer.this.mContext, ZipViewer.this.mHandlerRunner, NAME);
		}

		/**
		 * Same path as a double click: the default handler for the selected row.
		 */
		protected void performAction(ActionEvent evt)
		{
			openSelectedEntry();
		}
	}

	public final class HandleFileWithAction extends FileHandlerMenuHelper.PopupActionBase
	{
		public final static String NAME = "handle_file_with";

		private static final long serialVersionUID = -8330074849413526972L;


		public HandleFileWithAction()
		{
			super(ZipViewer.this.mContext, ZipViewer.this.mHandlerRunner, NAME);
		}

		/**
		 * FileHandlerRegistryHelper.selectHandler lets the user pick a handler; a null result
		 * means nothing is run.
		 */
		protected void performAction(ActionEvent evt) throws Exception
		{
			ZipViewer.this.mContext.setParent(ZipViewer.this.getParent());

			FileHandlerType htySelected = FileHandlerRegistryHelper.selectHandler(getContext(), mCurSelection.getBaseName());

			if(htySelected != null)
			{
				handleSelectedEntry(htySelected);
			}
		}
	}

	public final class VerifyEntryAction extends FileHandlerMenuHelper.PopupActionBase
	{
		public final static String NAME = "verify_entry";

		private static final long serialVersionUID = 7194471842131542663L;


		public VerifyEntryAction()
		{
			super(ZipViewer.this.mContext, ZipViewer.this.mHandlerRunner, NAME);
		}

		/**
		 * The whole entry is read through a CheckedInputStream into a CRC-32, which is compared
		 * with the CRC from the entry header. Example: a header value of 0x1a2b3c4d against a
		 * computed 0x00000000 marks the row failed with a message showing both as eight hex
		 * digits. Existing signers are kept, a read failure also marks the row failed, and the
		 * dialog receives only such IO exceptions.
		 */
		protected void performAction(ActionEvent evt)
		{
			if(mCurSelection != null)
			{
				boolean bVerified        = false;
				IOException ioexResult   = null;

				try
				{
					CRC32 crcCalculator = new CRC32();
					InputStream iisContent = mZipStore.getInputStream(mCurSelection.getEntry());

					iisContent = new CheckedInputStream(iisContent, crcCalculator);
					StreamTool.copy(iisContent, null, true);

					long lContentCrc    = crcCalculator.getValue();
					long lStoredContentCrc = mCurSelection.getEntry().getCrc();

					bVerified = (lContentCrc == lStoredContentCrc);
					Exception exResult = bVerified
							? null
							: new Exception("CRC stored in ZIP header/footer (0x"+StringTool.toHexString(lStoredContentCrc, 8, false)+") doesn't match calculated CRC (0x"+StringTool.toHexString(lContentCrc, 8, false)+") of actually stored data");

					mCurSelection.setVerificationResult(bVerified, mCurSelection.getSigners(), exResult);
				}
				catch(IOException ioex)
				{
					ioexResult = ioex;
					mCurSelection.setVerificationResult(false, mCurSelection.getSigners(), ioex);
				}

				// refresh the row to show the new verification status
				int nInd = mModel.getIndexOfEntry(mCurSelection);

				if(nInd >= 0)
				{
					mModel.fireTableRowsUpdated(nInd, nInd);
				}

				MessageDialog.showNotificationMessage(
					getContext().getParent(), new Message(VerifyEntryAction.class, bVerified ? "ok" : "fail").format(), new Message(VerifyEntryAction.class, "title").format(),
					bVerified ? 1 : 4, ioexResult
				);
			}
		}
	}

	public final class ShowEntrySignaturesAction extends FileHandlerMenuHelper.PopupActionBase
	{
		public final static String NAME = "show_entry_signature";

		private static final long serialVersionUID = 1814876603585328717L;


		public ShowEntrySignaturesAction()
		{
			super(ZipViewer.this.mContext, ZipViewer.this.mHandlerRunner, NAME);
		}

		/**
		 * Does nothing unless the selected row has signers, matching the action's enabling rule.
		 */
		protected void performAction(ActionEvent evt)
		{
			if((mCurSelection != null) && mCurSelection.hasSigners())
			{
				JceCodeSignerDialog dlgCodeSigners = createCodeSignerDialog();
				dlgCodeSigners.getViewer().setCodeSigners(mCurSelection.getSigners());
				dlgCodeSigners.setVisible(true);
			}
		}
	}

	public final class ExtractEntryAction extends FileHandlerMenuHelper.PopupActionBase
	{
		public final static String NAME = "extract_entry";

		private static final long serialVersionUID = -5595229627791096983L;


		public ExtractEntryAction()
		{
			super(ZipViewer.this.mContext, ZipViewer.this.mHandlerRunner, NAME);
		}

		/**
		 * The target drops the entry's path and lands next to the archive: an entry whose safe
		 * name is docs/readme.txt becomes readme.txt in the archive's directory.
		 */
		protected void performAction(ActionEvent evt) throws Exception
		{
			if(mCurSelection != null)
			{
				ZipEntry zenSource = mCurSelection.getEntry();
				File filParent     = mZipFile.getParentFile();
				String sTarget     = getSafeFileName(zenSource.getName());
				File fileTarget    = new File(filParent, sTarget);

				// extract directly next to the ZIP file, without the entry's path
				fileTarget = new File(filParent, fileTarget.getName());

				boolean bExtractFile = true;

				if(fileTarget.exists())
				{
					FileOverwriteConfirmationDialog aOverwriteDialog = new FileOverwriteConfirmationDialog(ModalDialog.getParentFrameOf(mTable), false);
					int nOverwrite = aOverwriteDialog.confirmOverwrite(mZipStore, zenSource, fileTarget);

					// Code 1 takes the new file name from the dialog and falls through to break, 2
					// and 3 keep the target, 4 to 6 skip extraction, and any other value throws.
					switch(nOverwrite)
					{
						case 1:
							fileTarget = new File(fileTarget.getParentFile(), aOverwriteDialog.getTargetFileName());
						case 2:
						case 3:
							break;

						case 4:
						case 5:
						case 6:
							bExtractFile = false;
						break;

						default:
							throw new IllegalStateException("unsupported case: "+nOverwrite);
					}
				}

				if(bExtractFile)
				{
					FileOutputStream fos = new FileOutputStream(fileTarget);

					try
					{
						StreamTool.copy(mZipStore.getInputStream(zenSource), fos, true);
					}
					finally
					{
						fos.close();
					}

					// getTime is -1 when the archive stores no time, so the timestamp is copied
					// only when it is positive; otherwise the file keeps its write time.
					long lDate = zenSource.getTime();

					if(lDate > 0)
					{
						fileTarget.setLastModified(lDate);
					}
				}
			}
		}
	}


	/**
	 * Links the generic handler runner to this viewer: the file each handler receives is the
	 * temporary copy made by unpackSelectedEntry, or null if unpacking failed.
	 */
	private final class HandlerRunner extends FileHandlerRunnerBase
	{
		public HandlerRunner(FileHandlerExecutionContext context)
		{
			super(context);
		}

		protected final File getTargetFile()
		{
			return unpackSelectedEntry();
		}
	}
}
