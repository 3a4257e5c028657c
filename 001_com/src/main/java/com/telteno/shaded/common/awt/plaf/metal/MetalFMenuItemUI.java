/*
 * Plain menu item UI whose icon setter pads a narrow or missing icon out to the shared gutter
 * width through FMenuItemUIImpl.
 */
package com.telteno.shaded.common.awt.plaf.metal;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class MetalFMenuItemUI extends BasicMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent x) {
        return new MetalFMenuItemUI();
    }

    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    /**
     * A null icon becomes the shared empty gutter icon. Widths are only adjusted once
     * installDefaults has read the gutter width.
     */
    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getMenuItemIcon(i);
    }
}
