/*
 * Builds the template variant of the host-to-gateway connection wizard, with a host endpoint page
 * and a gateway endpoint page placed between the shared pages of ConnectionWizard. The constructor
 * fixes the page order, and init tells the base that this is a template and links the pages for
 * navigation. start copies what the current row stores into the two pages before the base starts.
 * saveConnectionProperties does the reverse, writing the page values into row properties and
 * fields before the base saves its own. clear and getOverview handle both pages first and then
 * defer to the base.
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

public final class HostToGateWayConnectionTemplateWizard extends ConnectionWizard {

  /**
   * Local side of the connection; it is filled from the "VPNplus@LocalIdentity" property or from
   * field 2.
   */
  private final HostConnectionTemplateEndpointWizardPage connectEndpoint1Page;
  /**
   * Remote side, covering the gateway (field 6), the remote identity IP and the remote networks
   * (field 8).
   */
  private final GateWayConnectionTemplateEndpointWizardPage connectEndpoint2Page;

  public HostToGateWayConnectionTemplateWizard(AbstractExtension owner) {
    super(owner);

    // Both endpoint pages use the same title resource; only the second page gets its own help
    // text.
    connectEndpoint1Page = 
    	new HostConnectionTemplateEndpointWizardPage(Resources.get(ConnectionWizard.class, "hosttoGatewayTemplateTitle")); 
    
    connectEndpoint2Page = 
    	new GateWayConnectionTemplateEndpointWizardPage(Resources.get(ConnectionWizard.class, "hosttoGatewayTemplateTitle"), 
    			Resources.get(HostToGateWayConnectionTemplateWizard.class, "Endpoint2PageHelp"), true, true, true);
    
    // Marks the flags page as belonging to a template, unlike the non-template wizard, which
    // passes false.
    flagsPage.setTemplateType(true);
    flagsPage.setConnectionsType(true);
    
    // add the pages to the wizard        
    addPage(connectTypePage, "connectType");
    addPage(connectEndpoint1Page, "connectLocalHG");
    addPage(connectEndpoint2Page, "connectRemoteHG");
    addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");
    addPage(ipSecPage, "ipSec");
    // The services page is added only when dfwMIBExist is set, so otherwise flags follows ipSec
    // directly.
    if (dfwMIBExist)
      addPage(servicesPage, "services");
    addPage(flagsPage, "flags");
    addPage(endPage, "end");
  }

  public void init(MIBTable table, Row row, int number) {
    // The first boolean is true here, where the non-template wizard passes false with the same
    // call.
    super.init(table, row, number, true, false);

    setWizardType(2);

    // Links are set explicitly in both directions: forward from the type page to the local page,
    // and backward from the ISAKMP page to the remote page.
    setNextPageName("connectType", "connectLocalHG"); 
    setPrevPageName("isakmpSettingsWizardPage", "connectRemoteHG");
  }

  public final void start() {
    // the local identity comes from the stored domains or from the local name;
	  // an X.500 DN is loaded additionally when the identity type is 4
	  Object obj = row.getProperty("VPNplus@LocalIdentity");
	  // Field 1 is read before the endpoint branch because it later decides whether the X.500 DN
	  // is loaded.
	  SnmpVar localIdentityType = (SnmpVar)row.fieldAt(1);

	  // The property holds domain ids. Ids the domain manager cannot resolve are skipped, so the
	  // page gets only the domains it finds, and an empty array gives an empty vector.
	  if (obj != null) {
	          long[] endpointID = (long[]) obj;
	          SimpleVector v = new SimpleVector();
	          for(int i = 0; i < endpointID.length; i++){
	                  Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
	                  if (domain != null)
	                    v.add(domain);
	          }
	          connectEndpoint1Page.setEndpoint(v);
	  }
	  else{
	          // Without stored ids, the text kept in field 2 is shown instead.
	          SnmpVar value = (SnmpVar)row.fieldAt(2);
	          if (value != null)
	            connectEndpoint1Page.setEndpointString(value.toString());
	  }
	  
	 if (localIdentityType != null && localIdentityType instanceof SnmpInt &&
	     ((SnmpInt) localIdentityType).getIntValue()== 4) {
	  // The DN is handed over only when field 1 is an SnmpInt equal to 4 and the property is
	  // present.
	  SnmpVar x500Value  = (SnmpVar) row.getProperty("VPNplus@scX500DN");
	  if (x500Value != null)
	  {
	    connectEndpoint1Page.setX500Properties(x500Value.getValue());
	  }
	 }
	  
	  obj = row.getProperty("VPNplus@RemoteIdentity");
	  if (obj != null) {
	          long[] endpointID = (long[]) obj;
	          // Only the first id is used, so a stored array must hold at least one element.
	          Domain domain = owner.getDomainManager().findDomain(endpointID[0]);
	          if (domain != null) {
	            connectEndpoint2Page.setGateway(domain); 
	          }
	  } else {
	          SnmpVar value = (SnmpVar)row.fieldAt(6);
	          if (value != null)
	            connectEndpoint2Page.setGatewayString(value.toString());
	  }

	  // The remote identity IP is stored as a plain String property, not as a field.
	  Object obj1 = row.getProperty("VPNplus@RemoteIdentityIP");
	  if (obj1 != null) {
	          String endpointIdentityIP = (String) obj1;
	          connectEndpoint2Page.setIdentity(endpointIdentityIP);
	  }
	  
	  // Remote networks follow the same pattern as the local identity, falling back to the text in
	  // field 8.
	  obj = row.getProperty("VPNplus@RemoteNetworks");
	  if (obj != null) {
	          long[] endpointID = (long[]) obj;
	          SimpleVector v = new SimpleVector();
	          for(int i = 0; i < endpointID.length; i++){
	                  Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
	                  if (domain != null)
	                    v.add(domain);
	          }
	          connectEndpoint2Page.setNetwork(v);
	  } else {
	          SnmpVar value = (SnmpVar)row.fieldAt(8);
	          if (value != null)
	            connectEndpoint2Page.setNetworkString(value.toString());
	  }

    // The base is started only after the pages hold the stored values.
    super.start();
  }

  public final void saveConnectionProperties() {

     long[] hostEndpointID = connectEndpoint1Page.getEndpointID();
  
     // The ids are stored as-is, even when the page returns null.
     row.setProperty("VPNplus@LocalIdentity", hostEndpointID);
     SnmpVar newVal = null;

     PolicyChoice poicyChoice = null;
     // When a DN was entered, the choice whose value is "4" is picked from the restriction on
     // field 1's default; the loop stops as soon as newVal is set. Otherwise field 1 gets that
     // default and the DN property is cleared.
     if (connectEndpoint1Page.getX500Properties() != null) {
        poicyChoice = 
          (PolicyChoice) ((MIBLeaf) table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
        for (int i = 0; i <= poicyChoice.size() && newVal == null; i++) {
          if (poicyChoice.choiceAt(i).getValue().equals("4")) {
            newVal = new SnmpInt(poicyChoice.choiceAt(i).getValue(), 
                                 poicyChoice, poicyChoice.choiceAt(i).getVisibleValue());
          }
        }
        row.setProperty("VPNplus@scX500DN", 
                        new SnmpDisplayString(connectEndpoint1Page.getX500Properties(), null, null));
     } else {
        newVal = ((MIBLeaf)table.getEntry().getChildAt(1)).getDefVal();
        row.setProperty("VPNplus@scX500DN", null);
     }
     
     // Field 2 is written before field 1 receives the identity type chosen above.
     row.setFieldAt(new SnmpDisplayString(connectEndpoint1Page.getEndpointString(), null, null), 2);
     row.setFieldAt(newVal, 1);
     
     long[] endpointID = connectEndpoint2Page.getGatewayID();
     row.setProperty("VPNplus@RemoteIdentity", endpointID);

     SnmpVar value = 
       new SnmpDisplayString(connectEndpoint2Page.getGatewayString(), null, null);
     row.setFieldAt(value, 6);
     
     String identityIP = connectEndpoint2Page.getIdentity();
     row.setProperty("VPNplus@RemoteIdentityIP", identityIP);

     // Networks are saved both as an id property and as text in field 8, mirroring how start reads
     // them.
     endpointID = connectEndpoint2Page.getNetworkID();       
     value = new SnmpDisplayString(connectEndpoint2Page.getNetworkString(), null, null);
     row.setProperty("VPNplus@RemoteNetworks", endpointID);
     row.setFieldAt(value, 8); 

     NortaZo.TelteNo.Administrator.domain.Domain gateway = connectEndpoint2Page.getGateway();
     // Field 5 takes the gateway page's identity type when a gateway domain is selected, and 0
     // otherwise; both branches build the value against field 5's restriction.
     if (gateway != null) {
       poicyChoice = 
         (PolicyChoice) ((MIBLeaf) table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
       value = new SnmpInt(connectEndpoint2Page.getIdentityType(), poicyChoice, null);
       row.setFieldAt(value, 5);       
     } else {
       poicyChoice = 
         (PolicyChoice) ((MIBLeaf) table.getEntry().getChildAt(5)).getDefVal().getPolicyRestriction();
       value = new SnmpInt(0, poicyChoice, null);
       row.setFieldAt(value, 5);
     }

     // The base saves its pages after the endpoint fields are in place.
     super.saveConnectionProperties();
  }
  
  public final void clear() {
    connectEndpoint1Page.clear();
    connectEndpoint2Page.clear();
    super.clear();
  }

  /**
   * Each page's text goes on its own line, followed by the base overview.
   */
  public final String getOverview() {
    StringBuffer overview = new StringBuffer();
    overview.append(connectEndpoint1Page.toString());
    overview.append("\n");
    overview.append(connectEndpoint2Page.toString());
    overview.append("\n");

    return overview.toString() + super.getOverview();
  }
}
