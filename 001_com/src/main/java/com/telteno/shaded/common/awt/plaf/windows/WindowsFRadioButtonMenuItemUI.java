/*
 * Windows look-and-feel UI for radio button menu items. It adds the FMenuItemUIImpl defaults after
 * the standard ones, and setIcon replaces the check icon.
 */
package com.telteno.shaded.common.awt.plaf.windows;

import com.telteno.shaded.common.awt.plaf.FMenuItemUI;
import com.telteno.shaded.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsRadioButtonMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/** Extends Windows L&F WindowsRadioButtonMenuItemUI implementation. */

public class WindowsFRadioButtonMenuItemUI extends WindowsRadioButtonMenuItemUI implements FMenuItemUI {
  public static ComponentUI createUI(JComponent c) {
    return new WindowsFRadioButtonMenuItemUI();
  }

  protected void installDefaults() {
    super.installDefaults();
    // Placed after super so the shared defaults override the Windows ones.
    FMenuItemUIImpl.installDefaults(this);
  }

  public String getPropertyPrefix() {return super.getPropertyPrefix();}

  public void setIcon(Icon icon) {
    // Uses the same check box icon helper as the check box menu item UI, passing this UI and the
    // requested icon.
    checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
  }
}
