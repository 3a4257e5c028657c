/*
 * Summary information of an open database: set properties by id, persist, then close.
 */
package com.telteno.fsa.product.msi;

public interface MsiSummaryInfo
{
    void setProperty(int propertyId, String str)
            throws MsiException;

    void persist()
            throws MsiException;

    void close()
            throws MsiException;
}
