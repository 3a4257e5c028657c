/*
 * Builds a tree of domain, organizational unit, visible container and computer entries from one
 * flat LDAP search. getTree takes the shortest-DN entry as root, links each entry under the entry
 * whose DN is its parent, then walks the tree twice: first counting direct computer children per
 * container and optionally dropping them, then sorting children and propagating the has-computers
 * flag upward. The second walk must follow the first, because the flag starts from the counts.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.util.ad.DistinguishedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Retrieves an AD tree using LDAP query.
 */
@SuppressWarnings("WeakerAccess")
public final class AdTreeSupplierImpl implements AdTreeSupplier {

    private static final Comparator<LdapItem> LDAP_ITEM_NAME_COMPARATOR = new LdapItemNameComparator();

    private final LdapDirectoryService ldapDirectory;

    public AdTreeSupplierImpl(LdapDirectoryService ldapDirectory) {
        this.ldapDirectory = ldapDirectory;
    }

    /**
     * Gets AD objects hierarchically.
     *
     * @param ldapUrl LDAP URL needed by AD.
     * @param credentials credentials.
     * @param onlyStructure only retrieve containers.
     *
     * @return tree.
     */
    @Override
    public LdapItem getTree(String ldapUrl, Credentials credentials, boolean onlyStructure) throws LdapException {
        // Matches computers, organizational units, domains, entries with cn=computers, and
        // containers whose showInAdvancedViewOnly is FALSE or not set.
        final String query = "(|" +
                "(objectCategory=computer)" +
                "(objectClass=organizationalUnit)" +
                "(objectClass=domain)" +
                "(cn=computers)" +
                "(&(objectClass=container)(|(showInAdvancedViewOnly=FALSE)(!(showInAdvancedViewOnly=*)))))";
        List<LdapItem> items = ldapDirectory.query(ldapUrl, credentials, query);
        // An empty search result returns null rather than a tree.
        LdapItem root = null;
        if (!items.isEmpty()) {
            root = findRootItem(items);
            // Indexing by DN lets each entry's parent be found with one map lookup.
            Map<String, LdapItem> dnToItem = new HashMap<>();
            for (LdapItem item : items) {
                dnToItem.put(item.getDn(), item);
            }
            createTreeStructure(items, dnToItem);

            // Counting happens before removal, so with onlyStructure true the containers still
            // report how many computers they held.
            countComputersInsideEachContainerAndThenRemoveIfNeeded(root, onlyStructure);
            validateComputersOwningPropertyThroughoutTheTree(root);
        }
        return root;
    }

    /**
     * The shortest DN wins and on equal lengths the earliest entry stays; e.g. "DC=a,DC=b" beats
     * "OU=x,DC=a,DC=b".
     */
    private LdapItem findRootItem(List<LdapItem> items) {
        LdapItem root = null;
        for (LdapItem item : items) {
            if (root == null) {
                root = item;
            }
            else if (item.getDn().length() < root.getDn().length()) {
                root = item;
            }
        }
        return root;
    }

    private void createTreeStructure(List<LdapItem> items, Map<String, LdapItem> dnToItem) {
        for (LdapItem item : items) {
            String parentDn = DistinguishedName.parseDN(item.getDn()).getContainerDn().toDnString();
            // Entries whose parent DN is not among the results are never linked, so they are
            // absent from the returned tree unless they are the root.
            if (dnToItem.containsKey(parentDn)) {
                dnToItem.get(parentDn).addChild(item);
            }
        }
    }

    /**
     * Only direct computer children add to a container's count, and computers are not descended
     * into. Removal goes through the iterator so the live child list can shrink during the loop.
     */
    private void countComputersInsideEachContainerAndThenRemoveIfNeeded(LdapItem parent, boolean removeComputers) {
        Iterator<LdapItem> i = parent.getChildren().iterator();
        while (i.hasNext()) {
            LdapItem child = i.next();
            if (child.getObjectType() == LdapItem.ObjectType.COMPUTER) {
                parent.incComputersCount();
                if (removeComputers) {
                    i.remove();
                }
            }
            else {
                countComputersInsideEachContainerAndThenRemoveIfNeeded(child, removeComputers);
            }
        }
    }

    private void validateComputersOwningPropertyThroughoutTheTree(LdapItem parent) {
        List<LdapItem> children = parent.getChildren();
        // Sorts the live child list in place, so the returned tree keeps this order.
        Collections.sort(children, LDAP_ITEM_NAME_COMPARATOR);
        for (LdapItem child : children) {
            // Post-order: each child is settled before its parent reads it, so a computer several
            // levels down marks every ancestor up to the root.
            validateComputersOwningPropertyThroughoutTheTree(child);
            if (child.hasComputers()) {
                parent.setHasComputers();
            }
        }
    }
}
