/*
 * Motif-look check-box menu item UI that gets the same gutter-width check icon as the other
 * check-box UIs, calling FMenuItemUIImpl after the Motif defaults are installed.
 */
package com.telteno.shaded.common.awt.plaf.motif;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifCheckBoxMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MotifFCheckBoxMenuItemUI extends MotifCheckBoxMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFCheckBoxMenuItemUI();
    }
    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    /**
     * Every non-null icon is wrapped, so the stored checkIcon is never the caller's own object.
     */
    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, i);
    }

}
