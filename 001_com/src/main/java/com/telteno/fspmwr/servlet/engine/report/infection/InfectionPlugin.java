/*
 * Builds the paged, sortable table of unacknowledged, undeleted infection alerts for a host or
 * group since the start of the chosen time period. executeSQLStatement fills the FIRST, SKIP and
 * ORDER BY slots of TASK_QUERY from the request parameters and binds the target id, host id and
 * start time. getTableColumnValues then folds the flat list of eight values per row into seven
 * display columns. It formats the alert time, shortens long object paths and turns the two
 * trailing id values into one host link. The column count of seven also bounds which sort column a
 * request may pick.
 */
package com.telteno.fspmwr.servlet.engine.report.infection;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin;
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
 * Infection report plugin implementation.
 *
 */
public class InfectionPlugin extends AbstractTablePlugin {
    /** Plugin name. */
    public static final String NAME = "infection";

    /** Truncate file path names etc which are longer than this length. */
    private static final int TRUNCATE = 20;

    /**
     * Constructor.
     *
     * @param dbHelper
     */
    public InfectionPlugin(final DBHelperInterface dbHelper) {
        super(dbHelper);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return NAME;
    }

    /**
     * Executes query in TASK_QUERY and fetches data from the database according.
     *
     * @return found properties infection values formatted as a list of strings
     * @throws SQLException if an error occurs
     */
    protected List<String> executeSQLStatement(
                    final Parameters params) throws SQLException {
        // A value of -1, the default, leaves the FIRST or SKIP clause out, so a request without
        // limit and start gets every matching row.
        final int first = params.getParameterAsInteger("limit", -1);
        final int skip = params.getParameterAsInteger("start", -1);
        // The sign of sort picks the direction and its magnitude the 1-based select column, so
        // sort=-3 gives "ORDER BY 3 DESC". Zero, or a magnitude of 7 or more, falls back to 1, the
        // alert time ascending, so only select columns 1 to 6 can be chosen.
        int sort = params.getParameterAsInteger("sort", 1);
        if (sort == 0 || Math.abs(sort) >= getTableColumnCount(params)) {
            sort = 1;
        }
        // The start of this period, in seconds, binds the a.time>? condition; "alltime" is the
        // period used when the parameters name none.
        final TimePeriod timePeriod = TimePeriodFactory.getTimePeriod(
                        params, "alltime");

        // Bind values follow the order of the ? marks in the query: cdid and id feed hostdesc(?,
        // ?), then the period start feeds the time comparison.
        return queryData(
                        TASK_QUERY.format(new String[] {
                                        -1 != first ? " FIRST " + first : "", 
                                        -1 != skip ? " SKIP " + skip : "", 
                                        String.valueOf(Math.abs(sort)),
                                        sort > 0 
                                        ? "ASC"
                                        : "DESC",
                        }), 
                        params.getParameterAsLong("cdid", 0L),
                        params.getParameterAsLong("id", 0L), 
                        timePeriod.getStartTimeInSecs(System.currentTimeMillis()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final Parameters params, final String mode) {
        // The resource key is prefixed with the display mode, and the period's visible name fills
        // its first argument.
        return ResourceUtils.getOptionalResourceString(
                        mode + "-title", 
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
        // Seven shown columns come from eight selected values per row, because the last column is
        // built from both the commdir id and the host id.
        return 7;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getTableColumnHeaderNames(final Parameters params) {
        return getColumnNamesAsSortingLinks(params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableColumnHeaderType(final Parameters params, final int col) {
        // Every header is a link because getTableColumnHeaderNames returns the column names as
        // sorting links.
        return "link";
    }

    /**
     * {@inheritDoc}
     */
    public String getTableColumnType(final Parameters params, final int col) {
        // Only column 6, the host link, is a link; the time, label, infection fields and object
        // are text.
        switch (col) {
        case 6:
            return "link";
        default:
            return "text";
        }
    }

    /**
     * {@inheritDoc}
     */
    public TableData getTableColumnValues(final Parameters params) throws SQLException {
        final List<String> data = executeSQLStatement(params);
        // No matching alerts gives null rather than an empty table.
        if (data.isEmpty()) {
            return null;
        }
        final int cols = getTableColumnCount(params);
        // Each row spans eight values, one more than the column count, so 24 values make 3 rows.
        final int rows = data.size() / (cols + 1);
        Iterator<String> iterator = data.iterator();

        final String[][] values = new String[rows][cols];
        // Holds the index of the last path separator found in the object column.
        int idx = -1;
        String tmp1;
        String tmp;
        // Reused across rows; its length is reset to zero after each shortened value is taken.
        final StringBuilder truncate = new StringBuilder(50);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                // Column 0 is the alert time in seconds; it is scaled to milliseconds before
                // formatting, so 1000 becomes 1000000, and a null or empty value stays empty.
                if (col % cols == 0) {
                    tmp1 = iterator.next();
                    values[row][col] = (null != tmp1 
                                    && !"".equals(tmp1)) 
                                    ? formatDate(((long) 1000) * Long.parseLong(tmp1))
                                    : "";
                } else if ((col + 2) % cols == 0) {
                    // Column 5, where (5 + 2) % 7 == 0, is the infection object, shortened below
                    // when it is long.
                    tmp1 = iterator.next();
                    tmp = null != tmp1 
                    ? tmp1 : "";
                    if (tmp.length() >= TRUNCATE) {
                        // The backslash is searched only when there is no forward slash, because
                        // || stops at the first true test; if the last separator lies before index
                        // 20, the value is kept whole.
                        if (-1 != (idx = tmp.lastIndexOf('/'))
                                        || -1 != (idx = tmp.lastIndexOf('\\'))) {
                            if (idx >= TRUNCATE) {
                                // For "/home/user/projects/data/virus.exe" the last '/' is at
                                // index 24, so the result is "/home/user/projects/" plus "..."
                                // plus "/virus.exe".
                                truncate.append(tmp.substring(0, TRUNCATE));
                                truncate.append("...");
                                truncate.append(tmp.substring(idx));
                                values[row][col] = truncate.toString();
                                truncate.setLength(0);
                                // Skips the plain assignment below so that the shortened value is
                                // the one kept.
                                continue;
                            }
                        }
                    } 
                    values[row][col] = tmp;
                } else if ((col + 1) % cols == 0) {
                    // the last column consumes both the commdir id and the host id
                    final String commdirId = iterator.next();
                    final String hostId = iterator.next();
                    // Both ids are read in the order they were selected, commdir id first, so the
                    // iterator lands on the next row's time value.
                    values[row][col] = getFindHostUrl(commdirId, hostId, params);
                } else {
                    // Columns 1 to 4 hold the label, infection name, action and type, copied as
                    // they are with null turned into an empty string.
                    tmp1 = iterator.next();
                    values[row][col] = (null != tmp1) 
                    ? tmp1 : "";
                }
            }
        }
        return new ArrayTableData(values);
    }

    /**
     * Infection SQL query.
     */
    private static final MessageFormat TASK_QUERY = new MessageFormat(
            new StringBuilder(256)
            .append("SELECT")
            .append("{0}{1}") // "FIRST n" and "SKIP n"
            .append(" a.").append(DBTableAlert.COLUMN_TIME)
            .append(",p.").append(DBTableProperty.COLUMN_LABEL)
            .append(",a.").append(DBTableAlert.COLUMN_INFECTION_NAME)
            .append(",a.").append(DBTableAlert.COLUMN_INFECTION_ACTION)
            .append(",a.").append(DBTableAlert.COLUMN_INFECTION_TYPE)
            .append(",a.").append(DBTableAlert.COLUMN_INFECTION_OBJECT)
            .append(",a.").append(DBTableAlert.COLUMN_COMMDIRID)
            .append(",a.").append(DBTableAlert.COLUMN_ID)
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
            .append(" AND a.").append(DBTableAlert.COLUMN_TIME)
            .append(">? AND a.").append(DBTableAlert.COLUMN_ACK).append("=0")
            .append(" AND a.").append(DBTableAlert.COLUMN_DEL).append("=0")
            .append(" AND a.")
            .append(DBTableAlert.COLUMN_INFECTION).append('=')
            .append(1)
            .append(" ORDER BY {2} {3}")
            .toString());
}
