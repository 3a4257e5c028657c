/*
 * Checks that a grid bag layout stores, for each component, the constraints it was added with,
 * even when they come from shared constraints objects. Each anchor and fill enum turns into the
 * matching GridBagConstraints constant.
 */
package com.telteno.common.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;

class FGridBagLayoutTest {

    @Test
    void eachComponentKeepsTheSharedConstraintsItWasAddedWith() {
        FGridBagLayout layout = new FGridBagLayout();
        JPanel panel = new JPanel(layout);
        JLabel label = new JLabel("label");
        JLabel field = new JLabel("field");

        // The arguments are grid x, y, width and height, x and y weight, anchor, fill, and then
        // the insets top, left, bottom and right, which give Insets(5, 10, 0, 0).
        panel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GB_NORTHWEST, GB_NONE, 5, 10, 0, 0));
        // This object comes back with default values. Because the label's constraints below are
        // unchanged, the layout must have kept its own copy when the label was added.
        FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GB_EAST;
        gbc.fill = GB_HORIZONTAL;
        panel.add(field, gbc);

        GridBagConstraints first = layout.getConstraints(label);
        assertEquals(0, first.gridx);
        assertEquals(GridBagConstraints.NORTHWEST, first.anchor);
        assertEquals(GridBagConstraints.NONE, first.fill);
        assertEquals(new Insets(5, 10, 0, 0), first.insets);
        GridBagConstraints second = layout.getConstraints(field);
        assertEquals(1, second.gridx);
        // Untouched fields keep the defaults: gridy is RELATIVE and the insets are all zero.
        assertEquals(GridBagConstraints.RELATIVE, second.gridy);
        assertEquals(1.0, second.weightx);
        assertEquals(GridBagConstraints.EAST, second.anchor);
        assertEquals(GridBagConstraints.HORIZONTAL, second.fill);
        assertEquals(new Insets(0, 0, 0, 0), second.insets);
    }
}
