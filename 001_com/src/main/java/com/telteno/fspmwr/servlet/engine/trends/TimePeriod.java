package com.telteno.fspmwr.servlet.engine.trends;

/** Time period, like month, 12 hours etc as well as methods for processing
  * this time period
  * 
 */
public interface TimePeriod {

    /**
     * Get name of time period that will be visible in UI
     * @return visible name of the time period
     */
    String getVisibleName();

    /**
     * Compute trend start time in seconds.
     * @param endTimeInMillis time that this period should end at.
     * @return trend start time in seconds.
     */
    long getStartTimeInSecs(long endTimeInMillis);

    /**
     * Gets time points that mark starts of rendered time periods. Starting
     * from trendEndTime, each step moves to the previous pivot point. Points
     * are returned in ascending order. For example for a half year period
     * where each point is a month start and trendEndTime is Jan 15 2001,
     * resulting time points are
     * { July 1 2000, Aug 1 2000, ... Jan 1 2001, Jan 15 2001 }.
     *
     * @param trendEndTime time of last point of chart in milliseconds
     * @return array of time points in seconds.
     */
    long[] getTimePoints(long trendEndTime);

    /**
     * Returns text label of time period
     * 
     * @param timePoints time points returned by getTimePoints()
     * @param period index of time period whose label should be returned. Max
     *               allowed index is timePoints.length - 2. Start time of
     *               returned label is timePoints[period] and end time is
     *               timePoints[period + 1].
     * @return time period label
     */
    String getTimePeriodLabel(long[] timePoints, int period);
}
