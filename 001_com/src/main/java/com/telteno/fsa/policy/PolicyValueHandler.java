/*
 * Contract for value access keyed by domain, MIB leaf and policy data id: testing whether a value
 * is overridden, reading and writing it as ExtendedVar, and turning an SnmpVar into display text.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

public interface PolicyValueHandler {
    boolean isOverridden(Domain domain, MIBLeaf policyLeaf, String policyDataID);
    void setValue(Domain domain, MIBLeaf policyLeaf, ExtendedVar value, String policyDataID);
    ExtendedVar getValue(Domain domain, MIBLeaf policyLeaf, String policyDataID);
    String getVisualRepresentation(MIBLeaf policyLeaf, SnmpVar policyVar);
}
