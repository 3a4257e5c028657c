package com.telteno.shaded.common.awt.plaf;

import javax.swing.Icon;

/**
 * Implement the following methods to achieve the lined menu icon effect
 *
 * public void installDefaults() {
 *      super.installDefaults();
 *      FMenuItemUIImpl.installDefaults(this);
 * }
 *
 * public void setIcon(Icon icon) {
 *      // add extra gutter icon width around icon
 *      checkIcon = FMenuItemUIImpl.getMenuItemIcon(icon);
 *      //or for subclasses of JCheckBoxMenuItem or JRadioButtonMenuItem
 *      checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
 *      //or for subclass of JMenu
 *      checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu)menuItem, icon);
 * }
 *
 * The gutter width is read from the "<prefix>.maxGutterIconWidth" UI property,
 *  where prefix is the UI's property prefix, defaulting to DefGutterIconWidth.
 */
public interface FMenuItemUI {
    /**
     * Gutter width in pixels, used when the look and feel defines no "<prefix>.maxGutterIconWidth"
     * value.
     */
    public static final int DefGutterIconWidth = 20;

    public String getPropertyPrefix();
    public void setIcon(Icon icon);
}
