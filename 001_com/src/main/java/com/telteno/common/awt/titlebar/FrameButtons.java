/*
 * Title bar buttons for frames: minimize, maximize, normalize and the inherited close button.
 * Maximize and normalize are added with identical constraints, so they share one grid cell, and
 * updateState keeps exactly one of them visible. The constructor only lays the buttons out.
 * addListeners connects each button to the matching FrameOrDialog action, and updateState
 * refreshes their enabled state, visibility and icons from the window; each extends the base
 * version and calls it first.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FrameOrDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FrameButtons extends TitleBarButtons {

   private final FButton minimizeButton = createButton("minimize");
   private final FButton maximizeButton = createButton("maximize");
   private final FButton normalizeButton = createButton("normalize");

   FrameButtons(final FrameOrDialog frameOrDialog) {
      super(frameOrDialog, new FGridBagLayout());

      add(minimizeButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      add(maximizeButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      // Same constraints as maximizeButton on purpose, so the two buttons swap in place.
      add(normalizeButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      add(closeButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
   }

   @Override
   protected String getCloseButtonId() {
      return "close";
   }

   @Override
   void addListeners() {
      super.addListeners();
      minimizeButton.addActionListener(new ActionListener() {

         public void actionPerformed(final ActionEvent e) {
            frameOrDialog.minimize();
         }
      });
      maximizeButton.addActionListener(new ActionListener() {

         public void actionPerformed(final ActionEvent e) {
            frameOrDialog.maximize();
         }
      });
      normalizeButton.addActionListener(new ActionListener() {

         public void actionPerformed(final ActionEvent e) {
            frameOrDialog.normalize();
         }
      });

   }

   @Override
   void updateState() {
      super.updateState();
      final FrameOrDialog frameOrDialog = this.frameOrDialog;
      // Whether the window is active picks the icon set, so every icon must be refreshed when
      // activation changes.
      final boolean windowActive = frameOrDialog.asWindow().isActive();

      minimizeButton.setEnabled(frameOrDialog.isMinimizable());
      minimizeButton.setIcon(getIcon("minimize", windowActive, true));
      minimizeButton.setDisabledIcon(getIcon("minimize", windowActive, false));

      // Shown, but disabled, when the window can't maximize, and otherwise only while it isn't
      // maximized. For example, a maximizable window that is maximized hides this button, and
      // normalize appears in its place.
      maximizeButton.setVisible(!frameOrDialog.isMaximizable() || !frameOrDialog.isMaximized());
      maximizeButton.setEnabled(frameOrDialog.isMaximizable());
      maximizeButton.setIcon(getIcon("maximize", windowActive, true));
      maximizeButton.setDisabledIcon(getIcon("maximize", windowActive, false));

      // Derived from the visibility just set on maximizeButton, so this must run after it and the
      // two are never visible together.
      normalizeButton.setVisible(!maximizeButton.isVisible());
      normalizeButton.setIcon(getIcon("normalize", windowActive, true));
      normalizeButton.setDisabledIcon(getIcon("normalize", windowActive, false));
   }

}
