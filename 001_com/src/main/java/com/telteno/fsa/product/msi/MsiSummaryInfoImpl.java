/*
 * Wraps the handle from MsiDatabaseImpl.getSummaryInfo. Each method passes it to native code with
 * a fresh MsiError and throws MsiException on a non-zero code.
 */
package com.telteno.fsa.product.msi;

final class MsiSummaryInfoImpl extends MsiApi implements MsiSummaryInfo
{
    private int handle;

    public MsiSummaryInfoImpl(int handle)
    {
        this.handle = handle;
    }

    public void setProperty(int propertyId, String str)
            throws MsiException
    {
        MsiError error = new MsiError();
        msiSummaryInfoSetProperty(handle, propertyId, str, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
    }

    /**
     * setSummaryProperty calls this after setProperty and before close, so the new value is
     * written before the handle is released.
     */
    public void persist()
            throws MsiException
    {
        MsiError error = new MsiError();
        msiSummaryInfoPersist(handle, error);
        if (error.wasError())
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
