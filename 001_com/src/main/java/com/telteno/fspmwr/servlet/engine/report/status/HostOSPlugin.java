/*
 * Counts the hosts per operating system name among the hosts selected by the cdid and id
 * parameters, and offers the result as a chart and as a two-column table. getChartLabelsAndValues
 * and getTableColumnValues both run the same grouped query through executeSQLStatement. Its flat
 * result alternates count and OS name, with the largest count first. The chart swaps each pair
 * into labels and values, while the table keeps the query order with the count in column 0.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * This plugin is used to find the list of different operating systems used across the domain.
 *
 */

public class HostOSPlugin extends AbstractChartTablePlugin {

    public final static String NAME = "hostos";

    /**
     * Joins property to the hostdesc procedure result, groups by OS name and orders by position 1,
     * the count, descending. Each result row is therefore a count followed by a name.
     */
    private static final String TASK_QUERY = new StringBuilder(128)
        .append("SELECT COUNT(*),")
        .append(DBTableProperty.COLUMN_OSNAME)
        .append(" FROM ").append("property").append(',').append("hostdesc").append(" (?, ?)")
        .append(" WHERE ").append(DBTableProperty.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
        .append(" AND ").append(DBTableProperty.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
        .append(" GROUP BY ").append(DBTableProperty.COLUMN_OSNAME)
        .append(" ORDER BY 1 DESC").toString();

    /**
     * Creates an instance of a certain plugin.
     *
     * @param dbHelper the DB helper for accessing the database.
     */

    public HostOSPlugin(final DBHelperInterface dbHelper) {
        super(dbHelper);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.PluginInterface#getName()
     */    
    @Override
    public String getName() {
        return(NAME);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin#getChartLabelsAndValues(org.apache.avalon.framework.parameters.Parameters)
     */    
    @Override
    public String[][] getChartLabelsAndValues(final Parameters params) throws SQLException {
        List<String> data = executeSQLStatement(params);

        // An empty result gives null for the chart.
        if (data.isEmpty()) {
            return ((String[][])null);
        }

        Iterator<String> iterator = data.iterator();
        // Two values per group, so 6 values give 3 chart slices.
        int size = data.size() / getTableColumnCount(params);
        String[][] labelsAndValues = new String[2][size];
        
        for (int index = 0; index < size; ++index) {
            // Row 1 receives the counts and row 0 the OS names, because each pair arrives count
            // first.
            labelsAndValues[1][index] = getNextAsString(iterator);
            labelsAndValues[0][index] = getNextAsString(iterator);
        }

        return (labelsAndValues);
    }    

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnValues(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public TableData getTableColumnValues(final Parameters params) throws SQLException {
        List data = executeSQLStatement(params);

        // An empty result gives null instead of an empty table.
        if (data.isEmpty()) {
            return (null);
        }

        int columns = getTableColumnCount(params);
        // Rows are the value count divided by 2; for example, 8 values give 4 rows of count and
        // name.
        int rows = data.size() / columns;
        Iterator iterator = data.iterator();
        String[][] values = new String[rows][columns];

        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < columns; ++column) {
                Object value = iterator.next();
                // A null value, such as the group of hosts with a null OS name, is shown as an
                // empty string.
                values[row][column] = ((null != value) ? value.toString() : "");
            }
        }

        return (new ArrayTableData(values));        
    }

    /**
     * Executes the SQL statement.
     *
     * @param params the plugin parameters.
     */

    private List<String> executeSQLStatement(final Parameters params) throws SQLException {
        // Binds cdid and id to the two hostdesc placeholders, each defaulting to 0 when absent.
        return (queryData(TASK_QUERY,
                Long.valueOf(params.getParameterAsLong("cdid", 0)),
                Long.valueOf(params.getParameterAsLong("id", 0))));
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.report.AbstractReportPlugin#getTitle(org.apache.avalon.framework.parameters.Parameters, java.lang.String)
     */   
    @Override
    public String getTitle(final Parameters params, final String mode) {
        // The title ignores mode and reads the fixed "title" resource.
        return (ResourceUtils.getResourceString("title"));
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnCount(org.apache.avalon.framework.parameters.Parameters)
     */    
    @Override
    public int getTableColumnCount(final Parameters params) {
        return(2);        
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnHeaderNames(org.apache.avalon.framework.parameters.Parameters)
     */    
    @Override
    public String[] getTableColumnHeaderNames(final Parameters params) {
        // Headers come from the resources table-column-0 and table-column-1.
        String[] headers = new String[getTableColumnCount(params)];
        for (int i = 0; i < getTableColumnCount(params); ++i) {
            headers[i] = ResourceUtils.getResourceString("table-column-" + i);
        }

        return (headers);      
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnType(org.apache.avalon.framework.parameters.Parameters, int)
     */    
    @Override
    public String getTableColumnType(final Parameters params, final int col) {
        String result = "text";

        switch (col) {
        // Column 0 holds the host count.
        case 0:
            result = "number";
            break;
        default:
            break;
        }
        return (result);
    }
}
