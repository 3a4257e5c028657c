/*
 * Answers the public MIB lookups by forwarding each call to the manager returned by
 * fsa.getMIBManager(), adding no logic of its own.
 */
package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

public class MIBManagerProxy extends AbstractCoreModule implements MIBManager {
    
    /**
     * Module identifier obtained from ModuleIdUtils when the class is initialized.
     */
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    @Override
    public MIB getMIB(final long[] oid) {
        return fsa.getMIBManager().getMIB(oid);
    }

    @Override
    public MIB getMib(final String oid) {
        return fsa.getMIBManager().getMib(oid);
    }

    @Override
    public SnmpVar getDefaultValue(final MIBLeaf leaf) {
        return fsa.getMIBManager().getDefaultValue(leaf);
    }    
}
