/*
 * Splits a chart's time span into calendar-aligned periods and labels them. Each constant supplies
 * two steps on a java.util.Calendar: snap back to the nearest pivot at or before a time, and move
 * one pivot earlier. getTimePoints snaps the end time, steps back periodsCount times and returns
 * the boundaries as ascending seconds. getStartTimeInSecs runs the same walk and keeps only the
 * earliest point. getTimePeriodLabel formats two neighbouring points with the constant's date
 * pattern.
 */
package com.telteno.fspmwr.servlet.engine.trends;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class CalendarTimePeriod implements TimePeriod {

    /**
     * Twelve two-hour steps cover a day: an end at 14:35 snaps to 14:00, and the span starts at
     * 14:00 the day before.
     */
    public static final CalendarTimePeriod DAY = new CalendarTimePeriod(12, "HH:mm", false) {
        public String getVisibleName() {
            return ResourceUtils.getResourceString(CalendarTimePeriod.class, "DAY");
        }

        protected long roundToClosestLeftPivotPoint(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTimeInMillis();
        }

        protected long shiftToPreviousLeftPivotPoint(Calendar calendar) {
            calendar.add(Calendar.HOUR_OF_DAY, -2);
            return calendar.getTimeInMillis();
        }
    };

    /**
     * Seven one-day steps from local midnight; labels show only the weekday name.
     */
    public static final CalendarTimePeriod WEEK = new CalendarTimePeriod(7, "EEEE", true) {
        public String getVisibleName() {
            return ResourceUtils.getResourceString(CalendarTimePeriod.class, "WEEK");
        }

        protected long roundToClosestLeftPivotPoint(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            return calendar.getTimeInMillis();
        }

        protected long shiftToPreviousLeftPivotPoint(Calendar calendar) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return calendar.getTimeInMillis();
        }
    };

    /**
     * Four one-week steps; pivots are midnight on the default locale's first day of the week, not
     * the first of the month.
     */
    public static final CalendarTimePeriod MONTH = new CalendarTimePeriod(4, "dd.MM", false) {
        public String getVisibleName() {
            return ResourceUtils.getResourceString(CalendarTimePeriod.class, "MONTH");
        }

        protected long roundToClosestLeftPivotPoint(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            return calendar.getTimeInMillis();
        }

        protected long shiftToPreviousLeftPivotPoint(Calendar calendar) {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            return calendar.getTimeInMillis();
        }
    };

    /**
     * Six one-month steps from the first of the month; labels show only the month name.
     */
    public static final CalendarTimePeriod HALFYEAR = new CalendarTimePeriod(6, "MMMM", true) {
        public String getVisibleName() {
            return ResourceUtils.getResourceString(CalendarTimePeriod.class, "HALFYEAR");
        }

        protected long roundToClosestLeftPivotPoint(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis();
        }

        protected long shiftToPreviousLeftPivotPoint(Calendar calendar) {
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTimeInMillis();
        }
    };

    public static final CalendarTimePeriod ONEYEAR = new CalendarTimePeriod(12, "MMMM", true) {
        public String getVisibleName() {
            return ResourceUtils.getResourceString(CalendarTimePeriod.class, "ONEYEAR");
        }

        protected long roundToClosestLeftPivotPoint(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis();
        }

        protected long shiftToPreviousLeftPivotPoint(Calendar calendar) {
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTimeInMillis();
        }
    };

    /**
     * Number of backward steps after the initial snap; getTimePoints returns periodsCount + 2
     * points.
     */
    private final int periodsCount;
    private final String dateFormat;
    /**
     * True gives a label of the start point alone; false gives a "start - end" range.
     */
    private boolean namedPeriod;

    protected CalendarTimePeriod(int periodsCount, String dateFormat, boolean namedPeriod) {
        this.periodsCount = periodsCount;
        this.dateFormat = dateFormat;
        this.namedPeriod = namedPeriod;
    }

    /**
     * Runs the same snap-and-step walk as getTimePoints on a fresh default-zone Calendar, so for
     * the same end time it returns that array's first element; milliseconds are divided by 1000,
     * truncating.
     */
    public long getStartTimeInSecs(final long endTimeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTimeInMillis);
        roundToClosestLeftPivotPoint(calendar);

        for (int i = 0; i < periodsCount; i++) {
            shiftToPreviousLeftPivotPoint(calendar);
        }

        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Implementations mutate the given calendar and return its new milliseconds. getTimePoints
     * chains later shifts on the same calendar and uses the returned values as period edges.
     */
    protected abstract long roundToClosestLeftPivotPoint(Calendar calendar);

    protected abstract long shiftToPreviousLeftPivotPoint(Calendar calendar);

    public long[] getTimePoints(final long trendEndTime) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(trendEndTime);

        final List<Long> points = new ArrayList<Long>();

        long rightPoint = calendar.getTimeInMillis();
        long leftPoint = roundToClosestLeftPivotPoint(calendar);
        addPointsForPeriod(leftPoint, rightPoint, points);

        // Each step reuses the previous left edge as the right edge, which addPointsForPeriod
        // skips as the last entry, so only one new point is added. WEEK ending Wednesday 10:00
        // gives 10:00, Wednesday 00:00 and seven earlier midnights, 9 points in all.
        for (int i = 0; i < getPeriodsCount(); i++) {
            rightPoint = leftPoint;
            leftPoint = shiftToPreviousLeftPivotPoint(calendar);
            addPointsForPeriod(leftPoint, rightPoint, points);
        }

        // Points were gathered newest first, so reversing yields ascending order.
        return reversePointsAndConvertToSeconds(points);
    }

    private long[] reversePointsAndConvertToSeconds(final List<Long> points) {
        Collections.reverse(points);
        final long[] timePoints = new long[points.size()];

        for (int i = 0; i < timePoints.length; i++) {
            timePoints[i] = points.get(i) / 1000L;
        }

        return timePoints;
    }

    private void addPointsForPeriod(final long leftPoint, final long rightPoint,
                                    final List<Long> points) {
        // Holds because snapping and shifting only move the calendar backwards.
        AssertUtils.assertTrue(leftPoint <= rightPoint);

        if (!pointWasAddedWithPreviousPeriod(rightPoint, points)) {
            points.add(rightPoint);
        }

        points.add(leftPoint);
    }

    private boolean pointWasAddedWithPreviousPeriod(final long point, final List<Long> points) {
        return !points.isEmpty() && points.get(points.size() - 1) == point;
    }
    
    public String getTimePeriodLabel(final long[] timePoints, final int period) {
        // Valid indexes run from 0 to length - 2 because each label also reads the point at period
        // + 1.
        AssertUtils.assertTrue(period <= (timePoints.length - 2),
                "Max allowed period is " + Integer.toString(timePoints.length - 2) + " but was " + Integer.toString(period));
        
        long startTime = timePoints[period];
        long endTime = timePoints[period + 1];
        
        if (namedPeriod) {
            return formatDate(timePoints[period]);
        }
        
        // For ranges the end is pulled back one second unless isLastTimePeriod holds, so DAY shows
        // 14:00 - 15:59 rather than ending on the next period's 16:00.
        if (!isLastTimePeriod(timePoints, period)) {
            endTime--;
        }
        
        return formatDate(startTime)
                + " - "
                + formatDate(endTime);
    }
    
    private String formatDate(final long timeSecs) {
        // Built per call, so no formatter state is shared; seconds are turned back into
        // milliseconds for Date.
        Format format = new SimpleDateFormat(dateFormat, ResourceUtils.getResourceLocale());
        return format.format(new Date(timeSecs * 1000L));
    }
    
    private boolean isLastTimePeriod(final long[] timePoints, final int period) {
        return (period == (timePoints.length - 1));
    }
    
    private int getPeriodsCount() {
        return periodsCount;
    }

}
