/*
 * Drives a multi-page wizard that builds a VPN connection template row. The constructor registers
 * the pages in order. init and start prepare the help text and prefill endpoints from the current
 * domain. saveConnectionProperties then copies the chosen endpoints into the row's columns and
 * properties. Two page selections steer saving and the overview: the start page's connection type
 * picks the kind of template, and for type 1 the new-connection page then picks gateway to
 * gateway, host to host or host to gateway. Each path writes its endpoint data first and then
 * hands over to the base class, so the endpoint pages act as state shared between start, save,
 * clear and overview.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;

/**
 * NewConnectionTemplateWizard maintains its knowledge of wizard pages that
 * contruct connection templates. 
 */
public final class NewConnectionTemplateWizard extends ConnectionWizard
{
    /**
     * Starting wizard page, selects the kind of connection to create.
     */
    private final StartConnectionWizardPage startConnectionPage =
            new StartConnectionWizardPage(Resources.get("startConnectionPageTitle"), "");

    /** 
     * Select whether we're configuring gateway to gateway, host to host or host to gateway tunnels
     */
    private final NewConnectionWizardPage newConnectionPage =
            new NewConnectionWizardPage(Resources
                    .get("newConnectionPageTitle"), "");

    /**
     * Local end of a gateway to gateway template. saveConnectionProperties reads its gateway,
     * identity, identity type and network for the local columns, and start may preset its gateway
     * to the current domain.
     */
    private final GateWayConnectionTemplateEndpointWizardPage endpointGG1Page =
            new GateWayConnectionTemplateEndpointWizardPage(Resources
                    .get(ConnectionWizard.class, "gatewaytoGatewayTemplateTitle"), 
                    Resources.get(GateWayConnectionTemplateWizard.class, "connectEndpoint1PageHelp"),
                    false, false, false);

    /**
     * Remote end of a gateway to gateway template, feeding the remote identity, identity type and
     * network columns. It differs from the local page only in its help text and the boolean flags
     * passed here.
     */
    private final GateWayConnectionTemplateEndpointWizardPage endpointGG2Page =
            new GateWayConnectionTemplateEndpointWizardPage(Resources
                    .get(ConnectionWizard.class, "gatewaytoGatewayTemplateTitle"), 
                    Resources.get(GateWayConnectionTemplateWizard.class, "connectEndpoint2PageHelp"),
                    true, true, false);

    /**
     * Holds both ends of a host to host template. Start presets its first endpoint to the current
     * domain when no VPN identity is selected.
     */
    private final HostConnectionTemplateEndpointsWizardPage endpointHHPage =
            new HostConnectionTemplateEndpointsWizardPage(Resources.get(
                    ConnectionWizard.class, "hosttoHostTemplateTitle"), true);

    /**
     * Local host of a host to gateway template. Besides the endpoint it may carry X.500
     * properties, and these change the identity type saved in column 1.
     */
    private final HostConnectionTemplateEndpointWizardPage endpointHG1Page =
            new HostConnectionTemplateEndpointWizardPage(Resources.get(
                    ConnectionWizard.class, "hosttoGatewayTemplateTitle"));
    
    /**
     * Remote gateway of a host to gateway template. It is read the same way as the remote gateway
     * to gateway page, and start presets it with the current domain when that domain reports
     * isHost.
     */
    private final GateWayConnectionTemplateEndpointWizardPage endpointHG2Page =
            new GateWayConnectionTemplateEndpointWizardPage(Resources.get(
                    ConnectionWizard.class, "hosttoGatewayTemplateTitle"),
                    Resources.get(HostToGateWayConnectionTemplateWizard.class, "Endpoint2PageHelp"),
                    true, true, true);

    /**
     * Endpoint pair used when the start page returns type 2. Start always presets its first
     * endpoint to the current domain, and saving this pair also turns on the VPNplus@IpDns
     * property.
     */
    private final HostConnectionTemplateEndpointsWizardPage endpointsDFWPage =
            new HostConnectionTemplateEndpointsWizardPage(Resources.get(
                    ConnectionWizard.class, "DFWTemplateTitle"), false);
    /**
     * Creates the wizards and adds all the pages needed to the wizard.
     *
     * @param owner the extension that owns this wizard.
     */
    public NewConnectionTemplateWizard(final AbstractExtension owner)
    {
        super(owner);
        // Pages are registered in the order given here, under the names used for navigation.
        // ruleTypePage, connectTypePage and the later settings pages are not declared in this
        // class and come from the base class.
        addPage(startConnectionPage, "startConnectionPage");
        addPage(newConnectionPage, "newConnectionPage");
        addPage(ruleTypePage, "ruleType");
        addPage(endpointsDFWPage, "endpointsDFW");
        addPage(connectTypePage, "connectType");
        addPage(endpointGG1Page, "connectEndpoint1");
        addPage(endpointGG2Page, "connectEndpoint2");
        addPage(endpointHG1Page, "connectLocalHG");
        addPage(endpointHG2Page, "connectRemoteHG");
        addPage(endpointHHPage, "connectEndpoints");
        addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");
        addPage(ipSecPage, "ipSec");
        // The services page is registered only if dfwMIBExist is true at construction time, after
        // super(owner) has run, so a wizard built without it never shows that page.
        if (dfwMIBExist) {
            addPage(servicesPage, "services");
        }
        addPage(flagsPage, "flags");
        addPage(endPage, "end");
        // Back from the host to host page and from the local host to gateway page goes straight to
        // connectType. This skips the gateway to gateway pages registered between them.
        setPrevPageName("connectEndpoints", "connectType");
        setPrevPageName("connectLocalHG", "connectType");
    }

    /**
     * Initializes the first pages of the wizard. 
     * 
     * @param table the MIBTable for which this wizard assist connections.
     * @param row the row in the table.
     * @param index the index of the row in the table to be created/modified.
     */

    public void init(final MIBTable table, final Row row, final int index)
    {
        // The base init runs before the help texts are set. The row index is passed as an argument
        // to both help resources, so each text can refer to the row being created or edited.
        super.init(table, row, index, true, true);
        startConnectionPage
                .setHelp(Resources.get("startConnectionPageHelp",
                        new Integer(index)));
        newConnectionPage
                .setHelp(Resources
                        .get("newConnectionPageHelp", new Integer(index)));
        newConnectionPage.init();
        setWizardType(1);
        setStartWizardType(1);
    }

    @Override
    public final void start()
    {
        // The start page is told whether the table being edited belongs to the owner's VPN MIB,
        // compared by reference.
        startConnectionPage.init(table.getMIB() == VPN.getVpnMIB(owner), owner);
        Domain domain = owner.getDomainManager().getCurrentDomain();
        // Defaults from the current domain are applied only when checkSelectedVPNIdentity returns
        // null. A host domain becomes the gateway on both gateway pages; any other domain becomes
        // the local host of the host to gateway path. For example, a host domain presets
        // endpointHHPage, endpointGG1Page and endpointHG2Page, but not endpointHG1Page.
        if (VPN.checkSelectedVPNIdentity(domain) == null) {
            endpointHHPage.setEndpoint1(domain);
            if (domain.isHost()) {
	           endpointGG1Page.setGateway(domain);
               endpointHG2Page.setGateway(domain);
            }
            else
                endpointHG1Page.setEndpoint(domain);
        }
        // endpointsDFWPage gets the current domain unconditionally, outside the identity check
        // above.
        endpointsDFWPage.setEndpoint1(domain);
        
        // super.start() comes last, so the pages are already prefilled when the base class starts
        // the wizard.
        super.start();
    }
    
    /**
     * Saves the connection properties from the wizard dialog.
     */
    @Override
    public final void saveConnectionProperties()
    {
        // Type 1 branches again on the new-connection page. Type 2 saves the endpointsDFWPage
        // pair, type 3 saves only the current domain as the local identity, and any other type
        // writes nothing here. Every path ends in super.saveConnectionProperties(), so the
        // endpoint columns are written before the common settings.
        switch (startConnectionPage.getConnectionType())
        {
        case 1:

            // 0: gateway to gateway, 1: host to host, 2: host to gateway
            switch (newConnectionPage.getConnectionType())
            {
            case 0:
                long[] endpointID;

                //The following commands set the local gateway. 
                {
                    // Columns are paired by side. The local side uses column 2 for the identity
                    // string and 1 for its type; the remote side uses 6 and 5. Networks go in 4
                    // and 8. Each written column also gets a matching VPNplus@ property holding
                    // the selected ID array.
                    endpointID = endpointGG1Page.getGatewayID();
                    row.setProperty("VPNplus@LocalIdentity", endpointID);
                    SnmpVar value = new SnmpDisplayString(endpointGG1Page.getGatewayString(), null,
                            null);
                    row.setFieldAt(value, 2);
                    String identityIP = endpointGG1Page.getIdentity();
                    row.setProperty("VPNplus@LocalIdentityIP", identityIP);

                    Domain gateway = endpointGG1Page.getGateway();

                    // The local identity type is written only when a gateway domain was chosen.
                    // With none, column 1 keeps whatever value the row already had, unlike the
                    // remote side below, which falls back to 0.
                    if (gateway != null)
                    {
                        // The allowed choices come from the default value of the table entry's
                        // child at the same position as the column, so the new SnmpInt carries the
                        // same restriction as that MIB leaf.
                        PolicyChoice poicyChoice =
                                (PolicyChoice) (((MIBLeaf) (table.getEntry().getChildAt(
                                        1))).getDefVal()
                                        .getPolicyRestriction());
                        value = new SnmpInt(endpointGG1Page.getIdentityType(), poicyChoice, null);
                        row.setFieldAt(value, 1);
                    }
                }

                //The following commands set the local network.
                {
                    endpointID = endpointGG1Page.getNetworkID();
                    row.setProperty("VPNplus@LocalNetworks", endpointID);
                    SnmpVar value = new SnmpDisplayString(endpointGG1Page.getNetworkString(), null,
                            null);
                    row.setFieldAt(value, 4);
                }

                //The following commands set the remote gateway
                {
                    endpointID = endpointGG2Page.getGatewayID();
                    row.setProperty("VPNplus@RemoteIdentity", endpointID);
                    SnmpVar value = new SnmpDisplayString(endpointGG2Page.getGatewayString(), null,
                            null);
                    row.setFieldAt(value, 6);

                    String identityIP = endpointGG2Page.getIdentity();
                    row.setProperty("VPNplus@RemoteIdentityIP", identityIP);
                    
                    Domain gateway = endpointGG2Page.getGateway();

                    // With no remote gateway domain, column 5 is still written, using choice value
                    // 0 against the same restriction.
                    if (gateway != null)
                    {
                        PolicyChoice poicyChoice =
                                (PolicyChoice) (((MIBLeaf) (table.getEntry().getChildAt(
                                        5))).getDefVal()
                                        .getPolicyRestriction());
                        value = new SnmpInt(endpointGG2Page.getIdentityType(), poicyChoice, null);
                        row.setFieldAt(value, 5);
                    }
                    else {
                        value = new SnmpInt(
                                0,
                                (PolicyChoice)( 
                                        ((MIBLeaf)(table.getEntry().getChildAt(
                                                5))).getDefVal()
                                        .getPolicyRestriction()), 
                                null);
                        row.setFieldAt(value, 5);
                    }
                }

                //The following commands set the remote network
                {
                    endpointID = endpointGG2Page.getNetworkID();
                    row.setProperty("VPNplus@RemoteNetworks", endpointID);
                    SnmpVar value = new SnmpDisplayString(endpointGG2Page.getNetworkString(), null,
                            null);
                    row.setFieldAt(value, 8);
                }
                super.saveConnectionProperties();
                break;
            case 1:
                {
                    // Host to host saves only the two identities, in columns 2 and 6. No identity
                    // type or network columns are written on this path.
                    long[] endpoints = endpointHHPage.getEndpoint1();
                    row.setProperty("VPNplus@LocalIdentity", endpoints);

                    SnmpVar value = new SnmpDisplayString(endpointHHPage.getEndpoint1String(), null,
                            null);
                    row.setFieldAt(value, 2);

                    endpoints = endpointHHPage.getEndpoint2();
                    row.setProperty("VPNplus@RemoteIdentity", endpoints);

                    value = new SnmpDisplayString(endpointHHPage.getEndpoint2String(), null, null);
                    row.setFieldAt(value, 6);
                }
                super.saveConnectionProperties();
                break;
            case 2:
                {
                    long[] hostEndpointID;
                    
                    //The following commands set the local endpoint.
                    {
                        hostEndpointID = endpointHG1Page.getEndpointID();
                        row.setProperty("VPNplus@LocalIdentity", hostEndpointID);
                        SnmpVar value = null;
                        PolicyChoice poicyChoice = null;
                        // Without X.500 properties, the leaf's default value itself is reused as
                        // the value for column 1.
                        if (endpointHG1Page.getX500Properties() == null) {
                            value = ((MIBLeaf)(table.getEntry().getChildAt(1))).getDefVal();
                        }
                        else {
                            // Use the "4" identity type choice for X.500 identities
                            poicyChoice = (PolicyChoice)
                                (((MIBLeaf)(table.getEntry().getChildAt(1))).getDefVal()
                                        .getPolicyRestriction());
                            // The loop condition checks value == null, so the search stops at the
                            // first choice whose value is the string "4". The DN text is then
                            // stored separately as the VPNplus@scX500DN property.
                            for (int i = 0; i <= poicyChoice.size() && value == null; i++) {
                                if (poicyChoice.choiceAt(i).getValue().equals("4")) {
                                    value = new SnmpInt(poicyChoice.choiceAt(i).getValue(),
                                            poicyChoice, poicyChoice.choiceAt(i).getVisibleValue());
                                }
                            } 
                            row.setProperty("VPNplus@scX500DN", new SnmpDisplayString(
                                endpointHG1Page.getX500Properties(), null, null));
                        }
                        row.setFieldAt(new SnmpDisplayString(endpointHG1Page.getEndpointString(), null, null), 2);
                        row.setFieldAt(value, 1);

                    }
                    
                    //The following commands set the remote gateway
                    {
                        // endpointID is the variable declared under case 0. Its scope is the whole
                        // inner switch block, and it is assigned here before use.
                        endpointID = endpointHG2Page.getGatewayID();
                        row.setProperty("VPNplus@RemoteIdentity", endpointID);
                        SnmpVar value = new SnmpDisplayString(endpointHG2Page.getGatewayString(), null,
                                null);
                        row.setFieldAt(value, 6);

                        String identityIP = endpointHG2Page.getIdentity();
                        row.setProperty("VPNplus@RemoteIdentityIP", identityIP);
                        
                        Domain gateway = endpointHG2Page.getGateway();

                        // Same rule as the gateway to gateway remote side: the page's identity
                        // type when a gateway is set, otherwise 0.
                        if (gateway != null)
                        {
                            final PolicyChoice poicyChoice =
                                (PolicyChoice) ( 
                                        ((MIBLeaf)(table.getEntry().getChildAt(
                                                5))).getDefVal()
                                        .getPolicyRestriction());
                            value = new SnmpInt(endpointHG2Page.getIdentityType(), poicyChoice, null);
                            row.setFieldAt(value, 5);
                        }
                        else {
                            final PolicyChoice poicyChoice =
                                (PolicyChoice) (((MIBLeaf) (table.getEntry().getChildAt(
                                        5))).getDefVal()
                                    .getPolicyRestriction());
                            value = new SnmpInt(0, poicyChoice, null);
                            row.setFieldAt(value, 5);
                        }

                    }

                    //The following command sets the remote network
                    {
                        endpointID = endpointHG2Page.getNetworkID();
                        row.setProperty("VPNplus@RemoteNetworks", endpointID);
                        SnmpVar value = new SnmpDisplayString(endpointHG2Page.getNetworkString(), null,
                                        null);
                            row.setFieldAt(value, 8);
                    }
                }
                super.saveConnectionProperties();
            break;

            default:
                super.saveConnectionProperties();
            }

            break;

        case 2:
            {
                long[] endpoints = endpointsDFWPage.getEndpoint1();
                row.setProperty("VPNplus@LocalIdentity", endpoints);

                SnmpVar value = new SnmpDisplayString(endpointsDFWPage.getEndpoint1String(), null,
                        null);
                row.setFieldAt(value, 2);

                endpoints = endpointsDFWPage.getEndpoint2();
                row.setProperty("VPNplus@RemoteIdentity", endpoints);

                value = new SnmpDisplayString(endpointsDFWPage.getEndpoint2String(), null, null);
                row.setFieldAt(value, 6);
                
                // Only this path sets VPNplus@IpDns, and it always sets it to TRUE.
                row.setProperty("VPNplus@IpDns", Boolean.TRUE);
            }
            super.saveConnectionProperties();
            break;

        case 3:
            {
                // Only the current domain is set as the local endpoint
                Domain domain = owner.getDomainManager().getCurrentDomain();
                // The local identity array holds exactly one ID, the current domain's, and column
                // 2 gets the domain's toString() text. No remote values are written on this path.
                long[] endpoints = { domain.getID() };
                row.setProperty("VPNplus@LocalIdentity", endpoints);

                SnmpVar value = new SnmpDisplayString(domain.toString(), null, null);
                row.setFieldAt(value, 2);
            }
            super.saveConnectionProperties();
            break;

        default:
            super.saveConnectionProperties();
        }
    }
 
    /**
     * Clears all of the configuration data from the wizard pages.
     */
    @Override
    public final void clear()
    {
        // Only the six endpoint pages are cleared here; the start and new-connection pages are
        // not. super.clear() runs afterwards.
        endpointGG1Page.clear();
        endpointGG2Page.clear();
        endpointHHPage.clear();
        endpointHG2Page.clear();
        endpointHG1Page.clear();
        endpointsDFWPage.clear();
        super.clear();
    }

    /**
     * Returns the overview of the configuration that the wizard has produced.
     *
     * @return an overview of the created/modified configuration.
     */
    @Override
    public final String getOverview()
    {
        // The text mirrors the save paths: each endpoint page's toString() on its own line,
        // followed by the base overview. For gateway to gateway the result is the endpointGG1Page
        // text, a newline, the endpointGG2Page text, a newline, then super.getOverview().
        StringBuffer overview = new StringBuffer("");
        switch (startConnectionPage.getConnectionType())
        {
        case 1:

            switch (newConnectionPage.getConnectionType())
            {
            case 0:
                overview.append(endpointGG1Page.toString());
                overview.append("\n");
                overview.append(endpointGG2Page.toString());
                overview.append("\n");
                overview.append(super.getOverview());
                break;

            case 1:
                overview.append(endpointHHPage.toString());
                overview.append("\n");
                overview.append(super.getOverview());
                break;
            case 2:
                overview.append(endpointHG1Page.toString());
                overview.append("\n");
                overview.append(endpointHG2Page.toString());
                overview.append("\n");
                overview.append(super.getOverview());
                break;
            default:
                overview.append(super.getOverview());
            }

            break;

        case 2:
            // For type 2 the base overview is appended exactly once, after the endpoint pair,
            // through the shared default.
            overview.append(endpointsDFWPage.toString());
            overview.append("\n");
            // falls through to append the common overview
        default:
            overview.append(super.getOverview());
        }
        return overview.toString();
    }

}
