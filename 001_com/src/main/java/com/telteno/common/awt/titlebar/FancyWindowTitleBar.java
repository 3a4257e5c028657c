/*
 * Decorative title bar that fills its background by tiling the style's texture image, and takes
 * that image's size as its preferred size. It places the company logo toward the west, a
 * replaceable product logo toward the east, and a border-coloured line below them. Unlike
 * SimpleWindowTitleBar, it overrides the title and background updates with empty bodies, so
 * neither the window title nor its active state changes how this bar looks.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class FancyWindowTitleBar extends WindowTitleBar {

   private final FLabel productLogoLabel = new FLabel();

   public FancyWindowTitleBar(final FrameOrDialog frameOrDialog) {
      super(new FGridBagLayout(), frameOrDialog);

      final BufferedImage background = Style.getFancyWindowTitleBarBackgroundImage();
      // The texture anchor rectangle is the image's own size, so the image repeats at its natural
      // scale, and the bar's preferred size matches one tile.
      final Rectangle backgroundBounds = new Rectangle(0, 0, background.getWidth(), background.getHeight());

      setBackgroundPaint(new TexturePaint(background, backgroundBounds));
      setPreferredSize(backgroundBounds.getSize());

      add(new FLabel(Style.getLogoIcon()), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 31, 0, 0));
      add(productLogoLabel, FGridBagLayout.getSharedConstraints(1, 0, 2, 1, 0d, 0d, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 31));

      add(UiUtils.createLine(Style.WINDOW_BORDER_COLOR), FGridBagLayout.getSharedConstraints(0, 2, 5, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
   }

   /**
    * Left empty because this bar shows no title text.
    */
   protected void updateTitle() {

   }

   /**
    * Left empty because the texture background is fixed.
    */
   protected void updateBackground() {

   }

   /**
    * Only swaps the icon on the label that already sits in the layout; null leaves that spot
    * blank.
    */
   public void setProductLogo(final Icon productLogo) {
      productLogoLabel.setIcon(productLogo);
   }
}
