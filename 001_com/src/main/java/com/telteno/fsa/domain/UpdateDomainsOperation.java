package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.AssertUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates set of domains with updated properties.
 * Also it stores information about domains that were requested for update but was not updated for some reason.
 */
public final class UpdateDomainsOperation {
    /**
     * Each value is the caller's own properties map, kept by reference rather than copied.
     */
    private final Map domainsToUpdate = new HashMap();
    /**
     * Both message maps are written together in notUpdatedDomain, so their key sets always match.
     */
    private final Map notUpdatedDomainsToUnlocMessages = new HashMap();
    private final Map notUpdatedDomainsToLocMessages = new HashMap();

    /**
     * Adds new domain to update or if the domain is already contained updates it properties.
     * While updating, the properties map gets merged.
     *
     * @param domain domain to update, non-null
     * @param properties map with properties to update
     */
    public void updateDomain(Domain domain, Map properties) {
        // A null properties map is rejected; the domain itself is not checked.
        AssertUtils.assertTrue(properties != null);
        if (domainsToUpdate.containsKey(domain)) {
            Map propertiesToUpdate = (Map) domainsToUpdate.get(domain);
            // Merging changes the map stored by the first call, and later keys overwrite earlier
            // ones: {A=1} then {A=2,B=3} gives {A=2,B=3}.
            propertiesToUpdate.putAll(properties);
        } else {
            domainsToUpdate.put(domain, properties);
        }
    }

    /**
     * Returns set of domains which properties were requested to update.
     * Theoretically, the returned set can be modified, although it can produce side effects.
     *
     * @return set of domains to update
     */
    Set getDomainsToUpdate() {
        // This is the live key set, so changes to it change this operation.
        return domainsToUpdate.keySet();
    }

    /**
     * Returns map, keys of which are domains to be updated, values are maps containing updated properties.
     * Theoretically, the returned map can be modified, although it can produce side effects.
     *
     * @return map of domains and their properties to update
     */
    Map getUpdatedProperties() {
        return domainsToUpdate;
    }

    public Map getUpdatedProperties(final Domain domain) {
        // Returns null for a domain that was never added.
        return (Map)domainsToUpdate.get(domain);
    }

    /**
     * Applies changes to affected domains.
     *
     * @param domain domain to be updated, it should exist in update operation
     */
    public void applyChanges(Domain domain) {
        if (!domainsToUpdate.containsKey(domain)) {
            throw new IllegalArgumentException("No such domain in update operation");
        }
        // The stored map itself is passed, so properties dropped during the update disappear from
        // later lookups.
        applyUpdateChanges(domain, (Map)domainsToUpdate.get(domain));
    }

    /**
     * Applies changes specified by <code>updatedProperties</code> map
     * to the <code>domain</code>.
     * @param domain domain to update
     * @param updatedProperties map, keys of which are instances of DomainProperty
     */
    private void applyUpdateChanges(Domain domain, Map updatedProperties) {
        for (Iterator i = updatedProperties.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            DomainProperty property = (DomainProperty)entry.getKey();
            Object value = entry.getValue();
            if (!property.set(domain, value)) {
                // Removing the entry leaves the stored map holding only the properties that were
                // actually set.
                i.remove(); // domain cannot be updated by the given property for some reason
            }
        }
    }

    /**
     * Marks the given <code>domain</code> as a domain that was not updated for some reason.
     * @param domain domain that was not updated
     * @param unlocolizesdMessage error message that explains reason of update failure in neutral language
     * @param localizedMessage the same as the previous param, but in local language and may contain domain specific details
     */
    void notUpdatedDomain(Domain domain, String unlocolizesdMessage, String localizedMessage) {
        // A second call for the same domain replaces both of its messages.
        notUpdatedDomainsToUnlocMessages.put(domain, unlocolizesdMessage);
        notUpdatedDomainsToLocMessages.put(domain, localizedMessage);
    }

    /**
     * Returns collection of domains that were not updated by this operation.
     * The returned collection is unmodifiable.
     *
     * @return domains that were not updated
     */
    public Collection getNotUpdatedDomains() {
        // The keys of the localized map are used; the unlocalized map has the same keys.
        return Collections.unmodifiableCollection(notUpdatedDomainsToLocMessages.keySet());
    }

    /**
     * Returns error message for the <code>domain</code> that was not updated or <code>null</code> if the <code>domain</code> is updated.
     * This returns a message in a neutral language. If this info is ever given to users, use {@link #getLocalizedErrorMessage}.
     *
     * @param domain some domain
     * @return error message that explains why the <code>domain</code> was not updated
     */
    public String getErrorMessage(Domain domain) {
        return (String)notUpdatedDomainsToUnlocMessages.get(domain);
    }

    /** Returns localized message for the <code>domain</code> that was not
     * updated or <code>null</code> if the <code>domain</code> is updated.
     *
     * @param domain some domain
     *
     * @return message in local language that explains why the <code>domain</code>
     * was not updated
     */
    public String getLocalizedErrorMessage(final Domain domain) {
        return (String)notUpdatedDomainsToLocMessages.get(domain);
    }
}
