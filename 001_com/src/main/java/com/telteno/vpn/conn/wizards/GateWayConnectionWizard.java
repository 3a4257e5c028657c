package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;

/**
 * Wizard for gateway-to-gateway connection
 */
public final class GateWayConnectionWizard extends ConnectionWizard {

    /**
     * ConnectEndpoint page for entering local endpoint for connection
     */
    private final GateWayConnectionEndpointWizardPage connectEndpoint1Page;

    /**
     * ConnectEndpoint page for entering remote endpoint for connection
     */
    private final GateWayConnectionEndpoint2WizardPage connectEndpoint2Page;

    /**
     * Constructor
     * @param owner owner extension
     */
    public GateWayConnectionWizard(AbstractExtension owner) {
        super(owner);
        connectEndpoint1Page = new GateWayConnectionEndpointWizardPage(Resources
                .get(GateWayConnectionWizard.class, "EndpointPageTopic"),
                Resources.get(GateWayConnectionWizard.class, "Endpoint1PageHelp"),
                false);
        connectEndpoint2Page = new GateWayConnectionEndpoint2WizardPage(Resources
                .get(GateWayConnectionWizard.class, "EndpointPageTopic"),
                Resources.get(GateWayConnectionWizard.class, "Endpoint2PageHelp"));

        flagsPage.setTemplateType(false);
        flagsPage.setConnectionsType(false);

        addPage(connectTypePage, "connectType");
        addPage(connectEndpoint1Page, "connectEndpoint1");
        addPage(connectEndpoint2Page, "connectEndpoint2");
        addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");
        addPage(ipSecPage, "ipSec");
        if (dfwMIBExist)
            addPage(servicesPage, "services");
        addPage(flagsPage, "flags");

        addPage(endPage, "end");
    }

    /**
     * Initialize the wizard
     * @param table table to be used
     * @param row row to be used
     * @param num number passed on to the base wizard
     */
    public void init(MIBTable table, Row row, int num) {
        // Unlike the template wizard, the fourth argument is false and only the back link from the
        // ISAKMP page is overridden.
        super.init(table, row, num, false, false);
        setWizardType(0);
        setPrevPageName("isakmpSettingsWizardPage", "connectEndpoint2");
    }

    /**
     * Called when the wizard is started. Initializes the wizard panels with
     * default values.
     */
    @Override
    public final void start(){
        // The local gateway is always the current domain. The wizard proceeds only for a Host
        // whose VPN identity type is not -1.
        Domain domain = owner.getDomainManager().getCurrentDomain();

        // the current domain must be a host with a VPN identity
        if(domain instanceof Host &&
          (((Host)domain).getVPNIdentityType() != -1)) {
            connectEndpoint1Page.setGateway(domain);
            // Field 2 only selects among the host's own entries; it does not replace the gateway.
            SnmpVar value = row.fieldAt(2);
            if(value != null)
               connectEndpoint1Page.selectGateway(value.toString());
            value = row.fieldAt(4);
            if(value != null)
               connectEndpoint1Page.setNetworkString(value.toString());
            value = row.fieldAt(6);
            if(value != null)
               connectEndpoint2Page.setGatewayString(value.toString());
            value = row.fieldAt(8);
            if(value != null)
               connectEndpoint2Page.setNetworkString(value.toString());

            super.start();
       }
       else {
          // On an unsuitable domain an error is shown and the wizard is marked unfinished;
          // super.start() is not called.
          owner.getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class, "message13"));
          setFinished(false);
       }
    }

    /** 
     * Store connection properties entered in the wizard
     */
    @Override
    public final void saveConnectionProperties(){
        // Only row fields are written, with no ID properties. Field 1 is always written, unlike in
        // the template wizard.
        SnmpVar value = new SnmpDisplayString(connectEndpoint1Page.getGatewayString(), null, null);
        row.setFieldAt(value, 2);

        value = new SnmpDisplayString(connectEndpoint1Page.getNetworkString(), null, null);
        row.setFieldAt(value, 4);

        PolicyChoice poicyChoice = (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
        value = new SnmpInt(connectEndpoint1Page.getIdentityType(), poicyChoice, null);
        row.setFieldAt(value, 1);

        value = new SnmpDisplayString(connectEndpoint2Page.getGatewayString(), null, null);
        row.setFieldAt(value, 6);

        value = new SnmpDisplayString(connectEndpoint2Page.getNetworkString(), null, null);
        row.setFieldAt(value, 8);
        super.saveConnectionProperties();
    }

    /**
     * This method should be called to clear all wizard setting, that is,
     * restore it to its initial state
     */
    @Override
    public final void clear(){
        connectEndpoint1Page.clear();
        connectEndpoint2Page.clear();
        super.clear();
    }

    /**
     * Returns a string including all properties that are described by
     * this wizard.
     * @return A string including descriptive properties is returned
     */
    @Override
    public final String getOverview(){
        StringBuffer overview = new StringBuffer("");
        overview.append(connectEndpoint1Page.toString());
        overview.append("\n");
        overview.append(connectEndpoint2Page.toString());
        overview.append("\n");
        overview.append(super.getOverview());
        return overview.toString();
    }
}
