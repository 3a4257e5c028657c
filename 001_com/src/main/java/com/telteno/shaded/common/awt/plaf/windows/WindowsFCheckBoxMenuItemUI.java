/*
 * Windows look-and-feel UI for check box menu items. It applies the FMenuItemUIImpl defaults after
 * the standard ones, and setIcon swaps the check icon.
 */
package com.telteno.shaded.common.awt.plaf.windows;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsCheckBoxMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/** Extends Windows L&F WindowsCheckBoxMenuItemUI implementation. */

public class WindowsFCheckBoxMenuItemUI extends WindowsCheckBoxMenuItemUI implements FMenuItemUI {
  public static ComponentUI createUI(JComponent c) {
    return new WindowsFCheckBoxMenuItemUI();
  }

  protected void installDefaults() {
    super.installDefaults();
    // Runs after super, so the shared defaults override the Windows ones.
    FMenuItemUIImpl.installDefaults(this);
  }

  public String getPropertyPrefix() {return super.getPropertyPrefix();}

  public void setIcon(Icon icon) {
    // Replaces the inherited checkIcon field with the icon FMenuItemUIImpl returns for this UI and
    // the given icon.
    checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
  }
}
