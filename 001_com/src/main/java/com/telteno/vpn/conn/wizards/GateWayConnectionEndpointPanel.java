/*
 * Lays out the local or gateway endpoint form: a label and a value control on the first row, and a
 * label with an editable network field on the second. The first row holds two controls in the same
 * grid cell, a read-only combo box and a text field, and only one is visible at a time.
 * currentType records which one is visible, and the wizard page reads the value through
 * getEndpoitField1String, so it does not need to know which is shown. The shared gbc constraints
 * object is reused for every add, so each add keeps the values set for earlier ones unless it
 * changes them.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;

final class GateWayConnectionEndpointPanel extends ConnectionPanel
 {
    /**
     * The two values accepted by setEndpoitField1ComponentType and held in currentType.
     */
    final static byte textField = 0;
    final static byte comboBox = 1;
    
    /**
     * Starts as comboBox to match the constructor, which leaves the combo visible and hides the
     * text field.
     */
    byte currentType = comboBox;
    
    final FComboBox endPointField1 = new FComboBox();
    final FTextField endPointTextField1 = new FTextField();
    final FTextField endPointField2 = new FTextField();
    final FLabel     label1         = new FLabel(Resources.get("Label1"));
    final FLabel     label2         = new FLabel(Resources.get("Label2"));

    GateWayConnectionEndpointPanel()
    {
        label1.setLabelFor(endPointField1);

        label1.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic1"));
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = FGridBagConstraints.NORTHWEST;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(label1,gbc);

        // A preferred width of 1 leaves the width to the grid cell's horizontal fill rather than
        // to the longest item, and taking the text field's height keeps both first-row controls
        // the same height.
        endPointField1.setPreferredSize(new Dimension(1,endPointTextField1.getPreferredSize().height)); 
        endPointField1.setEditable(false);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(endPointField1,gbc);
        
        // Lands in the same cell as the combo (gridx 1, gridy 0, with fill and weight carried
        // over), so swapping visibility replaces one control with the other without shifting the
        // layout.
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(endPointTextField1,gbc);
        endPointTextField1.setVisible(false);
        
        label2.setLabelFor(endPointField2);

        label2.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic2"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        controlPanel.add(label2,gbc);

        endPointField2.setEditable(true);
        // One column keeps the preferred width minimal; the visible width comes from the
        // horizontal fill.
        endPointField2.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        // The last row takes all extra vertical space, so with the NORTHWEST anchor both rows stay
        // at the top of the panel.
        gbc.weighty = 1.0;

        controlPanel.add(endPointField2,gbc);
    }
    
    void setEndpoitField1ComponentType(byte cType)
    {
        // Does nothing when the type is unchanged; a value other than the two constants is stored
        // but changes no visibility.
        if(currentType != cType)
        {
            currentType = cType;
            switch(cType)
            {
                case textField:
                    endPointTextField1.setVisible(true);
                    endPointField1.setVisible(false);
                    // The label's mnemonic follows the visible control, so it moves focus to the
                    // one the user can see.
                    label1.setLabelFor(endPointTextField1);
                    break;
                case comboBox:
                    endPointTextField1.setVisible(false);
                    endPointField1.setVisible(true);
                    label1.setLabelFor(endPointField1);
                    break;
            }            
        }
    }
    
    /**
     * Reads whichever component is current; a combo without a selection reads as empty text.
     */
    String getEndpoitField1String()
    {
        switch(currentType)
        {
            case textField:
                return endPointTextField1.getText();
            case comboBox:
                return endPointField1.getSelectedItem() == null ? "" : endPointField1.getSelectedItem().toString();
        }
        // Reached only when currentType holds neither constant, and then the text field is read.
        return endPointTextField1.getText();
    }
}
