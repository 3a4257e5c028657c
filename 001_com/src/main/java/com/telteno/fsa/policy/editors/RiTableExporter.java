/*
 * Exports an RITable row by row through AbstractTableExporter, emitting only the columns the MIB
 * table marks visible for the given MIB version. The base class is given row indices from 0 to the
 * last row. The two overrides supply the header and the cells for one row index. Both look up the
 * same visible leaf indices, so header names and cell values line up column for column.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.IndexRangeIterator;
import com.telteno.common.util.csv.AbstractTableExporter;
import com.telteno.common.util.csv.TableWriter;

import java.util.ArrayList;
import java.util.List;

final class RiTableExporter extends AbstractTableExporter
{
    private final RITable table;

    private final MIBTable tableNode;

    private final int mibVersion;

    RiTableExporter(final TableWriter tableWriter, final RITable table, final MIBTable tableNode, final int mibVersion)
    {
        // table.size() - 1 is the last valid row index.
        super(tableWriter, new IndexRangeIterator(0, table.size() - 1));

        this.table = table;
        this.tableNode = tableNode;
        this.mibVersion = mibVersion;
    }

    @Override
    protected List<String> getTableHeader()
    {
        // Visible columns are given as leaf indices within the table entry, not as positions in
        // the exported row.
        final int[] visibleColumnLeafIndices = tableNode.getVisibleColumnIndices(mibVersion);
        final List<String> visibleColumnNames = new ArrayList<String>(visibleColumnLeafIndices.length);
        final MIBTableEntry entry = tableNode.getEntry(mibVersion);

        for (final int visibleColumnLeafIndex : visibleColumnLeafIndices)
        {
            // Header text is the column node's MIB name, read for the same MIB version as the
            // cells.
            final MIBNode columnNode = entry.getChildAt(visibleColumnLeafIndex, mibVersion);
            visibleColumnNames.add(columnNode.getName());
        }
        return visibleColumnNames;
    }

    @Override
    protected List<String> getRowContent(final int rowIndex)
    {
        final int[] visibleColumnLeafIndices = tableNode.getVisibleColumnIndices(mibVersion);
        final int columnCount = visibleColumnLeafIndices.length;
        final List<String> row = new ArrayList<String>(columnCount);
        final Row tableRow = table.rowAt(rowIndex);

        for (int c = 0; c < columnCount; c++)
        {
            // The same leaf index selects the field, so cell c belongs under header c.
            final SnmpVar varValue = tableRow.fieldAt(visibleColumnLeafIndices[c]);
            // A missing field becomes an empty cell rather than being skipped, which keeps every
            // row as wide as the header.
            row.add(varValue != null ? varValue.getValue() : "");
        }
        return row;
    }
}
