/*
 * Motif-look menu UI that uses FMenuItemUIImpl.getMenuIcon, so a submenu without an icon reserves
 * the gutter width and a menu-bar menu reserves nothing.
 */
package com.telteno.shaded.common.awt.plaf.motif;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifMenuUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;

public class MotifFMenuUI extends MotifMenuUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFMenuUI();
    }
    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    /**
     * Each null call builds a fresh icon bound to this menu, because the top-level test needs the
     * menu itself.
     */
    public void setIcon(Icon i) {
        checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu)menuItem, i);
    }
}
