/*
 * Reads and writes single policy leaf values stored in policy data per domain and OID through the
 * policy manager. When no domain applies, it falls back to the MIB default value from the MIB
 * manager. Inheritance climbs parent domains to the first one that holds a value.
 */
package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.PolicyData;

public final class DefaultValueHandler implements PolicyValueHandler {

    private final FsaPrivateApi fsa;

    public DefaultValueHandler(FsaPrivateApi fsa) {
        this.fsa = fsa;
    }

    /**
     * True only when the domain itself holds a value for the leaf; values inherited from ancestors
     * do not count.
     */
    public boolean isOverridden(Domain domain, MIBLeaf mibLeaf, PolicyData policyData) {
        SnmpVar value = getPolicyDataValue(domain, mibLeaf, policyData);
        return value != null;
    }

    public void setValue(Domain domain, MIBLeaf mibLeaf, ExtendedVar policyValue, PolicyData policyData) {
        fsa.getPolicyManagerPrv().setPolicyDataValue(domain, mibLeaf.getNumberedOidString(), policyData, policyValue);
    }

    /**
     * Returns the value of policy in policy-data, or the default value from MIB if domain is null
     */
    public SnmpVar getValue(Domain domain, MIBLeaf mibLeaf, PolicyData policyData) {
        SnmpVar var;
        // If domain is null, read it from mib
        if (domain != null) {
            var = getPolicyDataValue(domain, mibLeaf, policyData);
        } else {
            var = getDefaultValue(mibLeaf);
        }
        return var;
    }

    /**
     * Returns value inherited from the closest ancestor domain.
     * If no value is found in ancestors, value from MIB is used.
     */
    public SnmpVar getInheritedValue(Domain domain, MIBLeaf mibLeaf, PolicyData policyDataFile) {
        Domain ancestorDomain = domain.getParent();
        SnmpVar var;
        // Stops at the first ancestor with a stored value. If none has one, ancestorDomain ends as
        // null and getValue then returns the MIB default. The domain's own stored value is never
        // consulted here.
        while (ancestorDomain != null && getPolicyDataValue(ancestorDomain, mibLeaf, policyDataFile) == null)
            ancestorDomain = ancestorDomain.getParent();
        var = getValue(ancestorDomain, mibLeaf, policyDataFile);
        return var;
    }

    /**
     * The restriction comes only from the MIB default value. domain, rowIndex and policyData are
     * not used, and null is returned when the leaf has no default.
     */
    public PolicyRestriction getTypeRestriction(Domain domain, MIBLeaf leaf,
                                                int rowIndex, PolicyData policyData) {
        SnmpVar dvar = getDefaultValue(leaf);
        return (dvar != null) ? dvar.getPolicyRestriction() : null;
    }

    private SnmpVar getDefaultValue(MIBLeaf mibLeaf) {
        return fsa.getMibManagerPrv().getDefaultValue(mibLeaf);
    }

    @SuppressWarnings({"SuspiciousMethodCalls"})
    private SnmpVar getPolicyDataValue(Domain domain, MIBLeaf mibLeaf, PolicyData policyData) {
        return (SnmpVar) fsa.getPolicyManagerPrv().getPolicyDataValue(domain,
                mibLeaf.getNumberedOidString(), policyData);
    }

    /**
     * A null value shows as an empty string, and non-empty text of a multiline leaf is folded into
     * a single line.
     */
    public String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar varValue) {
        if (varValue == null) return "";
        String valueToShow = varValue.toString();
        if ((!StringUtils.isNullOrEmpty(valueToShow)) && mibLeaf.hasMultilineRepresentation())
            valueToShow = StringUtils.convertToSingleLine(valueToShow);
        return valueToShow;
    }
}
