package com.telteno.common.awt;

/**
 * Handles menu show and hide actions.
 */
public interface WizardNavigationMenuListener {

    /**
     * This method will be called when the menu is shown. Components can
     * be modified the way they look to indicate that the menu is open.
     */
    void show();

    /**
     * This method will be called when the menu is hidden. Components that were
     * modified when the menu was shown can be reseted.
     */
    void dispose();
}
