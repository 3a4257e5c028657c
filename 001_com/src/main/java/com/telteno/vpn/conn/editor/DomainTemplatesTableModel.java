/*
 * Presents, as a Swing table model, only the rows of the editor's shared templates table that
 * Templates.isDomainAffected reports as touching one domain. The matching rows live in
 * affectedTemplatesTable. For each of them, affectedTemplatesIndexes holds the row's position in
 * the full templates table, and every insert or remove keeps both in step and fires the matching
 * table event. Edits made here through insertRow, removeRows and removeAll change the full table
 * too, finding rows there by object identity.
 */
package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DomainTemplatesTableModel extends AbstractTableModel implements ConnectionsTableConstants {

    public DomainTemplatesTableModel(Domain domain, ConnectionsEditor connectionsEditor) {
        this.domain = domain;
        this.connectionsEditor = connectionsEditor;
        affectedTemplatesTable = new Table(true);
        findAffectedTemplates();
    }

    /**
     * Rebuilds the filter in one pass over the full table. The index array is sized to the full
     * row count, so j never runs past its end, and slots after the last match stay unused.
     * Example: if rows 1 and 4 of five match, the view holds two rows with indexes 1 and 4.
     */
    private void findAffectedTemplates() {
        affectedTemplatesTable.removeAllRows();
        int templatesCount = connectionsEditor.templatesTable.size();
        affectedTemplatesIndexes = new int[templatesCount];
        for(int i = 0, j = 0; i < templatesCount; i++) {
            NortaZo.TelteNo.policy.impl.Row template = connectionsEditor.templatesTable.rowAt(i);
            if(Templates.isDomainAffected(template, domain, connectionsEditor.getDomainManager())) {
                affectedTemplatesTable.addRow(template);
                affectedTemplatesIndexes[j++] = i;
            }
        }
    }

    public String getColumnName(int columnIndex) {
        return ConnectionsTableSources.templateColumns[columnIndex];
    }

    public int getColumnCount() {
        return ConnectionsTableSources.templateColumns.length;
    }

    public final int getRowCount() {
        return affectedTemplatesTable.size();
    }

    /**
     * Column 0 shows the 1-based position in the full table, so a view row at full index 4 shows
     * 5. The endpoint columns append field 4 or 8 in parentheses when it is set, and endpoint 1
     * falls back to the smartcard DN property.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
	NortaZo.TelteNo.policy.impl.Row row = affectedTemplatesTable.rowAt(rowIndex);
	switch(colIndex) {
            case 0: // row index
                return Integer.toString(affectedTemplatesIndexes[rowIndex] + 1);
            case 1: { // endpoint1
                SnmpVar endpointVar = row.fieldAt(2);
                String endpoint = endpointVar != null ? endpointVar.toString() : "";
                SnmpVar networks = row.fieldAt(4);
                if(networks != null) {
                   return new StringBuffer(endpoint).append(" (").append(networks.toString()).append(')').toString();
                }
                Object smartcardX500DN = row.getProperty("VPNplus@scX500DN");
                if(smartcardX500DN != null) {
                   return new StringBuffer(endpoint).append(" (").append(smartcardX500DN.toString()).append(')').toString();
                }
                return endpoint;
            }
            case 2: { // endpoint2
                SnmpVar endpointVar = row.fieldAt(6);
                String endpoint = endpointVar != null ? endpointVar.toString() : "";
                SnmpVar networks = row.fieldAt(8);
                if(networks != null) {
                    return new StringBuffer(endpoint).append(" (").append(networks.toString()).append(')').toString();
                }
                return endpoint;
            }
            // Type 4 is returned as the raw value. Rows carrying the IpDns property, which
            // DFWRulesTemplateWizard sets on save, map types 2 and 3 to allow and deny labels and
            // other types to a DFW suffix. Rows without it get the VPN suffix.
            case 3: { // connection type
                SnmpInt typeVar = (SnmpInt)row.fieldAt(9);
                int type = typeVar.getIntValue();
                if(type != 4) {
                    if(row.getProperty("VPNplus@IpDns") != null) {
                        switch(type) {
                            case 2: return ConnectionsTableSources.AllowRuleType;
                            case 3: return ConnectionsTableSources.DenyRuleType;
                            default: return new StringBuffer(typeVar.toString()).append(ConnectionsTableSources.DFWRuleSuffix).toString();
                        }
                    } else {
                        return new StringBuffer(typeVar.toString()).append(ConnectionsTableSources.VPNConnSuffix).toString();
                    }
                }
                return typeVar;
            }
            case 4:
            case 5: { // shown only for connection type 1
                SnmpInt type = (SnmpInt)row.fieldAt(9);
                if(type != null && type.getIntValue() == 1) {
                    return row.fieldAt(templateColumnIndices[colIndex]);
                }
                return "";
            }
            default:
                return row.fieldAt(templateColumnIndices[colIndex]);
	}
    }

    public final NortaZo.TelteNo.policy.impl.Row rowAt(int rowIndex) {
	return affectedTemplatesTable.rowAt(rowIndex);
    }

    /**
     * Called after a template is edited. If it still matches, it is just repainted. Otherwise it
     * leaves the view but stays in the full table, so later index entries only slide left one slot
     * with their values unchanged.
     */
    public final void rowChanged(int rowIndex) {
        NortaZo.TelteNo.policy.impl.Row template = affectedTemplatesTable.rowAt(rowIndex);
        if(Templates.isDomainAffected(template, domain, connectionsEditor.getDomainManager())) {
            fireTableRowsUpdated(rowIndex, rowIndex);
        } else {
            affectedTemplatesTable.removeRowAt(rowIndex);
            int len = affectedTemplatesTable.size() - rowIndex;
            if(len > 0) {
                System.arraycopy(affectedTemplatesIndexes, rowIndex + 1, affectedTemplatesIndexes, rowIndex, len);
            }
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    /**
     * Turns a view insertion point into a full-table position. With no matching rows it appends at
     * the end of the full table. Otherwise "before irow" means that row's full index, and "after"
     * means the previous row's full index plus one. "Before" at irow equal to the view size
     * becomes "after" the last row; for example, view rows at 0, 3, 5 and irow 3 give 6.
     */
    final int getNewTemplateIndex(int irow, boolean before) {
        Table templatesTable = connectionsEditor.templatesTable;
	int realRowIndex = templatesTable.size();
	int affectedTemplatesTableSize = affectedTemplatesTable.size();
	if(affectedTemplatesTableSize > 0) {
	    if(irow == affectedTemplatesTableSize && before) {
		before = false;
            }
	    Row baseLocation = affectedTemplatesTable.rowAt(before ? irow : irow - 1);
	    realRowIndex = getIndexOfTemplate(baseLocation);
	    if(!before) {
		realRowIndex++;
	    }
	}
	return realRowIndex;
    }

    final int getTemplateIndex(int irow) {
	return affectedTemplatesIndexes[irow];
    }

    /**
     * Inserts into the full table first, then into the view only when the template matches the
     * domain. Returns the full-table position used.
     */
    final int insertRow(NortaZo.TelteNo.policy.impl.Row template, int irow, boolean before) {
        Table templatesTable = connectionsEditor.templatesTable;
	int realRowIndex = getNewTemplateIndex(irow, before);
	templatesTable.insertRowAt(template, realRowIndex);
        if(Templates.isDomainAffected(template, domain, connectionsEditor.getDomainManager())) {
            affectedTemplatesTable.insertRowAt(template, irow);
	    // Grows the index array with ten spare slots once the view outgrows it.
	    if(affectedTemplatesIndexes.length < affectedTemplatesTable.size()) {
		final int NewSize = affectedTemplatesTable.size() + 10;
		int[] newAffectedTemplatesIndexes = new int[NewSize];
		System.arraycopy(affectedTemplatesIndexes, 0, newAffectedTemplatesIndexes, 0, affectedTemplatesIndexes.length);
		affectedTemplatesIndexes = newAffectedTemplatesIndexes;
	    }
	    // Entries moved up one slot each gain one, because the new full-table row now sits before
	    // them. For example, 0, 3, 5 with irow 1 at full index 3 become 0, 3, 4, 6.
	    for(int i = affectedTemplatesTable.size() - 2; i >= irow; i--) {
		affectedTemplatesIndexes[i + 1] = affectedTemplatesIndexes[i] + 1;
	    }
	    affectedTemplatesIndexes[irow] = realRowIndex;
            fireTableRowsInserted(irow, irow);
            // Selects the new row and scrolls it into view in the editor's table.
            JTable table = connectionsEditor.component.table;
            table.setRowSelectionInterval(irow, irow);
            Rectangle cellRect = table.getCellRect(irow, 0, false);
            table.scrollRectToVisible(cellRect);
        } else {
	    // update affectedTemplatesIndexes
	    for(int i = irow; i < affectedTemplatesIndexes.length; i++) {
		affectedTemplatesIndexes[i]++;
            }
        }
        return realRowIndex;
    }

    /**
     * Removes the given view rows from both tables. Going from the last entry backwards keeps
     * earlier positions valid when rows is ascending. Each later entry takes its successor's value
     * minus one, since the full table also loses a row in front of it.
     */
    final void removeRows(int[] rows) {
        if(rows == null || rows.length <= 0) {
            return;
        }
        Table templatesTable = connectionsEditor.templatesTable;
	int i = rows.length;
	while(--i >= 0) {
	    NortaZo.TelteNo.policy.impl.Row template = affectedTemplatesTable.rowAt(rows[i]);
	    affectedTemplatesTable.removeRowAt(rows[i]);
	    int end = affectedTemplatesTable.size();
	    for(int j = rows[i]; j < end; j++) {
		affectedTemplatesIndexes[j] = affectedTemplatesIndexes[j + 1] - 1;
            }
	    templatesTable.removeRowAt(getIndexOfTemplate(template));
	    fireTableRowsDeleted(rows[i], rows[i]);
	}
    }

    /**
     * Deletes every matching template from the full table, then empties the view. It fires the
     * superclass event directly, so the filter is not run again.
     */
    final void removeAll() {
        Table templatesTable = connectionsEditor.templatesTable;
        int i = affectedTemplatesTable.size();
        while(--i >= 0) {
            NortaZo.TelteNo.policy.impl.Row template = affectedTemplatesTable.rowAt(i);
            templatesTable.removeRowAt(getIndexOfTemplate(template));
        }
        affectedTemplatesTable.removeAllRows();
        super.fireTableStructureChanged();
    }

    /**
     * Scans the full table from the end for the very same object and returns -1 when it is absent.
     */
    private int getIndexOfTemplate(NortaZo.TelteNo.policy.impl.Row template) {
        Table templatesTable = connectionsEditor.templatesTable;
	int i = templatesTable.size();
	while(--i >= 0) {
	    NortaZo.TelteNo.policy.impl.Row row = templatesTable.rowAt(i);
	    if(row == template) {
		break;
            }
	}
	return i;
    }

    /**
     * Any structure change recomputes the filtered rows and their indexes before listeners are
     * told.
     */
    public final void fireTableStructureChanged() {
        findAffectedTemplates();
        super.fireTableStructureChanged();
    }

    Domain domain;
    protected ConnectionsEditor connectionsEditor;
    protected Table affectedTemplatesTable = null;
    private int[] affectedTemplatesIndexes;
}
