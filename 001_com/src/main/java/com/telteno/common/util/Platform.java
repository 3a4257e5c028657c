/*
 * Identifies the host operating system from the os.name and os.version system properties. The
 * first call to currentPlatform works out the platform and stores it in a static field, and later
 * calls return that stored constant. Windows hosts are split into the NT and 9x families by major
 * version, and isWindows and isUnix then group the constants.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.util.Locale;

public enum Platform {
	UNKNOWN_PLATFORM,
	WINDOWS_NT,
	WINDOWS_9X,
	SOLARIS,
	LINUX,
	;

	private static Platform currentPlatform = null;

	public static Platform currentPlatform() {
		if (currentPlatform == null) {
			String osName = System.getProperty("os.name");
			if (osName != null) {
				osName = osName.toLowerCase(Locale.ENGLISH);

				if (osName.contains("windows")) {
					String osVersion = System.getProperty("os.version");
					if (osVersion != null) {
						osVersion = osVersion.trim();
						// A version with no dot is parsed whole, so "10" gives major version 10
						// and WINDOWS_NT.
						int dotIndex = osVersion.indexOf('.');
						if (dotIndex == -1) {
							dotIndex = osVersion.length();
						}
						try {
							int majorOsVersion = IntegerUtils.parseInt(osVersion, 0, dotIndex);
							// Major version 5 or higher counts as NT; below that, only "4.0" on an
							// os.name containing "nt" does, so "4.10" becomes WINDOWS_9X.
							if (majorOsVersion >= 5) {
								currentPlatform = WINDOWS_NT;
							}
							else if (osVersion.startsWith("4.0") && osName.contains("nt")) {
								// Windows NT 4.0
								currentPlatform = WINDOWS_NT;
							}
							else {
								currentPlatform = WINDOWS_9X;
							}
						}
						catch (FNumberFormatException e) {
							// A version whose leading part cannot be parsed falls back to the NT
							// family.
							currentPlatform = WINDOWS_NT;
						}
					}
					else {
						// Use default - Windows NT.
						currentPlatform = WINDOWS_NT;
					}
				}
				else if (osName.contains("solaris") || osName.contains("sunos")) {
					currentPlatform = SOLARIS;
				}
				else if (osName.contains("linux")) {
					currentPlatform = LINUX;
				}
				else {
					currentPlatform = UNKNOWN_PLATFORM;
				}
			}
			else {
				currentPlatform = UNKNOWN_PLATFORM;
			}
		}
		return currentPlatform;
	}

	public boolean isWindows() {
		return this == WINDOWS_9X || this == WINDOWS_NT; 
	}
	
	public boolean isUnix() {
		return this == SOLARIS || this == LINUX; 
	}
}
