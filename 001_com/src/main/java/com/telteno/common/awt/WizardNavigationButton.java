package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.Resources;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements a button that pops up a menu which contents
 * can be defined in a custoimizable way.
 */
public final class WizardNavigationButton extends JToggleButton
implements Debug {
    /**
     * One trace instance is shared by all buttons of this class.
     */
    static final JTrace T = JTrace.CREATE_TRACE();

    // variables
    private JPopupMenu popup;
    private WizardNavigationMenuListener wizardNavigationMenuListener;
    private FArrayList menuList = new FArrayList();

    /**
     * Creates a new wizard navigation button.
     */
    public WizardNavigationButton() {
        super("");
        setIcon(Resources.createIcon("arrow.gif"));

        popup = new JPopupMenu();
        setFocusPainted(false);
        Insets in = getMargin();
        // Keeps the default top and bottom margins but drops left and right ones, so the button is
        // only as wide as its icon.
        setMargin(new Insets(in.top, 0, in.bottom, 0));

        // add listeners
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                showPopupMenu();
            }
        });
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                disposeMenu();
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
                disposeMenu();
            }
        });

        enableInputMethods(false);
    }

    /**
     * Runs whenever the popup hides or is cancelled. It undoes the selected state set in
     * showPopupMenu, so the toggle looks pressed only while the menu is open.
     */
    public void disposeMenu() {
        setSelected(false);
        if(wizardNavigationMenuListener != null) {
            wizardNavigationMenuListener.dispose();
        }
    }

    /**
     * Adds specified event listener.
     *
     * @param   listener    defines the menu listener.
     */
    public void addWizardNavigationMenuListener(WizardNavigationMenuListener listener) {
        // Only one listener is kept, so adding a listener replaces the previous one.
        wizardNavigationMenuListener = listener;
    }

    /**
     * Removes specified event listener.
     *
     * @param   listener    defines the menu listener to remove.
     */
    public void removePopupMenuListener(WizardNavigationMenuListener listener) {
        // Clears the single listener whatever argument is passed.
        wizardNavigationMenuListener = null;
    }

    /**
     * Removes all menu items in the popup menu.
     */
    public void clearPopupMenu() {
        menuList.clear();
        popup.removeAll();
    }

    /**
     * Adds a menu item to the popup menu.
     *
     * @param   item        defines the menu item.
     */
    public void addMenuItem(JMenuItem item) {
        menuList.add(item);
    }

    /**
     * Shows the popup menu.
     */
    private void showPopupMenu() {
        setSelected(true);
        if(wizardNavigationMenuListener != null) {
            wizardNavigationMenuListener.show();
        }

        int h = 0;
        for(int i = 0; i < menuList.size(); i++) {
            JMenuItem item = (JMenuItem) menuList.get(i);
            // Items are added to the popup on every show. clearPopupMenu empties both the list and
            // the popup.
            popup.add(item);
        }
        FontMetrics fm = getFontMetrics(popup.getFont());
        // Height estimate used only if pack leaves the popup height at 0. Each item counts as font
        // height plus 4, plus 4 in total; 3 items at height 16 give 3 * 20 + 4 = 64.
        h = menuList.size() * (fm.getHeight() + 4) + 4;
        Point point = this.getLocation();
        Dimension size = getSize();
        popup.pack();
        Dimension popupSize = popup.getSize();
        if(popupSize.height != 0) {
            h = popupSize.height;
        }
        // Coordinates are in the parent's space, as getLocation is. The popup opens to the right
        // of the button with its bottom edge level with the button's bottom.
        popup.show(getParent(), point.x + size.width, (point.y - h) + size.height);
    }
}
