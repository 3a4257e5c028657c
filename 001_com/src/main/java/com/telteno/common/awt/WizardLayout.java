/*
 * Adds a show that takes the card component instead of a name and toggles the siblings' visibility
 * directly.
 */
package com.telteno.common.awt;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * Card layout that can also show a card given as the component itself, as wizards and tabbed
 * panes show their pages.
 */
public class WizardLayout extends CardLayout {

    /**
     * Shows <code>card</code>, which must be a child of a container laid out by this layout, and
     * hides its other children.
     */
    public void show(Component card) {
        Container parent = card.getParent();
        synchronized (parent.getTreeLock()) {
            for (Component component : parent.getComponents()) {
                component.setVisible(component == card);
            }
        }
        // Validating after the lock is released lays the parent out again with only the shown card
        // visible.
        parent.validate();
    }
}
