/*
 * Paints a title component at the top of a Swing component's border, chosen from four renderer
 * styles built from labels, separators and panels. The top inset is the renderer's preferred
 * height plus the configured insets, so the title area sits above the content. paintBorder stamps
 * the renderer there through a CellRendererPane attached to the container just below the window.
 * The component passed to paintBorder is remembered as the owner, and the title, font, colour and
 * renderer setters use it to repaint the title strip or revalidate the owner. Before the first
 * paint records an owner, setters redraw nothing.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * A border that paints a renderer component as its title.
 * When the renderer of the border is changed, the owner component
 * is revalidated.
 */
public class FTitledBorder extends AbstractBorder {

    /**
     * Constants for rendrer style identification.
     */
    public static final String STYLISH_RENDERER = "Stylish";
    /**
     * These are the style identifiers taken by the string constructors and setStyle. getRenderer
     * matches them with equals, and each renderer's getStyleID returns the same text.
     */
    public static final String OUTLINE_RENDERER = "Outline";
    public static final String UNDERLINE_RENDERER = "Underline";
    public static final String ROUND_CORNERED_RENDERER = "RoundCornered";

    /**
     * The renderer styles, for the constructors that take one.
     */
    public static enum Renderers {
        /**
         * Each constant only carries the matching string, so the enum constructors go through the
         * same string lookup as the string ones.
         */
        STYLISH_RENDERER(FTitledBorder.STYLISH_RENDERER),
        OUTLINE_RENDERER(FTitledBorder.OUTLINE_RENDERER),
        UNDERLINE_RENDERER(FTitledBorder.UNDERLINE_RENDERER),
        /**
         * The title, if any, above the content, all within a container with round corners.
         */
        ROUND_CORNERED_RENDERER(FTitledBorder.ROUND_CORNERED_RENDERER);

        private final String styleID;

        private Renderers(String styleID) {
            this.styleID = styleID;
        }

        public String getStyleID() {
            return styleID;
        }
    }

    /**
     * Default right inset in pixels.
     */
    public static final int INDENTION_RIGHT = 10;

    /**
     * Interface for frame title border rendrers.
     */
    public static interface Renderer {

        /**
         * The Outline, Underline and Stylish renderers store a null text as an empty string.
         */
        public String getRendererText();
        public void setRendererText(String text);

        /**
         * In the three panel renderers of this class, the font and colour setters ignore null and
         * keep the current value.
         */
        public Font getRendererFont();
        public void setRendrerFont(Font font);

        public Color getRendererForeground();
        public void setRendererForeground(Color color);

        public Color getRendererBackground();
        public void setRendererBackground(Color color);

        /**
         * Returns the component that is laid out and painted as the title. Its preferred height
         * decides the border's top inset.
         */
        public Component getComponent();

        /**
         * Returns one of the style constants, used by getStyle and by setStyle to keep the text
         * when switching style.
         */
        public String getStyleID();

    }
    /**
     * Renderer showing the title label followed by a separator line on the same row.
     */
    private static class OutlineRenderer extends FPanel implements Renderer {
        private JLabel label;
        public OutlineRenderer(String title) {
            this(title, null, null, null);
        }
        /**
         * The label in column 0 keeps its natural width, and the separator in column 1 takes all
         * the extra width. Null arguments leave the label's defaults.
         */
        public OutlineRenderer(String title, Font font, Color foreground, Color background) {
            super(new FGridBagLayout());
            // Transparent, so the owner's background shows behind the title row.
            setOpaque(false);

            label = new FLabel(title == null ? "" : title);
            if (font != null) {
                label.setFont(font);
            }
            if (foreground != null) {
                label.setForeground(foreground);
            }
            if (background != null) {
                label.setBackground(background);
            }
            // The separator's spacing exceeds the label's 5 by half the font height. For example,
            // a font height of 16 gives ins 8, so the separator gets 5 + 8 = 13.
            FontMetrics fm = getFontMetrics(label.getFont());
            int ins = fm.getHeight() / 2;

            add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 0, 5, 0, 0));
            add(new FSeparator(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5+ins, 0, 0, 0, 0, 0));
        }
        public String getRendererText() {
            return label.getText();
        }
        public void setRendererText(String text) {
            label.setText((text == null ? "" : text));
        }
        public Font getRendererFont() {
            return label.getFont();
        }
        public void setRendrerFont(Font font) {
            if (font != null) {
                label.setFont(font);
            }
        }
        public Color getRendererForeground() {
            return label.getForeground();
        }
        public void setRendererForeground(Color color) {
            if (color != null) {
                label.setForeground(color);
            }
        }
        public Color getRendererBackground() {
            return label.getBackground();
        }
        public void setRendererBackground(Color color) {
            if (color != null) {
                label.setBackground(color);
            }
        }
        public Component getComponent() {
            return this;
        }
        public String getStyleID() {
            return "Outline";
        }
    }

    /**
     * Renderer showing the title label with a separator line below it.
     * The default font is taken from UIManager.
     */
    private static class UnderlineRenderer extends FPanel implements Renderer {
        private JLabel label;
        public UnderlineRenderer(String title) {
            // Only this constructor makes the panel transparent; the four-argument one keeps the
            // panel's default opacity.
            this(title, null, null, null);
            setOpaque(false);
        }
        public UnderlineRenderer(String title, Font font, Color foreground, Color background) {
            super(new FGridBagLayout());
            label = new FLabel(title == null ? "" : title);
            // A null font falls back to the look-and-feel default under the
            // FTitledBorder.underline.font key.
            label.setFont(font == null ? UIManager.getFont("FTitledBorder.underline.font") : font);
            if (foreground != null) {
                label.setForeground(foreground);
            }
            if (background != null) {
                label.setBackground(background);
            }

            // The negative insets take 2 pixels off the label's top and 1 off its bottom,
            // tightening it against the separator below.
            label.setBorder(new EmptyBorder(-2,0,-1,0));

            // The label sits on row 0 at its natural size, and the separator on row 1 stretches
            // across the width.
            add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
            add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 2, 6, 2, 0, 0));
        }
        public String getRendererText() {
            return label.getText();
        }
        public void setRendererText(String text) {
            label.setText((text == null ? "" : text));
        }
        public Font getRendererFont() {
            return label.getFont();
        }
        public void setRendrerFont(Font font) {
            if (font != null) {
                label.setFont(font);
            }
        }
        public Color getRendererForeground() {
            return label.getForeground();
        }
        public void setRendererForeground(Color color) {
            if (color != null) {
                label.setForeground(color);
            }
        }
        public Color getRendererBackground() {
            return label.getBackground();
        }
        public void setRendererBackground(Color color) {
            if (color != null) {
                label.setBackground(color);
            }
        }
        public Component getComponent() {
            return this;
        }
        public String getStyleID() {
            return "Underline";
        }
    }

    /**
     * Renderer showing the title label on a darker bar with a bottom border.
     * The default fonts and colors are taken from UIManager.
     */
    private static class StylishRenderer extends FPanel implements Renderer {
        private JLabel label;

        public StylishRenderer(String title) {
            this(title, null, null, null);
        }
        /**
         * Unlike the other renderers, the background belongs to the panel, not the label. Null
         * arguments get look-and-feel defaults: the text-area background for the text and a darker
         * control colour for the bar.
         */
        public StylishRenderer(String title, Font font, Color foreground, Color background) {
            super(new BorderLayout());
            label = new FLabel(title == null ? "" : title);
            label.setFont(font == null ? UIManager.getFont("FTitledBorder.stylish.font") : font);
            label.setForeground(foreground == null ? UIManager.getColor("TextArea.background") : foreground);
            label.setBorder(new EmptyBorder(0,3,0,0));

            Color controlColor = UIManager.getColor("control");

            setBackground(background == null ? controlColor.darker() : background);
            add(label, BorderLayout.CENTER);
            // A 2-pixel bottom line in the plain control colour sets the bar off from its darker
            // fill.
            setBorder(new MatteBorder(0, 0, 2, 0, controlColor));
        }
        public String getRendererText() {
            return label.getText();
        }
        public void setRendererText(String text) {
            label.setText((text==null ? "" : text));
        }
        public Font getRendererFont() {
            return label.getFont();
        }
        public void setRendrerFont(Font font) {
            if (font != null) {
                label.setFont(font);
            }
        }
        public Color getRendererForeground() {
            return label.getForeground();
        }
        public void setRendererForeground(Color color) {
            if (color != null) {
                label.setForeground(color);
            }
        }
        /**
         * The background accessors act on the panel, matching where the constructor put the
         * colour.
         */
        public Color getRendererBackground() {
            return getBackground();
        }
        public void setRendererBackground(Color color) {
            if (color != null) {
                setBackground(color);
            }
        }
        public Component getComponent() {
            return this;
        }
        public String getStyleID() {
            return "Stylish";
        }
    }

    /**
     * Renderer showing the title label, or nothing for an empty title; the border paints the
     * round cornered container around it and the content.
     */
    private static class RoundCorneredRenderer extends AbstractTitledBorderRenderer {

        /**
         * The layout goes to the abstract base with a null second argument; the label field comes
         * from that base.
         */
        public RoundCorneredRenderer(String title) {
            super(new BorderLayout(), null);
            label.setBorder(new EmptyBorder(3, 5, 0, 5));
            add(label, BorderLayout.CENTER);
            // Called after the label is added, so the label's visibility follows the initial
            // title.
            setRendererText(title);
        }
        public void setRendererText(String text) {
            super.setRendererText(text);
            // Null or empty text hides the label, which through getPreferredSize collapses the
            // title area to zero height.
            label.setVisible(text != null && text.length() > 0);
        }
        /**
         * An invisible label gives no height, so an empty title takes no room.
         */
        public Dimension getPreferredSize() {
            return label.isVisible() ? super.getPreferredSize() : new Dimension(0, 0);
        }
        public String getStyleID() {
            return ROUND_CORNERED_RENDERER;
        }
    }

    /**
     * Set on each paint and null until the border has been painted once. While it is null, both
     * update helpers do nothing.
     */
    private JComponent owner = null;
    private Renderer renderer = null;
    /**
     * Space around the content in addition to the title height. The constructors make it all zero,
     * or the indent on the left and INDENTION_RIGHT on the right.
     */
    private Insets internalInsets = null;

    /**
     * The default style here is Underline, while the indent and insets constructors without a
     * style default to Outline.
     */
    public FTitledBorder(String title) {
        this(title, UNDERLINE_RENDERER);
    }
    public FTitledBorder(String title, String style) {
        this(getRenderer(title, style));
    }
    public FTitledBorder(Renderer renderer) {
        this(new Insets(0,0,0,0), renderer);
    }
    /**
     * An indent of 12, for example, gives insets of 0 top, 12 left, 0 bottom and 10 right.
     */
    public FTitledBorder(String title, int indent) {
        this(title, new Insets(0,indent,0,INDENTION_RIGHT));
    }
    public FTitledBorder(String title, Insets insets) {
        this(title, insets, OUTLINE_RENDERER);
    }
    public FTitledBorder(String title, int indent, String style) {
        this(title, new Insets(0,indent,0,INDENTION_RIGHT), style);
    }
    public FTitledBorder(String title, Insets insets, String style) {
        this(insets, getRenderer(title, style));
    }
    public FTitledBorder(String title, Renderers renderer) {
        this(title, renderer.getStyleID());
    }
    public FTitledBorder(String title, Insets insets, Renderers renderer) {
        this(title, insets, renderer.getStyleID());
    }
    public FTitledBorder(int indent, Renderer renderer) {
        this(new Insets(0,indent,0,INDENTION_RIGHT), renderer);
    }
    /**
     * Every constructor ends here. setRenderer repaints nothing yet because no owner has been
     * recorded.
     */
    public FTitledBorder(Insets insets, Renderer renderer) {
        internalInsets = insets;
        setRenderer(renderer);
    }

    /**
     * Each call records c as the owner, so a border shared by several components follows whichever
     * one painted last.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        owner = (JComponent)c;

        if (renderer instanceof RoundCorneredRenderer) {
            // The container is filled here, under the children of the component.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // UiUtils turns the radius from Style into a diameter. The rectangle is one pixel
            // narrower and shorter than the area so that its right and bottom outline stays inside
            // it.
            int diameter = UiUtils.getRoundRectDiameter(Style.CONTAINER_ROUND_CORNER_RADIUS);
            g2.setColor(Style.getContainerBackground());
            g2.fillRoundRect(x, y, width - 1, height - 1, diameter, diameter);
            g2.setColor(Style.BORDER_COLOR);
            g2.drawRoundRect(x, y, width - 1, height - 1, diameter, diameter);
            g2.dispose();
        }

        // The renderer component is painted through a CellRendererPane attached to the content pane.
        Component toBeRendered = renderer.getComponent();
        Container cont = (Container)c;
        CellRendererPane rp = getCellRendererPane(toBeRendered, cont);

        // The renderer is painted at the component's origin, across its full width and at its own
        // preferred height, which matches the top inset. The final true makes the pane validate
        // the renderer first, so its children are laid out at that size.
        rp.paintComponent(g, toBeRendered, cont, 0, 0, width, toBeRendered.getPreferredSize().height, true);
    }

    public boolean isBorderOpaque() {
        return true;
    }

    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0,0,0,0));
    }

    /**
     * The top inset grows with the renderer: an internal top of 0 and a renderer 22 pixels high
     * give a top of 22. The other sides copy the internal insets, and the passed object is
     * overwritten and returned.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = internalInsets.top + renderer.getComponent().getPreferredSize().height;
        insets.left = internalInsets.left;
        insets.bottom = internalInsets.bottom;
        insets.right = internalInsets.right;
        return insets;
    }

    public String getTitle() {
        return renderer.getRendererText();
    }

    /**
     * Only the title strip is repainted; the layout is not revalidated.
     */
    public void setTitle(String title) {
        renderer.setRendererText(title);
        updateWithoutLayoutChange();
    }

    public java.awt.Font getTitleFont() {
        return renderer.getRendererFont();
    }

    /**
     * A font change can alter the title height and with it the top inset, so the owner is
     * revalidated as well as repainted.
     */
    public void setTitleFont(java.awt.Font font) {
        renderer.setRendrerFont(font);
        updateWithLayoutChange();
    }

    public java.awt.Color getTitleBackground() {
        return renderer.getRendererBackground();
    }

    /**
     * A colour change leaves sizes alone, so only the title strip is repainted.
     */
    public void setTitleBackground(java.awt.Color color) {
        renderer.setRendererBackground(color);
        updateWithoutLayoutChange();
    }

    public java.awt.Color getTitleForeground() {
        return renderer.getRendererForeground();
    }

    public void setTitleForeground(java.awt.Color color) {
        renderer.setRendererForeground(color);
        updateWithoutLayoutChange();
    }

    /**
     * Size comes from the insets, and the width is raised to the renderer's preferred width only
     * when the insets plus the component's current width fall short of it. For example, insets 10
     * wide, a component 50 wide and a renderer 80 wide give 60 < 80, so the width becomes 80.
     */
    public Dimension getMinimumSize(Component c) {
        Insets insets = getBorderInsets(c);
        Dimension minSize = new Dimension(insets.right + insets.left, insets.top + insets.bottom);
        int rendWidth = renderer.getComponent().getPreferredSize().width;
        if ((minSize.width + c.getSize().width) < rendWidth) {
            minSize.width = rendWidth;
        }
        return minSize;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * A new renderer may have a different height, so the owner is revalidated.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        updateWithLayoutChange();
    }

    public String getStyle() {
        return renderer.getStyleID();
    }

    /**
     * Keeps the current text and builds a fresh renderer of the new style. Fonts and colours set
     * on the old renderer are not carried over.
     */
    public void setStyle(String style) {
        setRenderer(getRenderer(renderer.getRendererText(), style));
    }

    /**
     * Repaints straight away, with no delay, from the owner's top edge down to the renderer's
     * preferred height across the owner's full width.
     */
    private void updateWithoutLayoutChange() {
        if (owner != null) {
            owner.repaint(0L, 0, 0, owner.getWidth(), renderer.getComponent().getPreferredSize().height);
        }
    }

    private void updateWithLayoutChange() {
        if (owner != null) {
            owner.revalidate();
            owner.repaint();
        }
    }

    /**
     * Reuses the pane that already holds the renderer, re-attaching it if it sits under another
     * container. Otherwise it wraps the renderer in a new pane and attaches that. An
     * IllegalArgumentException from add is logged, and the pane is still returned.
     */
    private static CellRendererPane getCellRendererPane(Component c, Container p) {
        Container shell = c.getParent();
        if (shell instanceof CellRendererPane) {
            p = getContentPane(p);
            if (shell.getParent() != p) {
                p.add(shell);
            }
        } else {
            shell = new CellRendererPane();
            shell.add(c);

            try {
                p = getContentPane(p);
                p.add(shell);
            } catch (IllegalArgumentException iae) {
                //only log exception
                ErrorLog.log(iae);
            }
        }
        return (CellRendererPane)shell;
    }

    private static Container getContentPane(Container p) {
        // Climbs parents until the next one is a Window, so p must have a Window among its
        // ancestors. For a frame this returns its root pane.
        while (!(p.getParent() instanceof Window)) {
            p = p.getParent();
        }
        return p;
    }

    /**
     * Matches the four style constants exactly and case-sensitively; any other text gives null.
     */
    private static Renderer getRenderer(String title, String style) {
        if (style.equals(OUTLINE_RENDERER)) {
            return new OutlineRenderer(title);
        } else if (style.equals(UNDERLINE_RENDERER)) {
            return new UnderlineRenderer(title);
        } else if (style.equals(STYLISH_RENDERER)) {
            return new StylishRenderer(title);
        } else if (style.equals(ROUND_CORNERED_RENDERER)) {
            return new RoundCorneredRenderer(title);
        } else {
            return null;
        }
    }

}
