/*
 * Holds the labels and mnemonics shared by common GUI components, each read from resources by key
 * once, when the class is first loaded; later resource changes do not reach these constants. The
 * dialogs in this package take their OK, Cancel and Close button texts from here.
 */
package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

/**
 * containing common strings that used by common GUI components
 */
public class CommonStrings {
    // common strings
    public static final String YES = ResourceUtils.getResourceString("yes");
    public static final char YES_MNEMONIC = ResourceUtils.getMnemonicFromResources("yesMnemonic");
    public static final String NO = ResourceUtils.getResourceString("no");
    public static final char NO_MNEMONIC = ResourceUtils.getMnemonicFromResources("noMnemonic");

    public static final String OK = ResourceUtils.getResourceString("ok");
    public static final String CANCEL = ResourceUtils.getResourceString("cancel");
    public static final String CLOSE = ResourceUtils.getResourceString("close");
    public static final String RESTORE_DEFAULTS = ResourceUtils.getResourceString("restoreDefaults");

    public static final String BACK = ResourceUtils.getResourceString("back");
    public static final String NEXT = ResourceUtils.getResourceString("next");
    public static final String FINISH = ResourceUtils.getResourceString("finish");
    public static final String HELP = ResourceUtils.getResourceString("help");

    /**
     * Helper to convert name to menu item name.
     */
    public static String toMenuItemName(String itemName) {
        // The item name is passed as the only argument of the resource pattern looked up here, so
        // the result follows that pattern's format.
        return ResourceUtils.getResourceString("...", new Object[] {itemName});
    }
}
