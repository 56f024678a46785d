/*
 * Verification states a ZipEntryTableRow reports; ERROR overrides all others.
 */
package net.brirodor.plugins.filehandler.zipviewer;

public enum ZipEntryVerificationStatus
{
    UNVERIFIED,
    VERIFIED,
    SIGNED,
    ERROR;

    private static final long serialVersionUID = -6307882027729142342L;

}
