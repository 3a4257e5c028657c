/*
 * Base layout for connection wizard panels. The wizard icon sits on the left at a preferred height
 * of 300, and the right side stacks a multi-line help label above controlPanel, which subclasses
 * fill through its grid-bag layout.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.CommonIcons;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

class ConnectionPanel extends FPanel {

    final MultiLineLabel helpLabel = new MultiLineLabel("", 0.4, 0.5);
    final FPanel controlPanel = new FPanel(new FGridBagLayout());
    /**
     * A single constraints object that subclasses adjust and reuse for each control they add.
     */
    final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();

    ConnectionPanel() {
        setLayout(new BorderLayout(10, 0));
        FLabel picture = new FLabel(CommonIcons.WIZARD_ICON);
        picture.setVerticalAlignment(FLabel.TOP);
        picture.setPreferredSize(new Dimension(CommonIcons.WIZARD_ICON.getIconWidth(), 300));
        add(picture, BorderLayout.WEST);
        FPanel panel = new FPanel(new BorderLayout(0, 10));
        panel.add(helpLabel, BorderLayout.NORTH);
        panel.add(controlPanel, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);
    }

    final void setHelp(String helpText) {
        helpLabel.setText(helpText);
    }
}
