/*
 * Lets the user pick a connection's local endpoint from a drop-down list and type its remote
 * endpoint, then checks the pair before the wizard moves on. The wizard fills the local list
 * through setEndpoint1, setEndpoint1String or selectEndpoint1. setEndpoint1 records where each
 * identity group ends (IP addresses, DNS names and, in VPN mode, e-mail addresses and an X.500
 * DN), so getIdentityType can later classify the selected item. next() repeats the checks of
 * canNextWithoutWarning, shows an error for the first one that fails, and only on success hands
 * both strings to the ConnectionWizard.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.util.Resources;

/**
 * A page of the {@link com.telteno.vpn.conn.wizards.ConnectionWizard} for
 * selecting the local and remote endpoints of a connection.
 */
final class HostConnectionEndpointsWizardPage
    extends ConnectionWizardPage {

/*##############################################################################
/*## Variables
/*############################################################################*/

    /**
     * True, if the endpoint connections are used for VPN.
     * False, if these connection are used for DFW.
     */
    private boolean isVPNConnectionsEndpoint = true;

    /** The panel of this wizard page. */
    private final   HostConnectionEndpointsPanel panel =
	new HostConnectionEndpointsPanel();

/*##############################################################################
/*## Constructors
/*############################################################################*/

    /**
     * Default constructor.
     * @param title
     * title of the wizard page as displayed in the title of the page and
     * in the list of wizard pages.
     * @param isVPNConnectionsEndpoint
     * True, if this panel is used for endpoints in VPN connections.
     * False, if this panel is used for endpoints in DFW connections.
     */
    HostConnectionEndpointsWizardPage(final String title,
				      final boolean isVPNConnectionsEndpoint)
    {
	// In the shown code the flag is assigned only here; it picks the help text below and, in
	// setEndpoint1, whether e-mail and X.500 identities are offered.
	super(title);
	this.isVPNConnectionsEndpoint = isVPNConnectionsEndpoint;

	// Create panel
	setLayout(new java.awt.BorderLayout());
	add(panel, java.awt.BorderLayout.CENTER);
	panel.setHelp(isVPNConnectionsEndpoint ? Resources.get("HelpForVPN")
					       : Resources.get("HelpForDFW"));

	// Seeds the local list with the localized localhost entry; clear() restores this same
	// one-entry state.
	panel.endPointField1.addItem(Resources.get(ConnectionWizard.class, "localhost"));
    }

    /*##########################################################################
    /*## From WizardNode
    /*########################################################################*/

    /** @see WizardPage#isNextEnabled */
    public boolean isNextEnabled() { return true; }

    /** @see WizardPage#canNextWithoutWarning */
    public boolean canNextWithoutWarning() {
	// Local or remote ID is empty.
	if ( getEndpointsString()[0].trim().length() == 0 ||
	     getEndpointsString()[1].trim().length() == 0 )
	    return false;
	// Endpoint1 and endpoint2 are same.
	if ( getEndpointsString()[0].trim().equals( getEndpointsString()[1].trim() ) )
	    return false;

	// Remote ID is not the correct format
	if ( !ConnectionWizard.checkVPNIdentities( getEndpointsString()[1],
						   true, true, true, true ) )
	    return false;

	// Same three checks in the same order as next(), but silent; keep both methods in step when
	// changing one.
	return true;
    }

    /**
     * Possibly reads data from user interface.
     * Sets endpoints to the wizard itself.
     *
     * @see WizardPage#next
     */
    public boolean next() {
	if ( getEndpointsString()[0].trim().length() == 0 ||
	     getEndpointsString()[1].trim().length() == 0 ) {
	    ((ConnectionWizard)getWizard().getWindow()).getContext().getGUIManager()
		.showErrorMessage( Resources.get(ConnectionWizard.class, "RemoteMustBeSpecified" ) );
	    // Returning false keeps the wizard on this page and skips the remaining checks.
	    return false;
	}
	if ( getEndpointsString()[0].trim().equals( getEndpointsString()[1].trim() ) ) {
	    ((ConnectionWizard)getWizard().getWindow()).getContext().getGUIManager()
		.showErrorMessage( Resources.get(ConnectionWizard.class, "message16" ) );
	    return false;
	}
	// The remote value must pass checkVPNIdentities with all four flags set; only the error text
	// differs between VPN and DFW mode.
	if ( !ConnectionWizard.checkVPNIdentities( getEndpointsString()[1],
						   true, true, true, true ) ) {
	    ((ConnectionWizard)getWizard().getWindow()).getContext().getGUIManager()
		.showErrorMessage( Resources.get(ConnectionWizard.class,
						 isVPNConnectionsEndpoint ? "message17"
									  : "message17DNS" ) );
	    return false;
	}

	((ConnectionWizard)getWizard().getWindow()).setLocalEndpoint(getEndpointsString()[0]);
	((ConnectionWizard)getWizard().getWindow()).setRemoteEndpoint(getEndpointsString()[1]);

	return super.next();
    }

    /*##########################################################################
    /*## from HostConnectionEndpointsPanel
    /*########################################################################*/

    final String[] getEndpointsString() {
	// Index 0 is the selected local item's text and index 1 the remote field's text; the widgets
	// are re-read on every call.
	return new String[] { panel.endPointField1.getSelectedItem().toString(),
			      panel.endPointField2.getText() };
    }

    final void setEndpoint1String( final String domainIPList ) {
	if ( domainIPList != null ) {
	    final java.util.StringTokenizer st =
		new java.util.StringTokenizer( domainIPList );
	    while ( st.hasMoreTokens() )
		panel.endPointField1.addItem( st.nextToken() );
	}
    }

    /**
     * Scans from the last item down and stops at the first match; the value is appended only if
     * absent, so repeated calls add no duplicates, and it is selected either way.
     */
    final void selectEndpoint1( final String endpointIP ) {
	boolean containts = false;
	int i = panel.endPointField1.getModel().getSize();
	while ( --i >= 0 && !containts ) {
	    containts = panel.endPointField1.getItemAt(i).equals(endpointIP);
	}
	if ( !containts )
	    panel.endPointField1.addItem(endpointIP);
	panel.endPointField1.setSelectedItem(endpointIP);
    }

    final void setEndpoint2String( final String domainName ) {
	if ( domainName != null )
	    panel.endPointField2.setText(domainName);
	else
	    panel.endPointField2.setText("");
    }

    /**
     * Each bound is the item count reached after its group was added, i.e. the exclusive end index
     * of that group; a null group leaves its bound at 0.
     */
    int IPlistInd = 0;
    int dnsNameInd = 0;
    int userFQDNInd = 0;
    int x500DNInd = 0;
    Domain endPoint1 = null;

    final void setEndpoint1(final Domain domain) {
	IPlistInd = 0;
	dnsNameInd = 0;
	userFQDNInd = 0;
	x500DNInd = 0;
	endPoint1 = domain;
	// For null or a non-Host domain the list is left empty, without even the localhost entry.
	panel.endPointField1.removeAllItems();
	if ( domain != null &&
	     domain instanceof Host ) {
	    int curInd = 0;
	    String ipList =( (Host) domain ).getIPList();
	    if ( ipList != null ) {
		// curInd carries across groups, so each bound marks where its own group ends.
		final java.util.StringTokenizer st = new java.util.StringTokenizer( ipList );
		while ( st.hasMoreTokens() ) {
		    panel.endPointField1.addItem( st.nextToken() );
		    curInd++;
		}
		IPlistInd = curInd;
	    }
	    String dnsName = ((Host)domain).getDNSNameList();
	    if ( dnsName != null ) {
		final java.util.StringTokenizer st = new java.util.StringTokenizer(dnsName);
		while ( st.hasMoreTokens() ) {
		    panel.endPointField1.addItem( st.nextToken() );
		    curInd++;
		}
		dnsNameInd = curInd;
	    }
	    // In DFW mode userFQDNInd and x500DNInd stay 0.
	    if ( isVPNConnectionsEndpoint ) {
		String userFQDN = ((Host)domain).getEmailAddressList();
		String x500DN = ((Host)domain).getX500DNList();
		if ( userFQDN != null ) {
		    final java.util.StringTokenizer st = new java.util.StringTokenizer(userFQDN);
		    while ( st.hasMoreTokens() ) {
			panel.endPointField1.addItem( st.nextToken() );
			curInd++;
		    }
		    userFQDNInd = curInd;
		}
		if ( x500DN != null ) {
		    // Unlike the other lists, the X.500 DN is not tokenized, so any spaces inside it stay
		    // in one item.
		    panel.endPointField1.addItem( x500DN );
		    curInd++;
		    x500DNInd = curInd;
		}
	    }
	    // Localhost follows every group, so getIdentityType returns 0 for it; it is the default
	    // selection.
	    String localhost = Resources.get(ConnectionWizard.class, "localhost");
	    panel.endPointField1.addItem( localhost );
	    panel.endPointField1.setSelectedItem( localhost );
	}
    }

    /**
     * Identity type of the selected local endpoint:
     * 1 = IP address, 2 = DNS name, 3 = user FQDN, 4 = X.500 DN, 0 = none.
     */
    final int getIdentityType() {
	// Example: 2 IPs, 1 DNS name, 1 e-mail address and a DN give items 0–5 with bounds 2, 3, 4, 5;
	// index 3 fails <2 and <3 and passes <4, giving 3, and localhost at 5 gives 0. A null group's
	// bound of 0 is passed over for any index of 0 or more.
	int selInd = panel.endPointField1.getSelectedIndex();
	if ( selInd < IPlistInd ) {
	    return 1;
	} else if ( selInd < dnsNameInd ) {
	    return 2;
	} else if ( selInd < userFQDNInd ) {
	    return 3;
	} else if ( selInd < x500DNInd ) {
	    return 4;
	} else {
	    return 0;
	}
    }

    /**
     * Returns null unless the stored local endpoint is a Host.
     */
    final String getEndpoint1IPList() {
	if ( endPoint1 != null &&
	     endPoint1 instanceof Host ) {
	    return ((Host)endPoint1).getIPList();
	}
	return null;
    }

    Domain endPoint2 = null;

    final void setEndpoint2(final Domain domain) {
	endPoint2 = domain;
	// The remote field shows the domain's toString() text; null shows an empty field.
	if ( domain != null )
	    setEndpoint2String(domain.toString());
	else
	    setEndpoint2String("");
    }

    /**
     * setEndpoint1(null) also resets the four group bounds and the stored local domain.
     */
    public final void clear() {
	setEndpoint1(null);
	setEndpoint2(null);
	panel.endPointField1.removeAllItems();
	panel.endPointField1.addItem(Resources.get(ConnectionWizard.class, "localhost"));
    }

    public String toString() {
	// Two lines: the localized local label and local endpoint, a newline, then the localized
	// remote label and remote endpoint.
	StringBuffer sb = new StringBuffer(
		    Resources.get( HostConnectionEndpointsWizardPage.class, "localEndpoint" ));
	sb.append(getEndpointsString()[0]);
	sb.append("\n");
	sb.append(
		    Resources.get(HostConnectionEndpointsWizardPage.class, "remoteEndpoint" ));
	sb.append(getEndpointsString()[1]);
	return sb.toString();
    }

}
