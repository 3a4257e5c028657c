/*
 * Plain title bar that shows the company icon, the window title drawn over a one-pixel-offset
 * shadow copy, and a stack of horizontal lines beneath. The icon label acts as the window-menu
 * button: a popup trigger or a plain left-button release opens the menu, and a double left-click
 * closes the window. updateTitle copies the window title into both labels. updateBackground picks
 * the active or inactive colour and repaints the window; the constructor calls both once to set
 * the starting state.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

public final class SimpleWindowTitleBar extends WindowTitleBar {

   private final FLabel titleLabel = new FLabel();
   private final FLabel titleLabelShadow = new FLabel();
   private final FLabel iconLabel = new FLabel();


   public SimpleWindowTitleBar(final FrameOrDialog frameOrDialog) {
      super(new FGridBagLayout(), frameOrDialog);
      // Order matters: the labels are styled before layout, listeners are attached, and only then
      // are the current title and colour applied.
      configureComponents();
      createLayout();
      addIconLabelListeners();
      updateTitle();
      updateBackground();
   }

   private void configureComponents() {
      iconLabel.setIcon(Style.COMPANY_ICON_16X16);
      titleLabel.setForeground(Style.WINDOW_TITLE_COLOR);
      titleLabelShadow.setForeground(Style.WINDOW_TITLE_SHADOW_COLOR);
      // The title font is the look-and-feel label font at 12 points, shared by both labels so that
      // the shadow lines up with the text.
      final Font titleFont = UIManager.getFont("Label.font").deriveFont(12f);
      titleLabel.setFont(titleFont);
      titleLabelShadow.setFont(titleFont);
   }

   private void createLayout() {
      add(iconLabel,
              FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 3, 7, 1, 7));
      // The title label is added before its shadow in the same cell; Swing paints earlier-added
      // children on top, so the text covers the shadow, and their insets differ by one pixel so
      // the shadow peeks out.
      add(titleLabel,
              FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_SOUTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 1, 1));
      add(titleLabelShadow,
              FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_SOUTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 1, 0, 0));
      // The three translucent black lines have alpha 25, 51 and 77 out of 255, about 10%, 20% and
      // 30% black, so they darken toward the solid border line.
      add(UiUtils.createLine(new Color(0, 0, 0, 25)),
              FGridBagLayout.getSharedConstraints(0, 1, 5, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
      add(UiUtils.createLine(new Color(0, 0, 0, 51)),
              FGridBagLayout.getSharedConstraints(0, 2, 5, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
      add(UiUtils.createLine(new Color(0, 0, 0, 77)),
              FGridBagLayout.getSharedConstraints(0, 3, 5, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
      add(UiUtils.createLine(Style.WINDOW_BORDER_COLOR),
              FGridBagLayout.getSharedConstraints(0, 4, 5, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
   }

   private void addIconLabelListeners() {
      iconLabel.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseClicked(final MouseEvent event) {
            // A double left-click first hides the menu that the first click's release opened (see
            // mouseReleased), then asks the window to close.
            if (event.getClickCount() > 1 && event.getButton() == MouseEvent.BUTTON1) {
               hideWindowMenu();
               getFrameOrDialog().requestClosing();
            }
         }

         @Override
         public void mousePressed(final MouseEvent event) {
            // The popup trigger is checked on both press and release because platforms differ in
            // which event carries it.
            if (event.isPopupTrigger()) {
               showWindowMenu(iconLabel, event.getX(), event.getY());
            }
         }

         @Override
         public void mouseReleased(final MouseEvent event) {
            if (event.isPopupTrigger()) {
               showWindowMenu(iconLabel, event.getX(), event.getY());
            } else if (event.getButton() == MouseEvent.BUTTON1) {
               // A plain left-button release opens the menu at the icon's bottom-left corner, just
               // below it.
               showWindowMenu(iconLabel, 0, iconLabel.getHeight());
            }
         }
      });
   }

   protected void updateTitle() {
      titleLabel.setText(getFrameOrDialog().getTitle());
      titleLabelShadow.setText(getFrameOrDialog().getTitle());
   }

   /**
    * The colour follows the window's current activation, so this must be called again whenever
    * activation changes; the whole window is repainted after the colour change.
    */
   protected void updateBackground() {
      final Window window = getFrameOrDialog().asWindow();
      final Color color;
      if (window.isActive()) {
         color = Style.ACTIVE_WINDOW_TITLE_BAR_COLOR;
      } else {
         color = Style.INACTIVE_WINDOW_TITLE_BAR_COLOR;
      }
      setBackground(color);
      window.repaint();
   }
}
