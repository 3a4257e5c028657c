/*
 * Listener for changes to the domain structure, each method receiving a DomainStructureEvent; a
 * move arrives as one call carrying both the removal and the insertion event.
 */
package com.telteno.fsa.domain;

import java.util.EventListener;

public interface DomainStructureListener extends EventListener {

    public void domainStructureWillBeChanged(final DomainStructureEvent e);

    public void domainStructureChanged(final DomainStructureEvent e);

    public void domainsChanged(final DomainStructureEvent e);

    public void domainsInserted(final DomainStructureEvent e);

    public void domainsRemoving(final DomainStructureEvent e);

    public void domainsRemoved(final DomainStructureEvent e);

    public void domainsMoved(
            final DomainStructureEvent evRemoved,
            final DomainStructureEvent evInserted);

}
