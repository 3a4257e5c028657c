package com.telteno.fspmwr.comm.item.status;

/**
 * OidDictionary provides methods for working with Oids.
 */
public interface OidDictionaryInterface {
    /**
     * Get Oid by its index.
     * @param index index of Oid. If index is wrong then IllegalArgumentException exception will be thrown
     * @return Oid.
     */
    public Oid getOid(int index);
    /**
     * Get Oid's index.
     * @param oid Oid.
     * @return index of Oid. If OID has not been added then IllegalArgumentException exception will be thrown
     */
    public int getOidId(final Oid oid);
}
