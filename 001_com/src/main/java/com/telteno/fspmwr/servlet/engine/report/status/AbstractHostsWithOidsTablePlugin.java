package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * @param <Row> the type of the entry in the table.
 * @param <Table> the type of the table holding the entries.
 */
public abstract class AbstractHostsWithOidsTablePlugin<Row extends HostValuesTable.HostValues, Table extends HostValuesTable<Row>> extends
                AbstractTablePlugin {

    protected AbstractHostsWithOidsTablePlugin(final DBHelperInterface dbHelper) {
        super(dbHelper);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.report.AbstractReportPlugin#getTitle(org.apache.avalon.framework.parameters.Parameters, java.lang.String)
     */
    @Override
    public String getTitle(final Parameters params, final String mode) {
        return ResourceUtils.getOptionalResourceString(getClass(), mode + "-title");
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnHeaderType(org.apache.avalon.framework.parameters.Parameters, int)
     */
    @Override
    public String getTableColumnHeaderType(final Parameters params, final int column) {
        // The last column holds the per-host link, so its header is plain text while every other
        // header is a sorting link.
        if (column == getLastColumnIndex(params)) {
            return "text";
        }
        return "link";
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnType(org.apache.avalon.framework.parameters.Parameters, int)
     */
    @Override
    public String getTableColumnType(final Parameters params, final int column) {
        // This mirrors the header types: cells in the last column are links, and all other cells
        // are text.
        if (column == getLastColumnIndex(params)) {
            return "link";
        }
        return "text";
    }

    /**
     * @param params The method parameters.
     * @return the index of the last column.
     */
    protected int getLastColumnIndex(final Parameters params) {
        return getTableColumnCount(params) - 1;
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnHeaderNames(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public String[] getTableColumnHeaderNames(final Parameters params) {
        return getColumnNamesAsSortingLinks(params);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnValues(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public TableData getTableColumnValues(final Parameters params) throws SQLException {
        // An empty result gives null rather than an empty table.
        List<String> data = queryData(params);
        if (!data.isEmpty()) {
            return getTableData(params, data);
        }
        return null;
    }

    /**
     * @param params The method parameters.
     * @return the data fetched from the database.
     * @throws SQLException in case of database errors.
     * @see AbstractQuery#getStatement()
     */
    protected List<String> queryData(final Parameters params) throws SQLException {
        // The statement is rebuilt from createQuery on every call, so the oid ids are looked up
        // again each time.
        final String statement = createQuery().getStatement();
        return queryData(statement, getQueryParameters(params));
    }

    /**
     * @param params The method parameters.
     * @return the parameters for the query.
     */
    protected Object[] getQueryParameters(final Parameters params) {
        // The order must match the two placeholders of hostdesc(?, ?): commdir id first, then
        // domain id.
        return new Object[] {getCommdirId(params), getDomainId(params)};
    }

    /**
     * @param params The method parameters.
     * @return the commdir id; 0 to select all hosts.
     */
    protected Long getCommdirId(final Parameters params) {
        return params.getParameterAsLong("cdid", 0);
    }

    /**
     * @param params The method parameters.
     * @return the domain id; 0 to select all hosts.
     */
    protected Long getDomainId(final Parameters params) {
        return params.getParameterAsLong("id", 0);
    }

    /**
     * @return the query selecting the hosts with the oids.
     */
    protected AbstractQuery createQuery() {
        // getOids returns null here unless a subclass overrides it.
        return new HostsWithOidsQuery(dbHelper.getOidDictionary(), getOids());
    }

    /**
     * @param params The method parameters.
     * @param data The data fetched from the database.
     * @return the table with the data.
     */
    protected TableData getTableData(final Parameters params, final List<String> data) {
        // createTableData returns null by default, so a subclass must override it or the call to
        // noMoreDataAvailable fails.
        final Table table = createTableData(params);
        processData(params, data, table);
        // Sorting happens here, so it must follow the last addRow; rows added afterwards would
        // stay unsorted.
        table.noMoreDataAvailable();
        return table;
    }

    /**
     * @param params The method parameters.
     * @param data The data fetched from the database.
     * @param table The table with the data.
     */
    protected void processData(final Parameters params, final List<String> data, final Table table) {
        // Each row takes five consecutive values in this order: host name, oid id, value, commdir
        // id, host id. A list whose size is not a multiple of five ends in NoSuchElementException.
        final Iterator<String> iterator = data.iterator();
        while (iterator.hasNext()) {
            final String hostName = iterator.next();
            // The oid id must be a decimal integer string or NumberFormatException is thrown.
            final int oidId = Integer.parseInt(iterator.next());
            final String value = iterator.next();
            final String commdirId = iterator.next();
            final String hostId = iterator.next();
            String findHostUrl = getFindHostUrl(commdirId, hostId, params);
            addRow(table, hostId, hostName, oidId, value, findHostUrl);
        }
    }

    /**
     * @param params The method parameters.
     * @return the sorting column; negative for descending order.
     */
    protected int getSortingColumn(final Parameters params) {
        // The default of 1 sorts the first column ascending.
        int sort = params.getParameterAsInteger("sort", 1);
        // Any magnitude from the column count up falls back to 1, so the last column can't be
        // chosen. With 4 columns, -3 is kept and -4 becomes 1.
        if (Math.abs(sort) >= getTableColumnCount(params)) {
            sort = 1;
        }
        return sort;
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin#getTableColumnCount(org.apache.avalon.framework.parameters.Parameters)
     */
    @Override
    public abstract int getTableColumnCount(Parameters params);

    /**
     * Creates the table.
     * @param params The method parameters.
     * @return the table to put data into.
     */
    protected Table createTableData(final Parameters params) {
        // The default yields no table; see getTableData.
        return null;
    }

    /**
     * @return the oids to find.
     */
    protected List<Oid> getOids() {
        return null;
    }

    /**
     * Adds a row to the table.
     * @param table The table to modify.
     * @param hostId The host id obtained from the host identifier.
     * @param hostName The name of the host. May be <code>null</code>.
     * @param oidId The id of the oid.
     * @param value The value of the oid.
     * @param findHostUrl The URL used to query data for one host. May be <code>null</code>.
     */
    protected void addRow(final Table table, final String hostId, final String hostName, final int oidId,
                    final String value, final String findHostUrl) {
    }

}
