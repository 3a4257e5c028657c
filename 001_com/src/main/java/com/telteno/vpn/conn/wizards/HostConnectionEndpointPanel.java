/*
 * Lays out one labelled combo box for picking the host endpoint, placing the label in the left
 * cell and the combo in the right cell of a grid.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.util.Resources;

/**
 * Panel for selecting the connection endpoint for host-to-host
 * connection
 */
final
class HostConnectionEndpointPanel
    extends ConnectionPanel
    {
    /**
     * Constructor
     */
    HostConnectionEndpointPanel()
        {
        super();

        // The label takes cell (0,0), has no stretch, and is anchored top-left.
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = gbc.gridheight = 1;
        gbc.anchor=gbc.NORTHWEST;
        gbc.fill=gbc.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        controlPanel.add(label1,gbc);
        // The combo starts out non-editable; HostConnectionEndpointWizardPage turns editing on
        // after it builds this panel.
        endPointField1.setEditable(false);
        gbc.gridx = 1;
        gbc.weightx=1.0;
        gbc.fill=gbc.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        // The combo gets all the horizontal and vertical weight, so any extra space goes to it.
        gbc.weighty = 1.0;
        controlPanel.add(endPointField1,gbc);

        label1.setLabelFor(endPointField1);
        label1.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic1"));
        }

    /**
     * Combobox for the connection endpoint
     */
    final FComboBox endPointField1 = new FComboBox();

    /**
     * Label for connection endpoint 1
     */
    final FLabel label1 = new FLabel(Resources.get("hostEndpoint"));
    }
