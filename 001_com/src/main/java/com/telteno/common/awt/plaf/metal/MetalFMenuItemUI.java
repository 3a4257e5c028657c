/*
 * Swing delegate for plain menu items on the basic look. On install it loads the stock defaults,
 * runs the shared FMenuItemUIImpl setup, then applies the Style selection colors. setIcon replaces
 * the icon slot through the same helper.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.telteno.common.style.Style;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * <p>Title: MetalFMenuItemUI</p>
 * <p>Description: Actual UI for FMenuItem component.
 *     Some components are customized out by overriding the UI method.</p>
 *
 */

public class MetalFMenuItemUI
    extends BasicMenuItemUI
    implements FMenuItemUI
{
    /**
     * Returns a new delegate per component, so no per-item state is shared.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MetalFMenuItemUI();
    }


    protected void installDefaults()
    {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
        // Set after both earlier calls so Style's colors override any value they stored.
        selectionForeground = Style.SELECTION_ACTIVE_TEXT_COLOR;
        selectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
    }

    /**
     * Made public without changing the result, which here is "MenuItem".
     */
    public String getPropertyPrefix() {
      return super.getPropertyPrefix();
    }

    public void setIcon( Icon icon ){
       // Unlike check and radio items, plain items pass only the icon to the helper, not this
       // delegate.
       checkIcon = FMenuItemUIImpl.getMenuItemIcon(icon);
    }
}
