package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Common base class for all custom title renderers.
 */
public abstract class AbstractTitledBorderRenderer extends FPanel implements FTitledBorder.Renderer {
    
    /**
     * Holds the text, font and colours for all the renderer accessors. It is not added to this
     * panel here.
     */
    protected final FLabel label;
    
    public AbstractTitledBorderRenderer(LayoutManager layout, String text) {
        super(layout);
        // Not opaque, so whatever lies behind the border area shows through.
        setOpaque(false);
        label = new FLabel(text);
    }

    /**
     * Returns text associated with this renderer.
     */
    public String getRendererText() {
        return label.getText();
    }
    
    /**
     * Sets text to this renderer.
     */
    public void setRendererText(String text) {
        // Null is stored as an empty string.
        label.setText(text == null ? "" : text);
    }
    
    /**
     * Returns font used by this renderer.
     */
    public Font getRendererFont() {
        return label.getFont();
    }
    
    /**
     * Sets font to this renderer.
     */
    public void setRendrerFont(Font font) {
        // A null argument is ignored and the current value is kept. The colour setters below
        // follow the same rule.
        if (font != null) {
            label.setFont(font);
        }
    }
    
    /**
     * Returns foreground color of this renderer.
     */
    public Color getRendererForeground() {
        return label.getForeground();
    }
    
    /**
     * Sets foreground color of this renderer.
     */
    public void setRendererForeground(Color fg) {
        if (fg != null) {
            label.setForeground(fg);
        }
    }

    /**
     * Returns background color of this renderer.
     */
    public Color getRendererBackground() {
        return label.getBackground();
    }
    
    /**
     * Sets background color of this renderer.
     */
    public void setRendererBackground(Color bg) {
        if (bg != null) {
            label.setBackground(bg);
        }
    }
    
    /**
     * Returns this renderer as component.
     */
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * Fills the caller's Insets in place. Only a top strip as tall as this renderer's preferred
     * height is reserved.
     */
    public void getBorderInsets(Insets insets) {
        insets.right = 0;
        insets.bottom = 0;
        insets.left = 0;
        insets.top = getPreferredSize().height;
    }
}
