/*
 * Finds a class's version by trying its package's implementation version, then system properties,
 * then a fixed string, moving on only when a source gives null.
 */
package com.telteno.commons.java.util.version;

public final class VersionUtils
{
	public static String getImplementationVersion(final Class klass)
	{
		final Package pkg = klass.getPackage();
		String version = pkg.getImplementationVersion();

		if (version == null)
		{
			version = getVersionForUnitTestsFromBuildProcedure();
		}
		if (version == null)
		{
			version = getVersionForUnitTestsFromIde();
		}
		return version;
	}

	private static String getVersionForUnitTestsFromBuildProcedure()
	{
		if (System.getProperty("productVersion") != null)
		{
			// Joins the two properties with a dot, so 2.10 and 7 give 2.10.7.
			return System.getProperty("productVersion") + '.' + System.getProperty("buildNumber");
		}
		else
		{
			return null;
		}
	}

	private static String getVersionForUnitTestsFromIde()
	{
		return "1.00.1";
	}

	private VersionUtils()
	{
		// never constructed
	}
}
