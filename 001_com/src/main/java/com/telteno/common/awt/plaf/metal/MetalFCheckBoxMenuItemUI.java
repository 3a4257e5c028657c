/*
 * Swing delegate for check-box menu items on the basic look. On install it loads the stock
 * defaults, applies the shared FMenuItemUIImpl setup, then forces the selection colors from Style.
 * setIcon later swaps the drawn check mark.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * <p>Title: MetalFCheckBoxMenuItemUI</p>
 * <p>Description: Actual UI for FCheckBoxMenuItem component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class MetalFCheckBoxMenuItemUI
    extends BasicCheckBoxMenuItemUI
    implements FMenuItemUI
{
    /**
     * Swing calls this once per component and gets a fresh delegate each time, so no state is
     * shared between menu items.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MetalFCheckBoxMenuItemUI();
    }


    protected void installDefaults()
    {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
        // These are assigned last so the Style colors win over anything super or the helper set in
        // these fields.
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    /**
     * Widens the protected inherited method to public without changing its value, which here is
     * "CheckBoxMenuItem".
     */
    public String getPropertyPrefix() {
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // checkIcon is the mark painted beside the text; the helper receives this delegate along
       // with the requested icon.
       checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
    }
}
