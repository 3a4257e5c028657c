/*
 * Holds one directory computer as a value keyed by its GUID, built either directly or from an
 * LdapItem through newComputer and ComputerMapper. The shorter constructors chain into the full
 * one, defaulting disabled to false, both timestamps to 0 and ignored to false. Equality and
 * hashing use only the GUID, so two records with different names but the same GUID are equal.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.ObjectUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents a computer from the directory.
 */
@SuppressWarnings("WeakerAccess")
public class Computer implements Serializable {

    /**
     * Search filters for LdapDirectoryService; the active variant adds a negated clause testing
     * userAccountControl with value 2, the same bit LdapItemMapper reads as disabled.
     */
    public static final String ALL_COMPUTERS_SEARCH_QUERY = "(objectCategory=computer)";
    public static final String ACTIVE_COMPUTERS_SEARCH_QUERY =
            "(&(objectCategory=computer)(!(userAccountControl:1.2.840.113556.1.4.803:=2)))";

    private static final long serialVersionUID = 4360692296524340636L;

    /**
     * Returns a new mapper on each call; passed to LdapDirectoryService.query, it turns each
     * LdapItem result into a Computer.
     */
    public static ComputerMapper computerMapper() {
        return new ComputerMapper();
    }

    /**
     * The item's hex GUID string goes through ObjectGuid.objectGuid, and disabled carries over the
     * userAccountControl bit decoded by LdapItemMapper.
     */
    public static Computer newComputer(LdapItem item) {
        return new Computer(item.getName(),
                            item.getDn(),
                            item.getOperatingSystem(),
                            item.getOperatingSystemVersion(),
                            item.getDnsName(),
                            ObjectGuid.objectGuid(item.getObjectGuid()),
                            item.isDisabled());
    }

    private final String hostName;
    private final String distinguishedName;
    private final String operatingSystem;
    private final String operatingSystemVersion;
    private final String dnsName;
    private final ObjectGuid guid;
    private final boolean disabled;

    /**
     * Both timestamps are 0 when built through the shorter constructors.
     */
    private final long originallyFoundTime;
    private final long lastUpdatedTime;

    /**
     * The only field not declared final.
     */
    private boolean ignored;

    public Computer(String hostName,
                    String distinguishedName,
                    String operatingSystem,
                    String operatingSystemVersion,
                    String dnsName,
                    ObjectGuid guid) {
        this(hostName,
             distinguishedName,
             operatingSystem,
             operatingSystemVersion,
             dnsName,
             guid,
             false);
    }

    public Computer(String hostName,
                    String distinguishedName,
                    String operatingSystem,
                    String operatingSystemVersion,
                    String dnsName,
                    ObjectGuid guid,
                    boolean disabled) {
        this(hostName,
             distinguishedName,
             operatingSystem,
             operatingSystemVersion,
             dnsName,
             guid,
             disabled,
             0,
             0,
             false);
    }

    public Computer(String hostName,
                    String distinguishedName,
                    String operatingSystem,
                    String operatingSystemVersion,
                    String dnsName,
                    ObjectGuid guid,
                    boolean disabled,
                    long originallyFoundTime,
                    long lastUpdatedTime,
                    boolean ignored) {
        this.hostName = hostName;
        this.distinguishedName = distinguishedName;
        this.operatingSystem = operatingSystem;
        this.operatingSystemVersion = operatingSystemVersion;
        this.dnsName = dnsName;
        // A null guid is rejected here with NullPointerException, which lets equals and hashCode
        // use guid without a null check.
        this.guid = Objects.requireNonNull(guid);
        this.disabled = disabled;
        this.originallyFoundTime = originallyFoundTime;
        this.lastUpdatedTime = lastUpdatedTime;
        this.ignored = ignored;
    }

    public String getHostName() {
        return hostName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public String getDnsName() {
        return dnsName;
    }

    public ObjectGuid getGuid() {
        return guid;
    }

    public long getOriginallyFoundTime() {
        return originallyFoundTime;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain Computer, even with
        // the same GUID.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Computer computer = (Computer) o;
        return guid.equals(computer.guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }

    /**
     * Serializable adapter from LdapItem to Computer that delegates to newComputer.
     */
    public static class ComputerMapper implements SerializableMapper<LdapItem, Computer> {
        private static final long serialVersionUID = -5209834645255029216L;

        @Override
        public Computer apply(LdapItem ldapItem) {
            return newComputer(ldapItem);
        }
    }
}
