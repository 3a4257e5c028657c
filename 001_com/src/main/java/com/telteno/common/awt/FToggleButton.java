/*
 * JToggleButton with only the no-argument, text and icon constructors, each passing straight to
 * the superclass.
 */
package com.telteno.common.awt;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Two-state button.
 *
 * @see javax.swing.JToggleButton
 */
public class FToggleButton extends JToggleButton {

    public FToggleButton() {
        super();
    }

    public FToggleButton(String text) {
        super(text);
    }

    public FToggleButton(Icon icon) {
        super(icon);
    }
}
