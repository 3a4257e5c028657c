/*
 * Base panel for title bar buttons that creates undecorated, icon-only buttons and holds the close
 * button, which all subclasses share. Icons for each combination of button, active state and
 * enabled state are loaded once and cached in a static map shared by every instance. Subclasses
 * supply the close button's id and extend addListeners and updateState, calling the base versions
 * so that the close button is wired and refreshed as well.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.util.ResourceUtils;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;

abstract class TitleBarButtons extends FPanel {

   /**
    * Cache keyed by button id plus state suffix, for example "close-active-enabled"; it is static,
    * so every window reuses the same Icon objects.
    */
   private static final Map<String, Icon> icons = new HashMap<String, Icon>(32);

   /**
    * For ("close", true, false) the suffix is "-active-disabled", the cache key is
    * "close-active-disabled", and on a miss the icon loads from
    * "close-button-active-disabled.png".
    */
   protected static final Icon getIcon(final String buttonId, final boolean windowActive, final boolean enabled) {
      final String suffix = "-" + (windowActive ? "active" : "inactive") + '-' + (enabled ? "enabled" : "disabled");
      Icon icon = icons.get(buttonId + suffix);
      if (icon == null) {
         icon = ResourceUtils.getResourceIcon(buttonId + "-button" + suffix + ".png");
         icons.put(buttonId + suffix, icon);
      }
      return icon;
   }

   protected final FrameOrDialog frameOrDialog;

   /**
    * Created while the superclass fields initialise, before subclass fields exist, so
    * getCloseButtonId must not depend on subclass state; the shown implementations return
    * literals.
    */
   protected final FButton closeButton = createButton(getCloseButtonId());

   protected TitleBarButtons(final FrameOrDialog frameOrDialog, final LayoutManager layout) {
      super(layout);
      this.frameOrDialog = frameOrDialog;
      setOpaque(false);

   }

   protected abstract String getCloseButtonId();

   /**
    * Strips the border, fill, margin and focus so that only the icons show and clicking never
    * takes focus from the window content. The tooltip key is the id plus "Window", for example
    * "minimizeWindow". The hover and pressed icons do not depend on the window's active state.
    */
   protected final FButton createButton(final String id) {
      final FButton button = new FButton(null, "windowTitleBar." + id);
      button.setOpaque(false);
      button.setFixedSize(false);
      button.setContentAreaFilled(false);
      button.setBorder(BorderFactory.createEmptyBorder());
      button.setBorderPainted(false);
      button.setFocusable(false);
      button.setFocusPainted(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setToolTipText(ResourceUtils.getResourceString(id + "Window"));
      button.setRolloverIcon(ResourceUtils.getResourceIcon(id + "-button-hover.png"));
      button.setPressedIcon(ResourceUtils.getResourceIcon(id + "-button-pressed.png"));
      return button;
   }

   void addListeners() {
      closeButton.addActionListener(new ActionListener() {

         public void actionPerformed(final ActionEvent e) {
            frameOrDialog.requestClosing();
         }
      });
   }

   /**
    * Enabled follows isClosable; both the normal and disabled icons are chosen for the window's
    * current activation.
    */
   void updateState() {
      final FrameOrDialog frameOrDialog = this.frameOrDialog;
      final boolean windowActive = frameOrDialog.asWindow().isActive();

      closeButton.setEnabled(frameOrDialog.isClosable());
      closeButton.setIcon(getIcon(getCloseButtonId(), windowActive, true));
      closeButton.setDisabledIcon(getIcon(getCloseButtonId(), windowActive, false));
   }
}
