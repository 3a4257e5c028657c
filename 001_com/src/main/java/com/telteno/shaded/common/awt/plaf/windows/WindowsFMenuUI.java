/*
 * Windows look-and-feel UI for menus. It installs the FMenuItemUIImpl defaults after the standard
 * ones, and setIcon replaces the check icon using the installed menu.
 */
package com.telteno.shaded.common.awt.plaf.windows;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;

/** Extends Windows L&F WindowsMenuUI implementation. */

public class WindowsFMenuUI extends WindowsMenuUI implements FMenuItemUI {
  public static ComponentUI createUI(JComponent c) {
    return new WindowsFMenuUI();
  }

  protected void installDefaults() {
    super.installDefaults();
    // Must follow super.installDefaults so the shared values are not overwritten.
    FMenuItemUIImpl.installDefaults(this);
  }

  public String getPropertyPrefix() {return super.getPropertyPrefix();}

  public void setIcon(Icon icon) {
    // The cast assumes the installed component is a JMenu; the helper gets the menu together with
    // the requested icon.
    checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu)menuItem, icon);
  }
}
