/*
 * Abstracts how a policy leaf's value is read, stored, inherited from ancestor domains, restricted
 * and displayed for a given domain and policy data.
 */
package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.PolicyData;

public interface PolicyValueHandler {
    boolean isOverridden(Domain domain, MIBLeaf mibLeaf, PolicyData policyData);

    void setValue(Domain domain, MIBLeaf mibLeaf, ExtendedVar policyValue,
			PolicyData policyData);

    SnmpVar getValue(Domain domain, MIBLeaf mibLeaf, PolicyData policyData);

    /**
     * In DefaultValueHandler the nearest ancestor with a stored value wins; otherwise the MIB
     * default is returned.
     */
    SnmpVar getInheritedValue(Domain domain, MIBLeaf mibLeaf, PolicyData policyData);

    PolicyRestriction getTypeRestriction(Domain domain, MIBLeaf leaf, int rowIndex, PolicyData policyData);

    String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar varValue);
}
