/*
 * Gives scroll panes their own viewport and non-focusable scroll bars, and on each updateUI picks
 * a custom border when the current look and feel has the ID Windows or Metal. That border is
 * stored in the global UIManager defaults just before super.updateUI, so the delegate that call
 * installs can find it. Both borders read borderMask through the is*EdgePainted tests on the
 * FScrollPane they paint. Hidden edges are pushed outside the clip instead of being skipped. When
 * the viewport's view is a JTable, it uses the table's minimum height, copies its background,
 * paints the uncovered area and handles mouse presses on empty space.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.ViewportLayout;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

/** The FScrollPane uses the JTable minimum size height as the minimum
    height of its viewport.
    If you need to use scroll pane for variable size container than use JScrollPane.
    Additionally propagates focus to the table view on a right mouse press
    and sets viewport background color properly. */
public class FScrollPane
    extends JScrollPane
{
    private static final String windowsID = "Windows";
    private static final String metalID = "Metal";

    /**
     * Edge flags are separate bits, so they can be combined with OR; for example TOP_EDGE |
     * LEFT_EDGE = 3 paints only the top and left edges.
     */
    public static final int TOP_EDGE = 1;
    public static final int LEFT_EDGE = 2;
    public static final int BOTTOM_EDGE = 4;
    public static final int RIGHT_EDGE = 8;
    
    /**
     * All four bits are set by default (value 15), so every edge is painted until setBorderMask
     * says otherwise.
     */
    private int borderMask = (TOP_EDGE |
                              LEFT_EDGE |
                              BOTTOM_EDGE |
                              RIGHT_EDGE);
    
    public FScrollPane()
    {
    }
    
    public FScrollPane(Component view)
    {
        super(view);
    }
    
    public FScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
    }
    
    public FScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }

    /**
     * JScrollPane calls this factory while it is being built, so every FScrollPane gets an
     * FViewport, with its table-aware layout, background fill and mouse handling.
     */
    protected JViewport createViewport()
    {
        return new FViewport();
    }

    /**
     *  Scroll bars of FScrollPane never get focus */
    public JScrollBar createHorizontalScrollBar() {
        // Focus traversal skips the scroll bars, so Tab moves straight between the view and the
        // components around the pane.
        JScrollBar horizontalScrollBar = super.createHorizontalScrollBar();
        horizontalScrollBar.setFocusable(false);
        return horizontalScrollBar;
    }
    /**
     *  Scroll bars of FScrollPane never get focus */
    public JScrollBar createVerticalScrollBar() {
        JScrollBar verticalScrollBar = super.createVerticalScrollBar();
        verticalScrollBar.setFocusable(false);
        return verticalScrollBar;
    }

    /**
     * One shared instance serves every component; the Insets object returned by getBorderInsets is
     * rewritten on each call, so callers should copy it rather than keep it.
     */
    private static final class MetalScrollPaneBorder
        extends AbstractBorder
        implements UIResource {
        public static MetalScrollPaneBorder sharedInstance = new MetalScrollPaneBorder();

	private final Insets insets = new Insets(0, 0, 0, 0);

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintBottomLine;
            boolean paintRightLine;
            
            // A component that is not an FScrollPane, such as a plain JScrollPane that picked this
            // border up from the UIManager defaults, has no mask and gets all four edges.
            try {
                FScrollPane fscroll = (FScrollPane)c;
                paintTopLine = fscroll.isTopEdgePainted();
                paintLeftLine = fscroll.isLeftEdgePainted();
                paintBottomLine = fscroll.isBottomEdgePainted();
                paintRightLine = fscroll.isRightEdgePainted();
            } catch (ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintBottomLine = true;
                paintRightLine = true;
            }
            
            Color oldColor = g.getColor();
            Shape oldClipRegion = g.getClip();

            // The border area is clipped first, then the rectangle is widened past each hidden
            // edge so that edge's lines land outside the clip. With the top hidden, y=0 and h=100
            // become y=-1 and h=101, so the top line is drawn at -1 and cut off.
            g.clipRect(x, y, w, h);
            if(!paintTopLine) {
                y--;
                h++;
            }

            if(!paintLeftLine) {
                x--;
                w++;
            }
            
            if(!paintBottomLine) {
                h++;
            }
            
            if(!paintRightLine) {
                w++;
            }
            
            // Draws a dark rectangle one pixel in from the right and bottom, then highlight lines
            // along the right and bottom, then control-colored pixels at the top-right and
            // bottom-left corners.
            g.translate(x, y);
            g.setColor(MetalLookAndFeel.getControlDarkShadow()); 
            g.drawRect(0, 0, w-2, h-2);
            g.setColor(MetalLookAndFeel.getControlHighlight());
            g.drawLine(w-1, 1, w-1, h-1);
            g.drawLine(1, h-1, w-2, h-1);
            g.setColor(MetalLookAndFeel.getControl());
            g.drawLine( w-2, 1, w-1, 0 );
            g.drawLine( 0, h-1, 1, h-2 );
            // Translation, color and clip are restored so that painting after the border is not
            // shifted or clipped.
            g.translate(-x, -y);
            g.setColor(oldColor);
            g.setClip(oldClipRegion);
	}

	public Insets getBorderInsets(Component c) {
            
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintBottomLine;
            boolean paintRightLine;
            
            try {
                FScrollPane fscroll = (FScrollPane)c;
                paintTopLine = fscroll.isTopEdgePainted();
                paintLeftLine = fscroll.isLeftEdgePainted();
                paintBottomLine = fscroll.isBottomEdgePainted();
                paintRightLine = fscroll.isRightEdgePainted();
            } catch (ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintBottomLine = true;
                paintRightLine = true;
            }

            // A painted bottom or right edge uses two rows, the dark line and the highlight. When
            // that edge is hidden, h or w grows by one, so the dark line lands on the last visible
            // row and only the highlight is cut off, leaving an inset of 1. A hidden top or left
            // edge moves its only line outside the clip, giving 0.
            insets.top = paintTopLine ? 1 : 0 ;
            insets.left = paintLeftLine ? 1 : 0;
            insets.bottom = paintBottomLine ? 2 : 1 ;
            insets.right = paintRightLine ? 2 : 1;
	    return insets;
	}
    }


    private static final class WindowsScrollPaneBorder
        extends AbstractBorder
        implements UIResource {
        
        /**
         * Like the Metal border, this one is shared, and its returned Insets is rewritten on every
         * call.
         */
        public static WindowsScrollPaneBorder sharedInstance = new WindowsScrollPaneBorder();

        private final Insets insets = new Insets(0, 0, 0, 0);
        private final Color shadow;
        private final Color darkShadow;
        private final Color highlight;
        private final Color lightHighlight;
        
        /**
         * The four colors are read only once, from the look-and-feel defaults active when
         * sharedInstance is created on first use of this class.
         */
        private WindowsScrollPaneBorder() {
            UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            shadow = defaults.getColor("controlShadow");
            darkShadow = defaults.getColor("controlDkShadow");
            highlight = defaults.getColor("controlHighlight");
            lightHighlight = defaults.getColor("controlLtHighlight");
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintRightLine;
            boolean paintBottomLine;
            
            try {
                FScrollPane scrollPane = (FScrollPane)c;
                paintTopLine = scrollPane.isTopEdgePainted();
                paintLeftLine = scrollPane.isLeftEdgePainted();
                paintRightLine = scrollPane.isRightEdgePainted();
                paintBottomLine = scrollPane.isBottomEdgePainted();
            } catch (ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintRightLine = true;
                paintBottomLine = true;
            }
            
            Color oldColor = g.getColor();
            Shape oldClipRegion = g.getClip();
            
            g.clipRect(x, y, w, h);
            if(!paintTopLine) {
                y--;
                h++;
            }
                
            if(!paintLeftLine) {
                x--;
                w++;
            }
            
            if(!paintBottomLine) {
                h++;
            }
                
            if(!paintRightLine) {
                w++;
            }
            
            // Draws a two-pixel bevel: shadow on the outer top and left, dark shadow on the inner
            // top and left, light highlight on the outer right and bottom, and highlight on the
            // inner right and bottom.
            g.translate(x, y);
            g.setColor(shadow);
            g.drawLine( 0, 0, w-1, 0);
            g.drawLine( 0, 1, 0, h-2);
            g.setColor(darkShadow);
            g.drawLine( 1, 1, w-2, 1);
            g.drawLine( 1, 2, 1, h-2);
            g.setColor(lightHighlight);
            g.drawLine( w-1, 0, w-1, h-1);
            g.drawLine( 0, h-1, w-1, h-1);
            g.setColor(highlight);
            g.drawLine( w-2, 1, w-2, h-3);
            g.drawLine( 1, h-2, w-2, h-2);
            
            g.translate(-x, -y);
            g.setColor(oldColor);
            g.setClip(oldClipRegion);
        }
        
        public Insets getBorderInsets(Component c) {
            
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintRightLine;
            boolean paintBottomLine;
            
            try {
                FScrollPane scrollPane = (FScrollPane)c;
                paintTopLine = scrollPane.isTopEdgePainted();
                paintLeftLine = scrollPane.isLeftEdgePainted();
                paintRightLine = scrollPane.isRightEdgePainted();
                paintBottomLine = scrollPane.isBottomEdgePainted();
            } catch (ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintRightLine = true;
                paintBottomLine = true;
            }

            // A painted edge reserves two pixels for its two bevel lines. A hidden bottom or right
            // edge reserves one pixel, because growing w or h by one leaves the inner highlight
            // line on the last visible row.
            int topInset = paintTopLine ? 2 : 0;
            int leftInset = paintLeftLine ? 2 : 0;
            int bottomInset = paintBottomLine ? 2 : 1;
            int rightInset = paintRightLine ? 2 : 1;
            
            // For text components, the component's own margin is added to each border inset.
            if (c instanceof JTextComponent) {
                Insets margin = ((JTextComponent) c).getMargin();
                insets.top = topInset + margin.top;
                insets.left = leftInset + margin.left;
                insets.bottom = bottomInset + margin.bottom;
                insets.right = rightInset + margin.right;
            } else {
                insets.top = topInset;
                insets.left = leftInset;
                insets.bottom = bottomInset;
                insets.right = rightInset;
            }
            
            return insets;
        }
    }

    /**
     * LookAndFeel has changed (may be). Set custom border for each FScrollPane.
     *
     * @see JComponent#updateUI
     */
    public void updateUI()
    {
        LookAndFeel laf = UIManager.getLookAndFeel();
        
        if( laf != null ) {
            String lafID = laf.getID();
            if(lafID != null) {
                Border defaultScrollPaneBorder = null;
                // Only the Windows and Metal IDs get a custom border; for any other look and feel
                // the UIManager entries are left as they are.
                if (lafID.equals(windowsID)) {
                    defaultScrollPaneBorder = WindowsScrollPaneBorder.sharedInstance;
                } else if (lafID.equals(metalID)) {
                    defaultScrollPaneBorder = MetalScrollPaneBorder.sharedInstance;
                }
                
                if(defaultScrollPaneBorder != null) {
                    // These puts change global defaults, so later scroll panes and table scroll
                    // pane borders use the same shared border, not just this one.
                    UIManager.put("ScrollPane.border", defaultScrollPaneBorder);
                    UIManager.put("Table.scrollPaneBorder", defaultScrollPaneBorder);
                }
            }
        }
        
        // This must run after the puts, so the UI delegate installed here sees the new border
        // values.
        super.updateUI();
    }
    
    /**
     * The new mask is used the next time the border paints or reports its insets; this method does
     * not repaint or revalidate the pane.
     */
    public void setBorderMask(int borderMask)
    {
        if (this.borderMask != borderMask) {
            this.borderMask = borderMask;
        } 
    }

    /**
     * This test and the three below are read by both border classes on every paint and every
     * insets request.
     */
    final boolean isTopEdgePainted()
    {
        return (borderMask & TOP_EDGE) != 0;
    }

    final boolean isLeftEdgePainted()
    {
        return (borderMask & LEFT_EDGE) != 0;
    }

    final boolean isBottomEdgePainted()
    {
        return (borderMask & BOTTOM_EDGE) != 0;
    }

    final boolean isRightEdgePainted()
    {
        return (borderMask & RIGHT_EDGE) != 0;
    }

    private static final class FViewport extends JViewport
    {
        /**
         * view mirrors the current view, table is non-null only while that view is a JTable, and
         * selectionCleaner is created on first need and then reused.
         */
        private Component view = null;
        private JTable table = null;
        private MouseListener selectionCleaner = null;

        public FViewport()
        {
        }

        protected LayoutManager createLayoutManager()
        {
            return new ViewportLayout() {
                /** Uses the table's own minimum height instead of the
                    default minimum height. */
                public Dimension minimumLayoutSize(Container parent)
                {
                    // The width still comes from the default layout; only the height is replaced,
                    // and only while a table is the view.
                    Dimension size = super.minimumLayoutSize(parent);
                    if (table != null) {
                        size.height = table.getMinimumSize().height;
                    }
                    return size;
                }};
        }

        public final Image createImage(int width, int height)
        {
            // A zero or negative size is replaced by 1x1. For example, a viewport collapsed to
            // width 0 still gets an image.
            if ((width <= 0) || (height <= 0)) {
                return super.createImage(1, 1);
            } else {
                return super.createImage(width, height);
            }
        }

        protected void paintComponent(Graphics g)
        {
            // Only the strips the view does not cover are filled. For a 300x200 viewport holding a
            // 250x120 table, the fill covers x from 250 to 300 over the first 120 rows, then y
            // from 120 to 200 across the full 300 width.
            if (isOpaque()) {
                Component view = this.view;
                if (view != null) {
                    Color b = getBackground();
                    if (b != null) {
                        g.setColor(b);
                        Rectangle r = view.getBounds();
                        int w = r.width;
                        int h = r.height;
                        int width = getWidth();
                        int height = getHeight();
                        if (width > w) {
                            g.fillRect(w, 0, width - w, h);
                        }
                        if (height > h) {
                            g.fillRect(0, h, width, height - h);
                        }
                    }
                }
            }
            // After filling Viewport background with it's
            // background color. Then it is possible to
            // repaint view with opaque backrgound color.
            super.paintComponent(g);
        }

        public final void setView(Component view)
        {
            this.view = view;
            // The view is recorded before super.setView, so paintComponent and the layout see the
            // new view from that call onward.
            super.setView(view);
            if (view instanceof JTable) {
                this.table = (JTable)view;
                setBackground(view.getBackground());
                if (selectionCleaner == null) {
                    selectionCleaner = new SelectionCleaner();
                }
                // The listener is removed before it is added, so calling setView again with a
                // table never registers it twice.
                removeMouseListener(selectionCleaner);
                addMouseListener(selectionCleaner);
            } else {
                this.table = null;
                // For a view that is not a table, the listener is detached so presses no longer
                // reach the table it was set up for.
                if (selectionCleaner != null) {
                    removeMouseListener(selectionCleaner);
                }
            }
        }
        
        private final class SelectionCleaner
            extends MouseAdapter
        {
            public void mousePressed(MouseEvent event)
            {
                Point p = event.getPoint();
                // A left-button press at a point where the table finds no row or no column, such
                // as empty space below the last row, clears the selection. The point comes from
                // the viewport's own event.
                if (((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) &&
                    ((FViewport.this.table.rowAtPoint(p) == -1) ||
                     (FViewport.this.table.columnAtPoint(p) == -1))) {
                    
                    FViewport.this.table.clearSelection();
                }
                // A right-button press moves keyboard focus to the table, which is checked
                // separately from the left-button case.
                if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    FViewport.this.table.requestFocus();
                }
            }
        }
    }
}
