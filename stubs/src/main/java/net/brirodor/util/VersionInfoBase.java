// Stand-in for the host application's class net.brirodor.util.VersionInfoBase.
package net.brirodor.util;

public abstract class VersionInfoBase
{
	private final String mAuthor;
	private final String mVersion;
	private final String mStatus;

	protected VersionInfoBase(String sAuthor, String sVersion, String sStatus)
	{
		mAuthor = sAuthor;
		mVersion = sVersion;
		mStatus = sStatus;
	}

	/**
	 * Prints version, status and author on one line to standard output.
	 */
	public void doMain(String[] args)
	{
		System.out.println("version "+mVersion+" ("+mStatus+"), "+mAuthor);
	}
}
