package com.telteno.fspmwr.servlet.engine.plugin;

import java.sql.SQLException;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Interface to GeneratorPlugin that provides the content for the Table elements within a
 * page by indicating the names and values of the columns contained within the Table.
 */
public interface TablePlugin extends GeneratorPlugin
{

    /**
     * Returns whether the plugin generates tables containing hosts.
     * @return True if yes, false otherwise.
     */

    public boolean tableContainsHosts();

    /**
     * Returns the number of columns for the table.
     */
    public int getTableColumnCount(Parameters query);

    /**
     * Returns the header type for a specific column of the table.
     */
    public String getTableColumnHeaderType(Parameters query, int column);

    /**
     * Returns the names for columns of the table.
     */
    public String[] getTableColumnHeaderNames(Parameters query);

    /**
     * Returns the type for a specific column of the table.
     */
    public String getTableColumnType(Parameters query, int column);

    /**
     * Returns the column values for the table.
     */
    public TableData getTableColumnValues(Parameters query) throws SQLException;
}
