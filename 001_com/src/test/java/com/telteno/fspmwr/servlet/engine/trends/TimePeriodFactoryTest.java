/*
 * Checks which TimePeriod TimePeriodFactory returns for given request parameters, and the time
 * points and labels of the day trend.
 */
package com.telteno.fspmwr.servlet.engine.trends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.avalon.framework.parameters.Parameters;
import org.junit.jupiter.api.Test;

class TimePeriodFactoryTest {

    @Test
    void dayTrendHasTwelveTwoHourSlicesUpToTheEnd() {
        Parameters params = new Parameters();
        params.setParameter("trend", "Day");
        TimePeriod day = TimePeriodFactory.getTimePeriod(params, "alltime");
        // The end, 14:37:20, falls inside a two-hour slice.
        long end = new GregorianCalendar(2024, Calendar.MAY, 10, 14, 37, 20).getTimeInMillis();

        long[] points = day.getTimePoints(end);
        // Points are in seconds. Index 0 is 14:00 the day before, the indices up to 12 step two
        // hours to 14:00 on the end day, and index 13 is the end itself, so 14 points bound 13
        // slices and the last one is partial.
        assertEquals(14, points.length);
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 9, 14, 0).getTimeInMillis() / 1000, points[0]);
        assertEquals(day.getStartTimeInSecs(end), points[0]);
        assertEquals(end / 1000, points[13]);
        // A full slice is labelled up to a minute before the next point; the partial slice ends at
        // the end time.
        assertEquals("14:00 - 15:59", day.getTimePeriodLabel(points, 0));
        assertEquals("14:00 - 14:37", day.getTimePeriodLabel(points, 12));
    }

    @Test
    void noTrendMeansTheDefaultAndAnUnknownOneFails() {
        // With no trend parameter the factory returns the ONEYEAR constant itself.
        assertSame(CalendarTimePeriod.ONEYEAR, TimePeriodFactory.getTimePeriod(new Parameters(), "alltime"));
        assertThrows(IllegalArgumentException.class, () -> TimePeriodFactory.getTimePeriod("year"));
    }
}
