/*
 * Supplies the SNMP object identifiers and MIB names that the shared firewall product context uses
 * for this product. The rules, services and security level entries all lie under the OID returned
 * by getProductOid, and the dial-up-only and send-alert column OIDs extend the rules table OID.
 * The active security level status and default security level OIDs are null, and user-definable
 * rules are reported as unsupported.
 */
package com.telteno.fsfw.linux.client;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsavns.FirewallProductContext;

public final class LinuxClientSecurityContext extends FirewallProductContext {

    public LinuxClientSecurityContext(FsaInternalApi fsa) {
        super(fsa);
    }

    @Override
    public String getProductOid() {
        return "1.3.6.1.4.1.2213.44";
    }

    @Override
    public String getProductMibFileName() {
        return "fsav_linux_cs";
    }

    @Override
    public String getProductMibName() {
        return "FSAVLinuxCS";
    }

    @Override
    public String getRulesTableOid() {
        return "1.3.6.1.4.1.2213.44.1.60.20";
    }

    @Override
    protected String getDialUpOnlyColumnOid() {
        return "1.3.6.1.4.1.2213.44.1.60.20.1.120";
    }

    @Override
    protected String getSendAlertColumnOid() {
        return "1.3.6.1.4.1.2213.44.1.60.20.1.80";
    }

    @Override
    public String getServicesTableOid() {
        return "1.3.6.1.4.1.2213.44.1.60.30";
    }

    @Override
    public String getSecurityLevelsTableOid() {
        return "1.3.6.1.4.1.2213.44.1.60.40.10";
    }

    @Override
    public String getActiveSecurityLevelOid() {
        return "1.3.6.1.4.1.2213.44.1.60.40.40";
    }

    @Override
    public String getActiveSecurityLevelStatusOid() {
        return null;
    }

    @Override
    public String getMinimumSecurityLevelOid() {
        return "1.3.6.1.4.1.2213.44.1.60.40.30";
    }

    @Override
    public String getDefaultSecurityLevelOid() {
        return null;
    }

    @Override
    public boolean isUserDefinableRulesSupported() {
        return false;
    }

}
