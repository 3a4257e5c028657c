/*
 * Motif-look radio menu item UI that takes the check-box path in FMenuItemUIImpl, wrapping each
 * icon to at least the gutter width.
 */
package com.telteno.shaded.common.awt.plaf.motif;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifRadioButtonMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MotifFRadioButtonMenuItemUI extends MotifRadioButtonMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFRadioButtonMenuItemUI();
    }

    /**
     * The shared setup must run after the Motif defaults, so that its setIcon(null) replaces the
     * check icon those defaults put in place.
     */
    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, i);
    }
}
