package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;

/**
 * Defines the API for accessing the loaded MIB's.
 */
public interface MIBManager extends Module {

    /**
     * Get the MIB based on specific OID.
     * 
     * @param pOid OID of the MIB root node
     * @return Related MIB for <code>pOid</code>.
     */
    MIB getMIB(long[] pOid);

    /**
     * Get MIB based on OID.
     * 
     * @param pOidStr OID
     * @return Related MIB for OID.
     */
    MIB getMib(String pOidStr);

    /**
     * Get default value from MIB.
     * 
     * @param pMibLeaf Leaf which value is fetched
     * @return Default value of the leaf.
     */
    SnmpVar getDefaultValue(MIBLeaf pMibLeaf);

}
