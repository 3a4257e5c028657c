/*
 * Builds a form with a smart-card checkbox, a grid of certificate-subject fields (a country
 * drop-down plus organization, unit, common name and additional-field text fields), and a
 * read-only host endpoint field with a browse button. The constructor stacks the checkbox, the
 * smart-card panel and the endpoint panel in the inherited controlPanel. It fills each inner panel
 * by changing the one inherited gbc object before every add, so each add sees whatever values
 * earlier steps left behind. setSmartcardFieldsEnabled switches all subject fields on or off and
 * recolours the text fields; the constructor ends by switching them off.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;

final class HostConnectionTemplateEndpointPanel
    extends ConnectionPanel {

    final FTextField       endPointField1       = new FTextField();
    final com.telteno.shaded.common.awt.FLabel    label1               = new com.telteno.shaded.common.awt.FLabel( com.telteno.shaded.common.util.Resources.get( "hostEndpoint" ) );
    final FButton          button1              = new BrowseButton();
    final FLabel           countryLabel         = new FLabel( Resources.get( "countryLabel" ) );
    final FLabel           organizationLabel    = new FLabel( Resources.get( "organizationLabel" ) );
    final FLabel           organizationUnitLabel    = new FLabel( Resources.get( "organizationUnitLabel" ) );
    final FLabel           commonNameLabel          = new FLabel( Resources.get( "commonNameLabel" ) );
    final FLabel           additionalFieldsLabel    = new FLabel( Resources.get( "additionalFieldsLabel" ) );
    final FCheckBox        smartCardCheckbox    = new FCheckBox( Resources.get( "smartCardCheckboxLabel" ) );
    /**
     * Not final because it is assigned in the constructor only after the country list has been
     * parsed.
     */
    FComboBox       countryField         = null;

    final FTextField       organizationField    = new FTextField();
    final FTextField       organizationUnitField= new FTextField();
    final FTextField       commonNameField      = new FTextField();
    final FTextField       additionalFieldsField= new FTextField();

    final FPanel           endpointPanel        = new FPanel( new FGridBagLayout() );
    final FPanel           smartCardDataPanel   = new FPanel( new FGridBagLayout() );

    HostConnectionTemplateEndpointPanel()
    {
        super();

        // The "countryList" resource is split on commas only, so names containing spaces stay
        // whole and any spaces around a comma are kept; each token becomes one entry, in resource
        // order.
        final java.util.StringTokenizer st =
            new java.util.StringTokenizer( Resources.get("countryList"), "," );

        // 250 is only the initial capacity; a longer list still fits.
        java.util.ArrayList<String> countryVector = new java.util.ArrayList<String>(250);

        while( st.hasMoreTokens() )
            countryVector.add(st.nextToken());

        // Entries appear in the drop-down in the order the tokens were read.
        countryField    = new com.telteno.shaded.common.awt.FComboBox(countryVector.toArray());

        controlPanel.setBorder(BorderFactory.createEmptyBorder());
        {
            // gbc and gbc1 are aliases of this.gbc, not copies; an assignment through either one
            // changes the same shared constraints that every later add in this constructor reuses.
            final FGridBagConstraints gbc = this.gbc;
            this.gbc.gridy = 0;
            gbc.gridx = 0;
            this.gbc.weightx = 1.0;
            this.gbc.weighty = 0.0;
            final FGridBagConstraints gbc1 = this.gbc;
            // gridwidth and gridheight are set only here and stay 1 for every later add.
            this.gbc.gridwidth = 1;
            gbc1.gridheight = 1;
            this.gbc.anchor = GridBagConstraints.NORTHWEST;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 0;
            this.gbc.left = 0;
            this.gbc.bottom = 0;
            this.gbc.right = 5;

            smartCardCheckbox.setMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "smartCardCheckboxMnemonic" ) );
            
            // Row 0 of controlPanel is the checkbox; fill NONE keeps it at its own width.
            controlPanel.add(smartCardCheckbox, this.gbc);

            // add panel
            this.gbc.gridy = 1;
            // Both inner panels stretch horizontally; for the endpoint panel on row 2 only gridy
            // is changed, so it inherits this fill and spacing.
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 0;
            this.gbc.left = 0;
            this.gbc.bottom = 0;
            this.gbc.right = 5;

            controlPanel.add(smartCardDataPanel, this.gbc);

            this.gbc.gridy = 2;
            controlPanel.add(endpointPanel, this.gbc);
        }

        {
            // Each block that follows puts a label at column 0 (weightx 0, left spacing 30) and
            // its field at column 1 (weightx 1, left spacing 10) on the next row. Only the fields
            // take up extra width, and weighty stays 0.0 from above.
            countryLabel.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "countryLabelMnemonic" ) );
            countryLabel.setLabelFor( countryField );

            // Rows restart at 0 because smartCardDataPanel lays out its own children.
            this.gbc.gridy = 0;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 10;
            this.gbc.left = 30;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( countryLabel, this.gbc );

            // fill is not reset here and stays NONE from the label, so the country drop-down keeps
            // its preferred width, while the text fields below are set to HORIZONTAL.
            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.top = 10;
            this.gbc.left = 10;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( countryField, this.gbc );
        }

        {
            organizationLabel.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "organizationLabelMnemonic" ) );
            organizationLabel.setLabelFor( organizationField );

            this.gbc.gridy = 1;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 10;
            this.gbc.left = 30;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( organizationLabel, this.gbc );

            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 10;
            this.gbc.left = 10;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            // Each later row resets every value it needs before adding, so the order of these
            // blocks can change without the constraints leaking between rows.
            smartCardDataPanel.add( organizationField, this.gbc );
        }

        {
            organizationUnitLabel.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "organizationUnitLabelMnemonic" ) );
            organizationUnitLabel.setLabelFor( organizationUnitField );

            this.gbc.gridy = 2;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 10;
            this.gbc.left = 30;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( organizationUnitLabel, this.gbc );

            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 10;
            this.gbc.left = 10;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( organizationUnitField, this.gbc );
        }

        {
            commonNameLabel.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "commonNameLabelMnemonic" ) );
            commonNameLabel.setLabelFor( commonNameField );

            this.gbc.gridy = 3;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 10;
            this.gbc.left = 30;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( commonNameLabel, this.gbc );

            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 10;
            this.gbc.left = 10;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( commonNameField, this.gbc );
        }

        {
            additionalFieldsLabel.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "additionalFieldsLabelMnemonic" ) );
            additionalFieldsLabel.setLabelFor( additionalFieldsField );

            this.gbc.gridy = 4;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 10;
            this.gbc.left = 30;
            this.gbc.bottom = 0;
            this.gbc.right = 0;
            smartCardDataPanel.add( additionalFieldsLabel, this.gbc );

            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 10;
            this.gbc.left = 10;
            this.gbc.bottom = 10;
            // Only the last row sets bottom spacing, which leaves a 10-unit gap under the
            // smart-card panel.
            this.gbc.right = 0;
            smartCardDataPanel.add( additionalFieldsField, this.gbc );
        }
        
        {
            // Because label1 is tied to endPointField1, its mnemonic moves focus to the read-only
            // field.
            label1.setLabelFor( endPointField1 );
            label1.setDisplayedMnemonic( com.telteno.shaded.common.util.Resources.getMnemonic( "Mnemonic1" ) );

            this.gbc.gridy = 0;
            this.gbc.gridx = 0;
            this.gbc.weightx = 0.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 15;
            this.gbc.left = 10;
            this.gbc.bottom = 5;
            this.gbc.right = 10;
            endpointPanel.add( label1, this.gbc );

            // The user cannot type into the field, so its text must be set by code; one column
            // keeps its preferred width small, and its width comes from the horizontal fill.
            endPointField1.setEditable(false);
            endPointField1.setColumns(1);
            // Rows restart at 0 in endpointPanel, which has its own layout.
            this.gbc.gridx = 1;
            this.gbc.weightx = 1.0;
            this.gbc.fill = GridBagConstraints.HORIZONTAL;
            this.gbc.top = 15;
            this.gbc.left = 5;
            this.gbc.bottom = 5;
            this.gbc.right = 0;
            endpointPanel.add( endPointField1, this.gbc );

            this.gbc.gridx = 2;
            this.gbc.weightx = 0.0;
            // Only the button gets vertical weight. The value stays in the shared gbc after the
            // constructor returns, so any later add through gbc starts from weighty 1.0.
            this.gbc.weighty = 1.0;
            this.gbc.fill = GridBagConstraints.NONE;
            this.gbc.top = 15;
            this.gbc.left = 5;
            this.gbc.bottom = 5;
            this.gbc.right = 10;
            this.gbc.weighty = 1.0;
            endpointPanel.add( button1, this.gbc );

            button1.setToolTipText( Resources.get( "buttonToolTip" ) );
        }

        // The smart-card fields start disabled and become editable only through
        // setSmartcardFieldsEnabled(true).
        setSmartcardFieldsEnabled(false);
    }

    /**
     * Enables or disables all five subject fields together; the checkbox and the endpoint field
     * are not affected.
     */
    void setSmartcardFieldsEnabled(boolean isEnabled) {
        countryField.setEnabled(isEnabled);
        organizationField.setEnabled(isEnabled);
        organizationUnitField.setEnabled(isEnabled);
        commonNameField.setEnabled(isEnabled);
        additionalFieldsField.setEnabled(isEnabled);

        // refresh
        validate();

        // Enabled text fields take endPointField1's background and disabled ones take the panel's,
        // so disabled fields blend into the panel. The country drop-down is not recoloured.
        java.awt.Color background = ( isEnabled ) ? endPointField1.getBackground()
                                                  : endpointPanel.getBackground();
        organizationField.setBackground( background );
        organizationUnitField.setBackground( background );
        commonNameField.setBackground( background );
        additionalFieldsField.setBackground( background );
    }
}
