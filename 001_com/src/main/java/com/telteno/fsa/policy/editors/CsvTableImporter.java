/*
 * Imports delimited text records into a policy table as new rows. importData reads every record up
 * front and maps fields to MIB columns, using the first line as a header when it names visible
 * columns. It then builds rows with createRows and drops duplicates within the source. Next it
 * asks the error handler how to resolve each clash with an existing row, clears the rows chosen
 * for replacement, and finally appends the surviving rows.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.csv.CsvParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class CsvTableImporter {
    
    private final char delimiter;
    private final RITable table;
    private final MIBTable tableNode;
    private final int mibVersion;
    
    /**
     * Bound to one table and MIB version; a null table or table node is rejected immediately,
     * while any delimiter character is accepted.
     */
    CsvTableImporter(char delimiter, RITable table, MIBTable tableNode, int mibVersion) {
        if (table == null || tableNode == null) {
            throw new NullPointerException();
        }
    
        this.delimiter = delimiter;
        this.table = table;
        this.tableNode = tableNode;
        this.mibVersion = mibVersion;
    }
    
    /**
     * An empty source yields no first record, and the method returns without touching the table.
     * InterruptedException comes from checkConflictsWithTable when the handler chooses to cancel.
     */
    void importData(Reader reader, ImportErrorHandler errorHandler) throws IOException, InterruptedException {
        if (reader == null || errorHandler == null) {
            throw new NullPointerException();
        }
        
        CsvParser csv = new CsvParser(reader, delimiter);
        String[] fields = csv.getNextFields();
        
        if (fields != null) {
            // A null mapping means the first record is not a header, so it stays in fields and is
            // imported as data.
            int[] fieldIndexToColumnIndexMapping = parseHeader(fields);
            
            if (fieldIndexToColumnIndexMapping != null) {
                /* read the next row */
                fields = csv.getNextFields();
            } else {
                /* no header, use default columns order */
                fieldIndexToColumnIndexMapping = tableNode.getVisibleColumnIndices(mibVersion);
            }
            
            /* collect all fields before table modification */
            List<String[]> csvRows = new ArrayList<>();
            
            while (fields != null) {
                csvRows.add(fields);
                fields = csv.getNextFields();
            }
            
            List<Row> newTableRows = createRows(csvRows, fieldIndexToColumnIndexMapping);
            checkConflictsInImportSource(newTableRows, csvRows, errorHandler);
            checkConflictsWithTable(newTableRows, errorHandler);
            addRows(newTableRows);
        }
    }

    /** Checks table header. */
    private int[] parseHeader(String[] fields) {
        // Returns null as soon as one field matches no visible column name (compared
        // case-insensitively), so a single unknown name turns the whole line into data. For
        // example, with columns [Index, Name, Port] where Index is hidden, the header "port,NAME"
        // maps to {2, 1}. A name repeated in the header maps both fields to the same column, and
        // in createRows the later field wins.
        MIBTableEntry entry = tableNode.getEntry(mibVersion);
        int columnCount = entry.getChildrenNumber(mibVersion);
        int fieldsCount = fields.length;
        int[] fieldIndexToColumnIndexMapping = new int[fieldsCount];
        
        for (int fieldIndex = 0; fieldIndex < fieldsCount; fieldIndex++) {
            String columnName = fields[fieldIndex];
            int columnIndex;
            
            for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                MIBNode columnNode = entry.getChildAt(columnIndex, mibVersion);
                
                if (columnNode.isVisible() && columnNode.getName().equalsIgnoreCase(columnName)) {
                    fieldIndexToColumnIndexMapping[fieldIndex] = columnIndex;
                    break;
                }
            }
            
            // The inner loop reaches columnCount only when it finished without a break, meaning no
            // visible column matched.
            if (columnIndex == columnCount) {
                return null;
            }
        }
        
        return fieldIndexToColumnIndexMapping;
    }

    private List<Row> createRows(List<String[]> csvRows, int[] fieldIndexToColumnIndexMapping) {
        MIBTableEntry entry = tableNode.getEntry(mibVersion);
        // Column nodes are copied into an array so the column indices from the mapping can index
        // them directly.
        MIBNode[] columnNodes = (MIBNode[]) Collections.list(entry.getChildren(mibVersion)).toArray(new MIBNode[entry.getChildrenNumber(mibVersion)]);
        // Numbering continues after the current table size. With 3 existing rows, the first
        // imported row gets 4 and the next gets 5, including rows later discarded as duplicates or
        // skipped.
        int autoNumberingParam = table.size() + 1;
        int rowCount = csvRows.size();
        List<Row> tableRows = new ArrayList<>(rowCount);
        
        for (int i = 0; i < rowCount; i++) {
            String[] fields = csvRows.get(i);
            Row row = table.createRowWithDefaults(autoNumberingParam++);
            
            for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
                // Fields past the end of the mapping are ignored, and empty fields keep the
                // default from createRowWithDefaults; a record shorter than the mapping also
                // leaves the remaining columns at their defaults.
                if (fieldIndex < fieldIndexToColumnIndexMapping.length) {
                    String field = fields[fieldIndex];
                    
                    if (field.length() > 0) {
                        int columnIndex = fieldIndexToColumnIndexMapping[fieldIndex];
                        MIBLeaf columnNode = (MIBLeaf) columnNodes[columnIndex];
                        field = convertField(field, columnNode);
                        PolicyRestriction restriction = columnNode.getRestriction();
                        SnmpVar snmpVar;
                        
                        // For choice columns, the text is matched first against visible names,
                        // ignoring case, then against raw values; if neither matches, the text is
                        // stored as given.
                        if (restriction instanceof PolicyChoice) {
                            PolicyChoice choiceRestr = (PolicyChoice) restriction;
                            SnmpVar choice = getChoiceByName(field, choiceRestr);
                            
                            if (choice == null) {
                                choice = getChoiceByValue(field, choiceRestr);
                            }
                            
                            if (choice != null) {
                                snmpVar = SnmpVar.createSnmpVar(columnNode, choice.getValue(), restriction, choice.getVisibleValue(), choice.isValid());
                            } else {
                                snmpVar = SnmpVar.createSnmpVar(columnNode, field, restriction);
                            }
                        } else {
                            snmpVar = SnmpVar.createSnmpVar(columnNode, field, restriction);
                        }
                        
                        row.setFieldAt(snmpVar, columnIndex);
                    }
                }
            }
            
            tableRows.add(row);
        }
        
        return tableRows;
    }

    private String convertField(String field, MIBLeaf columnNode) {
        if (!columnNode.hasMultilineRepresentation()) {
            // Columns without a multi-line representation get each newline replaced by a space, so
            // a quoted multi-line CSV field becomes one line.
            field = field.replaceAll("\n", " ");
        }
        
        return field;
    }
    
    private SnmpVar getChoiceByValue(String field, PolicyChoice choice) {
        // Exact, case-sensitive key lookup; it returns null when no choice item has that value.
        return (SnmpVar) choice.getValueToChoiceItemMap().get(field);
    }
    
    private SnmpVar getChoiceByName(String field, PolicyChoice choiceRestr) {
        for (Enumeration choices = choiceRestr.choices(); choices.hasMoreElements();) {
            SnmpVar choice = (SnmpVar) choices.nextElement();
            String visibleValue = choice.getVisibleValue();
            
            if (visibleValue != null && visibleValue.equalsIgnoreCase(field)) {
                return choice;
            }
        }
        
        return null;
    }

    private void checkConflictsInImportSource(List<Row> newTableRows, List<String[]> csvRows, ImportErrorHandler errorHandler) {
        // Rows count as duplicates when their lists of index-column values are equal. The first
        // occurrence is kept, and later ones are reported with their CSV record and removed.
        // rowIndex follows csvRows, which is never shortened, so it stays aligned with the source
        // record even after removals.
        int[] indexColumns = tableNode.getIndexColumns(mibVersion);
        Set<List<SnmpVar>> uniqueRows = new HashSet<>();
        int rowIndex = 0;
        
        for (Iterator<Row> rows = newTableRows.iterator(); rows.hasNext();) {
            Row row = rows.next();
            List<SnmpVar> indexColumnValues = new ArrayList<>(indexColumns.length);
            
            for (int indexColumn : indexColumns) {
                indexColumnValues.add(row.fieldAt(indexColumn));
            }
            
            if (uniqueRows.contains(indexColumnValues)) {
                errorHandler.rowConflictsInImportSource(csvRows.get(rowIndex));
                rows.remove();
            } else {
                uniqueRows.add(indexColumnValues);
            }
            
            rowIndex++;
        }
    }
    
    private void checkConflictsWithTable(List<Row> newTableRows, ImportErrorHandler errorHandler) throws InterruptedException {
        List<Row> rowsToReplace = new ArrayList<>();
        
        for (Iterator<Row> i = newTableRows.iterator(); i.hasNext(); ) {
            Row row = i.next();
            int existingRowIndex = table.searchRow(row);
            
            // searchRow gives -1 when no existing row matches. An action other than the three
            // checked leaves the row in the list, so it is added next to the existing one.
            if (existingRowIndex != -1) {
                ImportErrorHandler.ConflictResolveAction conflictResolveAction = errorHandler.rowConflictsWithTable(row, table.rowAt(existingRowIndex));
                
                if (conflictResolveAction == ImportErrorHandler.REPLACE) {
                    rowsToReplace.add(row);
                } else if (conflictResolveAction == ImportErrorHandler.SKIP) {
                    i.remove();
                } else if (conflictResolveAction == ImportErrorHandler.CANCEL_IMPORT) {
                    // Cancelling happens before addRows, so no new rows are added. Existing rows
                    // are only cleared after all conflicts are resolved, so none are cleared.
                    throw new InterruptedException();
                }
            }
        }
        
        for (Row row : rowsToReplace) {
            // The row is looked up again instead of reusing the index found above. An inherited
            // existing row is not cleared, so the imported row is added alongside it.
            int existingRowIndex = table.searchRow(row);
            
            if (existingRowIndex != -1 && !table.isRowInheritedAt(existingRowIndex)) {
                table.clearRowAt(existingRowIndex);
            }
        }
    }
    
    private void addRows(List<Row> newTableRows) {
        // Surviving rows are appended in their CSV order.
        table.addRows(newTableRows);
    }
}
