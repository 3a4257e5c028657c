/*
 * Reports the current calendar year in the default time zone and locale, as an int or decimal
 * string.
 */
package com.telteno.commons.java.util.time;

import java.util.Calendar;

public final class TimeUtils
{
	public static String getCurrentYearString()
	{
		return Integer.toString(getCurrentYear());
	}

	public static int getCurrentYear()
	{
		final Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR);
	}

	private TimeUtils()
	{
		// never constructed
	}
}
