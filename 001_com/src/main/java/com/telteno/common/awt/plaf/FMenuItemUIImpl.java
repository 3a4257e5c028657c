package com.telteno.common.awt.plaf;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.icon.EmptyIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * Helper class for FMenuItemUI.
 */
public final class FMenuItemUIImpl {
    /**
     * -1 means not loaded yet. It is read once, from the first UI installed, and then shared by
     * every prefix.
     */
    private static int gutterIconWidth = -1;
    /**
     * Built once from the first prefix that needs it and shared afterwards.
     */
    private static Icon defCheckBoxIcon = null;

    /**
     * Installs the gutter icon width and clears the icon of check box and radio button menu items.
     *
     * @param menuItemUI FMenuItemUI
     */
    public static void installDefaults(final FMenuItemUI menuItemUI) {
        if (gutterIconWidth == -1) {
            // The UIManager value must be an Integer or absent.
            Integer value = (Integer) UIManager.get(menuItemUI.getPropertyPrefix() + ".maxGutterIconWidth");

            if (value != null) {
                gutterIconWidth = value;
            } else {
                gutterIconWidth = FMenuItemUI.DEFAULT_GUTTER_ICON_WIDTH;
            }
        }

        // Check box and radio items lose their icon and get a check icon through
        // getCheckBoxMenuItemIcon instead.
        if (menuItemUI instanceof BasicRadioButtonMenuItemUI ||
                menuItemUI instanceof BasicCheckBoxMenuItemUI) {
            // Remove icons from check box and radio button menu items
            menuItemUI.setIcon(null);
        }
    }
    /**
     * Wraps a menu item icon into a gutter sized icon.
     *
     * @param icon Icon to be wrapped
     * @return Wrapper icon
     */
    public static Icon getMenuItemIcon(final Icon icon) {
        return new WrapperIcon(icon);
    }

    /**
     * Returns the gutter sized icon of a check box menu item.
     *
     * @param menuItemUI FMenuItemUI
     * @param icon       Icon to be wrapped
     * @return Wrapper icon
     */
    public static Icon getCheckBoxMenuItemIcon(final FMenuItemUI menuItemUI, Icon icon) {
        if (icon != null) {
            // The width is at least the gutter width, and the height at least
            // getMenuItemDefaultSize.
            int width = (icon.getIconWidth() < gutterIconWidth) ? gutterIconWidth : icon.getIconWidth();
            icon = new FCheckBoxMenuItemIcon(Math.max(icon.getIconHeight(), getMenuItemDefaultSize()), width, icon);
        } else {
            if (defCheckBoxIcon == null) {
                // The look and feel must supply "<prefix>.checkIcon". Its height is read directly.
                Icon checkIcon = UIManager.getIcon(menuItemUI.getPropertyPrefix() + ".checkIcon");
                checkIcon = new EmptyIcon(Math.max(checkIcon.getIconHeight(), getMenuItemDefaultSize()), gutterIconWidth, checkIcon);
                defCheckBoxIcon = checkIcon;
            }

            icon = defCheckBoxIcon;
        }

        return icon;
    }

    /**
     * Wraps a menu icon into a gutter sized icon that is hidden for top level menus.
     *
     * @param menu JMenu whose icon is wrapped
     * @param icon Icon to be wrapped
     * @return Wrapper icon
     */
    public static Icon getMenuIcon(final JMenu menu, final Icon icon) {
        // Top-level status is checked on every call, so the same icon reports size 0 and paints
        // nothing while its menu sits on the menu bar.
        return new WrapperIcon(icon) {
            @Override
            public int getIconHeight() {
                return useGutterIcon(menu) ? super.getIconHeight() : 0;
            }

            @Override
            public int getIconWidth() {
                return useGutterIcon(menu) ? super.getIconWidth() : 0;
            }

            @Override
            public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
                if (useGutterIcon(menu)) {
                    super.paintIcon(c, g, x, y);
                }
            }

            private boolean useGutterIcon(final JMenu menu) {
                // Do not use gutter icons for top level menus
                return !menu.isTopLevelMenu();
            }
        };
    }

    private static int getMenuItemDefaultSize() {
        // The larger of the menu font's point size and 22. For example, a 12-point font gives 22.
        return Math.max(UIManager.getFont("MenuItem.font").getSize(), FMenuItemUI.DEFAULT_GUTTER_ICON_WIDTH);
    }

    /* Makes the icon at least as high as the default menu item size and at least as wide as the gutter.
     * Disabled buttons are painted with a disabled version of the icon.
     */
    private static class WrapperIcon extends EmptyIcon {
        private WrapperIcon(final Icon icon) {
            // A 16x16 icon with a 22 gutter becomes a 22x22 icon drawn at offset 3,3.
            super(Math.max((icon != null) ? icon.getIconHeight() : 0, getMenuItemDefaultSize()),
                    Math.max((icon != null) ? icon.getIconWidth() : 0, gutterIconWidth), icon);
        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            if ((c instanceof AbstractButton) && !c.isEnabled()) {
                AbstractButton button = (AbstractButton) c;

                Icon disabledIcon = button.getDisabledIcon();

                if (disabledIcon == null) {
                    // Built from an unwrapped copy of the same size and stored on the button, so
                    // each button builds it only once.
                    disabledIcon = UiUtils.createDisabledIcon(button, new EmptyIcon(getIconHeight(), getIconWidth(), getInnerIcon()));

                    button.setDisabledIcon(disabledIcon);
                }

                if (disabledIcon != null) {
                    disabledIcon.paintIcon(c, g, x, y);
                } else {
                    // Falls back to normal painting when no disabled icon could be made.
                    super.paintIcon(c, g, x, y);
                }
            } else {
                super.paintIcon(c, g, x, y);
            }
        }
    }

    /**
     * Static helpers only, never instantiated.
     */
    private FMenuItemUIImpl() {
        // Nothing to do
    }
}
