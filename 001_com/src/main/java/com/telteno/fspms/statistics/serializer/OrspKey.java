/*
 * Fixed reporting keys, built only here by the private constructor; FSPM_UPSTREAM_REPORTING is the
 * only instance.
 */
package com.telteno.fspms.statistics.serializer;

public final class OrspKey {
    public static final OrspKey FSPM_UPSTREAM_REPORTING = new OrspKey(
            "060000000000000000000000000000000000000000");

    private final String hash;

    private OrspKey(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
