package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.util.IndexRangeIterator;
import com.telteno.common.util.csv.AbstractTableExporter;
import com.telteno.common.util.csv.TableWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Default exporter implementation for JTable to allow data
 * export to pages in a generic way.
 *
 */
public class JTableExporter extends AbstractTableExporter {

    private final JTable table;

    /**
     * Simplest constructor - writes all rows of the table in the same order
     * as they appear in the table.
     *
     * @param tableWriter object that writes rows.
     * @param table       a JTable object.
     */
    public JTableExporter(final TableWriter tableWriter, final JTable table) {
        // The upper bound is rowCount - 1, so the range is used as inclusive: a table with 3 rows
        // gives indices 0..2.
        this(tableWriter, table, new IndexRangeIterator(0, table.getRowCount() - 1));
    }

    /**
     * Constructor.
     *
     * @param tableWriter object that writes rows.
     * @param table       a JTable object.
     * @param rowIndices  the order of rows to be exported.
     */
    public JTableExporter(final TableWriter tableWriter, final JTable table, final Iterator<Integer> rowIndices) {
        super(tableWriter, rowIndices);
        this.table = table;
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Header names come from the column model in its current display order, so moved columns
     * appear where the user sees them.
     */
    protected List<String> getTableHeader() {
        final TableColumnModel columnModel = table.getColumnModel();
        final List<String> headerNames = new ArrayList<String>(columnModel.getColumnCount());
        for (final TableColumn column : Collections.list(columnModel.getColumns())) {
            headerNames.add(headerValueToString(column.getHeaderValue()));
        }
        return headerNames;
    }

    /**
     * Turns header value object into string.
     *
     * @param headerValue value to turn into string.
     * @return this value turned into string.
     */
    protected String headerValueToString(final Object headerValue) {
        // String.valueOf turns a null header value into "null". Override this for other text.
        return String.valueOf(headerValue);
    }

    /**
     * rowIndex and columnIndex are view indices passed to JTable.getValueAt. Cells therefore
     * follow the same column order as getTableHeader().
     */
    protected List<String> getRowContent(final int rowIndex) {
        final int columnCount = table.getColumnCount();
        final List<String> row = new ArrayList<String>(columnCount);
        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
            row.add(cellValueToString(table.getValueAt(rowIndex, columnIndex), rowIndex, columnIndex));
        }
        return row;
    }

    /**
     * Returns a string representation for the same cell value, as is displayed in the table.
     *
     * @param cellValue    value of the cell.
     * @param rowIndex     row index.
     * @param columnIndex  column index.
     * @return             a string.
     */
    protected String cellValueToString(final Object cellValue, final int rowIndex, final int columnIndex) {
        // For an FTable, the CSV text matches what its rendering customizer shows on screen. A
        // plain JTable uses String.valueOf, so a null cell becomes "null".
        if (table instanceof FTable) {
            // Let's re-use the rendering customizer from the table - that might already
            // know how to format different objects to strings
            final FTable fTable = (FTable) table;
            final TableObjectRenderingCustomizer customizer = fTable.getTableObjectRenderingCustomizer();
            return customizer.getObjectVisualRepresentation(table, cellValue, rowIndex, columnIndex);
        } else {
            return String.valueOf(cellValue);
        }
    }
}
