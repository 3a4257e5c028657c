/*
 * Adapts the policy table model for the security levels editor by adding a default column and the
 * row queries used by the enabled panel. setup takes the root table from the editor and sets the
 * last entry of the leaf index array to 8, a leaf index that getColumnName labels with the default
 * column name. getColumnCount drops one column when the product has no default level OID. A row is
 * the default one when its Id field equals the editor's default level string. Row inheritance is
 * read from the root table, while the enabled field's inheritance and value come from the current
 * table.
 */
package com.telteno.fsavns.securitylevel.editor;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.securitylevel.SecurityLevelConstants;

/**
 * Model for the table component inside under
 * specific security levels policy editor
 */
final class SecurityLevelsPolicyTableModel extends PolicyTableModel {

    private final static String DEFAULT_COLUMN_NAME = ResourceUtils.getResourceString("defaultColumnName");
    private final FirewallProductContext productContext;
    private RITable rootTable;

    SecurityLevelsPolicyTableModel(final FsaInternalApi fsa, SecurityLevelsEditor tableEditor, FirewallProductContext firewallProductContext) {
        super(fsa, tableEditor);
        this.productContext = firewallProductContext;
    }

    @Override
    public void setup() {
        rootTable = ((SecurityLevelsEditor)editor).getRootValue();
        super.setup();
        // add default column to index array
        realLeafIndexes[realLeafIndexes.length - 1] = 8;
    }

    @Override
    public int getColumnCount() {
        int columnCount = super.getColumnCount();
        // A zero count stays zero instead of becoming -1.
        if (columnCount != 0 && productContext.getDefaultSecurityLevelOid() == null)
            columnCount--;
        return columnCount;
    }

    @Override
    public String getColumnName(final int column) {
        return getLeafIndexForColumn(column) == 8
                ? DEFAULT_COLUMN_NAME
                : super.getColumnName(column);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int colIndex) {
        if (getLeafIndexForColumn(colIndex) == SecurityLevelConstants.VirtualDefaultIndex) {
            String defaultSecurityLevel = ((SecurityLevelsEditor)editor).getDefaultSecurityLevel();
            final SnmpVar levelID = currentTable.rowAt(rowIndex).fieldAt(SecurityLevelConstants.IdIndex);
            // Returns a Boolean that is true only on the default level's row.
            return defaultSecurityLevel.equals(levelID.getValue());
        } else {
            return super.getValueAt(rowIndex, colIndex);
        }
    }

    @Override
    public boolean isRowInherited(final int row) {
        return rootTable.isRowInheritedAt(row);
    }

    boolean isEnabledFieldInherited(final int row) {
        return currentTable.isRowInheritedAt(row);
    }

    boolean isEnabledRow(final int rowIndex) {
        // field 7 holds the enabled flag
        SnmpVar value = currentTable.rowAt(rowIndex)
                .fieldAt(SecurityLevelConstants.EnabledIndex);
        // Only the string "1" reads as enabled; any other value, such as "0", reads as disabled.
        return ObjectUtils.equal(value.getValue(), "1");
    }

    boolean isDefaultRow(final int rowIndex) {
        // With no default level configured, no row counts as default, so the panel locks no
        // checkbox.
        if (productContext.getDefaultSecurityLevelOid() == null)
            return false;

        String defaultSecurityLevel = ((SecurityLevelsEditor)editor).getDefaultSecurityLevel();

        final SnmpVar levelID = currentTable.rowAt(rowIndex).fieldAt(SecurityLevelConstants.IdIndex);
        return defaultSecurityLevel.equals(levelID.getValue());
    }
}
