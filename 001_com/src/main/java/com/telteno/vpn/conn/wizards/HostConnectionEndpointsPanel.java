/*
 * Lays out a two-row grid of labelled fields for a host-to-host connection: a combo box for the
 * local endpoint in the top row and a text field for the remote endpoint below it.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

/**
 * Panel for selecting local and remote connection endpoints for host-to-host
 * connection
 */
final
class HostConnectionEndpointsPanel
    extends ConnectionPanel
    {
    /**
     * Constructor
     */
    HostConnectionEndpointsPanel()
        {
        super();

        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = gbc.gridheight = 1;
        gbc.anchor=gbc.NORTHWEST;
        gbc.fill=gbc.NONE;
        gbc.top = 10;
        gbc.left = 5;
        // The top row has no bottom spacing, while the second row uses 5, which keeps the two rows
        // close together.
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(label1,gbc);
        endPointField1.setEditable(false);
        gbc.gridx = 1;
        gbc.weightx=1.0;
        gbc.fill=gbc.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(endPointField1,gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.fill=gbc.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        controlPanel.add(label2,gbc);
        endPointField2.setEditable(true);
        // A one-column preferred width keeps the text field narrow by default, so its width comes
        // from the horizontal fill rather than the column count.
        endPointField2.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx=1.0;
        gbc.fill=gbc.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        // Only the bottom row gets vertical weight, so extra height collects below the remote
        // field and the rows stay packed at the top.
        gbc.weighty = 1.0;
        controlPanel.add(endPointField2,gbc);

        // Each label is bound to its field and given a mnemonic, so the mnemonic key moves focus
        // to that field.
        label1.setLabelFor(endPointField1);
        label1.setDisplayedMnemonic(Resources.getMnemonic("LocalEndpointMnemonic"));
        label2.setLabelFor(endPointField2);
        label2.setDisplayedMnemonic(Resources.getMnemonic("RemoteEndpointMnemonic"));
        }

    /**
     * Combobox for local endpoint
     */
    final FComboBox endPointField1 = new FComboBox();
    /**
     * Textfield for remote endpoint
     */
    final FTextField endPointField2 = new FTextField();
    /**
     * Label for local endpoint
     */
    final FLabel label1 = new FLabel(Resources.get("localEndpoint"));
    /**
     * Label for remote endpoint
     */
    final FLabel label2 = new FLabel(Resources.get("remoteEndpoint"));
    }
