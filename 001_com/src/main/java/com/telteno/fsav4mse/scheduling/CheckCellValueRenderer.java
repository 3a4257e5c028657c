/*
 * Draws a cell as a centered checkbox that is checked only when the cell value equals the
 * configured selected value, "1" by default; null and every other value draw unchecked.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A cell renderer that renders the cell with a checkbox following specified values
 * for the states.
 */
class CheckCellValueRenderer extends FTableCellRenderer {
    private FCheckBox delegate=null;
    private Object selectedValue="1";

    CheckCellValueRenderer() {
        delegate=new FCheckBox();
        delegate.setHorizontalAlignment(SwingConstants.CENTER);
        delegate.setVerticalAlignment(SwingConstants.CENTER);
        delegate.setBorderPainted(true);
        delegate.setBorderPaintedFlat(true);
        setDelegate(delegate);
    }

    /**
     * The unselected argument is not stored, because rendering needs only the selected value and
     * every non-matching value draws unchecked.
     */
    public void initValues(Object selected, Object unselected) {
        selectedValue=selected;
    }

    protected void setValue(JTable table, Object value, int rowNo, int colNo) {
        delegate.setSelected(value!=null && value.equals(selectedValue));
    }
}
