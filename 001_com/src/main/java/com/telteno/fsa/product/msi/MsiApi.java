/*
 * Declares the native calls that the database, view, record and summary wrappers inherit, and
 * loads the library that implements them. Handles are plain ints: one call returns a handle and
 * later calls take it back. Every call also takes a new MsiError, which the caller checks
 * afterwards. loadLibrary must run before any native method is used, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.telteno.fsa.product.msi;

import java.io.File;

public class MsiApi
{
    private static final String MSIAPI_LIBRARY_FILE_NAME = "msiapi.dll";

    public static void loadLibrary(File fsaHomeDir)
    {
        File f = new File(fsaHomeDir, "bin"+ File.separator + MSIAPI_LIBRARY_FILE_NAME);
        // System.load accepts only an absolute path, so the bin-relative file is resolved first; a
        // home of C:\fsa gives C:\fsa\bin\msiapi.dll.
        System.load(f.getAbsolutePath());
    }

    native int msiOpenDatabase(String filename, MsiError error);

    native void msiDatabaseCommit(int databaseHandle, MsiError error);

    native int msiDatabaseOpenView(int databaseHandle, String sqlQuery, MsiError error);

    native void msiViewExecute(int viewHandle, int recordHandle, MsiError error);

    native int msiCreateRecord(int number, MsiError error);

    native void msiViewClose(int viewHandle, MsiError error);

    native void msiRecordSetStream(int recordHandle, int fieldNumber, String filename, MsiError error);

    native int msiGetSummaryInformation(int databaseHandle, int updateCount, MsiError error);

    native void msiSummaryInfoSetProperty(int summaryHandle, int propertyId, String value, MsiError error);

    native void msiSummaryInfoPersist(int summaryHandle, MsiError error);

    native void msiCloseHandle(int handle, MsiError error);
}
