/*
 * Record that can be passed to MsiView.execute, with fields loaded from files.
 */
package com.telteno.fsa.product.msi;

public interface MsiRecord
{
    int getHandle();

    void setStream(int index, String filename)
            throws MsiException;

    void close() throws MsiException;
}
