/*
 * Mutable node for one directory object in the tree AdTreeSupplierImpl builds: identity and
 * computer fields come from LdapItemMapper, while children, the computer count and the
 * has-computers flag are filled in afterwards by the tree walk. getChildren hands out the live
 * list, which that walk sorts and prunes in place. Natural ordering compares DNs ignoring case.
 */
package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Presents LDAP directory objects like computers, containers and servers.
 */
@SuppressWarnings({ "WeakerAccess", "NullableProblems" })
public final class LdapItem implements Comparable<LdapItem>, Serializable {

    private static final long serialVersionUID = 4839545796194713110L;

    /**
     * Shows LDAP object type.
     */
    public enum ObjectType {
        DOMAIN_CONTROLLER,
        CONTAINER,
        COMPUTER
    }

    private String dn;
    private String name;
    private String objectGuid;
    private String description;
    private final String operatingSystem;
    private final String operatingSystemVersion;
    // True when this node or any descendant has a computer child; it can be true while computers
    // is 0, because AdTreeSupplierImpl also sets it on ancestors.
    private boolean hasComputers;
    // Counts only direct computer children, as incremented by AdTreeSupplierImpl.
    private int computers;
    private final String dnsName;
    private final boolean disabled;
    private ObjectType objectType;
    // Starts empty and grows through addChild with no duplicate check, so adding the same item
    // twice lists it twice.
    private List<LdapItem> children;

    public LdapItem(String dn,
                    String name,
                    String objectGuid,
                    String description,
                    ObjectType objectType,
                    String operatingSystem,
                    String operatingSystemVersion,
                    String dnsName) {
        this(dn,
             name,
             objectGuid,
             description,
             objectType,
             operatingSystem,
             operatingSystemVersion,
             dnsName,
             false);
    }

    public LdapItem(String dn,
                    String name,
                    String objectGuid,
                    String description,
                    ObjectType objectType,
                    String operatingSystem,
                    String operatingSystemVersion,
                    String dnsName,
                    boolean disabled) {
        this.dn = dn;
        this.name = name;
        this.objectGuid = objectGuid;
        this.description = description;
        this.objectType = objectType;
        this.operatingSystem = operatingSystem;
        this.operatingSystemVersion = operatingSystemVersion;
        this.dnsName = dnsName;
        hasComputers = false;
        computers = 0;
        this.disabled = disabled;
        children = new ArrayList<>();
    }

    public void addChild(LdapItem child) {
        children.add(child);
    }

    public String getDn() {
        return dn;
    }

    public String getName() {
        return name;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public String getDescription() {
        return description;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    // Returns the live list, not a copy; sorting or removing through it changes this node.
    public List<LdapItem> getChildren() {
        return children;
    }

    public boolean hasComputers() {
        return hasComputers;
    }

    public void setHasComputers() {
        hasComputers = true;
    }

    // Also raises hasComputers, so a node with a nonzero count always reports computers.
    public void incComputersCount() {
        computers++;
        setHasComputers();
    }

    public int getComputersCount() {
        return computers;
    }

    public String getDnsName() {
        return dnsName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    @Override
    public int compareTo(LdapItem that) {
        // Case-insensitive, so "OU=A,DC=x" and "ou=a,dc=x" compare as equal.
        return dn.compareToIgnoreCase(that.dn);
    }
}
