/*
 * Wizard page that offers the choices of an integer field's policy restriction in one combo box.
 * setValue fills the box from the default's PolicyChoice and selects the default's text. getValue
 * turns the selected position back into an SnmpInt that carries the same restriction, and toString
 * gives a one-line summary. setValue must run before getValue, because getValue reads the default
 * that setValue saves.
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

final class AllowBroadcastsPage extends ServiceWizardPage {

    private final AllowBroadcastsPanel panel;
    private SnmpVar allowBroadcastsDefault = null;

    AllowBroadcastsPage(String title, String help) {
        super(new BorderLayout(), title);
        panel = new AllowBroadcastsPanel();
        panel.setHelp(help);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Empties the choices so that a later setValue does not append a second copy of them.
     */
    public void clear() {
        panel.field.removeAllItems();
    }

    /**
     * Needs a selected item; after clear() the selection is null and toString() cannot be called
     * on it.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("allowBroadcasts.overview"));
        sb.append(panel.field.getSelectedItem().toString());
        sb.append('\n');
        return sb.toString();
    }

    /**
     * The cast requires the default's restriction to be a PolicyChoice. The selection matches the
     * default's toString text against the visible values added here.
     */
    void setValue(SnmpVar def) {
        allowBroadcastsDefault = def;
        PolicyChoice policyRestriction = (PolicyChoice) allowBroadcastsDefault.getPolicyRestriction();
        for (Enumeration eChoices = policyRestriction.choices(); eChoices.hasMoreElements();) {
            SnmpVar item = (SnmpVar) eChoices.nextElement();
            panel.field.addItem(item.getVisibleValue());
        }
        panel.field.setSelectedItem(allowBroadcastsDefault.toString());
    }

    /**
     * The stored integer is the selected position, so choice order maps to 0, 1, 2 and so on;
     * picking the second choice yields 1. With nothing selected the position is -1.
     */
    SnmpVar getValue() {
        return new SnmpInt(panel.field.getSelectedIndex(), allowBroadcastsDefault.getPolicyRestriction());
    }

    private static final class AllowBroadcastsPanel extends WizardPagePanel {

        final FLabel label = new FLabel(ResourceUtils.getResourceString("allowBroadcasts.label"));
        final FComboBox field = new FComboBox();

        AllowBroadcastsPanel() {

            label.setLabelFor(field);
            label.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("allowBroadcasts.mnemonic"));

            FPanel fieldPanel = new FPanel(new FGridBagLayout());

            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));

            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }
}
