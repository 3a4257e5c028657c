/*
 * Ranks hosts by their number of infection alerts since the start of the chosen time period, ten
 * by default, and serves the ranking as a table and as a chart. executeSQLStatement adds a
 * condition keeping only unacknowledged, undeleted alerts unless the request asks for all
 * information. It returns four values per host: count, label, commdir id and host id.
 * getTableColumnValues turns the two ids into a host link in the third column, while
 * getChartLabelsAndValues keeps only count and label and skips the ids. Each of the two runs the
 * query again.
 */
package com.telteno.fspmwr.servlet.engine.report.infection;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.DBTableProperty;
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
 * Top infected host report plugin implementation.
 *
 */
public class TopInfectedHostPlugin extends AbstractChartTablePlugin {
    /** Plugin name. */
    public static final String NAME = "topinfectedhost";

    /**
     * Constructor.
     *
     * @param dbHelper
     */
    public TopInfectedHostPlugin(final DBHelperInterface dbHelper) {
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
        // Values arrive in host-count order, highest first, as the query sorts on its first column
        // descending.
        final List<String> origData = executeSQLStatement(params);

        // No matching hosts gives null rather than an empty table.
        if (origData.isEmpty()) {
            return null;
        }

        final int cols = getTableColumnCount(params);
        // Four values per row feed three columns, so 12 values give 3 rows.
        final int rows = origData.size() / (cols + 1);
        final Iterator<String> iterator = origData.iterator();

        final String[][] values = new String[rows][cols];
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                // Only column 2 meets (col + 1) % 3 == 0; it reads both ids, which keeps the
                // iterator aligned with the next row's count.
                if ((col + 1) % cols == 0) {
                    final String commdirId = iterator.next();
                    final String hostId = iterator.next();
                    values[row][col] = getFindHostUrl(commdirId, hostId, params);
                } else {
                    // Columns 0 and 1 take the alert count and the host label.
                    values[row][col] = getNextAsString(iterator);
                }
            }
        }
        return new ArrayTableData(values);
    }

    /**
     * {@inheritDoc}
     */
    public String[][] getChartLabelsAndValues(
                    final Parameters params) throws SQLException {
        final List<String> data = executeSQLStatement(params);
        if (data.isEmpty()) {
            return null;
        }
        final Iterator<String> iterator = data.iterator();
        // The rows have the same four values as in the table, so 8 values make 2 chart points.
        final int size = data.size() / (getTableColumnCount(params) + 1);
        final String[][] labelsAndValues = new String[2][size];
        for (int i = 0; i < size; ++i) {
            // The count goes to row 1, the values, and the label to row 0, the labels.
            labelsAndValues[1][i] = getNextAsString(iterator);
            labelsAndValues[0][i] = getNextAsString(iterator);
            // The two id values are read and dropped so that the next pass starts on a count.
            iterator.next();
            iterator.next();
        }
        return labelsAndValues;
    }

    /**
     * Prepare a query by which the hosts with the highest number of infection
     * alerts are fetched.
     * The SQL query uses as its parameters
     * <ol>
     * <li>Limit: how many top hosts are selected</li>
     * <li>Target (commdirId): selects hosts of this target or all</li>
     * <li>Group (Host Id): selects hosts of this group or all</li>
     * <li>Alerts selected from time Thres: only alerts latest [time specified]
     * are selected</li>
     * </ol>
     *
     * @return found hosts and the number of infection cases formatted as a list of
     * strings
     * @throws SQLException if an error occurs
     */
    private List<String> executeSQLStatement(
                    final Parameters params) throws SQLException {
        // Bind values follow the ? marks: limit, 10 by default, for FIRST ?, then cdid and id for
        // hostdesc(?, ?), then the period start in seconds for the time comparison; the {0} slot
        // gets TASK_QUERY_NEW unless isAllInfoRequest is true.
        final TimePeriod timePeriod = TimePeriodFactory.getTimePeriod(
                        params, "alltime");

        /** Return only top N infected hosts ... */
        return queryData(
                        TASK_QUERY.format(new String[] {
                                        isAllInfoRequest(params) 
                                        ? "" 
                                        : TASK_QUERY_NEW,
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
        return getFormattedDatePeriodInterval(params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean tableContainsHosts() {
        // Returns true because each table row ends in a link to its host.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int getTableColumnCount(final Parameters params) {
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getTableColumnHeaderNames(final Parameters params) {
        // Headers come from the resource keys "table-column-0" to "table-column-2".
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
        // Column 0 is the count, column 1 the host label as text, column 2 the host link.
        switch (col) {
        case 0:
            return "number";
        case 2:
            return "link";
        default:
            return "text";
        }
    }

    /**
     * Query for the hosts with the highest number of
     * alerts with infection flag set.
     */
    private static final MessageFormat TASK_QUERY = new MessageFormat(new StringBuilder(256)
    .append("SELECT FIRST ? COUNT(*),")
    .append(DBTableProperty.COLUMN_LABEL).append(',')
          .append(DBProcedureHostDesc.COMMDIRID_COLUMN).append(',')
          .append(DBProcedureHostDesc.ID_COLUMN)
    .append(" FROM ").append("alert").append(" a,")
          .append("property").append(" p,")
          .append("hostdesc").append(" (?, ?)")
    .append(" WHERE a.").append(DBTableAlert.COLUMN_COMMDIRID)
          .append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND a.").append(DBTableAlert.COLUMN_ID)
          .append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND p.").append(DBTableProperty.COLUMN_COMMDIRID)
          .append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND p.").append(DBTableProperty.COLUMN_ID)
          .append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND a.").append(DBTableAlert.COLUMN_INFECTION).append('=')
                              .append(1)
    .append(" AND a.").append(DBTableAlert.COLUMN_TIME)
    .append(">? {0} GROUP BY ").append(DBTableProperty.COLUMN_LABEL).append(',')
                                         .append(DBProcedureHostDesc.COMMDIRID_COLUMN).append(',')
                                         .append(DBProcedureHostDesc.ID_COLUMN)
    .append(" ORDER BY 1 DESC")
    .toString());


    /** Only new */
    private static final String TASK_QUERY_NEW = new StringBuilder(128).append("AND ")
    .append(DBTableAlert.COLUMN_ACK).append("=0 AND ")
    .append(DBTableAlert.COLUMN_DEL).append("=0")
    .toString();
}
