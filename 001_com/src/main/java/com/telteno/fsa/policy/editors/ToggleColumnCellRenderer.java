/*
 * Renders toggle cells as check boxes that are dimmed for inherited rows and top-aligned in rows
 * taller than the table default.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.table.CheckBoxTableCellRenderer;

import javax.swing.JTable;

public class ToggleColumnCellRenderer extends CheckBoxTableCellRenderer {
    public ToggleColumnCellRenderer() {
    }

    public ToggleColumnCellRenderer(final String selectedToolTipText, final String deselectedToolTipText) {
        super(selectedToolTipText, deselectedToolTipText);
    }

    @Override
    protected void setValue() {
        super.setValue();
        // The table model must be a PolicyTableModel, otherwise the cast fails.
        PolicyTableModel model = (PolicyTableModel)table.getModel();
        getCheckBox().setDimmed(model.isRowInherited(row));
        getCheckBox().setVerticalAlignment(
                isBigRow(table, row) ? FCheckBox.TOP : FCheckBox.CENTER
        );
    }

    /**
     * A row counts as big when its own height differs from the table default, for example 32
     * against 16.
     */
    private boolean isBigRow(JTable jTable, int row) {
        return jTable.getRowHeight(row) != jTable.getRowHeight();
    }
}
