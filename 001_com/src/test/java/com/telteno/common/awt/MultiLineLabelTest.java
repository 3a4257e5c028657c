/*
 * Checks that a MultiLineLabel disabled before setText applies that state to the row components
 * setText builds, read through the package-visible messagePanel field.
 */
package com.telteno.common.awt;

import java.awt.Component;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MultiLineLabelTest {

    @Test
    void rowsBuiltAfterDisablingStayDisabled() {
        MultiLineLabel label = new MultiLineLabel("one\ntwo", 400, 400);
        label.setEnabled(false);
        label.setText("three\nfour");

        Component[] rows = label.messagePanel.getComponents();
        assertTrue(rows.length > 0);
        for (int i = 0; i < rows.length; i++)
            assertFalse(rows[i].isEnabled());
    }
}
