/*
 * Checks that a RulesTable resizes a row to its tallest rendered cell when a value changes after
 * the columns have been reordered, so that view and model column indexes differ. The test is
 * skipped without a display.
 */
package com.telteno.fsavns.rule.editor;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class RulesTableTest {

    @Test
    void rowHeightFollowsTheTallCellAfterTheColumnsAreMoved() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        RulesTable table = new RulesTable();
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"rule", 50}}, new Object[] {"Name", "Tall"});
        table.setModel(model);
        // The second column draws each cell as tall as its number says.
        table.getColumnModel().getColumn(1).setCellRenderer((t, value, selected, focus, row, column) -> {
            JLabel label = new JLabel();
            label.setPreferredSize(new Dimension(10, value instanceof Integer ? (Integer) value : 1));
            return label;
        });

        // What dragging the second header in front of the first does.
        table.getColumnModel().moveColumn(1, 0);
        // The tall column now sits at view index 0 but is still model column 1, and the row must
        // grow to the 60 pixels its renderer now reports.
        model.setValueAt(60, 0, 1);

        assertEquals(60, table.getRowHeight(0));
    }
}
