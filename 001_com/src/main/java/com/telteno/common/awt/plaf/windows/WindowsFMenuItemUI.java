package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;
import com.sun.java.swing.plaf.windows.WindowsMenuItemUI;

import javax.swing.Icon;

/**
 * <p>Title: WindowsFMenuItemUI</p>
 * <p>Description: Actual UI for FMenuItem component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class WindowsFMenuItemUI
    extends WindowsMenuItemUI
    implements FMenuItemUI
{

    protected void installDefaults()
    {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
        // Assigned after super and the shared defaults so the Style selection colors override
        // those the look and feel installed.
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    public String getPropertyPrefix() {
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // Replaces the check icon installed by the look and feel.
       checkIcon = FMenuItemUIImpl.getMenuItemIcon(icon);
    }
}
