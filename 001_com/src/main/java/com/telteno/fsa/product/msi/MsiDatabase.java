/*
 * Session on one database. open comes first, views and summary info are obtained from it, commit
 * writes the changes, and close releases it.
 */
package com.telteno.fsa.product.msi;

public interface MsiDatabase
{
    void open(String filename)
            throws MsiException;

    MsiView openView(String sqlQuery)
            throws MsiException;

    MsiSummaryInfo getSummaryInfo()
            throws MsiException;

    void commit()
            throws MsiException;

    void close()
            throws MsiException;
}
