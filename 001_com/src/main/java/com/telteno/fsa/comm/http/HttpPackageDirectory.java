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
        // Both operations require admin mode, checked before any request is sent.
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
        // Moving a directory onto itself sends no request.
        if (this.equals(pack)) return;
        // pack must be an HttpPackageDirectory; any other type raises ClassCastException.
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
        // Codes 0 and 5 count as success, 4 becomes a conflict exception, and every other code
        // becomes an FSMSResponseCodeException.
        if (code == 0 || code == 5)
        {
            // Valid response codes..
        }
        else if (code == 4)
        {
            throw new HttpStatusConflictException(2);
        }
        else if (code == 2
            || code == 3
            || code == 1
            || code == 8
            || code == 9)
        {
           throw new FSMSResponseCodeException(code);            
        }
        else
        {
            throw new FSMSResponseCodeException(true, code);
        }        
    }
}
