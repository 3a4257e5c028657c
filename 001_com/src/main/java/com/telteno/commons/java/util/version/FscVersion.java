/*
 * Parses and holds four-part versions written major.MS.build, where minor and service release are
 * single adjacent digits. The static factories return the shared CURRENT instance whenever the
 * text or components match it, otherwise a new immutable value. CURRENT comes from the
 * implementation version VersionUtils reports for this class.
 */
package com.telteno.commons.java.util.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class FscVersion
{
	/**
	 * Group 1 is the major number, groups 2 and 3 one digit each for minor and service release,
	 * group 4 the build; for example 3.12.45 gives 3, 1, 2 and 45.
	 */
	public static final Pattern DEFAULT_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d)(\\d)\\.(\\d+)");

	/**
	 * Must stay below the pattern field: static fields initialize in text order and this call
	 * parses with that pattern. While it runs CURRENT is still null, hence the null checks.
	 */
	private static final FscVersion CURRENT = versionOf(FscVersion.class);

	public static FscVersion versionOf(final Class klass)
	{
		return parseFscVersion(VersionUtils.getImplementationVersion(klass));
	}

	public static FscVersion parseFscVersion(final String versionStr)
	{
		return parseFscVersion(versionStr, DEFAULT_VERSION_PATTERN);
	}

	public static FscVersion parseFscVersion(final String versionStr, final Pattern versionPattern)
	{
		// Text equal to CURRENT's rendering reuses it without matching; null never equals it and
		// reaches the notNull check, which throws IllegalArgumentException.
		if ((CURRENT != null) && CURRENT.toString().equals(versionStr))
		{
			return CURRENT;
		}

		Validate.notNull(versionStr);
		final Matcher matcher = versionPattern.matcher(versionStr);

		// lookingAt anchors only the start, so trailing text such as 1.00.1-SNAPSHOT is ignored.
		if (!matcher.lookingAt())
		{
			throw new IllegalArgumentException("Version '" + versionStr + "' does not match version pattern '"
					+ versionPattern.pattern() + "'");
		}

		try
		{
			final int majorVersion = Integer.parseInt(matcher.group(1));
			// With a caller-supplied pattern these groups may be absent; null or blank groups
			// become 0. Digit runs too large for int throw, rethrown below as
			// IllegalArgumentException.
			final int minorVersion = parseIntIfNotEmpty(matcher.group(2), 0);
			final int serviceReleaseVersion = parseIntIfNotEmpty(matcher.group(3), 0);
			final int buildNumber = parseIntIfNotEmpty(matcher.group(4), 0);

			return createFscVersion(majorVersion, minorVersion, serviceReleaseVersion, buildNumber);
		}
		catch (final NumberFormatException ex)
		{
			throw new IllegalArgumentException("Version has invalid format: " + versionStr, ex);
		}
	}

	private static int parseIntIfNotEmpty(final String s, final int valueForEmptyString)
	{
		if (StringUtils.isBlank(s))
		{
			return valueForEmptyString;
		}
		return Integer.parseInt(s);
	}

	public static FscVersion createFscVersion(final int majorVersion, final int minorVersion,
			final int serviceReleaseVersion, final int buildNumber)
	{
		if ((CURRENT != null)
				&& CURRENT.componentsEqual(majorVersion, minorVersion, serviceReleaseVersion, buildNumber))
		{
			return CURRENT;
		}

		return new FscVersion(majorVersion, minorVersion, serviceReleaseVersion, buildNumber);
	}

	private final int majorVersion;

	private final int minorVersion;

	private final int serviceReleaseVersion;

	private final int buildNumber;

	/**
	 * Lazily cached rendering; concurrent first calls may each compute it, always to equal text.
	 */
	private transient String versionString = null;

	private FscVersion(final int majorVersion, final int minorVersion, final int serviceReleaseVersion,
			final int buildNumber)
	{
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.serviceReleaseVersion = serviceReleaseVersion;
		this.buildNumber = buildNumber;
	}

	public int getMajorVersion()
	{
		return majorVersion;
	}

	public String getMajorVersionString()
	{
		return Integer.toString(majorVersion);
	}

	public int getMinorVersion()
	{
		return minorVersion;
	}

	public String getMinorVersionString()
	{
		return Integer.toString(minorVersion);
	}

	public int getServiceReleaseVersion()
	{
		return serviceReleaseVersion;
	}

	public String getServiceReleaseVersionString()
	{
		return Integer.toString(serviceReleaseVersion);
	}

	public int getBuildNumber()
	{
		return buildNumber;
	}

	public String getBuildNumberString()
	{
		return Integer.toString(buildNumber);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = (prime * result) + majorVersion;
		result = (prime * result) + minorVersion;
		result = (prime * result) + serviceReleaseVersion;
		result = (prime * result) + buildNumber;
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (obj instanceof FscVersion)
		{
			final FscVersion that = (FscVersion) obj;
			return componentsEqual(that.majorVersion, that.minorVersion, that.serviceReleaseVersion, that.buildNumber);
		}
		else
		{
			return false;
		}
	}

	private boolean componentsEqual(final int majorVersion, final int minorVersion, final int serviceReleaseVersion,
			final int buildNumber)
	{
		return (majorVersion == this.majorVersion) && (minorVersion == this.minorVersion)
				&& (serviceReleaseVersion == this.serviceReleaseVersion) && (buildNumber == this.buildNumber);
	}

	@Override
	public String toString()
	{
		if (versionString == null)
		{
			// Minor and service release are appended with no separator, so 1, 0, 0, 1 renders as
			// 1.00.1, the shape the default pattern reads.
			versionString = Integer.toString(majorVersion) + '.' + minorVersion + serviceReleaseVersion + '.'
					+ buildNumber;
		}
		return versionString;
	}
}
