/*
 * JRootPane for windows that draw their own title bar. The title bar sits in the layered pane's
 * content layer, and resize controls sit in the palette layer above it. The replacement root
 * layout first lays out as JRootPane does, then puts the title bar across the top at its preferred
 * height. It shifts the menu bar and content pane down by that height and shrinks the content pane
 * to match. Preferred and minimum sizes grow by the title bar's height.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

/**
 * Root pane of an undecorated {@link FrameOrDialog}: it holds the window's own title bar above the
 * menu bar and the content, and the invisible controls that resize the window at its edges.
 */
public class FRootPane extends JRootPane {

    private WindowTitleBar windowTitleBar = null;

    public WindowTitleBar getWindowTitleBar() {
        return this.windowTitleBar;
    }

    /**
     * Replaces the title bar; <code>null</code> removes it.
     */
    public void setWindowTitleBar(WindowTitleBar windowTitleBar) {
        // The old bar is removed first, so swapping bars never leaves two in the layered pane.
        if (this.windowTitleBar != null) {
            getLayeredPane().remove(this.windowTitleBar);
        }
        this.windowTitleBar = windowTitleBar;
        if (windowTitleBar != null) {
            getLayeredPane().add(windowTitleBar, JLayeredPane.FRAME_CONTENT_LAYER);
        }
        // revalidate makes TitleBarRootLayout run again with the new bar's height.
        revalidate();
        repaint();
    }

    /**
     * Adds a resizing control above the content; its owner sets its bounds.
     */
    public void addResizingControlComponent(JComponent controlComponent) {
        // PALETTE_LAYER lies above FRAME_CONTENT_LAYER, so controls at the edges are painted over,
        // and receive the mouse before, the title bar and content beneath them.
        getLayeredPane().add(controlComponent, JLayeredPane.PALETTE_LAYER);
    }

    @Override
    protected LayoutManager createRootLayout() {
        // JRootPane's constructor calls this, so the layout exists before any title bar is set.
        return new TitleBarRootLayout();
    }

    /**
     * Lays out as {@link JRootPane.RootLayout} does, then moves the menu bar and the content down
     * by the title bar's height.
     */
    protected class TitleBarRootLayout extends RootLayout {

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return addTitleBar(super.preferredLayoutSize(parent), windowTitleBar == null ? null
                    : windowTitleBar.getPreferredSize());
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return addTitleBar(super.minimumLayoutSize(parent), windowTitleBar == null ? null
                    : windowTitleBar.getMinimumSize());
        }

        private Dimension addTitleBar(Dimension size, Dimension titleBarSize) {
            if (titleBarSize != null) {
                // The width is the larger of the two and the height is the sum; e.g. 300x200
                // content with a 250x24 title bar gives 300x224.
                size.width = Math.max(size.width, titleBarSize.width);
                size.height += titleBarSize.height;
            }
            return size;
        }

        @Override
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            if (windowTitleBar != null) {
                // The preferred height, not the space available, sets the strip; e.g. 24 pixels
                // moves a menu bar from y 0 to y 24.
                final int height = windowTitleBar.getPreferredSize().height;
                windowTitleBar.setBounds(0, 0, layeredPane.getWidth(), height);
                if (menuBar != null) {
                    final Rectangle bounds = menuBar.getBounds();
                    menuBar.setBounds(bounds.x, bounds.y + height, bounds.width, bounds.height);
                }
                if (contentPane != null) {
                    final Rectangle bounds = contentPane.getBounds();
                    // The content loses the same height at the bottom, clamped at zero; e.g. 200
                    // high at y 20 becomes 176 high at y 44.
                    contentPane.setBounds(bounds.x, bounds.y + height, bounds.width,
                            Math.max(0, bounds.height - height));
                }
            }
        }
    }
}
