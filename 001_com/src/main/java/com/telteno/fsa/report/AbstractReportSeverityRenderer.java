/*
 * Cell renderer for the severity column: an FLabel centred both horizontally and vertically whose
 * setText does nothing, so no text is ever shown in the cell.
 */
package com.telteno.fsa.report;

import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;

import javax.swing.SwingConstants;

final class AbstractReportSeverityRenderer extends FTableCellRenderer {
    //  --------------------------------------------------------------------
    //  Constructors
    //  --------------------------------------------------------------------
    AbstractReportSeverityRenderer() {
        // The label is created here and reached through the inherited delegate field for the
        // alignment calls below.
        super(new FLabel());
        ((FLabel)delegate).setHorizontalAlignment(SwingConstants.CENTER);
        ((FLabel)delegate).setVerticalAlignment(SwingConstants.CENTER);
    }

    //  --------------------------------------------------------------------
    //  Methods
    //  --------------------------------------------------------------------

    protected final void setText(String text) {
        // Intentionally empty: the severity column shows no text
    }
}
