/*
 * Layout-order focus traversal that refuses every JLabel and otherwise applies
 * LayoutFocusTraversalPolicy's own rules for whether a component may take focus.
 */
package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus traversal in layout order, installed as the default of all windows. Labels, which Swing
 * may make focusable, are skipped.
 */
public class FLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    @Override
    protected boolean accept(Component component) {
        return !(component instanceof JLabel) && super.accept(component);
    }
}
