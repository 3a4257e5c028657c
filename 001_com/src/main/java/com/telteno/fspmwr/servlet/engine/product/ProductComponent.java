/*
 * Enumerates the components found inside products, each with the OIDs that report its version and
 * the OIDs that report its hotfixes. A static lookup maps a version OID to its component, and
 * Hotfixes unions every component's hotfix set. getSpecificVersion lets a component reshape a raw
 * version string before display; only ANTI_VIRUS overrides it. Some OIDs, such as FSAVS_VERSION,
 * are listed here and also under Product, so the two lookups work independently of each other.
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
 * Model the product component related data.
 */
public enum ProductComponent {

    ANTI_VIRUS(Arrays.asList(Oid.FSAV_VERSION, Oid.FSAVS_VERSION, Oid.FSAVCS_LINUX_VERSION, Oid.FSAVSS_LINUX_VERSION),
               Arrays.asList(Oid.FSAV_HOTFIXES, Oid.FSAVS_HOTFIXES, Oid.FSAVCS_LINUX_HOTFIXES, Oid.FSAVSS_LINUX_HOTFIXES)) {
        @Override
        public String getSpecificVersion(final Oid oid, final String version) {
            final String result;
            
            // A null version passes through as null before any startsWith call is reached.
            if (version == null) {
                result = null;
            }
            else {
                
                // The OID is compared by reference, not with equals. For the two Linux OIDs the
                // version is formatted into a resource string, and for any other OID it is
                // returned unchanged.
                if (oid == Oid.FSAVCS_LINUX_VERSION) {
                    result = ResourceUtils.getResourceString("linux-cs", new Object[] { version });
                }
                else if (oid == Oid.FSAVSS_LINUX_VERSION) {
                    // For example, a version "5.10" selects the "linux-ss" key, while "11.0"
                    // selects "linux-security".
                    if (version.startsWith("5.")) {
                        result = ResourceUtils.getResourceString("linux-ss", new Object[] { version });
                    } else {
                        result = ResourceUtils.getResourceString("linux-security", new Object[] { version });
                    }    
                } else {
                    result = version;
                }
            }
            
            return result;
        }
    },
    ANTI_SPYWARE(Arrays.asList(Oid.FSASW_VERSION), Arrays.asList(Oid.FSASW_HOTFIXES)),
    INTERNET_SHIELD(Arrays.asList(Oid.FSFW_VERSION), Arrays.asList(Oid.FSFW_HOTFIXES)),
    /**
     * Components given an empty hotfix list contribute nothing to Hotfixes.
     */
    EMAIL_SCANNING(Arrays.asList(Oid.FSES_VERSION), Collections.<Oid>emptyList()),
    WEB_TRAFFIC_SCANNING(Arrays.asList(Oid.FSWTS_VERSION), Collections.<Oid>emptyList()),
    BROWSING_PROTECTION(Arrays.asList(Oid.FSBP_VERSION), Arrays.asList(Oid.FSBP_HOTFIXES)),
    SYSTEM_CONTROL(Arrays.asList(Oid.FSHIPS_VERSION), Arrays.asList(Oid.FSHIPS_HOTFIXES)),
    AUTOMATIC_UPDATE_AGENT(Arrays.asList(Oid.FSAUA_VERSION), Arrays.asList(Oid.FSAUA_HOTFIXES)),
    MANAGEMENT_AGENT(Arrays.asList(Oid.FSMA_VERSION), Arrays.asList(Oid.FSMA_HOTFIXES));

    /**
     * Get the model object corresponding the given version oid.
     */
    public static ProductComponent getProductComponentByVersionOid(final Oid version) {
        // Returns the first constant in declaration order whose version set contains the OID, or
        // null when none match.
        for (ProductComponent p : values()) {
            if (p.getVersionOids().contains(version)) {
                return p;
            }
        }
        
        return null;
    }
    
    private final Set<Oid> versionOids;
    private final Set<Oid> hotfixOids;

    private ProductComponent(final List<Oid> versionOids, final List<Oid> hotfixOids) {
        // Copies the lists into unmodifiable HashSets, so any duplicates in the lists collapse.
        this.versionOids = Collections.unmodifiableSet(new HashSet<Oid>(versionOids));
        this.hotfixOids = Collections.unmodifiableSet(new HashSet<Oid>(hotfixOids));
    }

    /**
     * Gets the version oids of this product component.
     */
    public Set<Oid> getVersionOids() {
        return versionOids;
    }

    public Set<Oid> getHotfixOids() {
        return hotfixOids;
    }

    /**
     * Gets the name of this product component.
     *
     * @return Localized name.
     */
    public String getName() {
        return ResourceUtils.getResourceString(this.name());
    }

    /**
     * Gets a product specific variation of the given value. This can be used to
     * apply additional doctoring to specific data models. The default
     * implementation does nothing.
     */
    public String getSpecificVersion(final Oid oid, final String version) {
        return version;
    }
};
