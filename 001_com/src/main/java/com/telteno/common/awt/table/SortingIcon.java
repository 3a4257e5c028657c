/*
 * Paints an 8 by 7 pixel triangle marking a sort direction, pointing up for ascending and down
 * otherwise. Gray strokes draw the left edges and white strokes the right edges, giving a beveled
 * look.
 */
package com.telteno.common.awt.table;

import javax.swing.SortOrder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class SortingIcon implements Icon {
    static final int WIDTH = 8;
    static final int HEIGHT = 7;
    private final SortOrder direction;
    
    SortingIcon(SortOrder direction) {
        this.direction = direction;
    }
    
    public final int getIconWidth() {
        return WIDTH;
    }
    
    public final int getIconHeight() {
        return HEIGHT;
    }
    
    /**
     * All offsets stay within WIDTH and HEIGHT of the origin, up to x + 7 and y + 6.
     */
    public final void paintIcon(Component c, Graphics g, int x, int y) {
        
        if (direction == SortOrder.ASCENDING) {
            g.setColor(Color.gray);
            g.drawLine(x, y + 6, x + 3, y);
            g.drawLine(x + 1, y + 5, x + 3, y + 1);
            
            g.setColor(Color.white);
            g.drawLine(x + 1, y + 6, x + 7, y + 6);
            g.drawLine(x + 7, y + 6, x + 4, y);
            g.drawLine(x + 6, y + 5, x + 4, y + 1);
        } else {
            g.setColor(Color.gray);
            g.drawLine(x + 7, y, x, y);
            g.drawLine(x, y + 1, x + 3, y + 6);
            g.drawLine(x + 1, y + 1, x + 3, y + 5);
            g.setColor(Color.white);
            g.drawLine(x + 4, y + 6, x + 7, y + 1);
            g.drawLine(x + 4, y + 5, x + 6, y + 1);
        }
    }
}
