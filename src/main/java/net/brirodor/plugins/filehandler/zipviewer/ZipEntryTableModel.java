/*
 * Presents the entries of a ZipFile as a Swing table. setZipStore wraps each entry, skipping
 * directories unless they are enabled, in a ZipEntryTableRow. It keeps the rows in an array for
 * display order and in a map for lookup by full name, then sorts the array with the shared
 * ZipEntryComparator and fires a full data-changed event. sortColumn maps a clicked column to a
 * comparator mode and either switches to it ascending or flips its direction before resorting.
 * getValueAt turns each cell into formatted text or an icon, with icons loaded lazily and cached.
 * The directory setting is read only by setZipStore, so it must be set before the store, while
 * date format and grouping char take effect on the next render.
 */
package net.brirodor.plugins.filehandler.zipviewer;

import java.security.CodeSigner;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.gui.widget.SortableTableModel;
import net.brirodor.util.FileSizeFormat;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;
import net.brirodor.util.lang.Message;

/**
 * JTable model for zip entry data.
 */
public final class ZipEntryTableModel extends AbstractTableModel implements SortableTableModel
{
    /**
     * Column indices are chained consecutively from 0, so a new column must be inserted into the
     * chain with COLUMN_COUNT still following the last one. It also needs cases in getColumnClass,
     * getColumnName, getValueAt and comparatorModeForColumn.
     */
    public static final int COL_ICON = 0;           // icon (file type, verification status)
    public static final int COL_NAME = COL_ICON + 1;    // base name only
    public static final int COL_TYPE = COL_NAME + 1;    // extension
    public static final int COL_DATE = COL_TYPE + 1;    // date and time of last modification
    public static final int COL_SIZE = COL_DATE + 1;    // uncompressed size
    public static final int COL_METHOD = COL_SIZE + 1;  // pack method
    public static final int COL_RATIO = COL_METHOD + 1; // pack ratio
    public static final int COL_PACKED = COL_RATIO + 1; // compressed size
    public static final int COL_CRC = COL_PACKED + 1;   // CRC
    public static final int COL_PATH = COL_CRC + 1;     // directory path only
    public static final int COL_COMMENT = COL_PATH + 1; // comment
    public static final int COL_STATUS = COL_COMMENT + 1;   // verification status
    /**
     * Twelve columns, indices 0 to 11.
     */
    public static final int COLUMN_COUNT = COL_STATUS + 1;

    private static final Logger	log = Logger.getLogger(ZipEntryTableModel.class);

    /** Serializable class version number. */
    private static final long serialVersionUID = -4547636915324344270L;

    /**
     * Sorts entries in the table data model.
     */
    private ZipEntryComparator mEntryComparator;

	/**
	 * Null means getValueAt falls back to Date.toString for the date column.
	 */
	private SimpleDateFormat mDateFormat;

	/**
	 * Passed unchanged to FileSizeFormat.formatPlain for the size and packed columns; starts as 0.
	 */
	private char mnGroupChar;

	/**
	 * The percent pattern multiplies by 100 and rounds to a whole number, so a pack ratio of 0.256
	 * renders as "26%".
	 */
	private final DecimalFormat mPercentageFormat;

	/**
	 * May be null, in which case file icons come from the default handler type only.
	 */
	private FileHandlerRegistry	mHandlerRegistry;

	/**
	 * Whether to display directory entries in the table.
	 * By default, directory entries are not displayed.
	 */
	private boolean	mbDisplayDirectoryEntries;

	/**
	 * mTableData stays null when there is no store or no visible entry, and getRowCount then
	 * reports 0. The array is reordered by sorting, while the name map points at the same row
	 * objects and is unaffected by order.
	 */
	private ZipFile	mZipStore;
	private ZipEntryTableRow[] mTableData;
	private final Map<String,ZipEntryTableRow> mEntriesByName = new HashMap<String,ZipEntryTableRow>();
	/**
	 * Keyed by extension and created on first use. It may hold null values so that a failed lookup
	 * is remembered and not repeated.
	 */
	private HashMap<String,Icon> mIconCache;
	private Icon mDirIcon;
	/**
	 * Each status icon is loaded the first time a row with that status is rendered.
	 */
	private Icon mStatusIconUnverified;
	private Icon mStatusIconVerified;
	private Icon mStatusIconSigned;
	private Icon mStatusIconError;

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

	private String mMethodDeflated;
	private String mMethodStored;
	private String mMethodUnknown;

	//*********************************************************************************************
	// construction
	//*********************************************************************************************

	public ZipEntryTableModel()
	{
		mnGroupChar = 0;
		mPercentageFormat = new DecimalFormat("0%");
		// BY_PATH is the mode comparatorModeForColumn gives COL_PATH, so a new table is sorted the
		// same way as after a click on the path column.
		mEntryComparator = new ZipEntryComparator(ZipEntryComparator.BY_PATH);

		// Column labels and method names are resolved once here through Message keys and returned
		// as stored from then on.
		Class<ZipEntryTableModel> base = ZipEntryTableModel.class;
		mIconColumnName = new Message(base,"icon").format();
		mNameColumnName = new Message(base,"name").format();
		mTypeColumnName = new Message(base,"type").format();
		mDateColumnName = new Message(base,"date").format();
		mSizeColumnName = new Message(base,"size").format();
		mMethodColumnName = new Message(base,"method").format();
		mRatioColumnName = new Message(base,"ratio").format();
		mPackedColumnName = new Message(base,"packed").format();
		mCrcColumnName = new Message(base,"crc").format();
		mPathColumnName = new Message(base,"path").format();
		mCommentColumnName = new Message(base,"comment").format();
		mStatusColumnName = new Message(base,"status").format();

		mMethodDeflated = new Message(base,"method.deflated").format();
		mMethodStored = new Message(base,"method.stored").format();
		mMethodUnknown = new Message(base,"method.unknown").format();
	}

	//*********************************************************************************************
	// getter and setters for settings
	//*********************************************************************************************

	public final ZipEntryComparator getEntryComparator()
	{
		return this.mEntryComparator;
	}

	/**
	 * Gets the format string for the file date display format.
	 * @return the date format string, or null to use the default date string
	 */
	public final String getDateFormat()
	{
		return this.mDateFormat == null ? null : this.mDateFormat.toPattern();
	}

	/**
	 * Sets the format string for the file date display format.
	 * @param pstrFormat the date format string, or null to use the default date string
	 */
	public final void setDateFormat(String pstrFormat)
	{
		this.mDateFormat = pstrFormat == null ? null : new SimpleDateFormat(pstrFormat);
	}

	public final char getGroupChar()
	{
		return this.mnGroupChar;
	}

	public final void setGroupChar(char pnGroupChar)
	{
		this.mnGroupChar = pnGroupChar;
	}

	public final FileHandlerRegistry getHandlerRegistry()
	{
		return this.mHandlerRegistry;
	}

	public final void setHandlerRegistry(FileHandlerRegistry pHandlerRegistry)
	{
		this.mHandlerRegistry = pHandlerRegistry;
	}

	public final boolean isDisplayDirectoryEntries()
	{
	    return this.mbDisplayDirectoryEntries;
	}

	public final void setDisplayDirectoryEntries(boolean pbDisplayDirectoryEntries)
	{
	    this.mbDisplayDirectoryEntries = pbDisplayDirectoryEntries;
	}

	//*********************************************************************************************
	// general table operations
	//*********************************************************************************************

	public final void setZipStore(ZipFile pZipFile)
	{
		// Replacing the store discards the old rows and the name index; a null store yields an
		// empty table but still sorts and notifies.
		this.mZipStore = pZipFile;
		this.mTableData = null;
		this.mEntriesByName.clear();

		if (this.mZipStore != null)
		{
			// First pass only counts, so the array can be sized exactly; for example 10 entries
			// including 3 directories give 7 rows when directories are hidden.
			int nEntryCount = this.mZipStore.size();
			if (!this.mbDisplayDirectoryEntries)
			{
				Enumeration<? extends ZipEntry> enumFiles = this.mZipStore.entries();
				while (enumFiles.hasMoreElements())
				{
					ZipEntry zipEntry = enumFiles.nextElement();
					if (zipEntry.isDirectory())
					{
						nEntryCount--;
					}
				}
			}

			// With nothing to show, mTableData stays null rather than becoming an empty array.
			if (nEntryCount > 0)
			{
				this.mTableData = new ZipEntryTableRow[nEntryCount];
				int nActualIndex = 0;
				Enumeration<? extends ZipEntry> enumFiles = this.mZipStore.entries();
				while (enumFiles.hasMoreElements())
				{
					ZipEntry zipEntry = enumFiles.nextElement();
					// Uses the same filter as the counting pass, so nActualIndex ends exactly at
					// nEntryCount. If two entries share a name, the map keeps the later row.
					if (this.mbDisplayDirectoryEntries || !zipEntry.isDirectory())
					{
						this.mTableData[nActualIndex] = new ZipEntryTableRow(zipEntry);
						this.mEntriesByName.put(zipEntry.getName(), this.mTableData[nActualIndex]);
						nActualIndex++;
					}
				}
			}
		}

		// Sorts with the current comparator, so a newly loaded store keeps the column and
		// direction the user last chose.
		sortAndNotify();
	}

	private void sortAndNotify()
	{
		// sort the data again
        if (this.mTableData != null && this.mEntryComparator != null)
        {
            // Arrays.sort on objects is stable, so rows that compare equal keep their previous
            // relative order.
            Arrays.sort(this.mTableData, this.mEntryComparator);
        }

        // fire an update event
        fireTableDataChanged();
	}

	/**
	 * Maps a view column to a ZipEntryComparator mode. Icon and type share BY_EXTENSION, so
	 * isColumnSorted reports both as sorted after a click on either. Any other index gives -1,
	 * which makes sortColumn do nothing.
	 */
	private int comparatorModeForColumn(int pnColumn)
	{
        // -1 is the marker that sortColumn ignores and that isColumnSorted never matches for valid
        // modes.
        int nMode = -1;
        switch (pnColumn)
        {
            case COL_ICON:      // icon sorts like the extension
                nMode = ZipEntryComparator.BY_EXTENSION;
                break;
            case COL_NAME:      // base name
                nMode = ZipEntryComparator.BY_NAME;
                break;
            case COL_PATH:      // path
                nMode = ZipEntryComparator.BY_PATH;
                break;
            case COL_TYPE:      // extension
                nMode = ZipEntryComparator.BY_EXTENSION;
                break;
            case COL_PACKED:    // compressed size
                nMode = ZipEntryComparator.BY_PACKED_SIZE;
                break;
            case COL_SIZE:      // uncompressed size
                nMode = ZipEntryComparator.BY_SIZE;
                break;
            case COL_DATE:      // modification date
                nMode = ZipEntryComparator.BY_LAST_MODIFIED;
                break;
            case COL_CRC:       // checksum
                nMode = ZipEntryComparator.BY_CONTENT_CRC;
                break;
            case COL_METHOD:    // pack method
                nMode = ZipEntryComparator.BY_PACK_METHOD;
                break;
            case COL_COMMENT:   // comment
                nMode = ZipEntryComparator.BY_COMMENT;
                break;
            case COL_RATIO:     // compression ratio
                nMode = ZipEntryComparator.BY_PACK_RATIO;
                break;
            case COL_STATUS:    // verification status
                nMode = ZipEntryComparator.BY_STATUS;
                break;
            default:
                ZipEntryTableModel.log.warn("invalid column index: " + pnColumn);
                break;
        }
        return nMode;
	}

	public void sortColumn(int pnColumn)
	{
        // An unknown column logs a warning and leaves the sort order and table untouched.
        int nMode = comparatorModeForColumn(pnColumn);
        if (nMode >= 0)
        {
        	if (this.mEntryComparator == null)
        	{
        		// A comparator created here already has nMode, so the check below takes the toggle
        		// branch.
        		this.mEntryComparator = new ZipEntryComparator(nMode);
       		}
        	// A new column always starts ascending, and repeat clicks alternate direction. For
        	// example, clicking size after name gives size ascending, and clicking size again
        	// gives size descending. Icon and type share BY_EXTENSION, so clicking one after the
        	// other toggles instead of resetting.
        	if (this.mEntryComparator.getMode() != nMode)
        	{
        		this.mEntryComparator.setMode(nMode);
        		this.mEntryComparator.setDescending(false);
        	}
        	else
        	{
        		this.mEntryComparator.setDescending(!this.mEntryComparator.isDescending());
        	}

        	if (ZipEntryTableModel.log.isDebugEnabled())
        	{
        		ZipEntryTableModel.log.debug("changed sorting to " + this.mEntryComparator);
        	}
        	sortAndNotify();
        }
	}

	public boolean isColumnSorted(int pnColumn)
    {
        boolean bIsColumnSorted = false;
        if (this.mEntryComparator != null)
        {
            // An invalid index also logs a warning through comparatorModeForColumn on every call.
            bIsColumnSorted = this.mEntryComparator.getMode() == comparatorModeForColumn(pnColumn);
        }
        return bIsColumnSorted;
    }

    public boolean isColumnSortedAscending(int pnColumn)
    {
        // False both for an unsorted column and for a descending one; callers need isColumnSorted
        // to tell them apart.
        boolean bIsColumnSortedAscending = isColumnSorted(pnColumn);
        if (bIsColumnSortedAscending)
        {
        	bIsColumnSortedAscending = !this.mEntryComparator.isDescending();
        }
        return bIsColumnSortedAscending;
    }

    @SuppressWarnings({ "unchecked" })
	@Override
	public Class getColumnClass(int pnColumnIndex)
	{
		// Icon and status are declared as ImageIcon so that a JTable draws them as images.
		Class<?> clazz = null;
		switch (pnColumnIndex)
		{
			case COL_ICON:
			    clazz = ImageIcon.class;
			    break;
			case COL_NAME:
			case COL_TYPE:
			case COL_DATE:
			case COL_METHOD:
			case COL_CRC:
			case COL_PATH:
			case COL_COMMENT:
				clazz = String.class;
				break;
			case COL_SIZE:
			case COL_PACKED:
				// getValueAt returns formatted text for the size, packed and ratio columns, so the
				// declared Number class only influences which renderer a JTable picks.
				clazz = Number.class;
				break;
			case COL_RATIO:
				clazz = Number.class;
				break;
            case COL_STATUS:
            	clazz = ImageIcon.class;
                break;
			default:
				clazz = Object.class;
			    ZipEntryTableModel.log.warn("invalid column index: " + pnColumnIndex);
			    break;
		}
		return clazz;
	}

	public String getColumnName(int pnColumnIndex)
	{
		// Returned for an index outside 0..COLUMN_COUNT-1.
		String strName = "unknown";
		switch (pnColumnIndex)
		{
			case COL_ICON:
				strName = this.mIconColumnName;
				break;
			case COL_NAME:
				strName = this.mNameColumnName;
				break;
			case COL_TYPE:
				strName = this.mTypeColumnName;
				break;
			case COL_DATE:
				strName = this.mDateColumnName;
				break;
			case COL_SIZE:
				strName = this.mSizeColumnName;
				break;
			case COL_METHOD:
				strName = this.mMethodColumnName;
				break;
			case COL_RATIO:
				strName = this.mRatioColumnName;
				break;
			case COL_PACKED:
				strName = this.mPackedColumnName;
				break;
			case COL_CRC:
				strName = this.mCrcColumnName;
				break;
			case COL_PATH:
				strName = this.mPathColumnName;
				break;
			case COL_COMMENT:
				strName = this.mCommentColumnName;
				break;
			case COL_STATUS:
				strName = this.mStatusColumnName;
				break;
			default:
			    ZipEntryTableModel.log.warn("invalid column index: " + pnColumnIndex);
			    break;
		}
		return strName;
	}

	@Override
	public int getRowCount()
	{
		return this.mTableData == null ? 0 : this.mTableData.length;
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_COUNT;
	}

	public final int getIndexOfEntry(ZipEntryTableRow pEntry)
	{
	    int nEntryIndex = -1;
	    if (this.mTableData != null && pEntry != null)
	    {
	        // Linear search by identity, not equals. The result is the row's position in the
	        // current sort order and changes after every sortColumn call; -1 means not found.
	        for (int nIndex=0; nIndex<this.mTableData.length; nIndex++)
	        {
	            if (pEntry == this.mTableData[nIndex])
	            {
	                nEntryIndex = nIndex;
	                break;
	            }
	        }
	    }
	    return nEntryIndex;
	}

	public final ZipEntryTableRow getEntry(int pnIndex)
	{
	    ZipEntryTableRow tableRow = null;
	    // An index at or beyond the row count, or an empty table, gives null.
	    if (this.mTableData != null && pnIndex < this.mTableData.length)
	    {
	        tableRow = this.mTableData[pnIndex];
	    }
	    return tableRow;
	}

	public final ZipEntryTableRow getEntry(String pstrName)
	{
	    ZipEntryTableRow tableRow = null;
        if (this.mTableData != null && pstrName != null)
        {
            // The key is the full entry name including its path, as in "docs/readme.txt".
            // Directory entries are absent when they were hidden at load time.
            tableRow = this.mEntriesByName.get(pstrName);
        }
        return tableRow;
	}

	public final boolean hasCodeSigners()
	{
	    boolean bHasSigners = false;
	    if (this.mTableData != null)
	    {
            for (int nIndex=0; nIndex<this.mTableData.length; nIndex++)
            {
                // Stops at the first row whose signer array is non-empty.
                if (this.mTableData[nIndex].hasSigners())
                {
                    bHasSigners = true;
                    break;
                }
            }
	    }
	    return bHasSigners;
	}

	public final CodeSigner[] getCodeSigners()
	{
	    List<CodeSigner> signerList = new ArrayList<CodeSigner>();
	    // The set filters duplicates by equals and hashCode, while the list keeps first-seen order
	    // across rows in current sort order. With no signers the result is an empty array, not
	    // null.
	    Set<CodeSigner> signerSet = new HashSet<CodeSigner>();
	    if (this.mTableData != null)
	    {
            for (int nIndex=0; nIndex<this.mTableData.length; nIndex++)
            {
                CodeSigner[] entrySigners = this.mTableData[nIndex].getSigners();
                if (entrySigners != null)
                {
                	for (CodeSigner signer : entrySigners)
                	{
                		if (!signerSet.contains(signer))
                		{
                			signerList.add(signer);
                			signerSet.add(signer);
                		}
                	}
                }
            }
	    }
	    return signerList.toArray(new CodeSigner[signerList.size()]);
	}

	public Object getValueAt(int pnRowIndex, int pnColumnIndex)
	{
		Object oValue = null;
		// A row past the end, or an empty table, yields null for every column.
		if (this.mTableData != null && pnRowIndex < this.mTableData.length)
		{
			ZipEntryTableRow tableRow = this.mTableData[pnRowIndex];
			ZipEntry fileEntry = tableRow.getEntry();
			boolean	bIsDirectory = fileEntry.isDirectory();
			switch (pnColumnIndex)
			{
				case COL_ICON:
	                oValue = getIcon(tableRow, false);
	                break;
	            case COL_NAME:
	                oValue = tableRow.getBaseName();
	                break;
	            case COL_TYPE:
	            	oValue = tableRow.getExtension();
	            	break;
	            case COL_DATE:
	            	// ZipEntry.getTime returns -1 when no time is recorded, which shows as one
	            	// millisecond before the epoch.
	            	Date dateLastModified = new Date(fileEntry.getTime());
	            	oValue = this.mDateFormat != null ?
			            	 this.mDateFormat.format(dateLastModified) :
			            	 dateLastModified.toString();
	            	break;
	            case COL_SIZE:
	            	// Directory rows show "-" in the size, ratio, packed and CRC columns.
	            	oValue = bIsDirectory ? "-" : FileSizeFormat.formatPlain(fileEntry.getSize(), this.mnGroupChar);
	            	break;
	            case COL_METHOD:
	            	// Only STORED and DEFLATED get their own label; any other method number shows
	            	// the unknown label.
	            	switch (fileEntry.getMethod())
	            	{
	            		case ZipEntry.STORED:
	            			oValue = this.mMethodStored;
	            			break;
	            		case ZipEntry.DEFLATED:
	            			oValue = this.mMethodDeflated;
	            			break;
	            		default:
	            			oValue = this.mMethodUnknown;
	            			break;
	            	}
	            	break;
	            case COL_RATIO:
	            	// The ratio is the fraction saved; 1000 bytes packed to 250 gives
	            	// (1000-250)/1000 = 0.75, shown as "75%".
	            	oValue = bIsDirectory ? "-" : this.mPercentageFormat.format(tableRow.getPackRatio());
	            	break;
	            case COL_PACKED:
	            	oValue = bIsDirectory ? "-" : FileSizeFormat.formatPlain(fileEntry.getCompressedSize(), this.mnGroupChar);
	            	break;
	            case COL_CRC:
	            	oValue = bIsDirectory ? "-" : StringTool.toHexString(fileEntry.getCrc(), 8, false);
	            	break;
	            case COL_PATH:
	            	oValue = tableRow.getPathOnly();
	            	break;
                case COL_COMMENT:
                	// The comment may be null, which leaves the cell empty.
                	oValue = fileEntry.getComment();
                	break;
                case COL_STATUS:
                    oValue = getIcon(tableRow, true);
                    break;
	            default:
	                ZipEntryTableModel.log.warn("invalid column index: " + pnColumnIndex);
	                break;
			}
		}
		return oValue;
	}

	//*********************************************************************************************
	// private methods
	//*********************************************************************************************

    private Icon getIcon(ZipEntryTableRow pZipEntryTableRow, boolean pbGetVerificationStatusIcon)
	{
        Icon entryIcon = null;
		// Serves two columns: true gives the verification status icon, false gives the file type
		// or directory icon.
		if (pbGetVerificationStatusIcon)
        {
	        Class<?> base = ZipEntryTableModel.class;
	        ZipEntryVerificationStatus verificationStatus = pZipEntryTableRow.getVerificationStatus();
	        switch (verificationStatus)
	        {
	            case UNVERIFIED:
                    // If loadIcon returns null, the field stays null and loading is attempted
                    // again on the next render.
                    if (this.mStatusIconUnverified == null)
                    {
                        this.mStatusIconUnverified = IconTool.loadIcon(base,"status.icon.unverified");
                    }
                    entryIcon = this.mStatusIconUnverified;
	                break;
               case VERIFIED:
                    if (this.mStatusIconVerified == null)
                    {
                        this.mStatusIconVerified = IconTool.loadIcon(base,"status.icon.verified");
                    }
                    entryIcon = this.mStatusIconVerified;
                    break;
               case SIGNED:
                   if (this.mStatusIconSigned == null)
                   {
                       this.mStatusIconSigned = IconTool.loadIcon(base,"status.icon.signed");
                   }
                   entryIcon = this.mStatusIconSigned;
                   break;
               case ERROR:
                   if (this.mStatusIconError == null)
                   {
                       this.mStatusIconError = IconTool.loadIcon(base,"status.icon.error");
                   }
                   entryIcon = this.mStatusIconError;
                   break;
	            default:
	            	// Reached only by a status constant without a case here, so a new
	            	// ZipEntryVerificationStatus value needs a branch added.
	            	throw new IllegalStateException("unsupported case: " + verificationStatus);
	        }
        }
        else if (pZipEntryTableRow.getEntry().isDirectory())
		{
		    if (this.mDirIcon == null)
		    {
		        // Fallback chain: the closed tree node icon, then the default handler icon, and a
		        // warning if both are missing. A null result is not stored, so the chain and the
		        // warning repeat on each render.
		        this.mDirIcon = IconTool.loadIcon(IconTool.class, "icon_node_closed");
		        if (this.mDirIcon == null)
		        {
		            this.mDirIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
		        }
		        if (this.mDirIcon == null)
		        {
		            ZipEntryTableModel.log.warn("no directory icon found");
		        }
		    }
			entryIcon = this.mDirIcon;
		}
		else
		{
		    if (this.mIconCache == null)
		    {
		        this.mIconCache = new HashMap<String,Icon>();
		    }
		    String strEntryExt = pZipEntryTableRow.getExtension();
		    entryIcon = this.mIconCache.get(strEntryExt);
		    // containsKey separates "looked up and found nothing" from "never looked up", so a
		    // missing icon is searched for and warned about only once per extension.
		    if (entryIcon == null && !this.mIconCache.containsKey(strEntryExt))
		    {
		        if (this.mHandlerRegistry != null)
                {
                    // The registry is queried with the base name, but the result is cached under
                    // the extension. All later files with that extension therefore reuse the icon
                    // found for the first one.
                    entryIcon = this.mHandlerRegistry.getDefaultHandlerType(pZipEntryTableRow.getBaseName()).getIcon();
                }
                if (entryIcon == null)
                {
                    entryIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
                }
                if (entryIcon == null)
                {
                    ZipEntryTableModel.log.warn("no file type icon found for extension '" + strEntryExt + "'");
                }
                this.mIconCache.put(strEntryExt, entryIcon);
		    }
		}
		return entryIcon;
	}
}
