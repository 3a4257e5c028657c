/*
 * Lets the user choose or type one VPN connection endpoint's gateway and the networks behind it,
 * with identity choices for a chosen gateway. Two custom documents sit on the panel's text fields:
 * the gateway document keeps the selected Domain and its text in step, and the network document
 * keeps `networks` and a space-joined list of names in step. The dialog buttons and setters change
 * the text under `internalInsert`, which is what lets both documents accept it.
 * canNextWithoutWarning and next run the same checks, and next also shows error messages and
 * records the endpoint name. On endpoint 2, both compare the gateway with the page
 * "connectEndpoint1" or "connectLocalHG".
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.util.SimpleVector;

import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Wizard page for specify connection gateways and networks
 */
final class GateWayConnectionTemplateEndpointWizardPage extends
    ConnectionWizardPage implements DocumentListener, Debug {
  static JTrace T = JTrace.CREATE_TRACE();

  /**
   * Holds the gateway field (endPointField1), the network field (endPointField2), the identity
   * combo and the two chooser buttons that this page wires up.
   */
  private final GateWayConnectionTemplateEndpointPanel panel =
      new GateWayConnectionTemplateEndpointPanel();

  /**
   * endpoint2 selects the endpoint 2 titles, lock and cross-page checks; endpoin1Host pairs this
   * page with the host page "connectLocalHG"; editableGateway records which mode the current
   * gateway document was built with.
   */
  boolean endpoint2 = false;
  boolean endpoin1Host = false;
  boolean editableGateway = false;


  /** Construct GateWayConnectionTemplateEndpoint Page.
    * @param title title to be used with this wizard page shown in side bar.
    * @param help help shown on this page.
    * @param gatewayIPListEnable would this gateway endpoint allow IP list
    *                            Local Gateway network.
    * @param endpoint2 this page is part of End point 2.
    * @param endpoint1Host this page is part of End point 2 using local host gateway.
    *
   */
  GateWayConnectionTemplateEndpointWizardPage(String title, String help, 
					      boolean 
					      gatewayIPListEnable, 
					      boolean endpoint2,
					      boolean endpoint1Host) {
    super(title);

    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);

    this.endpoint2 = endpoint2;
    this.endpoin1Host = endpoint1Host;
    // endpoint1Host wins over endpoint2 when both are true, and the same precedence is used in
    // toString.
    if(endpoint1Host) 
      setControlTitle(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class,
				    "gatewayEndpointTitle"));    
    else if(endpoint2) 
      setControlTitle(Resources.get(ConnectionWizard.class, "Endpoint2"));
    else
      setControlTitle(Resources.get(ConnectionWizard.class, "Endpoint1"));

    panel.setEditableGateway(true);
    // In IP list mode  endpoint2 gateway/peer can be edited.
    editableGateway = gatewayIPListEnable && endpoint2;
    // Typed gateway text is only accepted in editable mode (endpoint 2 with an IP list allowed);
    // selected domains are always accepted because setGateway inserts under internalInsert.
    PlainDocument plainDoc = new EndpointGatewayDocument(editableGateway);
    panel.endPointField1.setDocument(plainDoc);
    plainDoc.addDocumentListener(this);
    // `networks` is already a list here because field initializers run after super() and before
    // the rest of this constructor body, so the document shares the same list object the page
    // edits.
    plainDoc = new EndpointDocument(networks, true, panel.endPointField2);
    panel.endPointField2.setDocument(plainDoc);
    plainDoc.addDocumentListener(this);
    panel.setHelp(help);    
    
    // The current gateway is passed in so the dialog opens with it preselected.
    panel.button1.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        selectGateway(gateway);
      }
    });

    panel.button2.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        selectNetwork();
      }
    });
  }
  
  public final void show()
  {
    // On endpoint 2, any connection type other than 1 forces the wildcard peer and hides the
    // chooser; type 1 restores editing only if it was locked, so repeated shows leave an editable
    // field alone.
    if(endpoint2) {
      if( ((ConnectionWizard)getWizard().getWindow()).connectTypePage.getConnectionType() !=
	  1) {
	// Clear endpoint 2 peer to all wild cards....
	setGatewayString("0.0.0.0");
	panel.endPointField1.setEditable(false);
	panel.button1.setVisible(false);
	panel.endPointField1.setBackground(panel.getBackground());
      } else if(!panel.endPointField1.isEditable()) {
	panel.endPointField1.setEditable(true);
	panel.button1.setVisible(true);
	panel.endPointField1.setBackground(Color.white);	
      }
    }

    super.show();
  }

  /**
   * Swapping documents leaves the new field empty, so the gateway captured beforehand is put back
   * through setGateway. A non-editable switch with no selected domain restores nothing, which
   * drops typed text.
   */
  public void setEditableGateway(boolean editable) {
    if(editableGateway != editable) {
      Domain curentGateway = gateway;
      panel.endPointField1.setDocument(new EndpointGatewayDocument(editable));
      panel.endPointField1.getDocument().addDocumentListener(this);
      if(editable || getGateway() != null)
	setGateway(curentGateway);
      // Updated only after setGateway runs, so the comparison above always sees the mode of the
      // document being replaced.
      editableGateway = editable;
    }
    // In read-only mode with no domain there is nothing valid to show, so the text is blanked
    // under internalInsert to get past the document's insert guard.
    if(!editable && getGateway() == null) {
      internalInsert = true;
      setGatewayString("");
      internalInsert = false;
    }
  }

  public void setDefaultFocus() {
    if(panel.endPointField1.isEditable())
      panel.endPointField1.requestFocus();
    else
      panel.endPointField2.requestFocus();
  }

  /**
   * Every edit in either field goes through these listeners, so the wizard re-queries this page's
   * state after each keystroke or programmatic change.
   */
  public final void changedUpdate(DocumentEvent e) {
    fireStateChanged();
  }

  public final void insertUpdate(DocumentEvent e) {
    fireStateChanged();
  }

  public final void removeUpdate(DocumentEvent e) {
    fireStateChanged();
  }

  /** 
    * Always enabled. User is not forced to set gateway information.
    *
    *
    */
  public boolean isNextEnabled() {
    return true;
  }

  /**
   * When checked for completition of this page it must allways have
   * gateway and network.
   */
  public boolean canNextWithoutWarning() {
    // Mirrors next() without messages: a blank field fails at once. Typed network text is
    // validated only when no network domains are chosen. Typed gateway text is validated only when
    // no gateway domain is selected.
    if (!getGatewayString().trim().equals("")
        && !getNetworkString().trim().equals("")) {     
      // Check correctness of network
      if(networks.size() == 0 && !IP.isValidList(getNetworkString(), true, true))
	return false;
      // Check correctness of gateway or selected value
      if(!endpoin1Host) {
	if (getGateway() == null && 
	    !ConnectionWizard.checkVPNIdentities(getGatewayString(), true,
						 true, true, false)) {
	  return false;
	}
      } else {
	// A gateway paired with a host page accepts a typed IP address, DNS name or X.500 DN.
	if(getGateway() == null && !IP.isValid(getGatewayString()) &&
	   !DNSName.isValid(getGatewayString()) &&
	   !X500DN.isValid(getGatewayString()) )
	  return false;
      }

      if(endpoint2) {
	// ok, check difference that 'src' and 'peer/r-gw' is not "the same"
	// endpiont1 if endpoin1Host it can be localhost
	// and endpiont2 if MSGW it can be editable (ip-list) or static id.
	Domain gateway1 = null;
	String gateway1VPNIdentityList = null; // used if gateway1 is null.

	// domainID holds the host page's endpoint IDs; getGatewayID() cannot be null inside the loop
	// because getGateway() was checked first.
	if(endpoin1Host) {
	  HostConnectionTemplateEndpointWizardPage wp1 = 
	    (HostConnectionTemplateEndpointWizardPage)getWizard().getWizardPage("connectLocalHG");
	  gateway1 = wp1.getEndpoint();

	  if(gateway1 == null)
	    gateway1VPNIdentityList = wp1.getEndpointString();
	  long[] domainID = wp1.getEndpointID();

	  if(getGateway() != null && domainID != null) {
	    for(int i = 0; i < domainID.length; i++) {
	      if(getGatewayID()[0] == domainID[i])
		return false;
	    }
	  }
	} else {
	  GateWayConnectionTemplateEndpointWizardPage wp1 = 
	    (GateWayConnectionTemplateEndpointWizardPage) getWizard().getWizardPage("connectEndpoint1");
	  gateway1 = wp1.getGateway();
	  if(gateway1 == null)
	    gateway1VPNIdentityList = wp1.getGatewayString();
	}
	// A selected gateway fails if it is the very object chosen on endpoint 1, or if endpoint 1's
	// typed text equals one of its identities. A typed gateway fails if it equals an identity of
	// endpoint 1's domain. When both pages hold typed text, no comparison is made.
	if (getGateway() != null) {
	  // The simple check is unique object reference.
	  if(gateway1 != null && gateway1 == getGateway()) 
	    return false;
	  // Static past it check is same identity list on same domain
	  if(gateway1VPNIdentityList != null &&
	     !checkVPNIdentiesIntersect(getGateway(), gateway1VPNIdentityList))
	    return false;
	 } else {
	   // Only static peer must be checked...
	   // No way that gateway1 and ip-list inserted .
	   if(gateway1 != null && 
	      !checkVPNIdentiesIntersect(gateway1, getGatewayString())) {
	     return false;
	   }
	 }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * When next button is pressed, gateway and network fields are 
   * checked for correct values. Also automatically setup connection
   * endpoint name for display purposes either local or remote.
   *
   *
   */
  public boolean next() {
    // Local end point has same check than remote end point
    // but by both may not be gateway or intersected gatway values.
    // Same network may apply for both inputs

    if (!getGatewayString().trim().equals("")
        && !getNetworkString().trim().equals("")) {
      
      // Check correctness of network
      if(networks.size() == 0 && !IP.isValidList(getNetworkString(), true, true)) {
	((ConnectionWizard)getWizard().getWindow()).getContext().
	  getGUIManager().showErrorMessage(Resources.get(
			   ConnectionWizard.class, "message6"));            
	// Each failing check shows its own message key and stops, so only the first problem found is
	// reported.
	return false;
      }

      // Check correctness of gateway or selected value
      if(!endpoin1Host) {
	if (getGateway() == null && 
	    !ConnectionWizard.checkVPNIdentities(getGatewayString(), true,
						 true, true, false)) {
	  ((ConnectionWizard)getWizard().getWindow()).getContext().
	    getGUIManager().showErrorMessage(Resources.get(
			     ConnectionWizard.class, "message5"));            
	  return false;
	} 
      } else {
	if(getGateway() == null && !IP.isValid(getGatewayString()) &&
	   !DNSName.isValid(getGatewayString()) &&
	   !X500DN.isValid(getGatewayString()) ) {
	   ((ConnectionWizard)getWizard().getWindow()).getContext().
	    getGUIManager().showErrorMessage(Resources.get(
			           ConnectionWizard.class, "message5"));	  
	  return false;
	}
      }
     
      if(endpoint2) {
	// ok, check difference that 'src' and 'peer/r-gw' is not "the same"
	Domain gateway1 = null; // endpiont1 if endpoin1Host it can be localhost
	String gateway1VPNIdentityList = null;   // and endpiont2 if MSGW it can be editable (ip-list) or static id.
	if(endpoin1Host) {
	  HostConnectionTemplateEndpointWizardPage wp1 = 
		 (HostConnectionTemplateEndpointWizardPage)getWizard().getWizardPage("connectLocalHG");
	  gateway1 = wp1.getEndpoint();
	  if(gateway1 == null)
	    gateway1VPNIdentityList = wp1.getEndpointString();
	  long[] domainID = wp1.getEndpointID();
	  if(getGateway() != null && domainID != null) {
	    for(int i = 0; i < domainID.length; i++) {
	      if(getGatewayID()[0] == domainID[i]) {
		((ConnectionWizard)getWizard().getWindow()).getContext().
		  getGUIManager().showErrorMessage(Resources.get(
			           ConnectionWizard.class, "message14"));		
		return false;
	      }
	    }
	  }
	} else {
	  GateWayConnectionTemplateEndpointWizardPage wp1 = 
		 (GateWayConnectionTemplateEndpointWizardPage) getWizard().getWizardPage("connectEndpoint1");
	  gateway1 = wp1.getGateway();
	  if(gateway1 == null)
	    gateway1VPNIdentityList = wp1.getGatewayString();
	}
	
	if (getGateway() != null) {
	  // The simple check is unique object reference.
	  if(gateway1 != null && gateway1 == getGateway()) {
	    ((ConnectionWizard)getWizard().getWindow()).getContext().
	      getGUIManager().showErrorMessage(Resources.get(
			   ConnectionWizard.class, "message14"));	    
	    return false;
	  }
	  // Static past it check is same identity list on same domain
	  if(gateway1VPNIdentityList != null &&
	     !checkVPNIdentiesIntersect(getGateway(), gateway1VPNIdentityList)) {
	    ((ConnectionWizard)getWizard().getWindow()).getContext().
	      getGUIManager().showErrorMessage(Resources.get(
		       	     ConnectionWizard.class, "message18"));	    
	    return false;
	  }
	 } else {
	   // Only static peer must be checked...
	   // No way that gateway1 and ip-list inserted .
	   if(gateway1 != null && 
	      !checkVPNIdentiesIntersect(gateway1, getGatewayString())) {
	     ((ConnectionWizard)getWizard().getWindow()).getContext().
	       getGUIManager().showErrorMessage(Resources.get(
			   ConnectionWizard.class, "message4"));		     
	     return false;
	   }
	 }
      }
      
      
      // Set connection endpoint name for display purposes
      if (endpoint2)
	((ConnectionWizard)getWizard().getWindow()).setRemoteEndpoint(getGatewayString());
      else
	((ConnectionWizard)getWizard().getWindow()).setLocalEndpoint(getGatewayString());
      
      return true;

    } else {
      ((ConnectionWizard)getWizard().getWindow()).getContext().
	getGUIManager().showErrorMessage(Resources.get(
		       ConnectionWizard.class, "message1"));
      // Either field being blank after trimming leads here.
      return false;
    }
  }
  
  /** Check to see do VPN identity list intersect with domain.
    * @return false if the identity list equals an identity of the host
    *         domain, true otherwise.
    */
  boolean checkVPNIdentiesIntersect(Domain domain,String VPNIdentityList){
    if(!(domain instanceof Host) || VPNIdentityList == null ||
       VPNIdentityList.trim().equals(""))
      return true;
    
    if (((Host)domain).getIPList() != null) {
      StringTokenizer st = new StringTokenizer(((Host)domain).getIPList());
      while (st.hasMoreTokens()) {
	if(VPNIdentityList.trim().equals(st.nextToken())) {
	  return false;
	}
      }
    }
    
    String dnsName = ((Host)domain).getDNSNameList();
    if (dnsName != null) {
      StringTokenizer st = new StringTokenizer(dnsName);
      while (st.hasMoreTokens()) {
	if(VPNIdentityList.trim().equals(st.nextToken())) {	
	  return false;
	}
      }
    }
    
    String userFQDN = ((Host)domain).getEmailAddressList();
    String x500DN = ((Host)domain).getX500DNList();

    if (userFQDN != null) {
      StringTokenizer st = new StringTokenizer(userFQDN);
      while (st.hasMoreTokens()) {
	if(VPNIdentityList.trim().equals(st.nextToken())) {
	  return false;
	}
      }
    }
    
    // The X.500 DN list is compared as one string, untokenized, just as setGateway adds it as a
    // single combo item.
    if (x500DN != null) {
      if(VPNIdentityList.trim().equals(x500DN))
	return false;
    }   
    return true;
  }

  final String getGatewayString() {
    return panel.endPointField1.getText();
  }

  /**
   * A null name is shown as empty text.
   */
  final void setGatewayString(String gatewayName) {
    if (gatewayName != null)
      panel.endPointField1.setText(gatewayName);
    else
      panel.endPointField1.setText("");
  }
  
  /**
   * Exclusive end indexes of the IP, DNS, e-mail and X.500 groups inside identityField, filled by
   * setGateway and read by getIdentityType. An absent group leaves its index at 0.
   */
  int IPlistInd = 0;
  int dnsNameInd = 0;
  int userFQDNInd = 0;
  int x500DNInd = 0;

  /**
   * Example: a Host with IP list "a b", DNS "h", no e-mail and DN "dn" fills the combo with a, b,
   * h, dn. The indexes become IPlistInd 2, dnsNameInd 3, userFQDNInd 0 and x500DNInd 4.
   */
  final void setGateway(Domain gateway) {
    internalInsert = true;
    IPlistInd = 0;
    dnsNameInd = 0;
    userFQDNInd = 0;
    x500DNInd = 0; 
    panel.identityField.removeAllItems();
    
    if (gateway != null) {
      // Setting the text runs the gateway document's remove. While a domain is still selected,
      // that remove empties and disables the identity combo, so the combo has to be filled after
      // this call.
      setGatewayString(gateway.toString());
      
      if (gateway instanceof Host) {
	int curInd = 0;
	if (((Host)gateway).getIPList() != null) {
	  StringTokenizer st = new StringTokenizer(((Host)gateway).getIPList());
	  while (st.hasMoreTokens()) {
	    panel.identityField.addItem(st.nextToken());
	    curInd++;
	  }
	  IPlistInd = curInd;
	}
	
	String dnsName = ((Host)gateway).getDNSNameList();
	if (dnsName != null) {
	  StringTokenizer st = new StringTokenizer(dnsName);
	  while (st.hasMoreTokens()) {
	    panel.identityField.addItem(st.nextToken());
	    curInd++;
	  }
	  dnsNameInd = curInd;
	}
	
	String userFQDN = ((Host)gateway).getEmailAddressList();
	String x500DN = ((Host)gateway).getX500DNList();
	int vpnIdentityType = ((Host)gateway).getVPNIdentityType();

	if (userFQDN != null) {
	  StringTokenizer st = new StringTokenizer(userFQDN);
	  while (st.hasMoreTokens()) {
	    panel.identityField.addItem(st.nextToken());
	    curInd++;
	  }
	  userFQDNInd = curInd;
	}
	
	if (x500DN != null) {
	  panel.identityField.addItem(x500DN);
	  curInd++;
	  x500DNInd = curInd;
	}
	
	// Preselects the identity of the host's VPN identity type: 1 picks item 0, and 2 and 3 pick
	// the first token of the DNS or e-mail list. Type 4 picks the DN.
	if(vpnIdentityType != -1) {
	  switch(vpnIdentityType) {
	  case 1: // Possible ipadress without blank.
	    panel.identityField.setSelectedIndex(0);
	    break;
	  case 2:
	    if (dnsName != null) { 
	      panel.identityField.setSelectedItem(dnsName.indexOf(" ")==-1?dnsName:dnsName.substring(0, dnsName.indexOf(" ")));
	    }
	    break;
	  case 3:
	    if (userFQDN != null) 
	      panel.identityField.setSelectedItem(userFQDN.indexOf(" ")==-1?userFQDN:userFQDN.substring(0, userFQDN.indexOf(" ")));
	    break;
	  case 4:
	    if (x500DN != null) {
	      panel.identityField.setSelectedItem(x500DN);
	    }
	    break;
	  default:
	  }
	}
	panel.identityField.setEnabled(true);
      } else {    
	panel.identityField.removeAllItems();
	panel.identityField.addItem("");
	panel.identityField.setEnabled(false);
      }
    } else {
      setGatewayString("");
    }
    
    // Assigned last, because the document's remove above may have reset gateway to null.
    this.gateway = gateway;
    internalInsert = false;
  }

  public final Domain getGateway() {
    return gateway;
  }

  /**
   * Returns a one-element array with the selected domain's ID, or null when the gateway is typed.
   */
  final long[] getGatewayID() {
    if(gateway == null) return null;
    return new long[]{ gateway.getID() };
  }
  
  final void setIdentity(String identity) {
    panel.identityField.setSelectedItem(identity);
  }

  /**
   * Returns null when the combo is disabled, empty or has a blank selection, so callers get null
   * rather than "".
   */
  final String getIdentity() {
    if (panel.identityField.isEnabled() && (panel.identityField.getItemCount() > 0) &&
	!panel.identityField.getSelectedItem().toString().trim().equals("")) 
      return panel.identityField.getSelectedItem().toString();
    else
      return null;
  }

  /**
   * The first boundary above the selected index decides the type. With the example in setGateway,
   * index 3 fails 3<2, 3<3 and 3<0, then passes 3<4, giving type 4.
   */
  final int getIdentityType() {
    int selInd = panel.identityField.getSelectedIndex();
    if(selInd<IPlistInd) return 1;
    else if(selInd<dnsNameInd) return 2;
    else if(selInd<userFQDNInd) return 3;
    else if(selInd<x500DNInd) return 4;
    else  return 0; // unkown
  }

  /**
   * True only while this page changes field text itself. It lets both documents accept insertions
   * and stops a full-text removal from clearing `networks`.
   */
  private boolean internalInsert = false;

  /**
   * The list is refilled before the text is set, so the network document sees domains during
   * setText. Example: domains A and B give "A B", the single-space layout EndpointDocument.remove
   * relies on to map offsets back to domains.
   */
  final void setNetwork(List domains) {
    internalInsert = true;
    networks.clear();
    if(domains != null) {
      StringBuffer names = new StringBuffer();
      for(int i = 0; i < domains.size(); i++) {
	Object domain = domains.get(i);
	if(i == 0) {
	  names.append(domain.toString());
	} else {
	  names.append(' ');
	  names.append(domain.toString());
	}
	networks.add(domain);
      }
      setNetworkString(names.toString());
    } else {
      setNetworkString("");
    }
    internalInsert = false;
  }

  final void setNetworkString(String networkName) {
    if (networkName != null)
      panel.endPointField2.setText(networkName);
    else
      panel.endPointField2.setText("");
  }

  final String getNetworkString() {
    return panel.endPointField2.getText();
  }


  /**
   * Returns null when no network domains are chosen, even if network text was typed.
   */
  final long[] getNetworkID() {
    if (networks.isEmpty()) return null;
    int networksSize = networks.size();
    long[] id = new long[networksSize];
    for (int i=0; i < networksSize; i++)
      id[i] = ((Domain)networks.get(i)).getID();    
    return id;
  }

  /**
   * Leaves both fields empty, with no gateway domain and an empty network list.
   */
  public final void clear() {
    setGateway(null);
    setNetwork(null);
    networks.clear(); // Network domains
  }


  Domain gateway = null;
  /**
   * The network Domain objects in the order shown in the network field; the same list object is
   * shared with the network document, which removes entries from it.
   */
  List networks = new FArrayList(5);
  DomainDialog domainDialog = null;

  /**
   * A fresh dialog is built on each click, and its final size is stored on the wizard so the next
   * dialog opens at that size. No change is made when the dialog is not confirmed or returns no
   * domain.
   */
  private final void selectGateway(Domain domain) {
    domainDialog = new DomainDialog(((ConnectionWizard)getWizard().getWindow()).getContext(),
      Resources.get(DomainDialog.class, "SelectEndpoint"),
      false, false, (byte)0, false);
      
    domainDialog.setSize(((ConnectionWizard)getWizard().getWindow()).getDomainDialogSize());
    domainDialog.setSelectedDomain(domain);
    domainDialog.show();

    if (domainDialog.ok) {
      Domain selDomain = domainDialog.getSelectedDomain();
      if (selDomain != null)
	setGateway(selDomain);
    }
    ((ConnectionWizard)getWizard().getWindow()).setDomainDialogSize(domainDialog.getSize());
  }

  /**
   * The dialog is opened with the current networks selected. An empty confirmed selection leaves
   * the existing networks unchanged.
   */
  private final void selectNetwork() {
    domainDialog = new DomainDialog(((ConnectionWizard)getWizard().getWindow()).getContext(),
      Resources.get(DomainDialog.class, "SelectNetworks"),
      true, true, (byte)1, true);

    domainDialog.setSize(((ConnectionWizard)getWizard().getWindow()).getDomainDialogSize());
    domainDialog.setSelectedDomains(networks);
    domainDialog.show();

    if (domainDialog.ok) {
      List selectDomain = domainDialog.getSelectedDomains();
      if (selectDomain.size() != 0)
	setNetwork(selectDomain);
    }

    ((ConnectionWizard)getWizard().getWindow()).setDomainDialogSize(domainDialog.getSize());
  }
  

  /**
   * Builds three lines, each a label followed by a value: gateway text, identity (empty when
   * none), and network text. The labels are picked with the same precedence as the constructor's
   * title.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if(endpoin1Host) 
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "gatewayEndpoint"));
    else  if (!endpoint2)
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint1Gateway"));
    else
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint2Gateway"));
    sb.append(getGatewayString());
    sb.append("\n");
    if(endpoin1Host) 
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "gatewayEndpointIdentity"));
    else if (!endpoint2)
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint1Identity"));
    else
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint2Identity"));
    
    if (getIdentity() != null)
      sb.append(getIdentity());
    else
      sb.append("");

    sb.append("\n");
    if(endpoin1Host) 
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "gatewayEndpointNetwork"));
    else if (!endpoint2)
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint1Network"));
    else
      sb.append(Resources.get(GateWayConnectionTemplateEndpointWizardPage.class, "endpoint2Network"));
    sb.append(getNetworkString());
  
    return sb.toString();
  }
  

  /**
   * Keeps the network text and domainsVector matched, so that deleting any character of a chosen
   * domain's name removes that whole domain.
   */
  final class EndpointDocument extends FPlainDocument {
    private List domainsVector = null;
    private boolean enableEdit = false;
    private JTextField parentTextField = null;
     
    EndpointDocument(List domainsVector, boolean enableEdit, JTextField parentTextField)   
    {
      super();
      this.domainsVector = domainsVector;
      this.enableEdit = enableEdit;
      this.parentTextField = parentTextField;
    }

    public void remove(int offs, int len) throws BadLocationException 
    {    
      if(!domainsVector.isEmpty()) {    
        // Removing the whole text, as setText does, clears the domain list unless the page itself
        // is replacing it.
        if(offs == 0 && len == getLength()) {          
          if(!internalInsert)
            domainsVector.clear();
          super.remove(offs, len);
        }
        else {
          String currentDomainNames = getText(0, getLength());   
          // A lone deleted space is moved onto a neighbouring name. When the caret sits at the
          // space, the next domain is targeted; otherwise the previous one is.
          if(currentDomainNames.charAt(offs) == ' ' && len == 1) {
            int caretPosition = parentTextField.getCaretPosition();
            if(offs == caretPosition)
              offs++;
            else
              offs--;
          }
        
          List domainToDelete = new FArrayList();
          int correctOffs = 0;
          int correctLen = 0;
          boolean findFirstDeletedDomain = false;
          // Walks the names with n as each name's start, counting one separator space per name.
          // Example: text "alpha beta gamma", deleting offset 7: beta starts at 6, so correctOffs
          // 6 and correctLen 5, then the loop stops at n 11.
          for(int n = 0, i = 0; i < domainsVector.size(); i++) {
            if(n >= offs + len) 
              break;
            Domain domain = (Domain)domainsVector.get(i);
            String domainName = domain.toString();
          
            if(!findFirstDeletedDomain && n + domainName.length() > offs) {
              findFirstDeletedDomain = true;
              correctOffs = n;
            }
            if(findFirstDeletedDomain) {
              domainToDelete.add(domain);
              correctLen += domainName.length() + 1;
            }              
            n += domainName.length() + 1;            
          }   

          // Widening back by one takes in the preceding space, so the example removes " beta" from
          // offset 5 and leaves "alpha gamma". The first domain instead loses its trailing space.
          if(correctOffs != 0)
            correctOffs--;
          // Each name is counted with a trailing space, so the length is clamped when the run
          // reaches past the end of the text.
          super.remove(correctOffs, correctOffs + correctLen > getLength() ? 
                                      getLength() - correctOffs : correctLen );
          for(int j = 0; j < domainToDelete.size(); j++) 
            domainsVector.remove(domainToDelete.get(j));             
        }
      }
      else
        super.remove(offs, len);

      // A document built without edit rights becomes read-only once its last domain is gone.
      if(!enableEdit && domainsVector.isEmpty())
        parentTextField.setEditable(false);
    }

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException 
    {   
      // In edit mode, typing is kept only while no domains are chosen; once domains exist, only
      // page-driven inserts change the text.
      if(enableEdit) {
        if(domainsVector.isEmpty() || internalInsert)
          super.insertString(offs, str, attributes);
      }
      else {
        if(internalInsert) {
          super.insertString(offs, str, attributes);
        }
        // Without edit rights, a user insert is dropped, but the field is made editable again
        // whenever domains exist.
        if(!domainsVector.isEmpty()) {
          // Enable edit
          parentTextField.setEditable(true);
        }
      }
    }
  }

  /** Clear old gateway text.. */
  final class EndpointGatewayDocument extends FPlainDocument {
    private boolean enableEditable = false;
     
    EndpointGatewayDocument(boolean enableEdit)   
    {
      super();
      this.enableEditable = enableEdit;
    }

    /**
     * While a gateway domain is selected, any deletion wipes the whole text, drops the selection
     * and empties and disables the identity combo, so a chosen gateway is never partly edited.
     */
    public void remove(int offs, int len) throws BadLocationException 
    {
      if(gateway != null) {
	super.remove(0, getLength());
	gateway = null;
	panel.identityField.removeAllItems();
	panel.identityField.setEnabled(false);
      } else {
	super.remove(offs, len);
      }
    }
    
    public void insertString(int offs, String str, AttributeSet attributes) 
      throws BadLocationException 
    {
      // Always insert if domainDialog really did it
      if(internalInsert || (gateway == null && enableEditable))
	super.insertString(offs, str, attributes);
    }
  }
}
