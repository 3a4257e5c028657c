/*
 * Lays out a wizard page: the wizard icon on the left and, to its right, a multi-line help label
 * above an empty grid-bag control panel that subclasses such as AccountPanel fill. setHelp only
 * replaces the help text.
 */
package com.telteno.fsii;

import com.telteno.CommonIcons;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ConnectionPanel extends FPanel {
    /**
     * Starts with no text until setHelp is called.
     */
    final MultiLineLabel helpLabel = new MultiLineLabel(null, 0.35, 0.4);
    /**
     * Package-private so that subclasses in the same package can add their controls directly.
     */
    final JPanel controlPanel = new FPanel(new FGridBagLayout());

    ConnectionPanel() {
        super(new BorderLayout(10, 0));

        /*	Wizard icon			*/
        FLabel picture = new FLabel(CommonIcons.WIZARD_ICON);
        picture.setVerticalAlignment(SwingConstants.TOP);
        // The icon column keeps the icon's width but asks for a height of 300, more than the icon
        // itself needs.
        picture.setPreferredSize(
                new Dimension(CommonIcons.WIZARD_ICON.getIconWidth(), 300));

        add(picture, BorderLayout.WEST);

        FPanel panel = new FPanel(new BorderLayout(0, 20));
        panel.add(helpLabel, BorderLayout.NORTH);
        panel.add(controlPanel, BorderLayout.CENTER);

        add(panel, BorderLayout.CENTER);
    }

    public void setHelp(String helpText) {
        helpLabel.setText(helpText);
    }
}
