/*
 * Values are made only through objectGuid, and they are compared and hashed by the exact hex
 * string, so the same bytes in lower-case and upper-case hex are not equal. A null string makes
 * hashCode, and comparison with another instance, throw.
 */
package com.telteno.fsa.ad.ldap;

import java.io.Serializable;

/**
 * The objectGUID of a directory entry, as the hex string LdapItemMapper makes of its bytes.
 */
public final class ObjectGuid implements Serializable {

    private static final long serialVersionUID = -2387746526618462214L;

    public static ObjectGuid objectGuid(String hex) {
        return new ObjectGuid(hex);
    }

    private final String hex;

    private ObjectGuid(String hex) {
        this.hex = hex;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ObjectGuid && hex.equals(((ObjectGuid) o).hex);
    }

    @Override
    public int hashCode() {
        return hex.hashCode();
    }

    @Override
    public String toString() {
        return hex;
    }
}
