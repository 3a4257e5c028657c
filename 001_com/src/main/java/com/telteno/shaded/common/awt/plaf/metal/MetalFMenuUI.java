/*
 * Menu UI that gives submenus a gutter icon at least the shared width. A menu sitting directly in
 * a menu bar gets a zero-size icon when it has none.
 */
package com.telteno.shaded.common.awt.plaf.metal;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class MetalFMenuUI extends BasicMenuUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent x) {
        return new MetalFMenuUI();
    }
    protected void installDefaults() {
        super.installDefaults();
        FMenuItemUIImpl.installDefaults(this);
    }

    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    /**
     * The cast assumes the component this UI is installed on is a JMenu, since getMenuIcon needs
     * the menu to test whether it is top level.
     */
    public void setIcon(Icon i) {
        this.checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu)menuItem, i);
    }
    
}
