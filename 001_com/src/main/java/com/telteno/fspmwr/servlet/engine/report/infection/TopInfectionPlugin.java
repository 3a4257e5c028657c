/*
 * Ranks infection names by how many infection alerts carry them since the start of the chosen time
 * period, ten by default, for a host or group. The ranking is served as a table and as a chart.
 * executeSQLStatement fills the {0} slot of TASK_QUERY with a condition keeping only
 * unacknowledged, undeleted alerts, unless the request asks for all information. It returns a
 * count and an infection name for each row. The table keeps these pairs as two columns, while the
 * chart splits them into a values row and a labels row; the query leaves out alert numbers 103 and
 * 104 and alerts without a name.
 */
package com.telteno.fspmwr.servlet.engine.report.infection;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriod;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Top Infection report plugin implementation.
 *
 */
public class TopInfectionPlugin extends AbstractChartTablePlugin {
    /** Plugin name. */
    public static final String NAME = "topinfection";

    /**
     * Constructor.
     *
     * @param dbHelper
     */
    public TopInfectionPlugin(final DBHelperInterface dbHelper) {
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
    public TableData getTableColumnValues(
                    final Parameters params) throws SQLException {
        // Each call runs the query again; the rows come ordered by count, highest first.
        final List<String> origData = executeSQLStatement(params);
        // No matching infections gives null rather than an empty table.
        if (origData.isEmpty()) {
            return null;
        }
        final int cols = getTableColumnCount(params);
        // Two values per row, count and infection name, so 6 values give 3 rows.
        final int rows = origData.size() / cols;
        final Iterator<String> iterator = origData.iterator();
        final String[][] values = new String[rows][cols];

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                // Values are copied in query order, so column 0 is the count and column 1 the
                // name.
                values[row][col] = getNextAsString(iterator);
            }
        }
        return new ArrayTableData(values);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getChartLabelsAndValues(
                    final Parameters params) throws SQLException {
        final List<String> origData = executeSQLStatement(params);
        if (origData.isEmpty()) {
            return null;
        }
        final Iterator<String> iterator = origData.iterator();
        // Each count and name pair becomes one chart point, so 6 values give 3 points.
        final int size = origData.size() / getTableColumnCount(params);
        final String[][] labelsAndValues = new String[2][size];
        for (int i = 0; i < size; ++i) {
            // The count goes to row 1, the values, and the name to row 0, the labels, as the count
            // comes first in each pair.
            labelsAndValues[1][i] = getNextAsString(iterator);
            labelsAndValues[0][i] = getNextAsString(iterator);
        }
        return labelsAndValues;
    }

    /**
     * Prepare a query by which top infections (with highest number of alerts
     * by infection name) is fetched.
     * The SQL query uses as its parameters
     * <ol>
     * <li>Limit: how many top infections are selected</li>
     * <li>Target (commdirId): selects infections of this target or all</li>
     * <li>Group (Host Id): selects infections of this group or all</li>
     * <li>Alerts selected from time Thres: only alerts latest [time specified]
     * are selected</li>
     * </ol>
     *
     * @return found alert numbers and their infection names formatted
     * as a list of strings
     * @throws SQLException if an error occurs
     */
    private List<String> executeSQLStatement(
                    final Parameters params) throws SQLException {
        // Bind values follow the ? marks: limit, 10 by default, for FIRST ?, then cdid and id for
        // hostdesc(?, ?), then the period start in seconds for the time comparison; the {0} slot
        // gets TASK_QUERY_ONLY_NEW unless isAllInfoRequest is true.
        final TimePeriod timePeriod = TimePeriodFactory.getTimePeriod(
                        params, "alltime");

        /** Return only top N infections ... */
        return queryData(
                        TASK_QUERY.format(new String[] {
                                        isAllInfoRequest(params) 
                                        ? "" 
                                        : TASK_QUERY_ONLY_NEW,
                        }), 
                        params.getParameterAsInteger("limit", 10),
                        params.getParameterAsLong("cdid", 0L), 
                        params.getParameterAsLong("id", 0L), 
                        timePeriod.getStartTimeInSecs(System.currentTimeMillis()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final Parameters params, final String mode) {
        // Picks "title-0" for a request for all information and "title-1" for the new-only
        // ranking, matching the condition chosen in executeSQLStatement.
        return ResourceUtils.getResourceString(
                        "title-" + (isAllInfoRequest(params) 
                                        ? 0 : 1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDate(final Parameters params) {
        // Passes "alltime", the same period name the query falls back to when none is given.
        return getFormattedDatePeriodInterval(params, "alltime");
    }

    /**
     * {@inheritDoc}
     */
    public int getTableColumnCount(final Parameters params) {
        // One column for the alert count and one for the infection name.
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
        // Column 0 holds the alert count and is typed as a number; the infection name is text.
        switch (col) {
        case 0:
            return "number";
        default:
            return "text";
        }
    }

    /**
     * Query for the infection names with the highest number of
     * alerts with infection flag set.
     */
    private static final MessageFormat TASK_QUERY = new MessageFormat(
            new StringBuilder(128)
            .append("SELECT FIRST ? COUNT(*),")
            .append(DBTableAlert.COLUMN_INFECTION_NAME)
            .append(" FROM ")
            .append("alert").append(',')
            .append("hostdesc").append(" (?, ?)")
            .append(" WHERE ")
            .append(DBTableAlert.COLUMN_COMMDIRID)
            .append('=')
            .append(DBProcedureHostDesc.COMMDIRID_COLUMN)
            .append(" AND ")
            .append(DBTableAlert.COLUMN_ID)
            .append('=')
            .append(DBProcedureHostDesc.ID_COLUMN)
            .append(" AND ").append(DBTableAlert.COLUMN_INFECTION)
            .append('=').append(1)
            .append(" AND ").append(DBTableAlert.COLUMN_NUMBER)
            .append("!=103")
            .append(" AND ").append(DBTableAlert.COLUMN_NUMBER)
            .append("!=104")
            .append(" AND ")
            .append(DBTableAlert.COLUMN_INFECTION_NAME)
            .append(" is not NULL")
            .append(" AND ").append(DBTableAlert.COLUMN_TIME)
            .append(">? {0} GROUP BY ")
            .append(DBTableAlert.COLUMN_INFECTION_NAME)
            .append(" ORDER BY 1 DESC")
            .toString());


    /** Only new */
    private static final String TASK_QUERY_ONLY_NEW = new StringBuilder(128).append("AND ")
    .append(DBTableAlert.COLUMN_ACK).append("=0 AND ")
    .append(DBTableAlert.COLUMN_DEL).append("=0")
    .toString();
}
