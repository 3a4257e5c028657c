package com.telteno.common.awt.plaf;

import javax.swing.Icon;

/**
 * Provides specific behavior for JMenuItem-related UIs.
 */
public interface FMenuItemUI {
    /**
     * Used when UIManager has no "<prefix>.maxGutterIconWidth". Also the lower bound of the
     * default menu item height.
     */
    int DEFAULT_GUTTER_ICON_WIDTH = 22;

    /**
     * Sets icon.
     *
     * @param icon Menu item icon
     */
    void setIcon(Icon icon);

    /**
     * Prefix for UIManager objects.
     *
     * @return UIManager prefix
     */
    String getPropertyPrefix();
}
