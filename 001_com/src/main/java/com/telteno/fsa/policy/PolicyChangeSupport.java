/*
 * Keeps the registered policy change listeners, each with an optional domain, OID and policy data
 * filter, and delivers change events to those whose filters all match. It subscribes to the domain
 * manager's structure events so that listener domains point at the current Domain objects and
 * listeners on removed domains are dropped. The list is a CopyOnWriteArrayList, so the loops here
 * iterate over a snapshot and can remove entries mid-loop without a
 * ConcurrentModificationException.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class PolicyChangeSupport
{
    /**
     * One registration; a null domain, oid or policyData means that filter accepts any value.
     */
    private static final class ListenerSpec
    {
        Domain domain;  // Not final to allow updates on structure changes
        String oid;
        PolicyData policyData;
        PolicyChangeListener listener;
        /**
         * When true, the listener also receives changes for any domain for which its own domain's
         * isDescendant returns true.
         */
        boolean recursively;

        ListenerSpec (Domain domain, String oid, PolicyData policyData,
            PolicyChangeListener listener, boolean recursively)
        {
            this.domain = domain;
            this.oid = oid;
            this.policyData = policyData;
            this.listener = listener;
            this.recursively = recursively;
        }

        /**
         * Domain and listener are compared by identity, oid and policyData by value; recursively
         * is ignored, which lets removePolicyChangeListener find an entry by building a spec with
         * false.
         */
        public boolean equals (Object obj) {
            if (obj instanceof ListenerSpec) {
                ListenerSpec lsp = (ListenerSpec) obj;
                return this.domain == lsp.domain &&
                       this.listener == lsp.listener &&
                       ObjectUtils.equal(this.oid, lsp.oid) &&
                       ObjectUtils.equal(this.policyData, lsp.policyData);
            }
            return false;
        }
    }

    private final List<ListenerSpec> listenerSpecs = new CopyOnWriteArrayList<ListenerSpec>();
    private final DomainManager domainManager;

    PolicyChangeSupport (DomainManager domainManager) {
        this.domainManager = domainManager;
        domainManager.addDomainStructureListener(new DomainStructureAdapter() {
            public void domainStructureChanged (DomainStructureEvent e)
            {
                DomainManager domainManager = PolicyChangeSupport.this.domainManager;
                // Iteration runs over a snapshot, so removing lsSpec inside the loop does not
                // disturb it.
                for (ListenerSpec lsSpec : PolicyChangeSupport.this.listenerSpecs) {
                    Domain domain = lsSpec.domain;
                    // Re-resolve the listener's domain by ID; drop the listener if it no longer exists
                    if (domain != null) {
                        // Looking the domain up by ID re-points the spec to the Domain object the
                        // manager now holds, which matters because domainMatches and equals
                        // compare domains by identity.
                        long id = domain.getID();
                        if ((domain = domainManager.findDomain(id)) == null)
                            PolicyChangeSupport.this.listenerSpecs.remove(lsSpec);
                        else
                            lsSpec.domain = domain;
                    }
                }
            }
            public void domainsRemoved (DomainStructureEvent e)
            {
                // getChildren holds the removed domains, and each one is checked against every
                // listener.
                List<Domain> removedDomains = e.getChildren();
                for (Iterator<Domain> iRD = removedDomains.iterator(); iRD.hasNext();) {
                    Domain domRmv = iRD.next();
                    // Look for listeners having this domain or a lower one
                    for (ListenerSpec lsSpec : PolicyChangeSupport.this.listenerSpecs) {
                        // A listener is dropped if its domain is the removed one or the removed
                        // domain's isDescendant returns true for it; listeners with a null domain
                        // stay registered.
                        Domain domain = lsSpec.domain;
                        // Domain may be null.
                        if (domain == domRmv || domain != null && domRmv.isDescendant(domain))
                            PolicyChangeSupport.this.listenerSpecs.remove(lsSpec);
                    }
                }
            }
        });
    }

    void addPolicyChangeListener (
        Domain domain,
        String oid,
        PolicyData policyData,
        PolicyChangeListener listener,
        boolean recursively
    )
    {
        // Duplicates are not rejected: the same spec added twice is called twice per matching
        // change, and one remove call drops only the first copy.
        listenerSpecs.add(new ListenerSpec(domain, oid, policyData, listener, recursively));
    }

    void removePolicyChangeListener (
        Domain domain,
        String oid,
        PolicyData policyData,
        PolicyChangeListener listener)
    {
        listenerSpecs.remove(new ListenerSpec(domain, oid, policyData, listener, false));
    }

    /**
     * All three filters must accept. A null argument accepts every spec for that filter, and a
     * null filter in a spec accepts every argument. Example: firing (d, "x", null) reaches a spec
     * (d, "x", p) and a spec (null, null, null), but not a spec with oid "y" or with a different
     * Domain object than d.
     */
    void firePolicyChanged (Domain domain, String oid, PolicyData policyData) {
        PolicyChangeEvent e = null;
        for (ListenerSpec lSpec : listenerSpecs)
            if (oidMatches(oid, lSpec)
                && policyDataMatches(policyData, lSpec)
                && domainMatches(domain, lSpec))
            {
                // The event is built only when the first listener matches, so nothing is allocated
                // when no listener matches.
                if (e == null)
                    e = new PolicyChangeEvent(this, domain, oid, policyData);
                //else - no need to be recreated - domain, oid && pData identical
                try {
                    lSpec.listener.policyChanged(e);
                } catch (RuntimeException ex) {
                    // A runtime failure in one listener is logged, and the loop goes on to the
                    // remaining listeners.
                    ErrorLog.log(ex);
                }
        }
    }

    /**
     * Domains are compared by identity, not equals, so a non-recursive listener receives only
     * changes fired for its own Domain object or with a null domain.
     */
    private static boolean domainMatches (Domain domain, ListenerSpec lSpec) {
        Domain ldomain = lSpec.domain;
        return domain == null
            || ldomain == null
            || ldomain == domain
            || (lSpec.recursively && ldomain.isDescendant(domain));
    }

    private static boolean policyDataMatches (PolicyData policyData, ListenerSpec lSpec) {
        return policyData == null || lSpec.policyData == null || lSpec.policyData.equals(policyData);
    }

    /**
     * Unlike the domain filter, OID and policy data filters use equals, so distinct but equal
     * objects match.
     */
    private static boolean oidMatches (String oid, ListenerSpec lSpec) {
        return oid == null || lSpec.oid == null || lSpec.oid.equals(oid);
    }
}
