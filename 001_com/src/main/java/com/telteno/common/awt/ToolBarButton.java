/*
 * Builds a flat tool bar button either from text, icon and command or from an Action, with init
 * applying the same look to both forms.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * Flat button of a tool bar: no border or background of its own, highlighted while the mouse is
 * over it, and never taking the focus.
 */
public class ToolBarButton extends FButton {

    public ToolBarButton(String text, Icon icon, String actionCommand) {
        super(text);
        setIcon(icon);
        setActionCommand(actionCommand);
        init();
    }

    /**
     * setAction runs before init so the Action's icon, text and tooltip are in place when init
     * decides whether to hide the text.
     */
    public ToolBarButton(Action action) {
        super();
        setAction(action);
        init();
    }

    private void init() {
        setFixedSize(false);
        setFocusable(false);
        setRolloverEnabled(true);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setBorder(new EmptyBorder(3, 4, 3, 4));
        // Tool bar buttons show their icon; the text serves as the tooltip.
        if (getIcon() != null && getToolTipText() == null) {
            // The text is copied into the tooltip before being cleared; a button that already has
            // a tooltip keeps its text.
            setToolTipText(getText());
            setText(null);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Filled before super paints, so the icon lands on top; the highlight also stays while the
        // button is held down.
        if (isEnabled() && (getModel().isRollover() || getModel().isPressed())) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(Style.TOOLBAR_HOVER_PAINT);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
