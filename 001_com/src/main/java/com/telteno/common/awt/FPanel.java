package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * <P><B>Description</B></P>
 *
 * Instances of this class are identical to JPanel, except for
 * following differences.<br>
 * FPanel has constructors with doubleBuffered flag.<br>
 * FPanel has methods paintComponent() and paintChildrenTo().<br>
 * unitIncrement for scrollable panel is specified.<br>
 *
 * This panel is used to add components to scrollable area.<br>
 */
public class FPanel extends JPanel implements Scrollable {

    /**
     * Constructor. Call JPanel constructor.
     */
    public FPanel() {
        // Double-buffered by default, like the layout-only constructor below.
        super(true);
    }

    /**
     * Constructor. Call JPanel constructor with double buffering.
     */
    public FPanel(final boolean bDoubleBuffered) {
        super(bDoubleBuffered);
    }

    /**
     * Constructor. Call JPanel constructor with specified layout.
     */
    public FPanel(final LayoutManager layout, final boolean bDoubleBuffered) {
        super(layout, bDoubleBuffered);
    }

    /**
     * Constructor. Call JPanel constructor with specified layout.
     */
    public FPanel(final LayoutManager layout) {
        super(layout, true);
    }

    /**
     * Requests default focus component on window change.
     * Requests default focus component of this or any of the children.
     * Will try all available components recursively.
     *
     * @return
     *          return true if focus was set or false otherwise
     */
    public boolean requestDefaultFocus() {
        // Depth-first over direct children: nested FPanels recurse and focusable FRadioButtons try
        // their default button. The first success wins and later children are not tried.
        Component[] cList = getComponents();

        for (int i = 0; i < cList.length; i++) {
            Component t = cList[i];

            if (t instanceof FPanel) {
                if (((FPanel) t).requestDefaultFocus()) {
                    return true;
                }
            } else if ((t instanceof FRadioButton) && (t.isFocusable())) {
                if (((FRadioButton) t).requestFocusToDefaultButton()) {
                    return true;
                }
            }
        }

        FocusTraversalPolicy focusTraversal = getFocusTraversalPolicy();

        // A panel that is not a focus cycle root has no policy of its own, so the enclosing root's
        // policy is asked instead.
        if (null == focusTraversal) {
            Container focusCycleRoot = getFocusCycleRootAncestor();

            if (null != focusCycleRoot) {
                focusTraversal = focusCycleRoot.getFocusTraversalPolicy();
            }
        }

        if (null != focusTraversal) {
            Component defaultComponent
                    = focusTraversal.getDefaultComponent(this);

            if (null != defaultComponent) {
                defaultComponent.requestFocusInWindow();
                // Returns true once a default component exists, whatever requestFocusInWindow
                // answers.
                return true;
            }
        }

        return false;
    }

    /**
     * Provides access to JPanel's protected method
     * Invoke JComponent-s default rendering scheme.
     *
     * @param g
     *        A Graphics object defining the environment to render to.
     */
    public void paintComponent(Graphics g) {
        // Widens JComponent's protected method to public so other code can paint this panel's
        // background.
        super.paintComponent(g);
    }

    /**
     * Paint all components.
     *
     * @param g
     *        A Graphics object defining the environment to render to.
     */
    public void paintChildrenTo(Graphics g) {
        // Exposes the protected paintChildren to code outside the hierarchy.
        paintChildren(g);
    }

    /**
     * @see javax.swing.JPanel
     */
    public void paintBorder(Graphics g) {
        super.paintBorder(g);
    }

    /**
     * The preferred size of the viewport for a view component.
     */
    public Dimension getPreferredScrollableViewportSize() {
        // A scroll pane asks for room to show the whole panel.
        return getPreferredSize();
    }

    /**
      * Return the unit increment for scrolling in the specified direction.
      * This value should always be positive.
      *
      * @return height of the label font for vertical scrolling,
      *         10 for horizontal scrolling
      */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {

        // The vertical step is the line height of the look-and-feel label font, e.g. 16 pixels. It
        // is computed on the first call and cached, so a later change of Label.font is not picked
        // up.
        if (orientation == SwingConstants.VERTICAL) {
            if (verticalUnitIncrement == -1) {

                Font defaultFont = UIManager.getFont("Label.font");
                FontMetrics fm = getFontMetrics(defaultFont);
                verticalUnitIncrement = fm.getHeight();
            }
            return verticalUnitIncrement;
        }
        // horizontal scrolling uses a fixed increment
        return 10;
    } // getScrollableUnitIncrement method

    /**
      * Return the block increment for scrolling in the specified direction.
      * This value should always be positive.
      *
      * @return Height (vertical) or width (horizontal scrolling)
      *         of the visible rectangle.
      */
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation, int direction) {
        // One block scroll moves by a full visible page.
        return (orientation == SwingConstants.VERTICAL)
                       ? visibleRect.height
                       : visibleRect.width;
    }

    /**
      * Return true if a viewport should always force the width of this
      * Scrollable to match the width of the viewport.
      *
      * @return True if a viewport should force the Scrollables width to
      *         match its own.
      */
    public boolean getScrollableTracksViewportWidth() {
        // Stretches to the viewport only when the viewport is wider than the preferred width. A
        // viewport of 500 against 400 preferred lays the panel out at 500, while a narrower one
        // scrolls horizontally.
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getWidth()
                    > getPreferredSize().width;
        }

        return false;
    }

    /**
      * Return true if a viewport should always force the height of this
      * Scrollable to match the height of the viewport.
      *
      * @return True if a viewport should force the Scrollable height to
      *         match its own.
      */
    public boolean getScrollableTracksViewportHeight() {
        // Same rule as the width: the panel fills a taller viewport and scrolls in a shorter one.
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getHeight()
                    > getPreferredSize().height;
        }

        return false;
    }

    /** Vertical unit increment for scrolling, -1 until computed. */
    private int verticalUnitIncrement = -1;
}
