/*
 * Fixed sub-OIDs of the alert forwarding agents under one management extensions OID, together with
 * the order and display names in which they become table columns.
 */
package com.telteno.fsma.alert;

import com.telteno.common.util.ResourceUtils;

interface AlertForwardingTableConstants
{

	static final String ManagementExtensionsSOID = "1.3.6.1.4.1.2213.11.1.18";

	static final String SNMPSubOID = "1.1";

	static final String TivoliSubOID = "1.2";

	static final String PrinterSubOID = "2.2";

	static final String EventLogSubOID = "2.3";

	static final String LogFileSubOID = "2.4";

	static final String SMTPSubOID = "2.5";

	static final String MicrosoftSMSSubOID = "2.6";

	static final String FaxSubOID = "2.7";

	static final String PagerSubOID = "2.8";

	static final String SMSSubOID = "2.9";

	static final String UserIterfaceSubOID = "4";

	static final String FSPMCSubOID = "10";



	/**
	 * Column order of the agents; each entry lines up by index with CustomAgentNames, so the two
	 * arrays must be edited together.
	 */
	static final String[] Agents =
{ "10", "4", "2.9", "2.8", "2.7", "2.6", "2.5", "2.4", "2.3", "2.2", "1.1", "1.2" };



	/**
	 * A null entry makes the model use the name of the agent's MIB node instead.
	 */
	static final String[] CustomAgentNames =
{ ResourceUtils.getResourceString("pmc"), null, null, null, null, null, ResourceUtils.getResourceString("email"), null, null, null, null, null };



	/**
	 * Agents whose cells carry a parameter string that is edited through the address dialog.
	 */
	static final String [] AgentsWithParams = { SMTPSubOID, FaxSubOID, PagerSubOID, SMSSubOID };

}
