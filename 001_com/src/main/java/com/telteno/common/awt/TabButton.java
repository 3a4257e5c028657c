/*
 * Paints a toggle button as one tab of a strip that sits above the content (TOP) or beside it
 * (LEFT). The constructor switches off the button's own background, border and focus painting, so
 * paintComponent draws the tab itself: a rounded rectangle in the Style background, a hover
 * overlay while the tab is unselected under the mouse, and an outline. The superclass then paints
 * only icon and title.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Tab of an {@link FTabbedPane}: a toggle button drawn as a tab with rounded outer corners, on top
 * of the content or on its left.
 */
public class TabButton extends JToggleButton {

    /**
     * Any value other than TOP is treated as LEFT, both for the title alignment and for the side
     * on which paintComponent hides the corners.
     */
    private final int tabPlacement;

    /**
     * @param tabPlacement {@link SwingConstants#TOP} or {@link SwingConstants#LEFT}
     * @param padding space left and right of the title
     */
    public TabButton(int tabPlacement, String title, Icon icon, int padding) {
        super(title, icon);
        this.tabPlacement = tabPlacement;
        setRolloverEnabled(true);
        setFocusPainted(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setHorizontalAlignment(tabPlacement == SwingConstants.TOP ? SwingConstants.CENTER : SwingConstants.LEADING);
        setBorder(new EmptyBorder(4, padding, 4, padding));
        // The font follows the selection, so the size is worked out again when it changes.
        addItemListener(e -> revalidate());
    }

    /**
     * The selected tab's title is bold.
     */
    @Override
    public Font getFont() {
        // Style may return null, in which case the normal button font applies.
        Font font = Style.getTabButtonFont(this);
        return font != null ? font : super.getFont();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int diameter = UiUtils.getRoundRectDiameter(4);
        int width = getWidth();
        int height = getHeight();
        // The corners toward the content are cut off by the clip, so only the outer ones are
        // rounded.
        g2.clipRect(0, 0, width, height);
        // Example for TOP: an 80 by 24 tab draws a 79 by (23 + diameter) shape, so its lower
        // rounded corners lie past the bottom edge and the clip hides them.
        int w = tabPlacement == SwingConstants.TOP ? width - 1 : width - 1 + diameter;
        int h = tabPlacement == SwingConstants.TOP ? height - 1 + diameter : height - 1;
        g2.setPaint(Style.getTabButtonBackground(this));
        g2.fillRoundRect(0, 0, w, h, diameter, diameter);
        if (!isSelected() && getModel().isRollover()) {
            g2.setPaint(Style.getTabButtonHoverPaint(this));
            g2.fillRoundRect(0, 0, w, h, diameter, diameter);
        }
        g2.setColor(Style.getTabButtonBorderColor(this));
        g2.drawRoundRect(0, 0, w, h, diameter, diameter);
        g2.dispose();
        // Runs on the original graphics after the copy is disposed, so the antialiasing and clip
        // set above do not reach the title.
        super.paintComponent(g);
    }
}
