/*
 * Wizard dialog that moves the dialog button panel into a footer under the wizard content and uses
 * a fancy title bar that can show a product logo.
 */
package com.telteno.common.awt.wizard;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.Footer;
import com.telteno.common.awt.titlebar.FancyWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.Icon;

public class FancyWizardDialog extends WizardDialog implements Wizard, ActionListener, Closable {
    public FancyWizardDialog(Window parent, String title) {
        super(parent, title);
    }

    /**
     * Puts a footer in grid row 1, filling the width with a top inset of 15, and places the dialog
     * button panel in the footer's content panel.
     */
    protected void dialogInit() {
        super.dialogInit();

        Footer footer = new Footer();
        add(footer, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                15, 0, 0, 0));

        footer.getContentPanel().add(getDialogButtonPanel(), FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                5, 15, 8, 15));
    }

    /**
     * Supplies the fancy title bar in place of the default one.
     */
    public WindowTitleBar createWindowTitleBar() {
        return new FancyWindowTitleBar(this);
    }

    /**
     * The logo is applied only when the root pane's title bar is a FancyWindowTitleBar; otherwise
     * the call does nothing.
     */
    public void setProductLogo(Icon productLogo) {
        WindowTitleBar titleBar = getRootPane().getWindowTitleBar();
        if (titleBar instanceof FancyWindowTitleBar) {
            ((FancyWindowTitleBar)titleBar).setProductLogo(productLogo);
        }
    }
}
