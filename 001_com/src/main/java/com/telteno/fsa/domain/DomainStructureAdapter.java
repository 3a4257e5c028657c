/*
 * Implements every DomainStructureListener method with an empty body, so a subclass overrides only
 * the events it needs; being abstract, it is used only through subclasses.
 */
package com.telteno.fsa.domain;

public abstract class DomainStructureAdapter
implements DomainStructureListener {

    public void domainStructureWillBeChanged(final DomainStructureEvent event) {}

    public void domainStructureChanged(final DomainStructureEvent e) {}

    public void domainsChanged(final DomainStructureEvent e) {}

    public void domainsInserted(final DomainStructureEvent e) {}

    public void domainsRemoving(final DomainStructureEvent e) {}

    public void domainsRemoved(final DomainStructureEvent e) {}

    public void domainsMoved(
            final DomainStructureEvent evRemoved,
            final DomainStructureEvent evInserted) {}

}
