/*
 * Lays out a fixed picture from CommonIcons on the left, with a help text above a control area on
 * the right. Other classes in the package fill controlPanel and set the text through setHelp.
 */
package com.telteno.fsa.product;

import com.telteno.CommonIcons;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.SwingConstants;

class ConnectionPanel extends FPanel {

    private static final Icon wizImage = CommonIcons.WIZARD_ICON;

    /**
     * Kept package-visible and final so code in this package can reach the label directly as well
     * as through setHelp.
     */
    final MultiLineLabel helpLabel =
        new MultiLineLabel(null, 0.35, 0.4);

    /**
     * Starts empty; other code in the package adds its controls here, laid out by FGridBagLayout.
     */
    final FPanel controlPanel = new FPanel(new FGridBagLayout());

    ConnectionPanel() {
        // The 10 px horizontal gap separates the picture from the help and control column.
        super(new BorderLayout(10, 0));

        FLabel picture = new FLabel(wizImage);
        picture.setVerticalAlignment(SwingConstants.TOP);
        // Only the height is fixed at 300; the width follows the icon, so the left column is
        // exactly as wide as the image.
        picture.setPreferredSize(new Dimension(wizImage.getIconWidth(), 300));
        add(picture, BorderLayout.WEST);

        // The 20 px vertical gap keeps the help text apart from the controls below it.
        FPanel panel = new FPanel(new BorderLayout(0, 20));
        panel.add(helpLabel, BorderLayout.NORTH);
        panel.add(controlPanel, BorderLayout.CENTER);

        add(panel, BorderLayout.CENTER);
    }

    public void setHelp(String helpText) {
        helpLabel.setText(helpText);
    }
}
