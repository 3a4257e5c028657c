package com.telteno.fsa;

import com.telteno.commons.java.util.version.FscVersion;

/**
 * Values are read once from FscVersion when the class loads. VERSION example: major 9, minor 1,
 * service 2 gives (900 + 10 + 2) / 100 = 9.12. A minor of 10 or more carries into the ones.
 */
public final class VersionInfo
{
	// -- Private variables -----------------------------------------------------

	private static final FscVersion FSC_VERSION= FscVersion.versionOf(VersionInfo.class);

	// -- Constants -------------------------------------------------------------

	// version composed of the major (ones), minor (tenths), servicepack (hundredths) version numbers
	public static final float VERSION= (FSC_VERSION.getMajorVersion() * 100 +
										FSC_VERSION.getMinorVersion() * 10 +
										FSC_VERSION.getServiceReleaseVersion()) / 100.0f;
	
	public static final int MAJOR_VERSION= FSC_VERSION.getMajorVersion();
	
	public static final int MINOR_VERSION = FSC_VERSION.getMinorVersion();
	
	public static final int SERVICE_PACK_VERSION = FSC_VERSION.getServiceReleaseVersion();
	
	public static final int BUILD_NUMBER = FSC_VERSION.getBuildNumber();

	/**
	 * The FSMS constants are fixed literals that do not depend on FSC_VERSION. The float, the
	 * string and the build number have to be changed together.
	 */
	public final static float FSMS_VERSION = 9.0f;
	
	public final static String FSMS_VERSION_STRING = "9.00";

	public final static int FSMS_BUILD_NUMBER = 29445;

	private VersionInfo()
	{
	} // end of constructor()

} // end of class

// end of VersionInfo.java
