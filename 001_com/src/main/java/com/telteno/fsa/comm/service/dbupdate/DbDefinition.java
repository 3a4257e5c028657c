/*
 * Immutable mapping from series names to header names, used as a value-equal key. Equality and
 * hash come only from the map contents, so two definitions built from equal maps share one cache
 * entry in the update service.
 */
package com.telteno.fsa.comm.service.dbupdate;

import com.telteno.common.lang.AssertUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DbDefinition {

    /**
     * Unmodifiable private copy, so later changes to the caller's map do not reach it.
     */
    private final Map<String,String> seriesToHeaderNames;

    public DbDefinition(final Map<String,String> seriesToHeaderNames) {
        // A null map fails here with NullPointerException, and an empty one is rejected.
        AssertUtils.checkParam(seriesToHeaderNames.size() > 0, "DB definition must have at least one engine");
        this.seriesToHeaderNames = Collections.unmodifiableMap(new HashMap<String,String>(seriesToHeaderNames));
    }

    /**
     * Iteration order follows HashMap and is unspecified.
     */
    public Collection<String> getSeriesNames() {
        return this.seriesToHeaderNames.keySet();
    }

    public String getHeaderName(final String seriesName) {
        return this.seriesToHeaderNames.get(seriesName);
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof DbDefinition) {
            final DbDefinition that = (DbDefinition) obj;
            return that.seriesToHeaderNames.equals(this.seriesToHeaderNames);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return 31 + this.seriesToHeaderNames.hashCode();
    }

    public String toString() {
        return getClass().getName() + '@' +
                Integer.toHexString(this.hashCode()) + " [" +
                this.seriesToHeaderNames.toString() +
                ']';
    }

}
