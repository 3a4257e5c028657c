/*
 * Writes one RITable to a character stream as delimited text, using the MIB table definition to
 * choose which columns appear and what they are called. exportData writes a header record of
 * column names first, then one record per row. Header and content both use the visible column
 * indices for the same MIB version, so names and values line up column for column.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.shaded.common.util.csv.CsvWriter;

import java.io.IOException;
import java.io.Writer;

final class CsvTableExporter {
    private final Writer writer;
    private final char delimiter;
    private final RITable table;
    private final MIBTable tableNode;
    private final int mibVersion;

    CsvTableExporter(Writer writer, char delimiter, RITable table, MIBTable tableNode, int mibVersion) {
        this.writer = writer;
        this.delimiter = delimiter;
        this.table = table;
        this.tableNode = tableNode;
        this.mibVersion = mibVersion;
    }

    /**
     * The writer is neither flushed nor closed here; the caller keeps ownership of it.
     */
    void exportData() throws IOException {
        CsvWriter csv = new CsvWriter(writer,delimiter);
        String[] header = getTableHeader();
        csv.writeFields(header);
        String[][] tableContent = getTableContent();
        for (int i=0; i<tableContent.length; i++) {
            csv.writeFields(tableContent[i]);
        }
    }

    /**
     * Builds a grid of rows by visible columns. For example, visible indices {0, 2} on a three-row
     * table give a 3x2 array holding fields 0 and 2 of each row, with an empty string wherever a
     * field is null.
     */
    private String[][] getTableContent() {
        final int[] visibleColumnLeafIndices = tableNode.getVisibleColumnIndices(mibVersion);
        final int columnCount = visibleColumnLeafIndices.length;
        final int rowCount = table.size();
        String[][] content = new String[rowCount][columnCount];
        for (int r=0; r<rowCount; r++) {
            for (int c=0; c<columnCount; c++) {
                final SnmpVar varValue = table.rowAt(r).fieldAt(visibleColumnLeafIndices[c]);
                final String strValue = (varValue != null) ? varValue.getValue() : "";
                content[r][c] = strValue;
            }
        }
        return content;
    }

    /**
     * Each name comes from the entry's child at the same visible index that the content uses.
     */
    private String[] getTableHeader() {
        final int[] visibleColumnLeafIndices = tableNode.getVisibleColumnIndices(mibVersion);
        final String[] visibleColumnNames = new String[visibleColumnLeafIndices.length];
        MIBTableEntry entry = tableNode.getEntry(mibVersion);
        for (int i=0; i<visibleColumnLeafIndices.length; i++) {
            MIBNode columnNode = entry.getChildAt(visibleColumnLeafIndices[i],mibVersion);
            visibleColumnNames[i] = columnNode.getName();
        }
        return visibleColumnNames;
    }

}
