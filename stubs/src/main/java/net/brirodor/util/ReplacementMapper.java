// Stand-in for the host application's class net.brirodor.util.ReplacementMapper: its variables are
// the JVM's system properties at the time it is built.
package net.brirodor.util;

import java.util.Properties;

public class ReplacementMapper
{
	private final Properties mVariables = new Properties();

	public ReplacementMapper()
	{
		mVariables.putAll(System.getProperties());
	}

	/**
	 * The variable's value, else the default. The flag is not used by this stand-in.
	 */
	public String expandVariable(String sName, String sDefault, boolean bRecursive)
	{
		return mVariables.getProperty(sName, sDefault);
	}
}
