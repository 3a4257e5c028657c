/*
 * Maps a trend name, given directly or read from the request's trend parameter, to one of the
 * shared CalendarTimePeriod constants, matching case-insensitively.
 */
package com.telteno.fspmwr.servlet.engine.trends;

import com.telteno.common.lang.StringUtils;
import com.telteno.fspmwr.servlet.url.URLConstants;

import java.util.Locale;

import org.apache.avalon.framework.parameters.Parameters;

public class TimePeriodFactory {

    public static TimePeriod getTimePeriod(final Parameters params, final String defaultValue) {
        String periodStr = params.getParameter(URLConstants.URL_PARAMETER_TREND, defaultValue);
        periodStr = periodStr.toLowerCase(Locale.ENGLISH);
        
        // An empty trend value falls back to defaultValue, which must itself be a known name or
        // the lookup below throws.
        if (StringUtils.isNullOrEmpty(periodStr)) {
            periodStr = defaultValue;
        }
        
        return getTimePeriod(periodStr);
    }
    
    public static TimePeriod getTimePeriod(final String name) {
        if (name.equalsIgnoreCase(URLConstants.DAY_PERIOD)) {
            return CalendarTimePeriod.DAY;
        } else if (name.equalsIgnoreCase(URLConstants.WEEK_PERIOD)) {
            return CalendarTimePeriod.WEEK;
        } else if (name.equalsIgnoreCase(URLConstants.MONTH_PERIOD)) {
            return CalendarTimePeriod.MONTH;
        } else if (name.equalsIgnoreCase(URLConstants.HALFYEAR_PERIOD)) {
            return CalendarTimePeriod.HALFYEAR;
        } else if (name.equalsIgnoreCase(URLConstants.ALL_TIME_PERIOD)) {
            // The "alltime" value selects the twelve-month ONEYEAR period.
            return CalendarTimePeriod.ONEYEAR;
        }

        // Any other name, including an empty one, ends in IllegalArgumentException.
        throw new IllegalArgumentException("Unknown trend name: " + name);
    }

}
