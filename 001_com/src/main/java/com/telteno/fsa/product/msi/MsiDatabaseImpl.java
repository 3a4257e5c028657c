/*
 * Implements MsiDatabase over the inherited native calls, keeping one database handle that open
 * sets and every later call reuses. Each method builds a fresh MsiError, makes its native call,
 * and throws MsiException when the code is non-zero.
 */
package com.telteno.fsa.product.msi;

final class MsiDatabaseImpl extends MsiApi implements MsiDatabase
{
    /**
     * Stays 0 until open assigns it; openView, getSummaryInfo, commit and close all pass this
     * value to native code.
     */
    private int handle;

    public void open(String filename)
            throws MsiException
    {
        MsiError error = new MsiError();
        handle = msiOpenDatabase(filename, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
    }

    public void commit()
            throws MsiException
    {
        MsiError error = new MsiError();
        msiDatabaseCommit(handle, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
    }

    public MsiView openView(String sqlQuery)
            throws MsiException
    {
        MsiError error = new MsiError();
        int viewHandle = msiDatabaseOpenView(handle, sqlQuery, error);
        if (!error.wasError())
        {
            // The new MsiViewImpl owns the view handle, so the caller must close it;
            // MsiPackageImpl does this in finally blocks.
            return new MsiViewImpl(viewHandle);
        }
        else
        {
            throw new MsiException(error);
        }
    }

    public MsiSummaryInfo getSummaryInfo()
            throws MsiException
    {
        MsiError error = new MsiError();
        int infoHandle = msiGetSummaryInformation(handle, 1, error);
        if (!error.wasError())
        {
            // Same ownership as openView: the caller closes the returned summary info.
            return new MsiSummaryInfoImpl(infoHandle);
        }
        else
        {
            throw new MsiException(error);
        }
    }

    public void close()
            throws MsiException
    {
        MsiError error = new MsiError();
        msiCloseHandle(handle, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
    }
}
