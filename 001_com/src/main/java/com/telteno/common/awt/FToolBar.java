package com.telteno.common.awt;

import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Toolbar that adds its own separators drawn by BasicToolBarSeparatorUI.
 */
public class FToolBar extends JToolBar {

    /**
     * Margin in pixels added to each side of a border.
     */
    final static int DEFAULT_MARGIN = 2;

    public FToolBar() {
        this(JToolBar.HORIZONTAL);
    }

    public FToolBar(int orientation) {
        super(orientation);
    }

    public void addSeparator() {
        addSeparator(null);
    }

    /**
     * The separator is perpendicular to the bar: a vertical line in a horizontal toolbar and the
     * reverse.
     */
    public void addSeparator(Dimension size) {
        FToolBarSeparator separator = new FToolBarSeparator(size);
        separator.setOrientation(getOrientation() == JToolBar.VERTICAL
                                 ? JToolBar.HORIZONTAL
                                 : JToolBar.VERTICAL);
        add(separator);
    }

    public static class FToolBarSeparator extends JToolBar.Separator {

        public FToolBarSeparator(Dimension separatorSize) {
            super(separatorSize);
        }

        /**
         * Also runs on look-and-feel changes, so the separator always keeps the basic separator
         * UI.
         */
        public void updateUI() {
            // Always use the basic separator UI regardless of look and feel
            setUI(new BasicToolBarSeparatorUI());
        }

        public void setSeparatorSize(Dimension size) {
            super.setSeparatorSize(size);
            // A null size reinstalls the UI so it supplies the dimensions.
            if (size == null) {
                updateUI();
            }
        }

        /**
         * The size always comes from the UI, so any size set directly on the component is ignored.
         * A separator is as small and as large as it is preferred (the basic separator UI gives no
         * minimum or maximum, which the toolbar's box layout cannot take).
         */
        public Dimension getPreferredSize() {
            return getUI().getPreferredSize(this);
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

    }

    private static final class MarginFixBorder implements Border {
        private Border originalBorder;
        MarginFixBorder(Border originalBorder) {
            this.originalBorder = originalBorder;
        }
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (originalBorder != null) {
                originalBorder.paintBorder(c, g, x, y, width, height);
            }
        }
        public Insets getBorderInsets(Component c) {
            Insets borderInsets = (originalBorder != null ? originalBorder.getBorderInsets(c) : new Insets(0,0,0,0));
            borderInsets.left += DEFAULT_MARGIN;
            borderInsets.top += DEFAULT_MARGIN;
            borderInsets.right += DEFAULT_MARGIN;
            borderInsets.bottom += DEFAULT_MARGIN;
            return borderInsets;
        }
        public boolean isBorderOpaque() {
            return false;
        }
    }

}
