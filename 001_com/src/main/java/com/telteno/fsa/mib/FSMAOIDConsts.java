/*
 * Builds SNMP object identifier strings by appending dotted arcs to one root, so each host
 * statistics field is the host statistics identifier plus one final arc.
 */
package com.telteno.fsa.mib;

/**
 * @exclude
 */
public interface FSMAOIDConsts {
    /**
     * Every other constant here derives from this root by concatenation.
     */
    String FSMA_OID = "1.3.6.1.4.1.2213.11";
    // 1.3.6.1.4.1.2213.11.1.11.4 == webClubArea
    String FSMA_OID_webClubArea = FSMA_OID + ".1.11.4.1";
    // 1.3.6.1.4.1.2213.11.2.90 == hostStatistics
    String FSMA_OID_HostStatistics = FSMA_OID + ".2.90";
    // host statistics fields
    String FSMA_OID_OSName = FSMA_OID_HostStatistics + ".4";
    String FSMA_OID_OSVersion = FSMA_OID_HostStatistics + ".5";
    String FSMA_OID_WINSName = FSMA_OID_HostStatistics + ".6";
    String FSMA_OID_DNSName = FSMA_OID_HostStatistics + ".7";
    String FSMA_OID_IPList = FSMA_OID_HostStatistics + ".8";
    String FSMA_OID_UID = FSMA_OID_HostStatistics + ".9";
}
