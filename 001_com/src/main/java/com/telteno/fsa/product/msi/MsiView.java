/*
 * Query on a database: optionally create a parameter record, execute, closeView, then close.
 */
package com.telteno.fsa.product.msi;

public interface MsiView
{
    MsiRecord createRecord(int number)
            throws MsiException;

    void execute(MsiRecord record)
            throws MsiException;

    void closeView()
            throws MsiException;

    void close() throws MsiException;
}
