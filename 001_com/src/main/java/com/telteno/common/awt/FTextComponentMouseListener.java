/*
 * Mouse listener for one text component. It checks both press and release, because platforms
 * differ in which one is the popup trigger. On the trigger it focuses the component and shows the
 * menu from TextContextMenu at the mouse position.
 */
package com.telteno.common.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * Shows the cut, copy and paste context menu of a text component on the platform's popup
 * trigger.
 */
public class FTextComponentMouseListener extends MouseAdapter {

    private final JTextComponent textComponent;

    public FTextComponentMouseListener(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowContextMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowContextMenu(e);
    }

    private void maybeShowContextMenu(MouseEvent e) {
        // A disabled component gets no menu.
        if (e.isPopupTrigger() && textComponent.isEnabled()) {
            // The menu acts on the focused component, as keyboard commands do.
            textComponent.requestFocus();
            TextContextMenu.getContextMenu(textComponent).show(textComponent, e.getX(), e.getY());
        }
    }
}
