package com.telteno.common.awt;

import javax.swing.JPopupMenu;

/** Wrapper for JPopupMenu. */
public final class FPopupMenu extends JPopupMenu
{
    /** Constructs a FPopupMenu without an "invoker".
     */
    public FPopupMenu() {
    }

    /** Constructs a FPopupMenu with the specified title.
     *
     *  @param label the string that a UI may use to display as a title
     *               for the popup menu.
     */
    public FPopupMenu(String label) {
        // Adds nothing to JPopupMenu; the class is final, so it cannot be extended further.
        super(label);
    }
}
