/*
 * Builds a wizard page of six labeled input rows: two text fields, three combo boxes and a comment
 * field. Every row is added to the inherited controlPanel through one shared, inherited gbc object
 * that is changed and reused for each add, so each row rewrites the fields it depends on. After
 * construction, setLabels picks the wording of the first two labels, and showTwoFields hides or
 * restores the second field, reusing the wording setLabels stored. setDFWParametersEnabled hides
 * or shows the last four rows, and the comment field drops any insert containing a double quote or
 * backslash.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class FlagsPanel extends ConnectionPanel {

    final FTextField flagsTextField1 = new FTextField();
    final FLabel label1 = new FLabel(Resources.get("flagsLabelEndpoint1"));
    final FTextField flagsTextField2 = new FTextField();
    final FLabel label2 = new FLabel(Resources.get("flagsLabelEndpoint2"));

    final FComboBox ruleSetComboBox = new FComboBox();
    final FLabel label3 = new FLabel(Resources.get("ruleSetLabel"));
    final FComboBox alertSeverityComboBox = new FComboBox();
    final FLabel label4 = new FLabel(Resources.get("alertSeverityLabel"));
    final FComboBox alertTrapComboBox = new FComboBox();
    final FLabel label5 = new FLabel(Resources.get("alertTrapLabel"));
    final FTextField alertCommentField = new FTextField();
    final FLabel label6 = new FLabel(Resources.get("alertCommentLabel"));
    
    /**
     * Set by setLabels and read by showTwoFields(true) to restore the right wording; it starts
     * false, so before any setLabels call the endpoint labels are restored.
     */
    boolean isH2GConnectionType = false;

    FlagsPanel() {
        label1.setLabelFor(flagsTextField1);
        label1.setDisplayedMnemonic(Resources.getMnemonic
                ("flagsLabelEndpoint1Mnemonic"));
        // Row #1
        gbc.gridy = 0;
        // Row 1 sets every gbc field because gbc is inherited and may hold values from earlier
        // use; later rows rely on gridwidth and gridheight staying 1 from here.
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label1, gbc);

        // One column keeps the preferred width tiny, and HORIZONTAL fill with weightx 1 then
        // stretches the field across whatever width column 1 is given.
        flagsTextField1.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Only the field column gets a right margin, so each label block resets right to 0 before
        // its add, since gbc carries this value over.
        gbc.right = 10;
        controlPanel.add(flagsTextField1, gbc);


        label2.setLabelFor(flagsTextField2);
        label2.setDisplayedMnemonic(Resources.getMnemonic
                ("flagsLabelEndpoint2Mnemonic"));
        // Row #2
        gbc.gridx = 0;
        gbc.gridy = 1;
        // Weights are cleared because the previous add left weightx at 1; without this the label
        // column would also take extra width.
        gbc.weightx = gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label2, gbc);

        flagsTextField2.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.right = 10;
        controlPanel.add(flagsTextField2, gbc);

        label3.setLabelFor(ruleSetComboBox);
        label3.setDisplayedMnemonic(Resources.getMnemonic("ruleSetLabelMnemonic"));
        // Row #3
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label3, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.right = 10;
        controlPanel.add(ruleSetComboBox, gbc);
        
        label4.setLabelFor(alertSeverityComboBox);
        label4.setDisplayedMnemonic(Resources.getMnemonic("alertSeverityLabelMnemonic"));
        // Row #4
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label4, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.right = 10;
        controlPanel.add(alertSeverityComboBox, gbc);
        
        label5.setLabelFor(alertTrapComboBox);
        label5.setDisplayedMnemonic(Resources.getMnemonic("alertTrapLabelMnemonic"));
        // Row #5
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label5, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.right = 10;
        controlPanel.add(alertTrapComboBox, gbc);
        
        label6.setLabelFor(alertCommentField);
        label6.setDisplayedMnemonic(Resources.getMnemonic("alertCommentLabelMnemonic"));
        // Row #6
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 0;
        // This is the only cell with nonzero weighty, so spare vertical height goes to the last
        // row, and with a NORTHWEST anchor the label and all rows above stay at the top.
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        controlPanel.add(label6, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        // Cleared only to leave gbc tidy for later adds; the row already takes the spare height
        // from the label cell beside it.
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.right = 10;
        controlPanel.add(alertCommentField, gbc);
        
        // Reject input containing double quotes or backslashes
        alertCommentField.setDocument( new PlainDocument() {
			// The whole inserted string is checked, so one bad character rejects all of it:
			// inserting ab"c adds nothing, while abc is added at offs unchanged.
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str.indexOf('"') != -1 || str.indexOf('\\') != -1) {
					return;
				}
				super.insertString(offs, str, a);
			}
        });
        
    }

    /**
     * Stores the mode before relabeling so a later showTwoFields(true) can reapply the same
     * choice; true selects host and gateway wording, false selects the two endpoint labels.
     */
    void setLabels( final boolean isH2GConnectionType ) {
        this.isH2GConnectionType = isH2GConnectionType;
        if ( isH2GConnectionType ) {
            label1.setText( Resources.get("flagsLabelHost") );
            label1.setDisplayedMnemonic(Resources.getMnemonic
                ("flagsLabelHostMnemonic"));
            label2.setText( Resources.get("flagsLabelGateway") );
            label2.setDisplayedMnemonic
                (Resources.getMnemonic("flagsLabelGatewayMnemonic"));
        } else {
            label1.setText( Resources.get("flagsLabelEndpoint1") );
            label1.setDisplayedMnemonic(Resources.getMnemonic
                ("flagsLabelEndpoint1Mnemonic"));
            label2.setText( Resources.get("flagsLabelEndpoint2") );
            label2.setDisplayedMnemonic
                (Resources.getMnemonic("flagsLabelEndpoint2Mnemonic"));
        }
    }

    /**
     * When false, the second row is hidden and label1 switches to a single generic caption; when
     * true, both labels return to the wording of the stored mode rather than to the constructor's
     * defaults.
     */
    void showTwoFields(final boolean value) {
        label2.setVisible(value);
        flagsTextField2.setVisible(value);
        if (value) {
            setLabels(isH2GConnectionType);
        } else {
            label1.setText(Resources.get("flagsLabel"));
            label1.setDisplayedMnemonic(Resources.getMnemonic
                ("flagsLabelMnemonic"));
        }
    }
    
	/**
	 * The last four rows toggle together, but label6 is blanked instead of hidden, so it stays in
	 * the layout and keeps its row's weighty of 1 even when the comment field is hidden.
	 */
	void setDFWParametersEnabled( final boolean value ) {

        ruleSetComboBox.setVisible( value );
		alertSeverityComboBox.setVisible( value );
		alertTrapComboBox.setVisible( value );
		alertCommentField.setVisible( value );
        
        label3.setVisible( value );
		label4.setVisible( value );
		label5.setVisible( value );
        label6.setText( value ? Resources.get("alertCommentLabel") : "" );
    }
}
