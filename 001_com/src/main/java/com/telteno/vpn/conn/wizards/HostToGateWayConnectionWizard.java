/*
 * Drives the non-template host-to-gateway connection wizard, which starts only when the current
 * domain is a Host whose VPN identity type is not -1. The row can hold the endpoints in one of two
 * layouts. In the straight layout, field 2 is local, field 6 is the gateway and field 8 holds the
 * networks. In the mirrored layout, field 6 is the endpoint, field 2 is the gateway and field 4
 * holds the networks. start tells the two apart by whether field 4 is set, and
 * saveConnectionProperties writes one layout and clears the other's network field so the next
 * start picks the right one.
 */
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

public final class HostToGateWayConnectionWizard extends ConnectionWizard {

  private final HostConnectionEndpointWizardPage connectEndpoint1Page;
  private final GateWayConnectionEndpointWizardPage connectEndpoint2Page;

  public HostToGateWayConnectionWizard(AbstractExtension owner) {
    super(owner);

    connectEndpoint1Page = 
    	  new HostConnectionEndpointWizardPage(Resources.get(ConnectionWizard.class, "hosttoGatewayTitle"));
    connectEndpoint2Page = 
    	  new GateWayConnectionEndpointWizardPage(Resources.get(ConnectionWizard.class, "hosttoGatewayTitle"),
    			  													                Resources.get(HostToGateWayConnectionWizard.class, "Endpoint2PageHelp"), true);
    
    // Unlike the template wizard, the flags page is marked non-template here.
    flagsPage.setTemplateType(false);
    flagsPage.setConnectionsType(true);
    
    // add the pages to the wizard        
    addPage(connectTypePage, "connectType");
    addPage(connectEndpoint1Page, "connectLocalHG");
    addPage(connectEndpoint2Page, "connectRemoteHG");
    addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");    
    addPage(ipSecPage, "ipSec");
    if (dfwMIBExist)
      addPage(servicesPage, "services");
    addPage(flagsPage, "flags");
    addPage(endPage, "end");  
  }

  public void init(MIBTable table, Row row, int number) {
    super.init(table, row, number, false, false);

    // Only a backward link is set; the next-page order comes from addPage.
    setPrevPageName("isakmpSettingsWizardPage", "connectRemoteHG");

    setWizardType(2);
  }

  public final void start() {
    // the selected domain must be a host with a VPN identity
    NortaZo.TelteNo.Administrator.domain.Domain domain = owner.getDomainManager().getCurrentDomain();
    // A domain that is not a Host, or a Host with identity type -1, goes to the error path.
    if (domain instanceof Host && ((Host) domain).getVPNIdentityType() != -1) {
      connectEndpoint1Page.setEndpoint(domain);
      // The same current domain is handed to both pages.
      connectEndpoint2Page.setGateway(domain);

      SnmpVar localValue = (SnmpVar)row.fieldAt(2);
      SnmpVar remoteValue = (SnmpVar)row.fieldAt(6);
      SnmpVar networkValue = (SnmpVar)row.fieldAt(4);
      
      // A set field 4 means the row was saved in the mirrored layout. The text in field 2 then
      // belongs to the gateway page and the text in field 6 to the endpoint page.
      if (networkValue != null) {
    	 connectEndpoint2Page.setNetworkString(networkValue.toString());
   	 if (localValue != null) {
   	   connectEndpoint2Page.selectGateway(localValue.toString());
   	   connectEndpoint2Page.setGatewayString(localValue.toString());
   	 }
   	 if (remoteValue != null) {
       connectEndpoint1Page.selectEndpoint(remoteValue.toString());
   	 }
      } else {
   	 // Straight layout: networks come from field 8, field 6 fills the gateway and field 2 selects
   	 // the endpoint.
   	 networkValue = (SnmpVar)row.fieldAt(8);
     if (networkValue != null) 
    	connectEndpoint2Page.setNetworkString(networkValue.toString());
     if (remoteValue != null) {
       connectEndpoint2Page.selectGateway(remoteValue.toString());
       connectEndpoint2Page.setGatewayString(remoteValue.toString());
     }
     if (localValue != null) { 
       connectEndpoint1Page.selectEndpoint(localValue.toString());
	 }
      }
      // The base starts only when the domain check passes.
      super.start();
    } else {
      owner.getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class, "message13"));
      // The wizard ends without finishing, and the base start is skipped.
      setFinished(false);
    }
  }

  public final void saveConnectionProperties() {
    // A chosen endpoint leads to the straight layout; otherwise the endpoint text goes to field 6
    // and the gateway to field 2.
    if (connectEndpoint1Page.getEndpoint() != null) {
        SnmpVar value = 
            new SnmpDisplayString(connectEndpoint1Page.getEndpointString(), null, null);
        row.setFieldAt(value, 2);

        // Field 3 is cleared in both layouts.
        row.setFieldAt(null, 3);

       	PolicyChoice poicyChoice = 
          (PolicyChoice) ((MIBLeaf) table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
       	// Field 1 takes the endpoint page's identity type, and field 5 is reset to 0 with the same
       	// restriction.
       	value = new SnmpInt(connectEndpoint1Page.getIdentityType(), poicyChoice, null);
       	row.setFieldAt(value, 1);
           
        value = new SnmpInt(0, poicyChoice, null);
        row.setFieldAt(value, 5);        

        value = 
        	new SnmpDisplayString(connectEndpoint2Page.getGatewayString(), null, null);
        row.setFieldAt(value, 6);
        
        value = new SnmpDisplayString(connectEndpoint2Page.getNetworkString(), null, null);
        row.setFieldAt(value, 8);

        // Clearing field 4 makes the next start read the straight layout.
        row.setFieldAt(null, 4);
    } else {
        SnmpVar value = 
            new SnmpDisplayString(connectEndpoint1Page.getEndpointString(), null, null);        
        row.setFieldAt(value, 6);

        row.setFieldAt(null, 3);

        PolicyChoice poicyChoice = 
          (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
        // Here field 1 takes the gateway page's identity type, built with field 5's restriction.
        value = new SnmpInt(connectEndpoint2Page.getIdentityType(), poicyChoice, null);
        row.setFieldAt(value, 1);
           
        value = new SnmpInt(0, poicyChoice, null);
        row.setFieldAt(value, 5);

        value = 
        	new SnmpDisplayString(connectEndpoint2Page.getGatewayString(), null, null);
        row.setFieldAt(value, 2);

        value = new SnmpDisplayString(connectEndpoint2Page.getNetworkString(), null, null);
        row.setFieldAt(value, 4);

        // Clearing field 8 leaves field 4 as the marker for the mirrored layout.
        row.setFieldAt(null, 8);
    }
    super.saveConnectionProperties();
  }

  public final void clear() {
    connectEndpoint1Page.clear();
    connectEndpoint2Page.clear();
    super.clear();
  }

  /**
   * Page texts come first, one per line, followed by the base overview.
   */
  public final String getOverview() {
    StringBuffer overview = new StringBuffer("");
    overview.append(connectEndpoint1Page.toString());
    overview.append("\n");
    overview.append(connectEndpoint2Page.toString());
    overview.append("\n");

    return overview.toString() + super.getOverview();
  }
}
