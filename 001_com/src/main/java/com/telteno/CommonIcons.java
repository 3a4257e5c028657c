package com.telteno;

import com.telteno.shaded.common.util.Resources;

import java.awt.Image;

import javax.swing.Icon;

/**
 * Shared icons, loaded once when this class is initialized. The 11 is the logo's bottom indent
 * inside the wizard background.
 */
public final class CommonIcons {
    /** The common background icon for wizard windows. */
    public static final Icon WIZARD_ICON =
        new HorizontalCompoundIcon(
            Resources.createIcon("wizard.gif"),
            Resources.createIcon("wizard-logo.gif"), 11);

    /** The common F-Secure icon image. */
    public static final Image TELTENO_ICON_IMAGE =
        Resources.createImage("fsc.gif");

    /** Prevents from instantiation. */
    private CommonIcons() {
    }
}
