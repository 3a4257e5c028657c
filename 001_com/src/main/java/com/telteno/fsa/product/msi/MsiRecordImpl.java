/*
 * Wraps a record handle from MsiViewImpl.createRecord. Each call passes the handle to native code
 * with a fresh MsiError and throws on a non-zero code.
 */
package com.telteno.fsa.product.msi;

final class MsiRecordImpl extends MsiApi implements MsiRecord
{
    private int handle;

    public MsiRecordImpl(int handle)
    {
        this.handle = handle;
    }

    public int getHandle()
    {
        return handle;
    }

    /**
     * insertCab uses index 1 on a one-field record to fill its only ? placeholder.
     */
    public void setStream(int index, String filename)
            throws MsiException
    {
        MsiError error = new MsiError();
        msiRecordSetStream(handle, index, filename, error);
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
