package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.app.Module;

/**
 * Gives access to the domain structure and notifies about changes in it.
 */
public interface DomainManager extends Module {

    /**
     * This root is the top of the tree that the counts and lookups below work on.
     */
    public SuperDomain getRootDomain();

    public int getTotalDomainCount();

    public int getTotalHostCount();

    /**
     * Returns the domain with the specified numeric identity.
     */
    public Domain findDomain(long identity);

    /**
     * Returns the domain with the specified identity.
     */
    public Domain findDomain(String identity);

    /**
     * Returns the host with the specified identity.
     */
    public Host findHostByIdentity(String identity);

    /**
     * Listeners receive the DomainStructureListener events. Extending DomainStructureAdapter lets
     * a listener override only the events it needs.
     */
    public void addDomainStructureListener(
            DomainStructureListener listener);

    public void removeDomainStructureListener(
            DomainStructureListener listener);

}
