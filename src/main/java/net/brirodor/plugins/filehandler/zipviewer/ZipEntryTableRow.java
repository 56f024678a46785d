package net.brirodor.plugins.filehandler.zipviewer;

import java.security.CodeSigner;
import java.util.zip.ZipEntry;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileTool;

/**
 * Encapsulates a zip entry for viewing in a table.
 * The class basically provides a lazy-loading caching mechanism for ZipEntry data.
 */
public final class ZipEntryTableRow
{
    private final ZipEntry entry;
    private String pathOnly;        // directory part only, without file name
    private String baseName;        // file name only, including extension
    private String extension;       // extension only
    private Double packRatio;       // null if the value has not been computed yet
    private boolean validCrc;
    private CodeSigner[] signers;   // only non-null if signed
    private Exception verificationError;    // null if no verification error

    //*********************************************************************************************
    // construction
    //*********************************************************************************************

    /**
     * Creates a new ZipEntryTableRow instance for a zip entry.
     * @param pZipEntry the ZIP entry which is wrapped by this class
     */
    public ZipEntryTableRow(ZipEntry pZipEntry)
    {
        this.entry = ArgumentTool.nonNullArgument(pZipEntry, "pZipEntry");
    }

    //*********************************************************************************************
    // getter methods
    //*********************************************************************************************

    public final ZipEntry getEntry()
    {
        return this.entry;
    }

    /**
     * pathOnly is not reset, but the next getBaseName reparses and rewrites it anyway.
     * Verification results are cleared, so the status falls back to UNVERIFIED.
     */
    public final void invalidate()
    {
        this.baseName = null;
        this.extension = null;
        this.packRatio = null;
        this.validCrc = false;
        this.signers = null;
        this.verificationError = null;
    }

    //*********************************************************************************************
    // getter methods
    //*********************************************************************************************

    public final String getPathOnly()
    {
        if (this.pathOnly == null)
        {
            parseName();
        }
        return this.pathOnly;
    }

    public final String getBaseName()
    {
        if (this.baseName == null)
        {
            parseName();
        }
        return this.baseName;
    }

    private void parseName()
    {
        // get the name
        String strFullEntryName = this.entry.getName();
        // A directory name ends with a separator, which is excluded. For "a/b/c.txt": end 8, start
        // 3, so baseName is "c.txt" and pathOnly is "a/b". For "a/b/": end 2, start 1, so baseName
        // is "b" and pathOnly is "a".
        int nBaseNameEnd = strFullEntryName.length() - (this.entry.isDirectory() ? 2 : 1);
        // get the name without path separators (zip files support '/' only, but some use '\' anyway)
        int nBaseNameStart = Math.max(strFullEntryName.lastIndexOf("/", nBaseNameEnd),
                                      strFullEntryName.lastIndexOf("\\", nBaseNameEnd));
        // separate the name into base and path
        this.baseName = strFullEntryName.substring(nBaseNameStart >= 0 ? nBaseNameStart + 1 : 0, nBaseNameEnd + 1);
        // pathOnly never keeps its trailing separator, and it is "" when the name has no directory
        // part.
        this.pathOnly = nBaseNameStart < 0 ? "" : strFullEntryName.substring(0, nBaseNameStart);
    }

    public final String getExtension()
    {
        if (this.extension == null)
        {
            // Directories always get "" as their extension.
            this.extension = this.entry.isDirectory() ? "" : FileTool.getExtension(getBaseName());
        }
        return this.extension;
    }

    public final Double getPackRatio()
    {
        if (this.packRatio == null)
        {
            double dRatio = 0;
            if (!this.entry.isDirectory())
            {
                long nPackSource = this.entry.getSize();
                // A zero or unknown (-1) size gives ratio 0. So does a packed size larger than the
                // original, which would otherwise give a negative ratio.
                if (nPackSource > 0)
                {
                    long nPackTarget = this.entry.getCompressedSize();
                    if (nPackSource >= nPackTarget)
                    {
                        dRatio = (double) (nPackSource - nPackTarget) / nPackSource;
                    }
                }
            }
            this.packRatio = dRatio;
        }
        return this.packRatio;
    }

    public final ZipEntryVerificationStatus getVerificationStatus()
    {
        // prioritize error status above other states
        ZipEntryVerificationStatus nStatus = ZipEntryVerificationStatus.ERROR;
        // An error outranks every other state. SIGNED needs a valid CRC too. A non-null but empty
        // signer array still counts as SIGNED here, while hasSigners returns false for it.
        if (this.verificationError == null)
        {
            if (this.signers != null && this.validCrc)
            {
               nStatus = ZipEntryVerificationStatus.SIGNED;
            }
            else if (this.validCrc)
            {
               nStatus = ZipEntryVerificationStatus.VERIFIED;
            }
            else
            {
                nStatus = ZipEntryVerificationStatus.UNVERIFIED;
            }
        }
        return nStatus;
    }

    public final boolean hasValidCRC()
    {
        return this.validCrc;
    }

    public final boolean hasSigners()
    {
        return this.signers != null && this.signers.length > 0;
    }

    public final CodeSigner[] getSigners()
    {
        // Callers get a copy of the array, so they cannot change which signers this row holds.
        return this.signers == null ? null : this.signers.clone();
    }

    public final Exception getVerificationError()
    {
        return this.verificationError;
    }

    //*********************************************************************************************
    // setter methods
    //*********************************************************************************************

    /**
     * Sets the results of the verification of this entry.
     * @param pbValidCRC <i>true</i> if the entry passed checksum validation, <i>false</i> if
     *                   checksum verification has not been performed or failed
     * @param pCodeSigners if not <i>null</i>, an array of zero or more code signers which
     *                     signed the file
     * @param pError null if no error occurred when verifying the entry, otherwise the error
     */
    final void setVerificationResult(boolean pbValidCRC, CodeSigner[] pCodeSigners, Exception pError)
    {
        this.validCrc = pbValidCRC;
        // The array is stored as given, not copied.
        this.signers = pCodeSigners;
        this.verificationError = pError;
    }
}
