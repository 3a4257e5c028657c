/*
 * Shows each cell's value through one reused check box, set up in the constructor as the
 * renderer's delegate and updated per cell in setValue.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.FCheckBox;

import javax.swing.SwingConstants;

/**
 * Renders boolean cells as check boxes, with a tooltip for each state.
 */
public class CheckBoxTableCellRenderer extends FTableCellRenderer {

    /**
     * One instance serves every cell, so setValue sets both its state and the tooltip each time.
     */
    private final FCheckBox checkBox = new FCheckBox();
    private final String selectedToolTipText;
    private final String deselectedToolTipText;

    public CheckBoxTableCellRenderer() {
        // Without tooltip texts both states get null, which leaves the cells without a tooltip.
        this(null, null);
    }

    public CheckBoxTableCellRenderer(String selectedToolTipText, String deselectedToolTipText) {
        this.selectedToolTipText = selectedToolTipText;
        this.deselectedToolTipText = deselectedToolTipText;
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        setDelegate(checkBox);
    }

    public FCheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Only Boolean.TRUE shows the box checked.
     */
    @Override
    protected void setValue() {
        boolean selected = Boolean.TRUE.equals(value);
        checkBox.setSelected(selected);
        setToolTipText(selected ? selectedToolTipText : deselectedToolTipText);
    }
}
