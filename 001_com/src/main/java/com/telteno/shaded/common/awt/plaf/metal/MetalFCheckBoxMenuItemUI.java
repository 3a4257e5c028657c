/*
 * Check-box menu item UI that passes each check icon through FMenuItemUIImpl, so the box gets a
 * gutter at least the shared width. The default icon installed during installDefaults takes the
 * same path.
 */
package com.telteno.shaded.common.awt.plaf.metal;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public class MetalFCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MetalFCheckBoxMenuItemUI();
    }

    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    /**
     * Public so that FMenuItemUIImpl can build UIManager keys such as prefix + ".checkIcon" from
     * the inherited prefix.
     */
    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, i);
    }
}
