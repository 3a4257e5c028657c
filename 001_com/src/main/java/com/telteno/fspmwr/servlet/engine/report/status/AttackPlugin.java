/*
 * Builds a table of recent attack data for the hosts selected by the cdid and id parameters.
 * getTableColumnValues calls executeSQLStatement, which fills the TASK_QUERY template with paging
 * clauses, the ids of five attack oids and the sort order, then runs it with the two ids bound to
 * the procedure placeholders. The result comes back as a flat list with eight values per host.
 * These are folded into seven display columns: two are converted from seconds to formatted dates,
 * and the last two values are combined into one host link. The column constants are used both when
 * reading the query result and in getTableColumnType, so they must change together with the select
 * list.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * The plugin to display information about recent attacks.
 *
 */
public class AttackPlugin extends AbstractTablePlugin {

    /**
     * Plugin name returned by getName.
     */
    public final static String NAME = "attack";

    /**
     * Number of displayed columns. The query yields one more value per row than this, because the
     * host link consumes both the commdir id and the host id.
     */
    private static final int TOTAL_COLUMNS = 7;

    /**
     * Display column indices count from 0. Columns 0 and 5 receive seconds values from the
     * database and are shown as formatted dates.
     */
    private static final int ATTACK_DATE_COLUMN = 0;

    /**
     * The attack count column, reported as type number by getTableColumnType.
     */
    private static final int ATTACKS_COUNTER_COLUMN = 4;

    private static final int RESET_STATISTICS_DATE_COLUMN = 5;

    /**
     * The last display column, filled with the URL from getFindHostUrl instead of a raw query
     * value.
     */
    private static final int HOST_LINK_COLUMN = 6;


    // {0} = FIRST clause
    // {1} = SKIP clause
    // {2} = oid id of the attack date
    // {3} = oid id of the attack
    // {4} = oid id of the attack source
    // {5} = oid id of the attack counter
    // {6} = oid id of the statistics reset time
    // {7} = sort column
    // {8} = sort order
    private static final MessageFormat TASK_QUERY = new MessageFormat(
            new StringBuilder(4*128)
   .append("SELECT{0}{1} s1.").append(DBTableStatus.COLUMN_VALUE_I)
   .append(",p.").append(DBTableProperty.COLUMN_LABEL)
   .append(",s2.").append(DBTableStatus.COLUMN_VALUE_S)
   .append(",s3.").append(DBTableStatus.COLUMN_VALUE_S)
   .append(",s4.").append(DBTableStatus.COLUMN_VALUE_I)
   .append(",s5.").append(DBTableStatus.COLUMN_VALUE_I)
   .append(",p.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append(",p.").append(DBTableStatus.COLUMN_ID)
   .append(" FROM ").append("hostdesc").append(" (?, ?)")
   .append(',').append("property")
   .append(" p LEFT JOIN ").append("status")
   .append(" s1 ON (s1.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append("=p.").append(DBTableProperty.COLUMN_COMMDIRID)
   .append(" AND s1.").append(DBTableStatus.COLUMN_ID)
   .append("=p.").append(DBTableProperty.COLUMN_ID)
   .append(" AND s1.").append(DBTableStatus.COLUMN_TRENDIDX)
   .append("=-1 AND s1.").append(DBTableStatus.COLUMN_OIDID)
   .append("={2})")
   .append(" LEFT JOIN ").append("status")
   .append(" s2 ON (s2.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append("=p.").append(DBTableProperty.COLUMN_COMMDIRID)
   .append(" AND s2.").append(DBTableStatus.COLUMN_ID)
   .append("=p.").append(DBTableProperty.COLUMN_ID)
   .append(" AND s2.").append(DBTableStatus.COLUMN_TRENDIDX)
   .append("=-1 AND s2.").append(DBTableStatus.COLUMN_OIDID)
   .append("={3})")
   .append(" LEFT JOIN ").append("status")
   .append(" s3 ON (s3.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append("=p.").append(DBTableProperty.COLUMN_COMMDIRID)
   .append(" AND s3.").append(DBTableStatus.COLUMN_ID)
   .append("=p.").append(DBTableProperty.COLUMN_ID)
   .append(" AND s3.").append(DBTableStatus.COLUMN_TRENDIDX)
   .append("=-1 AND s3.").append(DBTableStatus.COLUMN_OIDID)
   .append("={4})")
   .append(" LEFT JOIN ").append("status")
   .append(" s4 ON (s4.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append("=p.").append(DBTableProperty.COLUMN_COMMDIRID)
   .append(" AND s4.").append(DBTableStatus.COLUMN_ID)
   .append("=p.").append(DBTableProperty.COLUMN_ID)
   .append(" AND s4.").append(DBTableStatus.COLUMN_TRENDIDX)
   .append("=-1 AND s4.").append(DBTableStatus.COLUMN_OIDID)
   .append("={5})")
   .append(" LEFT JOIN ").append("status")
   .append(" s5 ON (s5.").append(DBTableStatus.COLUMN_COMMDIRID)
   .append("=p.").append(DBTableProperty.COLUMN_COMMDIRID)
   .append(" AND s5.").append(DBTableStatus.COLUMN_ID)
   .append("=p.").append(DBTableProperty.COLUMN_ID)
   .append(" AND s5.").append(DBTableStatus.COLUMN_TRENDIDX)
   .append("=-1 AND s5.").append(DBTableStatus.COLUMN_OIDID)
   .append("={6})")
   .append(" WHERE p.")
   .append(DBTableProperty.COLUMN_COMMDIRID)
   .append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
   .append(" AND p.").append(DBTableProperty.COLUMN_ID)
   .append('=').append(DBProcedureHostDesc.ID_COLUMN)
   .append(" AND (s1.")
   .append(DBTableStatus.COLUMN_VALUE_I)
   .append(" IS NOT NULL OR s2.")
   .append(DBTableStatus.COLUMN_VALUE_S)
   .append(" IS NOT NULL OR s3.")
   .append(DBTableStatus.COLUMN_VALUE_S)
   .append(" IS NOT NULL)")
   .append(" ORDER BY {7} {8}")
   .toString()
   );

    /**
     * @param dbHelper the DB helper for accessing the database.
     */
    public AttackPlugin(final DBHelperInterface dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getName() {
        return (NAME);
    }

    /**
     * Reads paging and sorting from the parameters and runs the query. limit and start default to
     * -1, which leaves out the FIRST or SKIP clause; limit 20 and start 40 give "SELECT FIRST 20
     * SKIP 40 s1...". Each of the five status aliases is left-joined with trendidx -1 and one oid
     * id, so a host missing a value still appears with null in that column. The WHERE clause keeps
     * only hosts that have an attack date, an attack or a source.
     */
    private List<String> executeSQLStatement(final Parameters params) throws SQLException {
        int first = params.getParameterAsInteger("limit", -1);
        int skip = params.getParameterAsInteger("start", -1);
        int sort = params.getParameterAsInteger("sort", 1);
        // The sort value is a 1-based position in the select list, negative for descending. A
        // value of 0, or one whose magnitude is 7 or more, falls back to 1. So -5 orders by the
        // attack count descending, while 9 becomes 1, the attack date ascending.
        if (sort == 0 || Math.abs(sort) >= getTableColumnCount(params)) {
            sort = 1;
        }

        // Every template argument is a String, so MessageFormat inserts it verbatim instead of
        // applying number formatting. The two Long values bind to the hostdesc (?, ?)
        // placeholders, and each defaults to 0 when its parameter is absent.
        return (queryData(TASK_QUERY.format(new Object[] {
                        -1 != first ? (" FIRST " + first) : "",
                        -1 != skip ? (" SKIP " + skip) : "",
                        getOidIdAsString(Oid.FSFW_ATTACK_DATE),
                        getOidIdAsString(Oid.FSFW_ATTACK),
                        getOidIdAsString(Oid.FSFW_ATTACK_SOURCE),
                        getOidIdAsString(Oid.FSFW_ATTACK_COUNT),
                        getOidIdAsString(Oid.FSFW_ATTACK_STATISTICS_RESET_TIME),
                        String.valueOf(Math.abs(sort)),
                        (sort > 0) ? "ASC" : "DESC"
                    }), Long.valueOf(params.getParameterAsLong("cdid", 0)), Long.valueOf(params.getParameterAsLong("id", 0))));
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.report.AbstractReportPlugin#getTitle(org.apache.avalon.framework.parameters.Parameters, java.lang.String)
     */
    @Override
    public String getTitle(final Parameters params, final String mode) {
        // Looks up the optional resource named after the mode, so mode "list" reads "list-title".
        return (ResourceUtils.getOptionalResourceString(mode + "-title"));
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnCount(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public int getTableColumnCount(final Parameters params) {
        return TOTAL_COLUMNS;
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnHeaderNames(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public String[] getTableColumnHeaderNames(final Parameters params) {
        return (getColumnNamesAsSortingLinks(params));
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnHeaderType(org.apache.avalon.framework.parameters.Parameters, int)
     */
    @Override
    public String getTableColumnHeaderType(final Parameters parameters, final int col) {
        // All seven headers are links, since getTableColumnHeaderNames renders them as sorting
        // links.
        return ("link");
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnType(org.apache.avalon.framework.parameters.Parameters, int)
     */
    @Override
    public String getTableColumnType(final Parameters params, final int col) {
        String result = "text";

        // Columns not listed here, including the two date columns, stay text.
        switch (col) {
            case ATTACKS_COUNTER_COLUMN:
                result = "number";
                break;
            case HOST_LINK_COLUMN:
                result = "link";
                break;
            default: break;
        }
        return (result);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnValues(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public TableData getTableColumnValues(final Parameters params) throws SQLException {
        List<String> data = executeSQLStatement(params);

        // An empty result gives null instead of an empty table.
        if (data.isEmpty()) {
            return (null);
        }

        int columns = getTableColumnCount(params);
        // The host link column is built from two fields (commdir id and host id).
        int rows = data.size() / (columns + 1);
        Iterator<String> iterator = data.iterator();
        // The iterator is consumed in select order, eight values per row; for example, 24 returned
        // values give 24 / 8 = 3 rows.
        String[][] values = new String[rows][columns];
        int column;

        for (int row = 0; row < rows; ++row) {
            for (column = 0; column < columns; ++column) {
                int columnIndex = (column % columns);
                if (columnIndex == ATTACK_DATE_COLUMN || columnIndex == RESET_STATISTICS_DATE_COLUMN) { // We have dates here.
                    values[row][column] = getNextAsDateString(iterator);
                }
                else if (columnIndex == HOST_LINK_COLUMN) {
               	    // Consumes the last two select values in the order p.commdirid, p.id, which
               	    // matches the getFindHostUrl arguments.
               	    String commdirId = getNextAsString(iterator);
               	    String hostId = getNextAsString(iterator);
                    values[row][column] = getFindHostUrl(commdirId, hostId, params);
                }
                else {
                    // Label, attack, source and count are taken as plain strings.
                    values[row][column] = getNextAsString(iterator);
                }
            }
        }

        return (new ArrayTableData(values));
    }

    /**
     * Multiplies a seconds value by 1000 before formatDate, so "60" becomes 60000 milliseconds.
     * Null or empty values, which the left joins produce for missing data, become an empty string.
     * A non-numeric value makes parseLong throw NumberFormatException.
     */
    private String getNextAsDateString(Iterator<String> iterator) {
        String value = iterator.next();
        return (!StringUtils.isNullOrEmpty(value) ? formatDate(1000l * Long.parseLong(value)) : "");
    }
}
