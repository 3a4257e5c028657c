package com.telteno.fspmwr.servlet.engine.plugin;

/**
 * Generic interface for presenting table data by an abstract data access mechanism.
 */
public interface TableData {

    /**
     * @return Return the number of rows in the table.
     */
    public int getRowCount();

    /**
     * @return Return the number of columns in the table.
     */
    public int getColumnCount();

    /**
     * Returns table cell value associated with the specified coordinates.
     * @param row Row index (zero based)
     * @param column Column index (zero based)
     * @return Table cell value associated with specified coordinates.
     */
    public String getValue(int row, int column);

    /**
     * Tells whether the specified row is a summary row.
     *
     * @param row Row index (zero based).
     * @return True if row is considered as summary row, false otherwise.
     */
    public boolean isSummaryRow(int row);

}
