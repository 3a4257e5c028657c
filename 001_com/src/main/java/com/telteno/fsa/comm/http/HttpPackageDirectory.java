/*
 * Represents a package directory on the server and carries out delete and rename as GET requests
 * through HttpManager. Both operations first call assertAdminMode and build the request URL with
 * FSMSRequestCompiler. They then pass the response code to analyseResponseCode, which either
 * returns or throws.
 */
package com.telteno.fsa.comm.http;

import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.PackageDirectory;

import java.io.IOException;
import java.net.HttpURLConnection;

class HttpPackageDirectory
    extends PackageDirectory
{
    private HttpManager manager;
    
    HttpPackageDirectory(int packageDirectoryID, Object[] identities, HttpManager manager)
    {
        super(packageDirectoryID, identities);
        this.manager= manager;
    }

    public void delete()
    throws IOException, ReadOnlyModeException
    {
        manager.assertAdminMode();
        String requestUrl= FSMSRequestCompiler.compileDirectoryDelete("DeleteDir", this, manager);
        RequestInfo fsa= new RequestInfo(requestUrl, "DeleteDir");
        HttpURLConnection http= manager.prepareGetRequest(fsa);
        int code= manager.getResponseCode(http);
        analyseResponseCode(code);
    }

    public void moveTo(PackageDirectory pack)
    throws IOException, ReadOnlyModeException
    {
        manager.assertAdminMode();
        // Moving onto an equal directory sends no request. The target is cast to
        // HttpPackageDirectory, so any other PackageDirectory type causes a ClassCastException.
        if (this.equals(pack)) return;
        String requestUrl= FSMSRequestCompiler.compileDirectoryRename("RenameDir", this, 
            (HttpPackageDirectory) pack, manager);
        RequestInfo fsa= new RequestInfo(requestUrl, "RenameDir");
        HttpURLConnection http= manager.prepareGetRequest(fsa);
        int code= manager.getResponseCode(http);
        analyseResponseCode(code);
    }

    private void analyseResponseCode(int code)
    throws IOException
    {
        // A not-found response counts as success, so deleting or moving a directory that no longer
        // exists does not throw.
        if (code == FSMSResponseCode.FSMS_ADM_OK || code == FSMSResponseCode.FSMS_ADM_NOT_FOUND)
        {
            // Valid response codes..
        }
        else if (code == FSMSResponseCode.FSMS_ADM_CONFLICT)
        {
            // A conflict is reported as HttpStatusConflictException with the package-access
            // reason.
            throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
        }
        else if (code == FSMSResponseCode.FSMS_ADM_BUSY
            || code == FSMSResponseCode.FSMS_ADM_ERROR
            || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
            || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
            || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID)
        {
           // Known server-state codes use the single-argument constructor; any other code falls
           // through to the two-argument form below.
           throw new FSMSResponseCodeException(code);            
        }
        else
        {
            throw new FSMSResponseCodeException(true, code);
        }        
    }
}
