package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.Map;

/**
 * TODO: consider merging with {@link UpdateDomainsOperation}
 */
public interface UpdateDomainPropertiesObserver
{
    /**
     * A new (aka updated) properties for the given domain are available.
     */
    public void updateDomain(Domain domain, Map updatedProperties);
}
