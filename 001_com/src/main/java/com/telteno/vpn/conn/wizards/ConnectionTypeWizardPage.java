/*
 * Wizard page for choosing the connection type, which also reroutes the wizard's page flow to
 * match the choice. The radio button listeners and setConnectionType all lead into connectChange,
 * which records the type, notifies listeners and rewrites next and previous page names. The
 * internalSet flag stops the programmatic radio selection in setConnectionType from re-entering
 * connectChange. Moving on is refused when IPSec is chosen but was disabled through
 * setIPSecEnabled.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.Wizard;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConnectionTypeWizardPage extends ConnectionWizardPage {

    static final int ipSecType = 1, bypassType = 2, discardType = 3;
    private int currentConnectionType = ipSecType;
    private final ConnectionTypePane panel = new ConnectionTypePane();
    private boolean isIPSecConnectionEnabled = true;
    private boolean dfwMIBExist = false;

    ConnectionTypeWizardPage(String title, boolean dfwMIBExist) {
        super(title);
        this.dfwMIBExist = dfwMIBExist;
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // The listeners do not check whether the event is a select or a deselect; each just passes
        // its own type.
        panel.ipSecRadioButton.addItemListener(
                new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        connectChange(ipSecType);
                    }
                });
        panel.bypassRadioButton.addItemListener(
                new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        connectChange(bypassType);
                    }
                });
        panel.discardRadioButton.addItemListener(
                new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        connectChange(discardType);
                    }
                });

        setControlTitle(Resources.get("ControlTitleConnectionType"));
    }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

    void setIPSecEnabled(boolean enabled) {
        isIPSecConnectionEnabled = enabled;
    }

    /**
     * With IPSec, all three endpoint pages lead to the ISAKMP settings page, and the page after it
     * (services when the DFW MIB exists, else flags) goes back to the ipSec page. With bypass or
     * discard, the endpoint pages skip straight to services or flags. That page's previous page
     * then becomes whatever the ISAKMP page lists as its own previous.
     */
    private void connectChange(int type) {
        if (internalSet) {
            return;
        }
        currentConnectionType = type;
        fireStateChanged();
        Wizard wizard = getWizard();

        switch (type) {
            case ipSecType:
                wizard.setNextPageName("connectEndpoints",
                        "isakmpSettingsWizardPage");
                wizard.setNextPageName("connectEndpoint2",
                        "isakmpSettingsWizardPage");
                wizard.setNextPageName("connectRemoteHG",
                        "isakmpSettingsWizardPage");
                wizard.setPrevPageName(dfwMIBExist ? "services" : "flags",
                        "ipSec");
                break;

            case bypassType:
            case discardType:
                wizard.setNextPageName("connectEndpoints", dfwMIBExist
                        ? "services" : "flags");
                wizard.setNextPageName("connectEndpoint2", dfwMIBExist
                        ? "services" : "flags");
                wizard.setNextPageName("connectRemoteHG", dfwMIBExist
                        ? "services" : "flags");
                wizard.setPrevPageName(dfwMIBExist
                        ? "services"
                        : "flags", wizard.getWizardPage(
                                "isakmpSettingsWizardPage").
                        getPrevPageName());
        }
    }

    /**
     * Reapplies the routing for the stored type each time the page is shown.
     */
    public void show() {
        connectChange(currentConnectionType);
        super.show();
    }

    public boolean isNextEnabled() {
        return true;
    }

    /**
     * Shows an error and stays on this page when IPSec is selected but disabled.
     * canNextWithoutWarning makes the same test without a message.
     */
    public boolean next() {
        if (currentConnectionType == ipSecType && !isIPSecConnectionEnabled) {
            ((ConnectionWizard) getWizard().getWindow()).
                    getContext().getGUIManager().showErrorMessage(
                            Resources.get(ConnectionWizard.class, "message13"));
            return false;
        }
        return true;
    }

    public boolean canNextWithoutWarning() {
        if (currentConnectionType == ipSecType && !isIPSecConnectionEnabled) {
            return false;
        }
        return true;
    }

    public final int getConnectionType() {
        return currentConnectionType;
    }
    private boolean internalSet = false;

    public final void setConnectionType(int type) {
        // A request for IPSec while it is disabled falls back to bypass.
        if (type == ipSecType && !isIPSecConnectionEnabled) {
            type = bypassType;
        }
        if (currentConnectionType != type) {
            // connectChange runs before the flag is raised so the routing updates. The flag then
            // keeps the radio selection below from calling it again.
            connectChange(type);
            internalSet = true;
            currentConnectionType = type;
            switch (type) {
                case ipSecType:
                    panel.ConnectionTypeGroup.setSelected(
                            panel.ipSecRadioButton.getModel(), true);
                    break;
                case bypassType:
                    panel.ConnectionTypeGroup.setSelected(
                            panel.bypassRadioButton.getModel(), true);
                    break;
                case discardType:
                    panel.ConnectionTypeGroup.setSelected(
                            panel.discardRadioButton.getModel(), true);
            }
            internalSet = false;
        }
    }

    /**
     * A resource label followed by the selected type's name and a newline.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(Resources.get("ConnectionType"));
        switch (currentConnectionType) {
            case ipSecType:
                sb.append(Resources.get(ConnectionWizard.class, "IPSec"));
                break;
            case bypassType:
                sb.append(Resources.get(ConnectionWizard.class, "Bypass"));
                break;
            case discardType:
                sb.append(Resources.get(ConnectionWizard.class, "Discard"));

        }
        sb.append("\n");
        return sb.toString();
    }
}
