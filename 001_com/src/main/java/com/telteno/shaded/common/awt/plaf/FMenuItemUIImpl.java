/*
 * Sizes the icon shown in a menu item's left gutter so items can share one column. installDefaults
 * reads the gutter width once into static state that every menu UI shares, and the get methods
 * then wrap or replace each icon against that width. They assume installDefaults has already run:
 * while the width is still -1, no icon is widened. Check-box and radio UIs get their default check
 * icon at once, because installDefaults calls setIcon(null) back on the UI.
 */
package com.telteno.shaded.common.awt.plaf;

import com.telteno.shaded.common.awt.EmptyIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * Class to implement the lined menu icon effect
 */
public class FMenuItemUIImpl {

    /**
     * -1 means the width has not been read yet. The first UI to install defaults fixes the width
     * for all later UIs, whatever their prefix.
     */
    private static int gutterIconWidth = -1;
    /**
     * Created on first need and shared by every plain menu item that has no icon.
     */
    private static Icon emptyIcon = null;
    /**
     * Built once from the prefix of the first check-box or radio UI that asks, then reused by both
     * kinds.
     */
    private static Icon defCheckBoxIcon = null;
    
    public static void installDefaults(FMenuItemUI ui) {
        if (FMenuItemUIImpl.gutterIconWidth == -1) {
            Integer i = (Integer)UIManager.get(ui.getPropertyPrefix() + ".maxGutterIconWidth");
            if (i != null) {
                // Set gutter icon width to gutterIconWidth property
                FMenuItemUIImpl.gutterIconWidth = i.intValue();
            } else {
                // or default to FMenuItemUI constant DefGutterIconWidth
                FMenuItemUIImpl.gutterIconWidth = FMenuItemUI.DefGutterIconWidth;
            }
        }
        // Only check-box and radio UIs replace their check icon here. Plain items and menus keep
        // the checkIcon their base UI installed.
        if ((ui instanceof BasicRadioButtonMenuItemUI) ||
            (ui instanceof BasicCheckBoxMenuItemUI)) {
            ui.setIcon(null);
        }
    }

    // used by JMenuItem UI classes
    public static Icon getMenuItemIcon(Icon i) {
        if (i != null) {
            // With a gutter of 20, a 16-wide icon is wrapped in an EmptyIcon given width 20, while
            // a 24-wide icon is returned unchanged.
            if (i.getIconWidth() < FMenuItemUIImpl.gutterIconWidth) {
                i = new EmptyIcon(i.getIconHeight(), FMenuItemUIImpl.gutterIconWidth, i);
            }
        } else {
            if (FMenuItemUIImpl.emptyIcon == null) {
                FMenuItemUIImpl.emptyIcon = new EmptyIcon(1, FMenuItemUIImpl.gutterIconWidth);
            }
            i = FMenuItemUIImpl.emptyIcon;
        }
        return i;
    }
    
    // used by JCheckBoxMenuItem, JRadioButtonMenuItem UI classes
    public static Icon getCheckBoxMenuItemIcon(FMenuItemUI ui, Icon i) {
        if (i != null) {
            // Unlike plain items, a non-null icon is always wrapped, at its own width or the
            // gutter width, whichever is larger: 16 gives 20, and 24 stays 24.
            int w = i.getIconWidth() < FMenuItemUIImpl.gutterIconWidth ? 
                    FMenuItemUIImpl.gutterIconWidth : i.getIconWidth();
            i = new FCheckBoxMenuItemIcon(i.getIconHeight(), w, i);
        } else {
            if (FMenuItemUIImpl.defCheckBoxIcon == null) {
                FMenuItemUIImpl.defCheckBoxIcon = UIManager.getIcon(
                        ui.getPropertyPrefix() + ".checkIcon");
                
                // make sure icon is minimum gutterIconWidth
                FMenuItemUIImpl.defCheckBoxIcon = new EmptyIcon(
                        FMenuItemUIImpl.defCheckBoxIcon.getIconHeight(), 
                        FMenuItemUIImpl.gutterIconWidth, 
                        FMenuItemUIImpl.defCheckBoxIcon);
            }
            i = FMenuItemUIImpl.defCheckBoxIcon;
        }
        return i;
    }
    
    // used by JMenu UI class
    public static Icon getMenuIcon(final JMenu menu,  Icon i) {
        if (i != null) {
            if (i.getIconWidth() < FMenuItemUIImpl.gutterIconWidth) {
                i = new EmptyIcon(i.getIconHeight(), FMenuItemUIImpl.gutterIconWidth, i);
            }
        } else {
            
            // A new icon is made on each call. Top-level status is checked on every size and paint
            // request, so a menu moved into or out of a menu bar follows without reinstalling.
            i = new EmptyIcon(1, FMenuItemUIImpl.gutterIconWidth) {
                public int getIconHeight() {
                    return useGutterIcon(menu) ?  // top level menu does not use gutter
                        super.getIconHeight() : 
                        0;
                }
                public int getIconWidth() {
                    return useGutterIcon(menu) ?  // top level menu does not use gutter
                        super.getIconWidth() : 
                        0;
                }
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    if (useGutterIcon(menu)) { // top level menu does not use gutter
                        super.paintIcon(c, g, x, y);
                    }
                }
                private boolean useGutterIcon(JMenu menu) {
                    return !menu.isTopLevelMenu();
                }
            };
        }
        return i;
    }
}
