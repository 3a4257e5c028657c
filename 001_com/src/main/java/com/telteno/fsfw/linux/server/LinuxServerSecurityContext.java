/*
 * Answers every product query with a constant: a dotted product OID, a MIB file name and MIB name,
 * and OIDs for the rule, service and security-level tables and values. Every OID here extends the
 * product OID, and both column OIDs extend the rules-table OID. The active-level status and
 * default-level lookups return null, and user-definable rules are reported as unsupported.
 */
package com.telteno.fsfw.linux.server;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsavns.FirewallProductContext;

public final class LinuxServerSecurityContext extends FirewallProductContext {

    public LinuxServerSecurityContext(FsaInternalApi fsa) {
        super(fsa);
    }

    public String getProductOid() {
        return "1.3.6.1.4.1.2213.45";
    }
    
    public String getProductMibFileName() {
        return "fsav_linux_ss";
    }

    public String getProductMibName() {
        return "FSAVLinuxSS";
    }

    public String getRulesTableOid() {
        return "1.3.6.1.4.1.2213.45.1.60.20";
    }

    /**
     * Both column OIDs are the rules-table OID plus ".1." and a column number, here 120 and below
     * 80.
     */
    protected String getDialUpOnlyColumnOid() {
        return "1.3.6.1.4.1.2213.45.1.60.20.1.120";
    }

    protected String getSendAlertColumnOid() {
        return "1.3.6.1.4.1.2213.45.1.60.20.1.80";
    }

    public String getServicesTableOid() {
        return "1.3.6.1.4.1.2213.45.1.60.30";
    }

    public String getSecurityLevelsTableOid() {
        return "1.3.6.1.4.1.2213.45.1.60.40.10";
    }

    public String getActiveSecurityLevelOid() {
        return "1.3.6.1.4.1.2213.45.1.60.40.40";
    }

    public String getActiveSecurityLevelStatusOid() {
        return null;
    }

    public String getMinimumSecurityLevelOid() {
        return "1.3.6.1.4.1.2213.45.1.60.40.30";
    }

    public String getDefaultSecurityLevelOid() {
        return null;
    }

    public boolean isUserDefinableRulesSupported() {
        return false;
    }

}
