/*
 * Cell renderer for the ordinary report columns: an FLabel that is vertically centred, whose
 * validity check asks the model whether the report in the given row is valid, ignoring the cell
 * value and the column.
 */
package com.telteno.fsa.report;

import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;

import javax.swing.JTable;
import javax.swing.SwingConstants;

final class AbstractReportOtherRenderer extends FTableCellRenderer {

    private final AbstractReportTableModel model;

    //  --------------------------------------------------------------------
    //  Constructors
    //  --------------------------------------------------------------------
    AbstractReportOtherRenderer(
        AbstractReportTableModel model) {
        super(new FLabel());
        this.model = model;
        ((FLabel)delegate).setVerticalAlignment(SwingConstants.CENTER);
    }

    //  --------------------------------------------------------------------
    //  Methods
    //  --------------------------------------------------------------------

    protected final boolean isValueValid(JTable table, Object val, int row,
                                          int column) {
        // Only the row matters, so every cell of an invalid report is treated the same way.
        return model.reportValid(row);
    }

}
