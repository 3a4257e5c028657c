/*
 * Event carrying a parent domain, an optional array of child domains and an optional per-domain
 * map of updated properties, as passed to DomainStructureListener methods.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public final class DomainStructureEvent
extends EventObject {

    private final SuperDomain parent;
    private final Domain[] children;
    private final Map updatedProperties;

    public DomainStructureEvent(
            final Object source,
            final SuperDomain parent,
            final Domain[] children,
            final Map updatedProperties) {
        super(source);
        this.parent = parent;
        this.children = children;
        this.updatedProperties = updatedProperties;
    }

    public SuperDomain getParent() {
        return parent;
    }

    /**
     * Returns the same parent as getParent.
     */
    public SuperDomain getNode() {
        return parent;
    }

    /**
     * Returns null when no children were given, otherwise a fixed-size list view backed by the
     * array, so changes to the array show through.
     */
    public List<Domain> getChildren() {
        if (children == null) {
            return null;
        } else {
            return Arrays.asList(children);
        }
    }

    /**
     * updatedProperties maps each domain to a map keyed by DomainProperty; the answer is false
     * when either map is missing or lacks the key.
     */
    public boolean isDomainPropertyUpdated(
            final Domain domain,
            final DomainProperty domainProperty) {
        if (updatedProperties != null) {
            final Map changedProperties = (Map) updatedProperties.get(domain);
            if (changedProperties != null) {
                return changedProperties.containsKey(domainProperty);
            }
        }
        return false;
    }

}
