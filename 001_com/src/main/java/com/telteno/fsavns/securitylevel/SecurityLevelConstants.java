/*
 * Column positions within a security-levels table row, read with row.fieldAt; for example, the
 * value handler checks FilteringModeIndex to find block levels. The private constructor keeps the
 * class from being instantiated.
 */
package com.telteno.fsavns.securitylevel;

/**
 * Security levels table field index constants.
 *
 */
public final class SecurityLevelConstants
{
	public static final int IdIndex = 0;
	public static final int NameIndex = 1;
	public static final int DescriptionIndex = 2;
	public static final int ServiceCheckingIndex = 3;
	public static final int AddressCheckingIndex = 4;
	public static final int FilteringModeIndex = 5;
	public static final int ApplicationModeIndex = 6;
	public static final int EnabledIndex = 7;
	public static final int VirtualDefaultIndex = 8;

	private SecurityLevelConstants()
	{
	}
}
