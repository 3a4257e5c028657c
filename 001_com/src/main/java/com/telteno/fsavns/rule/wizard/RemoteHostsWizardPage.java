/*
 * Lets the user pick the remote hosts a rule applies to: any host, the "[myNetwork]" token, or
 * hosts typed into a text field. Three radio buttons share one button group, and item listeners
 * enable the text field only while the specified-hosts button is selected. getRemoteAddress turns
 * the choice into one string, setRemoteAddress loads one back, and next() refuses to leave the
 * page while that string is empty. Every edit of the field asks the wizard to update its state,
 * and RuleWizard reads the result when it fills a rule row.
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsavns.rule.RulesTableConstants;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * ip hosts wiard page
 */
final class RemoteHostsWizardPage extends WizardPage
{
    private final RemoteAddressPanel panel = new RemoteAddressPanel();
    private final GUIManagerInt guiManager;

    /**
     * Creates a new instance of RemoteHostsWizardPage
     */
    RemoteHostsWizardPage(GUIManagerInt guiManager)
    {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        this.guiManager = guiManager;
        // With this document in place, each insert or remove in the field calls updateState() on
        // the wizard, so the wizard's state follows the typing.
        panel.hostsField.setDocument(new RemoteAddressPageDocument());
        // Neither listener looks at e.getStateChange(), so a button being deselected triggers its
        // listener just as being selected does. The field's enabled state is set by whichever
        // event arrives last.
        ItemListener disableHostsField = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                panel.hostsField.setEnabled(false);
            }
        };
        panel.anyHostButton.addItemListener(disableHostsField);
        panel.myNetworkButton.addItemListener(disableHostsField);
        // The listeners only react to later changes, so the field is synced by hand here. The
        // panel has already selected anyHostButton, so the field starts disabled.
        panel.hostsField.setEnabled(panel.specifiedHostsButton.isSelected());

        panel.specifiedHostsButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                panel.hostsField.setEnabled(true);
                panel.hostsField.requestFocusInWindow();
            }
        });
        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
        add(panel, BorderLayout.CENTER);
    }

    public boolean isFinishEnabled()
    {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * This is true whenever the address string is non-empty, so the any-host and my-network
     * choices always pass.
     */
    public boolean canNextWithoutWarning()
    {
        return isCorrectAddress();
    }

    private boolean isCorrectAddress()
    {
        return getRemoteAddress().length() != 0;
    }

    /**
     * An empty address shows an error and keeps the wizard on this page. Only the specified-hosts
     * choice can be empty; for example, a field holding only spaces trims to "".
     */
    public boolean next()
    {
        if (getRemoteAddress().length() == 0)
        {
            guiManager.showErrorMessage(
                    ResourceUtils.getResourceString("emptyRemoteHostsMessage"));
            return false;
        }
        else if (!isCorrectAddress())
        {
            guiManager.showErrorMessage(
                    ResourceUtils.getResourceString("incorrectRemoteHostsMessage"));
            return false;
        }
        else
        {
            return true;
        }
    }

    public void clear()
    {
        // The text is cleared before the click, and doClick fires the item listeners, so the field
        // ends up empty and disabled.
        panel.hostsField.setText("");
        panel.anyHostButton.doClick();
    }

    void setRemoteAddress(String address)
    {
        if (address.equals("0.0.0.0/0"))
            panel.anyHostButton.doClick();
        else if (address.equalsIgnoreCase("[myNetwork]"))
            panel.myNetworkButton.doClick();
        else
        {
            panel.specifiedHostsButton.doClick();
            panel.hostsField.setText(address);
        }
    }

    /**
     * @return special address for "all hosts" and "my network", text field otherwise.
     */
    String getRemoteAddress()
    {
        String hosts = null;
        if (panel.anyHostButton.isSelected())
        {
            hosts = "0.0.0.0/0";
        }
        else if (panel.myNetworkButton.isSelected())
        {
            hosts = "[myNetwork]";
        }
        else
        {
            hosts = panel.hostsField.getText().trim();
        }
        return hosts;

    }

    /**
     * Produces "title:\tvalue\n", the tab and newline form that SummaryPage.setMessage splits into
     * grid cells. The any-host value is shown as RulesTableConstants.ANY_HOST_REPRESENTATION,
     * while "[myNetwork]" and typed hosts appear as stored.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("title"));
        sb.append(":\t");
        String remoteHosts = getRemoteAddress();
        if (remoteHosts.equals("0.0.0.0/0"))
            remoteHosts = RulesTableConstants.ANY_HOST_REPRESENTATION;
        sb.append(remoteHosts);
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Panel class for remote hosts
     */
    private static class RemoteAddressPanel extends WizardPagePanel
    {
        final FRadioButton anyHostButton = new FRadioButton();
        final FRadioButton myNetworkButton = new FRadioButton();
        final FRadioButton specifiedHostsButton = new FRadioButton();
        final FTextField hostsField = new FTextField();
        final MultiLineLabel exampleLabel = new MultiLineLabel(ResourceUtils.getResourceString("example"));

        RemoteAddressPanel()
        {
            UiResourceUtils.setTextAndMnemonicFromResources(anyHostButton, "anyHost");
            UiResourceUtils.setTextAndMnemonicFromResources(myNetworkButton, "myNetwork");
            UiResourceUtils.setTextAndMnemonicFromResources(specifiedHostsButton, "specifiedHosts");

            controlPanel.add(anyHostButton,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            controlPanel.add(myNetworkButton,
                    FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
            controlPanel.add(specifiedHostsButton,
                    FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
            controlPanel.add(hostsField,
                    FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 20, 0, 0));
            controlPanel.add(exampleLabel,
                    FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            anyHostButton.setSelected(true);

            // The group keeps the three buttons mutually exclusive, which getRemoteAddress relies
            // on when it tests them in turn.
            final FButtonGroup buttonGroup = new FButtonGroup();
            buttonGroup.add(anyHostButton);
            buttonGroup.add(myNetworkButton);
            buttonGroup.add(specifiedHostsButton);

        }
    }

    /**
     * It is an inner class, not a static one, so it can reach getWizard() of the enclosing page.
     */
    private final class RemoteAddressPageDocument extends FPlainDocument
    {
        public void remove(int offs, int len) throws BadLocationException
        {
            // The edit is applied before updateState() so that the wizard sees the new text. While
            // getWizard() returns null, only the edit happens.
            super.remove(offs, len);
            if (getWizard() != null)
                getWizard().updateState();
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            super.insertString(offs, str, a);
            if (getWizard() != null)
                getWizard().updateState();

        }
    }

}
