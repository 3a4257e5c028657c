/*
 * Draws a one-pixel line in the border colour across the full width. The preferred and minimum
 * sizes are 0 wide and 1 high, so the layout decides the width.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Thin horizontal line between groups of settings on a page.
 */
public class GroupSeparator extends FPanel {

    public GroupSeparator() {
        setOpaque(false);
        Dimension size = new Dimension(0, 1);
        setPreferredSize(size);
        setMinimumSize(size);
    }

    @Override
    public void paintComponent(Graphics g) {
        g.setColor(Style.BORDER_COLOR);
        g.fillRect(0, 0, getWidth(), 1);
    }
}
