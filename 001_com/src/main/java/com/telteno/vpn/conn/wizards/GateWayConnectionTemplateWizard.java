/*
 * Builds a gateway-to-gateway connection wizard in template mode: two endpoint pages, one local
 * and one remote, sit between the inherited connection-type page and the ISAKMP page. Data moves
 * in one direction per call: start copies the row's properties and columns into the endpoint
 * pages, and saveConnectionProperties copies the page values back into the same keys and columns.
 * Each endpoint is stored twice, as a long[] of domain ids in a row property and as display text
 * in a column. start prefers the ids and falls back on the text when the property is absent.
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
import NortaZo.util.SimpleVector;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;

/**
 * Wizard for template-based gateway-to-gateway connection
 */
public final
class GateWayConnectionTemplateWizard
    extends ConnectionWizard
    {
    /**
     * ConnectEndpoint page for entering local endpoint for connection
     */
    private final GateWayConnectionTemplateEndpointWizardPage
                    connectEndpoint1Page;
    /**
     * ConnectEndpoint page for entering remote endpoint for connection
     */
    private final GateWayConnectionTemplateEndpointWizardPage
                    connectEndpoint2Page;
    /**
     * Constructor
     * @param owner owner extension
     */
    public
    GateWayConnectionTemplateWizard(AbstractExtension owner)
        {
        // The base constructor has to run first, because flagsPage, connectTypePage, ipSecPage and
        // the other shared pages used below are inherited fields.
        super(owner);
        connectEndpoint1Page =
            new GateWayConnectionTemplateEndpointWizardPage(
                Resources.get("connectEndpointPageTitle"),
                Resources.get("connectEndpoint1PageHelp"),
                false,
                false,
                false
                );
        // The remote page shares the local page's title but has its own help text, and it passes
        // true for the first two flags where the local page passes false for all three.
        connectEndpoint2Page =
            new GateWayConnectionTemplateEndpointWizardPage(
                Resources.get("connectEndpointPageTitle"),
                Resources.get("connectEndpoint2PageHelp"),
                true,
                true,
                false
                );

        // The flags page is put in template mode here; GateWayConnectionWizard passes false to
        // both of these setters.
        flagsPage.setTemplateType(true);
        flagsPage.setConnectionsType(false);

        // Pages are registered in display order under the names that the navigation links in init
        // refer to; the services page is only added when dfwMIBExist is set.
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
    public
    void
    init(MIBTable table, Row row, int num)
        {
        // The two trailing flags given to the base init are true and false, where
        // GateWayConnectionWizard passes false and false.
        super.init(table, row, num, true, false);
        // These links tie connectType forward to the local endpoint page and tie the ISAKMP page
        // back to the remote endpoint page, so the endpoint pages sit between those two in both
        // directions.
        setNextPageName("connectType", "connectEndpoint1");
        setPrevPageName("isakmpSettingsWizardPage", "connectEndpoint2");
        setWizardType(0);
        }

    /**
     * Called when the wizard is started. Initializes the wizard panels with
     * default values.
     */
   @Override
   public final
    void
    start()
        {
        // local endpoint
        Object endpointIDObj = row.getProperty("VPNplus@LocalIdentity");
        // The property is a long[] of domain ids, and only element 0 is looked up; if no domain
        // matches that id, the page is left untouched and the column is not consulted.
        if (endpointIDObj != null)
            {
            long[] endpointID = (long[])endpointIDObj;
            Domain domain = owner.getDomainManager().findDomain(endpointID[0]);
            if (domain != null)
                connectEndpoint1Page.setGateway(domain);
            }
        else
            {
            // Column 2 holds the local gateway as text and is used only when the id property is
            // absent.
            SnmpVar value = row.fieldAt(2);
            if (value != null)
                connectEndpoint1Page.setGatewayString(value.toString());
            }

        // The identity IP is kept only as a String property and has no column fallback.
        Object endpointIdentityIPObj = row.getProperty("VPNplus@LocalIdentityIP");
        if (endpointIdentityIPObj != null)
            {
            String endpointIdentityIP = (String)endpointIdentityIPObj;
            connectEndpoint1Page.setIdentity(endpointIdentityIP);
            }

        endpointIDObj = row.getProperty("VPNplus@LocalNetworks");
        if (endpointIDObj != null)
            {
            long[] endpointID = (long[])endpointIDObj;
            SimpleVector networks = new SimpleVector();
            // Each id is resolved on its own and unknown ids are dropped; for example, ids {7, 9}
            // where only 7 resolves give a one-element network list.
            for (int i = 0; i < endpointID.length; i++)
                {
                Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
                if (domain != null)
                    networks.add(domain);
                }
            connectEndpoint1Page.setNetwork(networks);
            }
        else
            {
            // Column 4 holds the local networks as text.
            SnmpVar value = row.fieldAt(4);
            if (value != null)
                connectEndpoint1Page.setNetworkString(value.toString());
            }

        // remote endpoint
        endpointIDObj = row.getProperty("VPNplus@RemoteIdentity");
        // The remote side repeats the local lookups on the second page, with fallback columns 6
        // for the gateway and 8 for the networks.
        if (endpointIDObj != null)
            {
            long[] endpointID = (long[])endpointIDObj;
            Domain domain = owner.getDomainManager().findDomain(endpointID[0]);
            if (domain != null)
                connectEndpoint2Page.setGateway(domain);
            }
        else
            {
            SnmpVar value = row.fieldAt(6);
            if (value != null)
                connectEndpoint2Page.setGatewayString(value.toString());
            }

        endpointIdentityIPObj = row.getProperty("VPNplus@RemoteIdentityIP");
        if (endpointIdentityIPObj != null)
            {
            String endpointIdentityIP = (String)endpointIdentityIPObj;
            connectEndpoint2Page.setIdentity(endpointIdentityIP);
            }

        endpointIDObj = row.getProperty("VPNplus@RemoteNetworks");
        if (endpointIDObj != null)
            {
            long[] endpointID = (long[])endpointIDObj;
            SimpleVector networks = new SimpleVector();
            for (int i = 0; i < endpointID.length; i++)
                {
                Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
                if (domain != null)
                    networks.add(domain);
                }
            connectEndpoint2Page.setNetwork(networks);
            }
        else
            {
            SnmpVar value = row.fieldAt(8);
            if (value != null)
                connectEndpoint2Page.setNetworkString(value.toString());
            }

        // The base start runs only after both endpoint pages have been filled from the row.
        super.start();
        }

    /**
     * Store connection properties entered in the wizard
     */
    @Override
    public final
    void
    saveConnectionProperties()
        {
        // Local End-point 1
        long[] endpointID = connectEndpoint1Page.getGatewayID();
        // Writing both the id array and the column text lets start rebuild the gateway from ids
        // and fall back on the text.
        row.setProperty("VPNplus@LocalIdentity", endpointID);
        SnmpVar value =
            new SnmpDisplayString(
                connectEndpoint1Page.getGatewayString(),
                null,
                null);
        row.setFieldAt(value, 2);

        String identityIP = connectEndpoint1Page.getIdentity();
        row.setProperty("VPNplus@LocalIdentityIP", identityIP);

        // The network ids and text are read first and then written as a pair, to the property and
        // to column 4.
        endpointID = connectEndpoint1Page.getNetworkID();
        value =
            new SnmpDisplayString(
                connectEndpoint1Page.getNetworkString(),
                null,
                null);
        row.setProperty("VPNplus@LocalNetworks", endpointID);
        row.setFieldAt(value, 4);

        // Column 1 is written only when the local page holds a resolved gateway domain; otherwise
        // column 1 keeps whatever value it already had.
        Domain gateway = connectEndpoint1Page.getGateway();
        if (gateway != null)
            {
            // The choice set for the identity type comes from the policy restriction on the
            // default value of the table entry's child 1.
            PolicyChoice poicyChoice = (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
            value = new SnmpInt(connectEndpoint1Page.getIdentityType(), poicyChoice, null);
            row.setFieldAt(value, 1);
            }

        // Remote End-point 2
        endpointID = connectEndpoint2Page.getGatewayID();
        row.setProperty("VPNplus@RemoteIdentity", endpointID);
        value =
            new SnmpDisplayString(
                connectEndpoint2Page.getGatewayString(),
                null,
                null);
        row.setFieldAt(value, 6);

        identityIP = connectEndpoint2Page.getIdentity();
        row.setProperty("VPNplus@RemoteIdentityIP", identityIP);

        endpointID = connectEndpoint2Page.getNetworkID();
        value =
            new SnmpDisplayString(
                connectEndpoint2Page.getNetworkString(),
                null,
                null);
        row.setProperty("VPNplus@RemoteNetworks", endpointID);
        row.setFieldAt(value, 8);

        gateway = connectEndpoint2Page.getGateway();
        // Unlike column 1, column 5 is always written, and it gets 0 when the remote page has no
        // gateway domain.
        if (gateway != null)
            {
            PolicyChoice poicyChoice = (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
            value = new SnmpInt(connectEndpoint2Page.getIdentityType(), poicyChoice, null);
            row.setFieldAt(value, 5);
            }
        else
            {
            PolicyChoice poicyChoice = (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
            value = new SnmpInt(0, poicyChoice, null);
            row.setFieldAt(value, 5);
            }

        // The base save runs last, after all the endpoint columns and properties are set.
        super.saveConnectionProperties();
        }

    /**
     * This method should be called to clear all wizard setting, that is,
     * restore it to its initial state
     */
    @Override
    public final
    void
    clear()
        {
        // Both endpoint pages are reset before the base clears its own pages.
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
    public final
    String
    getOverview()
        {
        // The result is the local page text, a newline, the remote page text, a newline, and then
        // the base overview.
        StringBuffer overview = new StringBuffer();
        overview.append(connectEndpoint1Page.toString());
        overview.append("\n");
        overview.append(connectEndpoint2Page.toString());
        overview.append("\n");
        overview.append(super.getOverview());

        return overview.toString();
        }
 }
