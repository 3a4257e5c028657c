/*
 * Builds, once at class load, the union of the hotfix OIDs declared by every Product and every
 * ProductComponent constant, and hands that fixed, unmodifiable set to callers through a static
 * accessor.
 */
package com.telteno.fspmwr.servlet.engine.product;

import com.telteno.fspmwr.comm.item.status.Oid;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides information about hotfixes. The implementation derives from
 * {@link Product} and {@link ProductComponent}.
 */
public final class Hotfixes {

    private static final Set<Oid> OIDS;
    
    static
    {
        // A set collapses OIDs listed by several constants into one entry, such as FSCSS_HOTFIXES,
        // which appears under two products.
        Set<Oid> oids = new HashSet<Oid>();
        for (Product p : Product.values()) {
            oids.addAll(p.getHotfixOids());
        }
        
        for (ProductComponent p : ProductComponent.values()) {
            oids.addAll(p.getHotfixOids());
        }
        
        OIDS = Collections.unmodifiableSet(oids);
    }
    
    public static Collection<Oid> getOids() {
        
        return OIDS;
    }
    
    private Hotfixes() {
        
    }
    
}
