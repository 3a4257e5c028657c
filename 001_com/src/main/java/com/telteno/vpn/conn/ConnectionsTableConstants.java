/*
 * Holds column positions, table OIDs, connection type codes and property keys for the connection
 * and template tables. The *Index constants give column positions within a row. The *Ind constants
 * give positions within the column-index arrays, which pick a subset of those columns.
 */
package com.telteno.vpn.conn;

public interface ConnectionsTableConstants {
	   /**
	    * Each entry is a column position from the *Index constants: 0 priority, 2 local identity,
	    * 6 remote identity, 9 connection type, 14 IKE proposal list, 21 IPSec proposal and 27
	    * comment.
	    */
	   public static final int templateColumnIndices[] =
	    {
	        0, 2, 6, 9, 14, 21, 27
	    };
	    /**
	     * Same seven positions as templateColumnIndices.
	     */
	    public static final int connectionsColumnIndices[] =
	    {
	        0, 2, 6, 9, 14, 21, 27
	    };
	    static final String ConnectionTableOID = "1.3.6.1.4.1.2213.17.1.10";
	    /**
	     * The templates table OID is the connection table OID with one more arc.
	     */
	    static final String TemplatesTableOID = "1.3.6.1.4.1.2213.17.1.10.1";
	    public static final int priorityIndex = 0;
	    public static final int localIdentityTypeIndex = 1;
	    public static final int localIdentityIndex = 2;
	    public static final int localIPAddressIndex = 3;
	    public static final int localNetworksIndex = 4;
	    public static final int remoteIdentityTypeIndex = 5;
	    public static final int remoteIdentityIndex = 6;
	    /**
	     * Position 7 has no constant here, nor do positions 10 to 13 and 22.
	     */
	    public static final int remoteNetworksIndex = 8;
	    public static final int connectionTypeIndex = 9;
	    public static final int ikeProposalListIndex = 14;
	    public static final int ikeModeIndex = 15;
	    public static final int ikePreSharedKeyIndex = 16;
	    public static final int pfsIndex = 17;
	    public static final int ikeGroupIndex = 18;
	    public static final int ikeSALifetimeSecondsIndex = 19;
	    public static final int ikeSALifetimeKBytesIndex = 20;
	    public static final int ipSecProposalIndex = 21;
	    public static final int ipSecKeepSAAliveIndex = 23;
	    public static final int ipSecSALifetimeSecondsIndex = 24;
	    public static final int ipSecSALifetimeKBytesIndex = 25;
	    public static final int flagsIndex = 26;
	    public static final int commentIndex = 27;
	    public static final int servicesIndex = 28;
	    /**
	     * OIDs are held as arrays of arcs; the three share one prefix and differ only in the last
	     * arc, which is 10, 11 or 12.
	     */
	    public static final long ikeDefaultPhaseIProposalOID[] =
	    {
	        1L, 3L, 6L, 1L, 4L, 1L, 2213L, 17L, 1L, 20L, 10L
	    };
	    public static final long ikeDefaultPhaseIIProposalListForHostsOID[] =
	    {
	        1L, 3L, 6L, 1L, 4L, 1L, 2213L, 17L, 1L, 20L, 11L
	    };
	    public static final long ikeDefaultPhaseIIProposalListForGatewayOID[] =
	    {
	        1L, 3L, 6L, 1L, 4L, 1L, 2213L, 17L, 1L, 20L, 12L
	    };
	    public static final int IPSecConnectionType = 1;
	    public static final int BypassConnectionType = 2;
	    public static final int DiscardConnectionType = 3;
	    public static final int UserDefinableConnectionsType = 4;
	    /**
	     * These index into the column-index arrays: typeInd 3 selects entry 9, which is
	     * connectionTypeIndex, and ipsecInd 5 selects 21; the last entry, 27, has no constant.
	     */
	    public static final int priorityInd = 0;
	    public static final int localIdentityInd = 1;
	    public static final int remoteIdentityInd = 2;
	    public static final int typeInd = 3;
	    public static final int ikeInd = 4;
	    public static final int ipsecInd = 5;
	    /**
	     * All property keys share the VPNplus@ prefix.
	     */
	    public static final String TemplateIndProperty = "VPNplus@TemplateInd";
	    public static final String TemplateIDProperty = "VPNplus@TemplateID";
	    public static final String GenerationFlagProperty = "VPNplus@GenerationFlag";
	    public static final String ValidityProperty = "VPNplus@v";
	    public static final String LocalIdentityProperty = "VPNplus@LocalIdentity";
	    public static final String RemoteIdentityProperty = "VPNplus@RemoteIdentity";
	    public static final String LocalNetworksProperty = "VPNplus@LocalNetworks";
	    public static final String RemoteNetworksProperty = "VPNplus@RemoteNetworks";
	    public static final String LocalIdentityIPProperty = "VPNplus@LocalIdentityIP";
	    public static final String RemoteIdentityIPProperty = "VPNplus@RemoteIdentityIP";
	    public static final String SmartcardX500DNProperty = "VPNplus@scX500DN";
	    public static final String LocalFlagsProperty = "VPNplus@LocalFlags";
	    public static final String RemoteFlagsProperty = "VPNplus@RemoteFlags";
	    public static final String ServicesProperty = "VPNplus@Services";
	    public static final String UseIPorDNSProperty = "VPNplus@IpDns";
	    /**
	     * Direction names kept as plain strings.
	     */
	    public static final String inDirection = "in";
	    public static final String outDirection = "out";
	    public static final String bothDirection = "both";
}
