package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.StringUtils;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class to store data about host domain computers.
 */
public class HostValuesTable<Row extends HostValuesTable.HostValues> implements TableData,  Comparator<Row> {

    public interface HostValues {
        /**
         * @return the host id.
         */
        String getHostId();

        /**
         * @param columnIndex the columns where the data should be returned from.
         * @return the value in a selected column.
         */
        String getColumn(final int columnIndex);
    }

    /**
     * Column 0 is the host name and the link column is chosen by findHostColumnIndex; any other
     * index gives null here.
     */
    public abstract static class AbstractHostValues implements HostValues {

        private final String hostId;

        private final String hostName;

        private final String findHostUrl;

        /**
         * Creates a host instance.
         *
         * @param hostId The host id obtained from the host identifier.
         * @param hostName The name of the host. May be <code>null</code>.
         * @param findHostUrl The URL used to query data for one host. May be <code>null</code>.
         */

        protected AbstractHostValues(
                        final String hostId,
                        final String hostName,
                        final String findHostUrl) {
            this.hostId = hostId;
            this.hostName = hostName;
            this.findHostUrl = findHostUrl;
        }

        /* (non-Javadoc)
         * @see com.telteno.fspmwr.servlet.engine.report.status.HostValuesTable.HostValues#getHostId()
         */
        @Override
        public String getHostId() {
            return hostId;
        }

        /* (non-Javadoc)
         * @see com.telteno.fspmwr.servlet.engine.report.status.HostValuesTable.HostValues#getColumn(int)
         */
        @Override
        public String getColumn(final int columnIndex) {
            if (columnIndex == 0) {
                return hostName;
            }
            else if (columnIndex == findHostColumnIndex()) {
                return findHostUrl;
            }
            // Columns not handled here give null, which the sort treats as an empty string.
            return null;
        }

        /**
         * @return the index of the column where the link to the details for one host should be put into.
         */
        protected abstract int findHostColumnIndex();
    }

    /** The table rows. */
    private final List<Row> rows = new ArrayList<Row>();

    /** The total number of columns. */
    private final int columnCount;

    /** The index of the sorting column. */
    private final int sortColumn;

    /** The data used to sort the table. */
    private final Comparator<String> fieldComparator;

    /** 
     * Creates an instance of this class.
     *
     * @param columnCount the number of columns to display.
     * @param sortColumn the index of the sorting column starting from 1. If the number is negative,
     * the sorting should be in descending (reverse) order.
     */

    public HostValuesTable(final int columnCount, final int sortColumn) {
        // The sort column is 1-based and signed, so its magnitude must lie in 1..columnCount; 0 or
        // a larger magnitude throws.
        if (Math.abs(sortColumn) < 1 || Math.abs(sortColumn) > columnCount) {
            throw new IndexOutOfBoundsException("Sort column index is invalid: " + sortColumn);    
        }

        if (sortColumn > 0) {
            fieldComparator = String.CASE_INSENSITIVE_ORDER;
        } else {
            // A negative index reverses the case-insensitive order.
            fieldComparator = Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER);
        }
        // The index is stored 0-based: sortColumn -2 becomes index 1, sorted descending.
        this.sortColumn = Math.abs(sortColumn) - 1;
        this.columnCount = columnCount;
    } 

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.TableData#getRowCount()
     */    
    @Override
    public int getRowCount() {
        return (rows.size());
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.TableData#getColumnCount()
     */    
    @Override
    public int getColumnCount() {
        return (columnCount);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.TableData#getValue(int, int)
     */    
    @Override
    public String getValue(final int row, final int column) {
        // Row indexes refer to the list as sorted by noMoreDataAvailable.
        return (getRow(row).getColumn(column));
    }

    /**
     * @param rowIndex the row to find.
     * @return the row.
     */
    protected Row getRow(final int rowIndex) {
        return rows.get(rowIndex);
    }

    /**
     * @return the last row.
     */
    protected Row getLastRow() {
        // This throws IndexOutOfBoundsException when the table is empty.
        return getRow(getRowCount() - 1);
    }

    /**
     * @return the host id of the last row.
     */
    protected String getLastHostId() {
        return getLastRow().getHostId();
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.plugin.TableData#isSummaryRow(int)
     */
    @Override
    public boolean isSummaryRow(final int row) {
        return (false);
    }    

    /**
     * Adds a new host.
     *
     * @param row the host values.
     */
    public void addRow(Row row) {
        // Rows stay in insertion order until noMoreDataAvailable.
        rows.add(row);
    }

    /**
     * Must be called when all the data has been added to the set.
     *
     */
    public void noMoreDataAvailable() {
        // Collections.sort is stable, so rows with equal keys keep the order they were added in.
        Collections.sort(rows, this);
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Row row1, Row row2) {
        // Null cells compare as empty strings, so they come first in ascending order and last in
        // descending order.
        return (fieldComparator.compare(
                StringUtils.normalizeNullToEmpty(row1.getColumn(sortColumn)),
                StringUtils.normalizeNullToEmpty(row2.getColumn(sortColumn))));
    }
}
