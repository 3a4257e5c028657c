/*
 * JToolTip whose constructor sets the background to Style.SECONDARY_COLOR_YELLOW_5; text and
 * painting come from JToolTip.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import javax.swing.JToolTip;

/**
 * Tooltip in the colours of the application's other tooltips, for components that create their
 * own.
 */
public class FToolTip extends JToolTip {

    public FToolTip() {
        setBackground(Style.SECONDARY_COLOR_YELLOW_5);
    }
}
