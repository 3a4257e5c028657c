/*
 * Exports tabular data through the table writer it exposes; the export can fail with an
 * IOException.
 */
package com.telteno.common.util.csv;

import java.io.IOException;

/**
 * Writes a table's header and rows through a {@link TableWriter}.
 */
public interface TableExporter {

    public TableWriter getTableWriter();

    public void exportData() throws IOException;
}
