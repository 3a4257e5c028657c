/*
 * Counts infection alerts in each interval of the chosen time period for a host or group, and
 * serves the counts as a chart and as a two-column table. executeSQLStatement passes the period's
 * time points to the newalerts procedure and adds up the returned counts by interval index. It
 * then emits one count and label pair for every interval, zero counts included.
 * getChartLabelsAndValues and getTableColumnValues each run the query again and split the same
 * pairs. The chart gets a row of counts and a row of labels; the table gets rows of count and
 * label.
 */
package com.telteno.fspmwr.servlet.engine.report.infection;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.procedure.DBProcedureNewAlerts;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriod;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Infection trend report plugin implementation.
 *
 */
public class InfectionTrendPlugin extends AbstractChartTablePlugin {
    /** Plugin name. */
    public static final String NAME = "infectiontrend";

    /**
     * Constructor.
     *
     * @param dbHelper
     */
    public InfectionTrendPlugin(final DBHelperInterface dbHelper) {
        super(dbHelper);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getChartLabelsAndValues(
                    final Parameters params) throws SQLException {
        // Values alternate count then label, so half the list size is the number of intervals;
        // since every interval yields a pair, the list is empty only when there are no intervals.
        final List<String> data = executeSQLStatement(params);
        if (data.isEmpty()) {
            return null;
        }
        final Iterator<String> iterator = data.iterator();
        final int size = data.size() / getTableColumnCount(params);
        final String[][] labelsAndValues = new String[2][size];
        for (int i = 0; i < size; ++i) {
            // Row 1 holds the values and row 0 the labels; the count comes first in each pair,
            // hence this order of reads.
            labelsAndValues[1][i] = iterator.next();
            labelsAndValues[0][i] = iterator.next();
        }
        return labelsAndValues;
    }

    /**
     * {@inheritDoc}
     */
    public TableData getTableColumnValues(
                    final Parameters params) throws SQLException {
        final List<String> data = executeSQLStatement(params);
        if (data.isEmpty()) {
            return null;
        }
        // Two values per row, so 8 values make 4 rows of count and label.
        final int rows = data.size() / getTableColumnCount(params);
        final Iterator<String> iterator = data.iterator();

        final String[][] values = new String[rows][getTableColumnCount(params)];
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < getTableColumnCount(params); ++col) {
                values[row][col] = iterator.next();
            }
        }
        return new ArrayTableData(values);
    }

    /**
     * Execute the stored procedure in TASK_QUERY and fetch the data
     * from the database according it.
     *
     * @return alert count and label of each time period, formatted
     * as a list of strings
     * @throws SQLException if an error occurs
     */
    private List<String> executeSQLStatement(
                    final Parameters params) throws SQLException {
        // Falls back to the "alltime" period when the parameters name none.
        final TimePeriod period = TimePeriodFactory.getTimePeriod(
                        params, "alltime");
        /** All time periods including now ... */
        final long[] timePoints = period.getTimePoints(System.currentTimeMillis());

        // The procedure receives the target id, the host id, the number of intervals minus one,
        // the first time point and the last two time points; five time points give 3,
        // timePoints[0], timePoints[3] and timePoints[4].
        final List<String> origData = queryData(
                        TASK_QUERY, 
                        params.getParameterAsLong("cdid", 0L),
                        params.getParameterAsLong("id", 0L), 
                        timePoints.length - 2, 
                        timePoints[0], 
                        timePoints[timePoints.length - 2],
                        timePoints[timePoints.length - 1]);

        // Group alerts by time period
        final int totalTimePeriods = timePoints.length - 1;
        // One slot per interval: n time points bound n-1 intervals, so five points give four
        // slots.
        final int[] alertsCountArray = new int[totalTimePeriods];
        int alertsCount;
        int timePeriod;

        Iterator<String> iterator = origData.iterator();
        while (iterator.hasNext()) {
            // Each result row is a count followed by its group column, which is read as an
            // interval index.
            alertsCount = Integer.parseInt(iterator.next());
            // The index passes through normalizeTimePeriodIfNeeded with the interval count before
            // it is used to index the array.
            timePeriod = normalizeTimePeriodIfNeeded(
                            Integer.parseInt(iterator.next()), totalTimePeriods);
            // Adding rather than assigning merges the counts when more than one row maps to the
            // same interval.
            alertsCountArray[timePeriod] += alertsCount;
        }

        final List<String> data = new ArrayList<String>();
        // Walking every slot keeps intervals without alerts in the output as a count of 0, so the
        // chart and table have one entry for each interval.
        for (timePeriod = 0; timePeriod < totalTimePeriods; ++timePeriod) {
            data.add(String.valueOf(alertsCountArray[timePeriod]));
            // The label is derived from the time points and the interval index by the period
            // itself.
            data.add(period.getTimePeriodLabel(timePoints, timePeriod));
        }

        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final Parameters params, final String mode) {
        // The key is always "title" whatever the mode; the period's visible name fills its first
        // argument.
        return ResourceUtils.getOptionalResourceString(
                        "title", 
                        new Object[] {TimePeriodFactory.getTimePeriod(
                                        params, "alltime")
                                        .getVisibleName()});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDate(final Parameters params) {
        return getFormattedDatePeriodInterval(params);
    }

    /**
     * {@inheritDoc}
     */
    public int getTableColumnCount(final Parameters params) {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getTableColumnHeaderNames(final Parameters params) {
        // Headers come from the resource keys "table-column-0" and "table-column-1".
        final String[] headers = new String[getTableColumnCount(params)];
        for (int i = 0; i < getTableColumnCount(params); ++i) {
            headers[i] = ResourceUtils.getResourceString("table-column-" + i);
        }
        return headers;
    }

    /**
     * {@inheritDoc}
     */
    public String getTableColumnType(final Parameters params, final int col) {
        // Column 0 holds the alert count, column 1 the interval label.
        switch (col) {
        case 0:
            return "number";
        default:
            return "text";
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getChartLayerLabel(final String[][] labelsAndValues, final int layer) {
        // The chart has a single layer, so its label ignores both arguments.
        return ResourceUtils.getResourceString("chart-layer-0");
    }

    /**
     * Prepared infection trends stored procedure call.
     */
    private static final String TASK_QUERY = new StringBuilder(128)
    .append("SELECT COUNT(*),")
    .append(DBProcedureNewAlerts.GROUP_COLUMN)
    .append(" FROM ").append("hostdesc").append(" (?, ?), ")
    .append("newalerts").append(" (?, ?, ?, ?)")
    .append(" WHERE ").append(DBProcedureNewAlerts.COMMDIRID_COLUMN)
              .append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND ").append(DBProcedureNewAlerts.ID_COLUMN)
              .append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND ").append(DBProcedureNewAlerts.INFECTION_COLUMN).append('=')
                    .append(1)
    .append(" GROUP BY ").append(DBProcedureNewAlerts.GROUP_COLUMN)
    .append(" ORDER BY ").append(DBProcedureNewAlerts.GROUP_COLUMN)
    .toString();
}
