/*
 * Immutable statistics column identified by its id together with a flag telling whether that id is
 * an OID. Equality and hashing use both, so the same id as an OID column and as a named column are
 * two different columns.
 */
package com.telteno.fspms.statistics;

import com.telteno.common.lang.AssertUtils;

/**
 * Column of a statistics table: either an OID whose status value is counted or a named column
 * computed by the collector (e.g. "connection-time").
 */
public final class Column {
    private final String id;
    private final boolean oid;

    public String getId() {
        return id;
    }

    public boolean isOid() {
        return oid;
    }

    public Column(String id, boolean oid) {
        // A null id is rejected here, so equals and hashCode never meet one.
        AssertUtils.checkParamIsNotNull(id);

        this.id = id;
        this.oid = oid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Column column = (Column) o;

        return oid == column.oid && id.equals(column.id);
    }

    @Override
    public int hashCode() {
        // Example: the OID column "1.2" hashes to 31 times the hash of "1.2", plus 1; its named
        // twin hashes to the same product plus 0.
        return 31 * id.hashCode() + (oid ? 1 : 0);
    }
}
