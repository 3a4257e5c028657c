/*
 * Motif-look plain menu item UI that routes its icon through FMenuItemUIImpl.getMenuItemIcon.
 * Narrow icons are widened to the gutter width and a missing one is filled by the shared empty
 * gutter icon.
 */
package com.telteno.shaded.common.awt.plaf.motif;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MotifFMenuItemUI extends MotifMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFMenuItemUI();
    }

    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    /**
     * An icon already as wide as the gutter is stored exactly as passed.
     */
    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getMenuItemIcon(i);
    }
}
