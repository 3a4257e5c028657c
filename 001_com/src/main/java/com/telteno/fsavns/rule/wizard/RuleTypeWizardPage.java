/*
 * Lets the user choose between an allow rule and a deny rule using two grouped radio buttons. It
 * converts that choice to and from the integer code RuleWizard keeps in field 3 of a rule row: 2
 * for allow and 3 for deny. Allow is selected when the page is built and again after clear().
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;

/**
 * Rule type wizard page
 * [X]Allow
 * [ ]Deny
 */
final class RuleTypeWizardPage extends WizardPage
{
    private final ActionTypePanel panel = new ActionTypePanel();

    /**
     * Creates a new instance of RuleTypeWizardPage
     */
    RuleTypeWizardPage()
    {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
        add(panel, BorderLayout.CENTER);
    }

    public boolean isFinishEnabled()
    {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    public void clear()
    {
        panel.allowButton.setSelected(true);
    }

    /**
     * Values other than 2 and 3 leave the current selection untouched, so an unknown stored code
     * keeps whatever clear() or the last call selected.
     */
    void setSelectedIndex(int type)
    {
        switch (type)
        {
            case 2:
                panel.allowButton.setSelected(true);
                break;
            case 3:
                panel.denyButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Any state other than allow maps to 3, so the result is always 2 or 3 and round-trips through
     * setSelectedIndex.
     */
    int getSelectedIndex()
    {
        if (panel.allowButton.isSelected())
            return 2;
        else
            return 3;
    }

    /**
     * Builds "title:\t", then the selected button's label text from the resources, then a newline.
     * SummaryPage splits this layout into a label and a value cell.
     */
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("title") + ":\t");
        switch (getSelectedIndex())
        {
            case 2:
                sb.append(ResourceUtils.getResourceString("allowButton"));
                break;
            case 3:
                sb.append(ResourceUtils.getResourceString("denyButton"));
                break;
            default:
                break;
        }
        sb.append('\n');
        return sb.toString();
    }

    private static class ActionTypePanel extends WizardPagePanel
    {
        private final FRadioButton allowButton = new FRadioButton(ResourceUtils.getResourceString("allowButton"));
        private final FRadioButton denyButton = new FRadioButton(ResourceUtils.getResourceString("denyButton"));

        ActionTypePanel()
        {
            controlPanel.add(allowButton,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            controlPanel.add(denyButton,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
            allowButton.setMnemonic(ResourceUtils.getMnemonicFromResources("allowButtonMnemonic"));
            denyButton.setMnemonic(ResourceUtils.getMnemonicFromResources("denyButtonMnemonic"));
            allowButton.setSelected(true);

            // Grouping makes selecting one button deselect the other, which is why clear() and
            // setSelectedIndex only need to call setSelected on a single button.
            FButtonGroup actionTypeGroup = new FButtonGroup();
            actionTypeGroup.add(allowButton);
            actionTypeGroup.add(denyButton);
        }
    }
}
