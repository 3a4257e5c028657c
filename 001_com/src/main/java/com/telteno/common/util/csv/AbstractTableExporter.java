/*
 * Exports a table to a TableWriter: exportData writes the header from getTableHeader, then one row
 * per index drawn from the iterator, each row built by getRowContent. All rows are collected in
 * memory before the first is written. Because the iterator is consumed, a second export writes
 * only the header.
 */
package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractTableExporter implements TableExporter {

    /**
     * A typed empty array, so toArray returns a String[] sized to the list.
     */
    private static final String[] STRING_ARRAY = ArrayUtils.EMPTY_STRING_ARRAY;
    
    private final TableWriter tableWriter;
    private final Iterator<Integer> rowIndices;

    protected AbstractTableExporter(TableWriter tableWriter, Iterator<Integer> rowIndices) {
        this.tableWriter = tableWriter;
        this.rowIndices = rowIndices;
    }

    public TableWriter getTableWriter() {
        return tableWriter;
    }
    
    public void exportData() throws IOException {

        tableWriter.writeFields(getTableHeader().toArray(STRING_ARRAY));
        
        for (List<String> row : getTableContent()) {
             tableWriter.writeFields(row.toArray(STRING_ARRAY));
        }
    }

    protected abstract List<String> getTableHeader();

    protected final List<List<String>> getTableContent() {
        List<List<String>> rows = new ArrayList<List<String>>();
        while (rowIndices.hasNext()) {
        	rows.add(getRowContent(rowIndices.next()));
        }
        return rows;
    }

    protected abstract List<String> getRowContent(int rowIndex);
}
