/*
 * Enumerates the products whose status OIDs are tracked. Each constant holds a flag for whether it
 * protects hosts, the OIDs that report its version and the OIDs that report its hotfixes. A static
 * lookup maps a version OID back to its product, and Hotfixes reads every constant's hotfix set. A
 * localized display name is fetched through ResourceUtils, using the constant's own name as the
 * key. Two constants override defaults: one reports one of its version OIDs as legacy, and the
 * other picks its name by version prefix.
 */
package com.telteno.fspmwr.servlet.engine.product;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Product model, represents a product object with some properties.
 */
public enum Product {

    CLIENT_SECURITY(true, Arrays.asList(Oid.FSAVCS_VERSION), Arrays.asList(Oid.FSAVCS_HOTFIXES)),
    ANTI_VIRUS_FOR_WORKSTATIONS(true, Arrays.asList(Oid.AV4WKS_VERSION), Arrays.asList(Oid.AV4WKS_HOTFIXES)),
    /**
     * Carries two version OIDs and two hotfix OIDs; FSAVS_VERSION is the one the override below
     * reports as legacy.
     */
    ANTI_VIRUS_FOR_WINDOWS_SERVERS(true, Arrays.asList(Oid.AV4SRV_VERSION, Oid.FSAVS_VERSION),
                                   Arrays.asList(Oid.AV4SRV_HOTFIXES, Oid.FSAVS_HOTFIXES)) {
        @Override
        public Set<Oid> getLegacyVersionOids() {
            return Collections.singleton(Oid.FSAVS_VERSION);
        }
    },
    ANTI_VIRUS_FOR_MS_EXCHANGE(false, Arrays.asList(Oid.MSEXAGNT_VERSION), Arrays.asList(Oid.MSEXAGNT_HOTFIXES,
                                                                                         Oid.FSCSS_HOTFIXES)),
    INTERNET_GATEKEEPER(false, Arrays.asList(Oid.FSIGK_VERSION), Arrays.asList(Oid.FSIGK_HOTFIXES,
                                                                               Oid.FSAV4IM_HOTFIXES,
                                                                               Oid.FSCSS_HOTFIXES)),
    LINUX_CLIENT_SECURITY(true, Arrays.asList(Oid.FSAVCS_LINUX_VERSION), Arrays.asList(Oid.FSAVCS_LINUX_HOTFIXES)),
    LINUX_SECURITY(true, Arrays.asList(Oid.FSAVSS_LINUX_VERSION), Arrays.asList(Oid.FSAVSS_LINUX_HOTFIXES)) {
        @Override
        public String getName(String version) {
            // Versions starting with "5." use a separate resource key; version must be non-null
            // here, since startsWith is called on it directly.
            if (version.startsWith("5.")) {
                return ResourceUtils.getResourceString("LINUX_SERVER_SECURITY");
            } else {
                return super.getName(version);
            }
        }
    },
    POLICY_MANAGER_PROXY(false, Arrays.asList(Oid.FSPMP_VERSION), Arrays.asList(Oid.FSPMP_HOTFIXES));

    /**
     * Scans constants in declaration order and returns the first whose version set contains the
     * OID, or null when none match, so callers must handle null.
     */
    public static Product getProductByVersionOid(final Oid versionOid) {
        for (Product p : values()) {
            if (p.getVersionOids().contains(versionOid)) {
                return p;
            }
        }

        return null;
    }

    private final boolean protectsHosts;
    private final Set<Oid> versionOids;
    private final Set<Oid> hotfixOids;

    private Product(final boolean protectsHosts, final List<Oid> versionOids, final List<Oid> hotfixOids) {
        this.protectsHosts = protectsHosts;
        // Copies each list into an unmodifiable HashSet, so duplicate OIDs collapse and callers
        // cannot change the sets returned by the getters.
        this.versionOids = Collections.unmodifiableSet(new HashSet<Oid>(versionOids));
        this.hotfixOids = Collections.unmodifiableSet(new HashSet<Oid>(hotfixOids));
    }

    /**
     * Does this product protect hosts, i.e. are computers a target device when
     * protecting computers from viruses.
     */
    public boolean protectsHosts() {
        return protectsHosts;
    }

    /**
     * Gets product name.
     */
    public String getName(String version) {
        // This default ignores the version argument; only LINUX_SECURITY uses it.
        return ResourceUtils.getResourceString(this.name());
    }

    /**
     * Returns the version number OIDs where this product can be found.
     */
    public Set<Oid> getVersionOids() {
        return versionOids;
    }

    /**
     * Returns the hotfix OIDs where the hotfixes for this product are located.
     */
    public Set<Oid> getHotfixOids() {
        return hotfixOids;
    }

    /**
     * Returns the oids of the legacy product versions, if needed.
     */
    public Set<Oid> getLegacyVersionOids() {
        return Collections.<Oid>emptySet();
    }
}
