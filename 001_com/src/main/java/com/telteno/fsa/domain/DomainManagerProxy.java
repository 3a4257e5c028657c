/*
 * Implements DomainManager by forwarding every call unchanged to the domain manager that the fsa
 * object, inherited from AbstractCoreModule, returns at call time. Nothing is cached, so each call
 * reaches whatever manager fsa returns at that moment, and listeners added here are held by that
 * manager rather than by the proxy.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

public final class DomainManagerProxy extends AbstractCoreModule implements DomainManager {
    /**
     * Module identifier obtained once, when the class loads, from ModuleIdUtils.
     */
    public static final ModuleID MODULE_ID
    = ModuleIdUtils.getMyModuleId();

    @Override
    public SuperDomain getRootDomain() {
        return fsa.getDomainManager().getRootDomain();
    }

    @Override
    public int getTotalDomainCount() {
        return fsa.getDomainManager().getTotalDomainCount();
    }

    @Override
    public int getTotalHostCount() {
        return fsa.getDomainManager().getTotalHostCount();
    }

    @Override
    public Domain findDomain(final long identity) {
        return fsa.getDomainManager().findDomain(identity);
    }

    @Override
    public Domain findDomain(final String identity) {
        return fsa.getDomainManager().findDomain(identity);
    }

    @Override
    public Host findHostByIdentity(final String identity) {
        return fsa.getDomainManager().findHostByIdentity(identity);
    }

    @Override
    public void addDomainStructureListener(final DomainStructureListener listener) {
        fsa.getDomainManager().addDomainStructureListener(listener);
    }

    @Override
    public void removeDomainStructureListener(final DomainStructureListener listener) {
        fsa.getDomainManager().removeDomainStructureListener(listener);
    }

}
