/*
 * Wraps a row-major string array as TableData, with an optional list of row indices that mark
 * summary rows.
 */
package com.telteno.fspmwr.servlet.engine.plugin;

import java.util.Collections;
import java.util.List;

public class ArrayTableData implements TableData
{

    private static final List<Integer> EMPTY_INDICES_LIST = Collections.emptyList();

    private final String[][] data;
    private final List<Integer> summaryRowsIndices;

    public ArrayTableData(String[][] data) {
        this(data, EMPTY_INDICES_LIST);
    }

    public ArrayTableData(String[][] data, List<Integer> summaryRowsIndices) {
        this.data = data;
        this.summaryRowsIndices = summaryRowsIndices;
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        // The width comes from the first row alone, so every row is expected to have its length.
        return data[0].length;
    }

    @Override
    public String getValue(int row, int column) {
        return data[row][column];
    }

    @Override
    public boolean isSummaryRow(int row) {
        // The row is boxed and matched with equals, so row 3 is a summary row only if Integer 3 is
        // in the list.
        return summaryRowsIndices.contains(row);
    }

}
