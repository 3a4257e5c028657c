/*
 * Paints as its superclass does, then outlines the icon area when the item is selected.
 */
package com.telteno.common.awt.plaf;

import com.telteno.common.awt.icon.EmptyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Gutter sized icon of a check box menu item that has its own icon: the icon stands for the check
 * mark, so a selected item shows it framed.
 */
public class FCheckBoxMenuItemIcon extends EmptyIcon {

    public FCheckBoxMenuItemIcon(final int height, final int width, final Icon icon) {
        super(height, width, icon);
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        super.paintIcon(c, g, x, y);
        // Only a selected AbstractButton gets the frame; for any other component the icon paints
        // without it.
        if (c instanceof AbstractButton && ((AbstractButton) c).isSelected()) {
            final Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("MenuItem.selectionBackground"));
            // Width and height minus 1 keep the outline inside the icon: a 16 by 16 icon gets a
            // rectangle from x to x + 15.
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
            // Restores the colour because g is shared with the rest of the item's painting.
            g.setColor(oldColor);
        }
    }
}
