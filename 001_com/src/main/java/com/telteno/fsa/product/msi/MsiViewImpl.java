/*
 * Wraps one view handle from MsiDatabaseImpl.openView. Every call sends that handle to native code
 * with a fresh MsiError and throws MsiException on a non-zero code.
 */
package com.telteno.fsa.product.msi;

final class MsiViewImpl extends MsiApi implements MsiView
{
    private int handle;

    public MsiViewImpl(int handle)
    {
        this.handle = handle;
    }

    public MsiRecord createRecord(int number)
            throws MsiException
    {
        MsiError error = new MsiError();
        // msiCreateRecord takes no view handle, so the record does not depend on this view. The
        // caller owns it and closes it.
        final int createdHandle = msiCreateRecord(number, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
        return new MsiRecordImpl(createdHandle);
    }

    public void execute(MsiRecord record)
            throws MsiException
    {
        MsiError error = new MsiError();
        // A null record is sent as handle 0, which MsiPackageImpl uses for queries without a
        // placeholder.
        int recordHandle = record != null ? record.getHandle() : 0;
        msiViewExecute(handle, recordHandle, error);
        if (error.wasError())
        {
            throw new MsiException(error);
        }
    }

    public void closeView()
            throws MsiException
    {
        MsiError error = new MsiError();
        // closeView calls msiViewClose, while close releases the handle through msiCloseHandle.
        // MsiPackageImpl calls closeView first, then close.
        msiViewClose(handle, error);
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
