/*
 * Contract for a component that supplies domain properties, builds uniqueness error messages and
 * fills or updates host properties from an autoregistration ini file, from another host, or from
 * status collections during a domain update operation.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.IniFile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface DomainPropertiesHandler {

    public Collection<DomainProperty> getProperties();

    /**
     * Returns the error message explaining that
     * the uniqueness of the property is violated.
     */
    public String getPropertyUniquenessErrorMessage(
            final Domain newDomain,
            final Domain existingDomain,
            final DomainProperty domainProperty,
            final boolean fullProperty);

    public void initHostPropertiesFromAutoreg(
            final Host host,
            final IniFile autoregFile)
    throws IllegalArgumentException;

    public void initHostPropertiesFromHostWithSameUID(
            final Host newHost,
            final Host existingHost,
            final Map selectedValues);

    public void replaceHostPropertiesFromHost(
            final Host host,
            final Host fromHost,
            final Map selectedValues);

    /**
     * Returns nothing, so any OIDs reach the caller only through the set it passes in.
     */
    public void getHostPropertyOids(final Set<String> propertyOids);

    public void updateHostPropertiesFromStatus(
            final Collection objectCollection,
            final Collection notificationGroups,
            final UpdateDomainsOperation operation);
}
