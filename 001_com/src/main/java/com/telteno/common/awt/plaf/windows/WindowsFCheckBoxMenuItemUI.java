/*
 * Check-box menu item delegate built on the Windows look, with creation inherited from it.
 * installDefaults adds the shared FMenuItemUIImpl setup and the Style selection colors after the
 * Windows defaults. setIcon swaps the check mark.
 */
package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;
import com.sun.java.swing.plaf.windows.WindowsCheckBoxMenuItemUI;

import javax.swing.Icon;

/**
 * <p>Title: WindowsFCheckBoxMenuItemUI</p>
 * <p>Description: Actual UI for FCheckBoxMenuItem component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class WindowsFCheckBoxMenuItemUI
    extends WindowsCheckBoxMenuItemUI
    implements FMenuItemUI
{

    protected void installDefaults()
    {
        super.installDefaults();
        // Follows super so the shared setup starts from the Windows defaults.
        FMenuItemUIImpl.installDefaults(this);
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        // Last assignment wins, so these Style colors replace the Windows selection colors.
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    public String getPropertyPrefix() {
      // Public widening of the inherited method; the value is the superclass's.
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // The helper receives this delegate and the icon; its result is what gets painted as the
       // mark.
       checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
    }
}
