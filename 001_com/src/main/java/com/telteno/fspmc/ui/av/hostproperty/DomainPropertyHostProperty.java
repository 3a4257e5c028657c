/*
 * Exposes a DomainProperty as a host column and hands each value lookup to it.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.domain.DomainProperty;

final class DomainPropertyHostProperty extends AbstractHostProperty {

    private final DomainProperty domainProperty;

    DomainPropertyHostProperty(final String name, final String alias, final DomainProperty domainProperty) {
        // A null name falls back to the domain property's own name, which needs domainProperty to
        // be non-null.
        super(name != null ? name : domainProperty.getName(), alias);
        this.domainProperty = domainProperty;
    }

    @Override
    public Object getValue(final Host host) {
        return domainProperty.get(host);
    }
}
