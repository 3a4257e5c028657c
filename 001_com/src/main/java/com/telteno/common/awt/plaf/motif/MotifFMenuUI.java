/*
 * Menu delegate built on the Motif look. installDefaults applies the shared FMenuItemUIImpl setup
 * and the Style selection colors after Motif's own defaults. setIcon derives the icon from the
 * installed menu.
 */
package com.telteno.common.awt.plaf.motif;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;
import com.sun.java.swing.plaf.motif.MotifMenuUI;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * <p>Title: MotifFMenuUI</p>
 * <p>Description: Actual UI for FMenu component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class MotifFMenuUI
    extends MotifMenuUI
    implements FMenuItemUI
{

    protected void installDefaults()
    {
        super.installDefaults();
        // Runs after super so Motif's defaults are in place first.
        FMenuItemUIImpl.installDefaults(this);
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        // The Style colors come last so they override the selection colors that Motif installs.
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    public String getPropertyPrefix() {
      // Public access to the superclass prefix, unchanged.
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // The cast throws ClassCastException when the installed component is not a JMenu.
       checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu)menuItem, icon);
    }
}
