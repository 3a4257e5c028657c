/*
 * Fills the whole divider area of a split pane with the background that Style gives for that pane,
 * adding no insets.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.border.Border;

final class DividerBorder implements Border {
    
    private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
    
    private final FSplitPane splitPane;
    
    DividerBorder(FSplitPane splitPane) {
        this.splitPane = splitPane;
    }
    
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        final Graphics2D g2 = (Graphics2D)g;
        // The previous paint is saved and restored after the fill, so the fill colour does not
        // leak into later drawing on this Graphics.
        final Paint oldPaint = g2.getPaint();
        
        g2.setPaint(Style.getSplitPaneDividerBackground(splitPane));
        g2.fillRect(x, y, width, height);
        
        g2.setPaint(oldPaint);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // A copy is returned so a caller that edits the insets cannot change the shared constant.
        return (Insets)EMPTY_INSETS.clone();
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
