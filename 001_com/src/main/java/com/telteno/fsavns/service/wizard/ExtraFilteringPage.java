/*
 * Lets the user pick one value from the choices allowed by an SNMP variable's policy restriction,
 * using a combo box. setValue fills the box from the restriction's choices and selects the current
 * value. getValue turns the selected position back into an SnmpInt carrying the same restriction.
 * toString gives a one-line summary of the pick.
 */
package com.telteno.fsavns.service.wizard;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;

final class ExtraFilteringPage extends ServiceWizardPage {

    private final ExtraFilteringPanel panel = new ExtraFilteringPanel();
    /**
     * Set by setValue and read by getValue, so setValue must run before getValue.
     */
    private SnmpVar extraFilteringDefault = null;

    ExtraFilteringPage(String title, String help) {
        super(new BorderLayout(), title);
        panel.setHelp(help);

        add(panel, BorderLayout.CENTER);
    }

    public void clear() {
        panel.field.removeAllItems();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("extraFiltering.overview"));
        sb.append(panel.field.getSelectedItem().toString());
        sb.append('\n');

        return sb.toString();
    }

    /**
     * Items are appended, not replaced, so clear must run between calls or every choice would be
     * listed twice.
     */
    void setValue(SnmpVar extraFilteringDefault) {

        this.extraFilteringDefault = extraFilteringDefault;

        // The cast requires the restriction to be a PolicyChoice; any other kind throws
        // ClassCastException.
        PolicyChoice policyRestriction = (PolicyChoice)this.extraFilteringDefault.getPolicyRestriction();
        Enumeration<SnmpVar> eChoices = policyRestriction.choices();
        while (eChoices.hasMoreElements()) {
            SnmpVar item = eChoices.nextElement();
            panel.field.addItem(item.toString());
        }
        // The default is matched by its display string against the items just added.
        panel.field.setSelectedItem(this.extraFilteringDefault.toString());

    }

    SnmpVar getValue() {
        // The combo position is used as the value because the items were added in the
        // restriction's enumeration order; for example, picking the third listed choice yields
        // SnmpInt 2.
        return new SnmpInt(panel.field.getSelectedIndex(), this.extraFilteringDefault.getPolicyRestriction());
    }

    private static final class ExtraFilteringPanel extends WizardPagePanel {

        final FLabel label = new FLabel(ResourceUtils.getResourceString("extraFiltering.label"));
        final FComboBox field = new FComboBox();

        ExtraFilteringPanel() {
            label.setLabelFor(field);
            label.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("extraFiltering.mnemonic"));

            final FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 1,
                                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                                      FGridBagConstraints.Fill.GB_NONE,
                                                                      0, 0, 0, 0));
            // With no fill the combo keeps its preferred width; weightx 1 and the west anchor
            // leave spare width to its right, with a 5-pixel gap after the label.
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 1,
                                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                                      FGridBagConstraints.Fill.GB_NONE,
                                                                      0, 5, 0, 0));

            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 0, 0, 0));
        }
    }
}
