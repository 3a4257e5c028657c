package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.List;
import java.util.Set;

/**
 * Every method delegates to the manager returned by fsa.getMIBManagerPrv(). It is fetched again on
 * each call, and this class keeps no state of its own.
 */
public class MIBManagerPrvProxy extends MIBManagerProxy implements MIBManagerPrv {
    public static final ModuleID moduleID = new ClassNameModuleID();

    public void initDomainSelectionListener() {
        fsa.getMIBManagerPrv().initDomainSelectionListener();
    }

    /**
     * MibApiVersionException from the delegate passes through unchanged.
     */
    public Set updateMIBs() throws MibApiVersionException {
        return fsa.getMIBManagerPrv().updateMIBs();
    }

    /**
     * ignoreSet is handed over as is. How it is applied is up to the delegate.
     */
    public void loadMIBs(Set ignoreSet) throws MIBLoadingException {
        fsa.getMIBManagerPrv().loadMIBs(ignoreSet);
    }

    public void unloadMIBs() {
        fsa.getMIBManagerPrv().unloadMIBs();
    }

    public void addMIBListener(MIBListener l) {
        fsa.getMIBManagerPrv().addMIBListener(l);
    }

    public void removeMIBListener(MIBListener l) {
        fsa.getMIBManagerPrv().removeMIBListener(l);
    }

    public List getProductMIBs() {
        return fsa.getMIBManagerPrv().getProductMIBs();
    }

    public boolean isFsmaMibValid() {
        return fsa.getMIBManagerPrv().isFsmaMibValid();
    }

    public MIB getFsmaMIB() {
        return fsa.getMIBManagerPrv().getFsmaMIB();
    }

    public void dynamicLoadMIB(String filename) {
        fsa.getMIBManagerPrv().dynamicLoadMIB(filename);
    }

    public SnmpVar getDefaultValue(MIBLeaf leaf) {
        return fsa.getMIBManagerPrv().getDefaultValue(leaf);
    }

    public void validateMIBVersionForCurrentDomain() {
        fsa.getMIBManagerPrv().validateMIBVersionForCurrentDomain();
    }
}
