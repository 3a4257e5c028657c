package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.FCollections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class allows you to define a generic "add domains" operation.
 * 
 * <p>
 * The class holds the input and output data of the "add domains" operation. To define the operation, you
 * need to specify which domains will be added to which domain (or domains). To check the operation
 * result, you can inspect the domains and check which of them were added, as well as see the reason why
 * certain domains were not added.
 * 
 */
public final class AddDomainsOperation {
    /**
     * Only the initial capacity of the map below; it still grows past this many targets.
     */
    private final static int APPROX_PARENT_COUNT = 100;

    /**
     * Key is the parent, value is its requested children in request order. Duplicates are kept, so
     * adding the same domain twice makes it count twice in getDomainsToAddCount.
     */
    private final Map<SuperDomain, Collection<Domain>> targetsToDomains = new HashMap<SuperDomain, Collection<Domain>>(
            APPROX_PARENT_COUNT);

    /**
     * Read by the transaction to decide whether autoupdate properties and WINS names of the added
     * subtrees are changed.
     */
    private final boolean autochangingPropertiesAllowed;

    /**
     * This set and the two maps below are filled by the transaction, not by callers. A domain in
     * neither gives false and null from the getters.
     */
    private final Set<Domain> addedDomains = new HashSet<Domain>();
    private final Map<Domain, String> notAddedDomainsToUnlocMessages = new HashMap<Domain, String>();
    private final Map<Domain, String> notAddedDomainsToLocMessages = new HashMap<Domain, String>();

    public AddDomainsOperation(boolean autochangingPropertiesAllowed) {
        this.autochangingPropertiesAllowed = autochangingPropertiesAllowed;
    }

    /**
     * Adds the given domain to the supplied parent domain.
     * 
     * @throws NullPointerException
     *             If <code>target</code> or <code>domainToAdd</code> is <code>null</code>
     * @see #domainsToAdd(SuperDomain, Collection)
     */
    public void domainToAdd(SuperDomain target, Domain domainToAdd) {
        if (target == null || domainToAdd == null) {
            throw new NullPointerException();
        }

        // Repeated calls for the same target append to one list instead of replacing it.
        Collection<Domain> children = targetsToDomains.get(target);
        if (children == null) {
            children = new ArrayList<Domain>();
            targetsToDomains.put(target, children);
        }

        children.add(domainToAdd);
    }

    /**
     * Adds the given domains to the supplied parent domain.
     * 
     * @throws NullPointerException
     *             If <code>target</code> or <code>domainsToAdd</code> is <code>null</code>
     * @see #domainToAdd(SuperDomain, Domain)
     */
    public void domainsToAdd(SuperDomain target, Collection<? extends Domain> domainsToAdd) {
        if (target == null || domainsToAdd == null) {
            throw new NullPointerException();
        }

        Collection<Domain> children = targetsToDomains.get(target);
        if (children == null) {
            // The stored list must accept the addAll in the else branch of later calls for this
            // target.
            children = FCollections.modifiableListCopy(domainsToAdd);
            targetsToDomains.put(target, children);
        } else {
            children.addAll(domainsToAdd);
        }
    }

    /** Returns the number of domains requested to add to all parents specified */
    public int getDomainsToAddCount() {
        // Walks every target list on each call, so the cost grows with the number of targets. An
        // empty operation gives 0.
        return getDomainsToAdd().size();
    }

    /** Returns the number of domains actually added */
    public int getAddedDomainsCount() {
        return addedDomains.size();
    }

    /**
     * Returns <code>true</code> if the supplied domain was actually added or
     * <code>false</code> if it was not. Trying to query the state of a domain which was not in the source list
     * passed to this object will yield <code>false</code>.
     */
    public boolean isDomainAdded(Domain domain) {
        return addedDomains.contains(domain);
    }

    /**
     * Returns the unlocalized error message associated with this domain. The caller guarantees that the domain
     * passed was actually passed for addition to the operation and that the adding operation was performed.
     * If the domain was added, then <code>null</code> is returned.
     * 
     * <p>
     * In theory, the returned message is a detailed message which can be used by
     * people who know English well. However, it usually lacks context so in the general
     * you SHOULD prefer using the {@link #getLocalizedErrorMessage(Domain)} method to get
     * the user-friendly and localized message.
     * 
     * @see #getLocalizedErrorMessage(Domain)
     */
    public String getErrorMessage(Domain domain) {
        return notAddedDomainsToUnlocMessages.get(domain);
    }

    /**
     * Returns a localized representation of the error message for the given
     * domain. The message IS NOT guaranteed to contain detailed information
     * about the reason the domain has not been added. The caller guarantees that
     * the domain passed was actually passed for addition to the operation and that the
     * adding operation was performed. If the domain was added, then <code>null</code>
     * is returned.
     * 
     * <p>
     * The message is suitable for including into the presentation layer.
     * 
     * @see #getErrorMessage(Domain)
     */
    public String getLocalizedErrorMessage(Domain domain) {
        return notAddedDomainsToLocMessages.get(domain);
    }

    /**
     * Returns the domains that were passed for addition but were not added.
     */
    Set<Domain> getNotAddedDomains() {
        return notAddedDomainsToUnlocMessages.keySet();
    }

    boolean isAutochangingPropertiesAllowed() {
        return autochangingPropertiesAllowed;
    }

    Set<SuperDomain> getTargets() {
        return targetsToDomains.keySet();
    }

    /**
     * An unknown target is an error here rather than an empty result. Only keys from getTargets
     * are valid.
     */
    Collection<Domain> getDomainsToAdd(SuperDomain target) {
        Collection<Domain> domainsToAdd = targetsToDomains.get(target);
        if (domainsToAdd == null) {
            throw new IllegalArgumentException(target + " is not included in this operation");
        }

        return domainsToAdd;
    }

    /**
     * Returns a live collection containing all domains passed for addition to all targets, as opposed to
     * {@link #getDomainsToAdd(SuperDomain)}, which returns only the domains for one target.
     */
    Collection<Domain> getDomainsToAdd() {
        // A fresh view is built on every call and reads the map directly, so later additions show
        // up in it.
        return new AbstractCollection<Domain>() {
            @Override
            public int size() {
                int size = 0;
                for (Collection<Domain> domainsToAdd : targetsToDomains.values()) {
                    size += domainsToAdd.size();
                }

                return size;
            }

            @Override
            public Iterator<Domain> iterator() {
                return new Iterator<Domain>() {
                    private final Iterator<Collection<Domain>> targets = targetsToDomains.values().iterator();
                    private Iterator<Domain> domainsToAdd = null;

                    @Override
                    public boolean hasNext() {
                        // Loops instead of checking once because a target can hold an empty list,
                        // for example after domainsToAdd with an empty collection. Such lists are
                        // skipped.
                        while (domainsToAdd == null || !domainsToAdd.hasNext()) {
                            if (!targets.hasNext()) {
                                return false;
                            }

                            domainsToAdd = targets.next().iterator();
                        }

                        return true;
                    }

                    @Override
                    public Domain next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }

                        // hasNext has left domainsToAdd on an iterator that still has an element.
                        return domainsToAdd.next();
                    }

                    @Override
                    public void remove() {
                        // Delegates to the current target's list. Removing its last domain leaves
                        // an empty list, and the target stays in getTargets.
                        if (domainsToAdd != null) {
                            domainsToAdd.remove();
                        } else {
                            throw new IllegalStateException();
                        }
                    }
                };
            }
        };
    }

    void addedDomain(Domain addedDomain) {
        addedDomains.add(addedDomain);
    }

    void notAddedDomain(Domain domain, String unlocalizedMessage, String localizedMessage) {
        // Both maps are written together so both error getters return null for the same domains.
        // The domain is not removed from addedDomains.
        notAddedDomainsToUnlocMessages.put(domain, unlocalizedMessage);
        notAddedDomainsToLocMessages.put(domain, localizedMessage);
    }

    @Override
    public String toString() {
        return getClass().getName() + " [targetsToDomains=" + targetsToDomains + ", autochangingPropertiesAllowed=" + autochangingPropertiesAllowed
                + ", notAddedDomainsToUnlocMessages=" + notAddedDomainsToUnlocMessages + ", notAddedDomainsToLocMessages=" + notAddedDomainsToLocMessages
                + ", addedDomains=" + addedDomains + ']';
    }

}
