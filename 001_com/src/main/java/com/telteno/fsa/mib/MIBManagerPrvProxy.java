/*
 * Forwards the private MIB manager calls to the manager reached through the inherited fsa field.
 * Arguments pass through as given, results come back unchanged, and checked exceptions propagate
 * to the caller.
 */
package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.List;
import java.util.Set;

/**
 * Every method delegates to the manager returned by fsa.getMibManagerPrv(). It is fetched again on
 * each call, and this class keeps no state of its own.
 */
public class MIBManagerPrvProxy extends MIBManagerProxy implements MIBManagerPrv {
    /**
     * Static, so a single value is shared by every instance.
     */
    public static final ModuleID moduleID = new ClassNameModuleID();

    public Set<String> updateMibs() throws MibApiVersionException {
        return fsa.getMibManagerPrv().updateMibs();
    }

    /**
     * ignoreSet reaches the delegate as given; what is skipped, and what an empty or null set
     * means, is decided there.
     */
    public void loadMibs(Set<String> ignoreSet) throws MibLoadingException {
        fsa.getMibManagerPrv().loadMibs(ignoreSet);
    }

    public void unloadMibs() {
        fsa.getMibManagerPrv().unloadMibs();
    }

    /**
     * The listener is registered with the delegate, not held by this proxy, so removal must also
     * reach that same manager.
     */
    public void addMIBListener(MIBListener l) {
        fsa.getMibManagerPrv().addMIBListener(l);
    }

    public void removeMIBListener(MIBListener l) {
        fsa.getMibManagerPrv().removeMIBListener(l);
    }

    public List<MIB> getProductMibs() {
        return fsa.getMibManagerPrv().getProductMibs();
    }

    public void checkFsmaMib() throws MibCheckException {
        fsa.getMibManagerPrv().checkFsmaMib();
    }

    public void dynamicLoadMIB(String filename) {
        fsa.getMibManagerPrv().dynamicLoadMIB(filename);
    }

    public SnmpVar getDefaultValue(MIBLeaf leaf) {
        return fsa.getMibManagerPrv().getDefaultValue(leaf);
    }
}
