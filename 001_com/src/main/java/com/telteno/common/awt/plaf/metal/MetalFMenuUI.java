/*
 * Swing delegate for menus on the basic look. On install it loads the stock defaults and the
 * shared FMenuItemUIImpl setup, then applies the Style selection colors. setIcon asks the helper
 * for an icon built from the installed menu and the requested icon.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * <p>Title: MetalFMenuUI</p>
 * <p>Description: Actual UI for FMenu component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class MetalFMenuUI
    extends BasicMenuUI
    implements FMenuItemUI
{
    /**
     * Each component receives its own new delegate.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MetalFMenuUI();
    }


    protected void installDefaults()
    {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        // Assigned after super and the helper so these Style colors take precedence.
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    public String getPropertyPrefix() {
      // Public access to the inherited prefix, "Menu" here, unchanged.
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // menuItem holds the installed component; the cast throws ClassCastException if that
       // component is not a JMenu.
       checkIcon = FMenuItemUIImpl.getMenuIcon( (JMenu)menuItem, icon);
    }
}
