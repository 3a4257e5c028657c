/*
 * Title bar button panel for dialogs that holds only the close button, whose icons load under the
 * id "single-close".
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FrameOrDialog;

import java.awt.GridLayout;

final class DialogButtons extends TitleBarButtons {

   DialogButtons(final FrameOrDialog frameOrDialog) {
      super(frameOrDialog, new GridLayout());
      add(closeButton);
   }

   protected String getCloseButtonId() {
      return "single-close";
   }
}
