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
import com.telteno.vpn.VPN;

/**
 * New connection wizard
 * Extends ConnectionWizard class
 */
public final class NewConnectionWizard extends ConnectionWizard {

	/**
	 * New connection wizard start page
	 */
	private final StartConnectionWizardPage startConnectionPage=new StartConnectionWizardPage(Resources.get("startConnectionPageTitle"),"");

	/**
	 * VPN connection endpoint type wizard page
	 */
	private NewConnectionWizardPage newConnectionPage=new NewConnectionWizardPage(Resources.get("newConnectionPageTitle"),"");


	// Pages for "New VPN Connection" type connection wizards.

	// Connection between gateways

	/**
	 * Connect endpoint 1 wizard page
	 */
	private final GateWayConnectionEndpointWizardPage connectEndpoint1Page=new GateWayConnectionEndpointWizardPage(Resources.get(GateWayConnectionWizard.class,"EndpointPageTopic"),Resources.get(GateWayConnectionWizard.class,"Endpoint1PageHelp"), false);

	/**
	 * Connect endpoint 2 wizard page
	 */
	private final GateWayConnectionEndpoint2WizardPage connectEndpoint2Page=new GateWayConnectionEndpoint2WizardPage(Resources.get(GateWayConnectionWizard.class,"EndpointPageTopic"),Resources.get(GateWayConnectionWizard.class,"Endpoint2PageHelp"));

	//END new gateway-to-gateway

	/**
	 * Connection endpoints wizard page
	 */
	private final HostConnectionEndpointsWizardPage connectEndpointsPage=new HostConnectionEndpointsWizardPage(Resources.get("EndpointsPageTitle"),true);

	/*
	* host to gateway
	*/

	/**
	 * Host endpoint wizard page of a host-to-gateway connection
	 */
	private final HostConnectionEndpointWizardPage connectEndpointPage=new HostConnectionEndpointWizardPage(Resources.get("EndpointPageTitleHG"));

	/**
	 * Connect endpoint 3 wizard page
	 */
	private final GateWayConnectionEndpointWizardPage connectEndpoint3Page=new GateWayConnectionEndpointWizardPage(Resources.get("EndpointPageTitleHG"),Resources.get(HostToGateWayConnectionWizard.class,"Endpoint2PageHelp"), true);

	//END new host-to-gateway
	

	/* DFW connections rule wizard 
	*/

	/**
	* Connection endpoints wizard page
	*/
	private final HostConnectionEndpointsWizardPage endpointsDFWPage=new HostConnectionEndpointsWizardPage(Resources.get(ConnectionWizard.class,"DFWTitle"),false);

	/**
	 * New connection wizard constructor
	 * @param owner FSA extension
	 */
	public NewConnectionWizard(AbstractExtension owner)
	{
		// The other page fields used below (ruleTypePage, connectTypePage,
		// isakmpSettingsWizardPage, ipSecPage, servicesPage, flagsPage, endPage) and the
		// dfwMIBExist flag are inherited from ConnectionWizard.
		super(owner);

		//new connection page group

		//start connection wizard page
		addPage(startConnectionPage,"startConnectionPage");

		//new connection wizard page
		addPage(newConnectionPage,"newConnectionPage");

		//VPN connection wizard pages

		//Choose RuleType Wizard page
		addPage(ruleTypePage,"ruleType");

		//connect Endpoints DFW wizard page
		addPage(endpointsDFWPage,"endpointsDFW");

		//choose connection type wizard page
		addPage(connectTypePage,"connectType");

		//connect Endpoint 1 wizard page
		addPage(connectEndpoint1Page,"connectEndpoint1");

		//connect Endpoint 2 wizard page
		addPage(connectEndpoint2Page,"connectEndpoint2");

		//connect Endpoint 3 wizard page
		addPage(connectEndpointPage,"connectLocalHG");

		//connect Endpoint 4 wizard page
		addPage(connectEndpoint3Page,"connectRemoteHG");

		//connect Endpoints wizard page
		addPage(connectEndpointsPage,"connectEndpoints");

		//isakmp settings wizard page
		addPage(isakmpSettingsWizardPage,"isakmpSettingsWizardPage");

		//IPSeC settings wizard page
		addPage(ipSecPage,"ipSec");

		//Services settings wizard page
		if(dfwMIBExist) addPage(servicesPage,"services");

		//ipSecFlags settings wizard page
		addPage(flagsPage,"flags");

		//end of wizard page
		addPage(endPage,"end");

		// Host-to-host ("connectEndpoints") and host-to-gateway ("connectLocalHG") both start
		// right after "connectType". Their Back target is pinned here so it does not depend on the
		// registration order above.
		setPrevPageName("connectEndpoints", "connectType");
		setPrevPageName("connectLocalHG", "connectType");
	}

	/**
	 * New connection wizard initialize method
	 * @param table MIBTable
	 * @param row Row
	 * @param wizardType int
	 */
	public void init(MIBTable table, Row row ,int wizardType)
	{
		super.init(table,row,wizardType,false,true);

		// Help texts are formatted with the wizard type passed in, before the type is forced to 1
		// below.
		startConnectionPage.setHelp(Resources.get("startConnectionPageHelp",new Integer(wizardType)));

		newConnectionPage.setHelp(Resources.get("newConnectionPageHelp",new Integer(wizardType)));
		// Resets the endpoint type to host-to-host so a reused wizard does not keep the previous
		// choice.
		newConnectionPage.init();
		//new wizard always VPN connection wizard
		setWizardType(1);

		//initialize start wizard type
		setStartWizardType(1);

	}


	/**
	 * Start method.
	 */
	public final void start()
	{	
		Domain domain=owner.getDomainManager().getCurrentDomain();

		// Only a Host domain can be an endpoint. For any other domain an error is shown and
		// super.start() is not called.
		if(domain instanceof Host){
			//does host have VPN identity
			boolean isHostHaveVPNId=(VPN.getVPNIdentityList((Host)domain)!=null);

			//set start wizard page type
			startConnectionPage.init(table.getMIB()==VPN.getVpnMIB(owner),owner);

			//set connectType page IPSec usable radiobuttons enabled
			connectTypePage.setIPSecEnabled(isHostHaveVPNId);
			// Pages are prefilled with this host only when it has a VPN identity, and the IPSec
			// choices on connectType are enabled on the same condition.
			if(isHostHaveVPNId){
				//set host as first endpoint to new host-to-host connection wizard page
				connectEndpointsPage.setEndpoint1(domain);

				//set host as endpoint to new host-to-gateway connection wizard page
				connectEndpointPage.setEndpoint(domain);

				//set host as first gateway to new gateway-to-gateway connection wizard page
				connectEndpoint1Page.setGateway(domain);

				//set host as gateway to new host-to-gateway connection wizard page
				connectEndpoint3Page.setGateway(domain);
			}
			else{
				// Clears gateway and endpoint values a previous run may have set, so they do not
				// stay prefilled for a host without a VPN identity.
				connectEndpointPage.setEndpoint(null);
				connectEndpoint1Page.setGateway(null);
				connectEndpoint3Page.setGateway(null);
			}

			//does host have IP address or DNS name
			if(VPN.getIPorDNSList((Host)domain)!=null)
			{
				//set host as first endpoint to new DFW connections rule wizard page
				endpointsDFWPage.setEndpoint1(domain);
			}

			// Field 6 holds the second endpoint address. When the row already has one, it prefills
			// the remote side of the host pages. A null field leaves the pages as they are.
			SnmpVar value=row.fieldAt(6);

			if(value!=null){
				connectEndpointsPage.setEndpoint2String(value.toString());
			}

			value=row.fieldAt(6);
			if(value!=null){
				connectEndpointPage.setEndpointString(value.toString());
			}

			// The base start runs only after every page has been prefilled.
			super.start();
		}else{
			owner.getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class, "errorMessageNoHost"));
			setFinished(false);
		}
	}

	/**
	 * Sets the MIB table field values of the row from the wizard pages.
	 */
	public final void saveConnectionProperties()
	{
		SnmpVar value;
		PolicyChoice policyChoice;
		// 1 is a VPN connection and 2 a DFW rule. Any other type writes no endpoint fields here,
		// and only the base class saves.
		switch(startConnectionPage.getConnectionType()){
				// VPN connection
				case 1:
				// 0 is gateway-to-gateway, 1 host-to-host, 2 host-to-gateway, matching
				// NewConnectionWizardPage.
				switch(newConnectionPage.getConnectionType()){

					// gateway-to-gateway
					case 0:
						//set ep1 address
						value=new SnmpDisplayString(connectEndpoint1Page.getGatewayString(),null,null);
						// Row columns used here: 1 first endpoint identity type, 2 first address
						// or identity, 4 first subnet, 5 gateway identity type, 6 second address,
						// 8 second subnet.
						row.setFieldAt(value,2);
						//set ep1 subnet
						value=new SnmpDisplayString(connectEndpoint1Page.getNetworkString(),null,null);
						row.setFieldAt(value,4);
						//set ep1 identityType
						policyChoice=(PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
						value=new SnmpInt(connectEndpoint1Page.getIdentityType(),policyChoice,null);
						row.setFieldAt(value,1);
						//set ep2 address
						value=new SnmpDisplayString(connectEndpoint2Page.getGatewayString(),null,null);
						row.setFieldAt(value,6);
						//set ep2 subnet
						value=new SnmpDisplayString(connectEndpoint2Page.getNetworkString(),null,null);
						row.setFieldAt(value,8);

					break;

					// host-to-host
					case 1:
						//set ep1 identity
						value=new SnmpDisplayString(connectEndpointsPage.getEndpointsString()[0],null,null);
						row.setFieldAt(value,2);
						//set ep2 identity
						value=new SnmpDisplayString(connectEndpointsPage.getEndpointsString()[1],null,null);
						row.setFieldAt(value,6);
						//set authType
						policyChoice=(PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
						value=new SnmpInt(connectEndpointsPage.getIdentityType(),policyChoice,null);
						row.setFieldAt(value,1);

					break;
					// host-to-gateway
					case 2:
						// With a host endpoint, the host goes into the first endpoint columns (2,
						// 1) and the gateway into the second (6, 8). Without one, the roles swap:
						// the gateway goes to columns 2 and 4 and the endpoint string to column 6.
						if(connectEndpointPage.getEndpoint()!=null){
							//set host identity
							value=new SnmpDisplayString(connectEndpointPage.getEndpointString(),null,null);
							row.setFieldAt(value,2);
							// Column 3 is always cleared for host-to-gateway.
							row.setFieldAt(null,3);
							policyChoice=(PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
							//set host identityType
							value=new SnmpInt(connectEndpointPage.getIdentityType(),policyChoice,null);
							row.setFieldAt(value,1);
							//set GW identityType
							value=new SnmpInt(0,policyChoice,null);
							row.setFieldAt(value,5);
							//set ep2 address
							value=new SnmpDisplayString(connectEndpoint3Page.getGatewayString(),null,null);
							row.setFieldAt(value,6);
							//set ep2 subnet
							value=new SnmpDisplayString(connectEndpoint3Page.getNetworkString(),null,null);
							row.setFieldAt(value,8);
						}
						else{
							//set host identity
							value=new SnmpDisplayString(connectEndpointPage.getEndpointString(),null,null);
							row.setFieldAt(value,6);
							row.setFieldAt(null,3);
							// This branch takes its restriction from column 5 rather than column
							// 1.
							policyChoice=(PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
							//set identityType
							value=new SnmpInt(connectEndpoint3Page.getIdentityType(),policyChoice,null);
							row.setFieldAt(value,1);
							//set GW identityType
							value=new SnmpInt(0,policyChoice,null);
							row.setFieldAt(value,5);
							//set gateway address
							value=new SnmpDisplayString(connectEndpoint3Page.getGatewayString(),null,null);
							row.setFieldAt(value,2);
							//set gateway subnet
							value=new SnmpDisplayString(connectEndpoint3Page.getNetworkString(),null,null);
							row.setFieldAt(value,4);
						}
					break;
				}
				break;
			// DFW connection
			case 2:
				//set ep1 identity
				value=new SnmpDisplayString(endpointsDFWPage.getEndpointsString()[0],null,null);
				row.setFieldAt(value,2);
				//set ep2 address
				value=new SnmpDisplayString(endpointsDFWPage.getEndpointsString()[1],null,null);
				row.setFieldAt(value,6);
				//set policychoice
				policyChoice=(PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
				//set authType
				value=new SnmpInt(connectEndpointsPage.getIdentityType(),policyChoice,null);
				row.setFieldAt(value,1);

			break;
		}
		// Endpoint columns are written before the base class saves its shared settings.
		super.saveConnectionProperties();
	}

	/**
	 * This method clears connection pages
	 */
	public final void clear()
	{
		// Every endpoint page is reset, whichever connection type was chosen, before the base
		// pages are cleared.
		connectEndpoint1Page.clear();
		connectEndpoint2Page.clear();
		connectEndpointsPage.clear();
		connectEndpointPage.clear();
		connectEndpoint3Page.clear();

		endpointsDFWPage.clear();

		super.clear();
	}

	/**
	 * Builds the overview text of the wizard pages
	 * @return String Overview information about wizard pages
	 */
	public final String getOverview()
	{
		StringBuffer overview=new StringBuffer("");

		// The overview text is built in the same order as the pages: endpoint lines first, then
		// the base overview. Each page's text is followed by a newline.
		switch(startConnectionPage.getConnectionType()){

			// VPN connection
			case 1:

				switch(newConnectionPage.getConnectionType()){
						// gateway-to-gateway
						case 0:
							//append endpoint 1 wizard page overview
							overview.append(connectEndpoint1Page.toString());
							overview.append("\n");
							//append endpoint 2 wizard page overview
							overview.append(connectEndpoint2Page.toString());
							overview.append("\n");
						break;

						// host-to-host
						case 1:
							//append endpoints wizard page overview
							overview.append(connectEndpointsPage.toString());
							overview.append("\n");
						break;
						// host-to-gateway
						case 2:
							//append endpoint wizard page overview
							overview.append(connectEndpointPage.toString());
							overview.append("\n");
							//append gateway wizard page overview
							overview.append(connectEndpoint3Page.toString());
							overview.append("\n");

					// Host-to-gateway falls through into the empty default, which ends the switch
					// just as a break would.
					default:

					break;
				}
				break;
			// DFW connection
			case 2:
				overview.append(endpointsDFWPage.toString());
				overview.append("\n");

			break;
			default:

			break;
		}
		// For types other than 1 and 2, the overview is only the base class text.
		overview.append(super.getOverview());

		return overview.toString();
	}
}
