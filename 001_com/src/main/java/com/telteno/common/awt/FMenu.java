/*
 * Menu that keeps its icon in a field and passes it to the UI delegate whenever that delegate is
 * an FMenuItemUI. This happens on setIcon and again after every look-and-feel update.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.plaf.ButtonUI;

public class FMenu extends JMenu {
    /**
     * The look and feel resolves this key to the delegate class it installs for this menu.
     */
    private static final String uiClassID = "FMenuUI";
    private Icon icon;

    public FMenu() {
        super();
        init();
    }

    public FMenu(String text) {
        super(text);
        init();
    }

    public FMenu(Action a) {
        super(a);
        init();
    }

    public FMenu(String text, boolean b) {
        super(text, b);
        init();
    }

    private void init() {
        enableInputMethods(false);
    }

    public void setIcon(Icon defaultIcon) {
        this.icon = defaultIcon;
        setIconToUI();
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * updateUI installs a fresh delegate, so the stored icon is pushed to the new delegate again.
     */
    public void updateUI() {
        super.updateUI();
        setIconToUI();
    }

    private void setIconToUI() {
        ButtonUI ui = getUI();
        if (ui instanceof FMenuItemUI) {
            ((FMenuItemUI) ui).setIcon(this.icon);
        }
    }
}
