package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.PolicyData;

/**
 * Filters policy values when they are read or written.
 */
public interface PolicyValueFilter {


    /**
     * Filter method for getting a policy.
     *
     * @param domain         a domain
     * @param oid            an SNMP object ID
     * @param policyDataFile policy data that a policy is attempted to be read from
     * @param leafValue      a policy value being read
     * @return a value to be substituted for given oid
     */
    SnmpVar filterGetPolicy(Domain domain, String oid, PolicyData policyDataFile,
                               SnmpVar leafValue);


    /**
     * Filter method for setting a policy.
     *
     * @param domain         a domain
     * @param oid            an SNMP object ID
     * @param policyDataFile policy data that a policy is attempted to set to
     * @param leafValue      a policy value being set
     * @return a value to be substituted for given oid
     */

    SnmpVar filterSetPolicy(Domain domain, String oid, PolicyData policyDataFile,
                               SnmpVar leafValue);
}
