/*
 * Describes one file inside a package reached over HTTP and opens its contents on demand. Name,
 * size and modification time are fixed at construction. openInputStream checks the manager's
 * connection, builds an extract-file request for this entry within its HttpPackageLocation and
 * sends it as a GET. It then maps the server's response code to exceptions before returning the
 * response stream.
 */
package com.telteno.fsa.comm.http;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

import org.apache.commons.io.IOUtils;

class HttpJarPackageEntry
    extends PackageEntry
{
    private HttpPackageLocation httpPackage;
    private String name;
    private long size;
    private long lastModified;
    private HttpManager manager;

    HttpJarPackageEntry(HttpPackageLocation location, HttpManager manager, String name, long size,
        long lastModifeied)
    {
        this.httpPackage= location;
        this.manager= manager;
        this.name= name;
        this.size= size;
        this.lastModified= lastModifeied;
    }

    /**
     * Locations of any other type are ignored, so the entry keeps its previous location.
     */
    public void setPackageLocation(PackageLocation location)
    {
        if (location instanceof HttpPackageLocation)
        {
            httpPackage= (HttpPackageLocation) location;
        }
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public long lastModified()
    {
        return lastModified;
    }

    public InputStream openInputStream()
    throws IOException, ConnectionException, ZipException, FSMSResponseCodeException
    {
        manager.checkConnection();

        // The request is built from both the location and this entry, so a location set through
        // setPackageLocation changes which file is fetched.
        String requestUrl= FSMSRequestCompiler.extractFileRequest(httpPackage, this);
        InputStream in= null;
        RequestInfo fsa= new RequestInfo(requestUrl, "ExtractFile");
        try
        {
            HttpURLConnection http= manager.prepareGetRequest(fsa);
            int code= manager.getResponseCode(http);
            // Not found becomes FileNotFoundException, and a bad archive becomes ZipException with
            // a localized message. The listed server-state codes and any other code both become
            // FSMSResponseCodeException, each through a different constructor.
            if (code != FSMSResponseCode.FSMS_ADM_OK)
            {
                if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND)
                {
                    throw new FileNotFoundException(requestUrl);
                }
                else if (code == FSMSResponseCode.FSMS_ADM_INVALID_ZIP)
                {
                    throw new ZipException(ResourceUtils.getResourceString(HttpPackageLocation.class,
                        "zipNotValid", new Object[] { requestUrl }));
                }
                else if (code == FSMSResponseCode.FSMS_ADM_BUSY
                    || code == FSMSResponseCode.FSMS_ADM_ERROR
                    || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                    || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                    || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID)
                {
                    throw new FSMSResponseCodeException(code);            
                }
                else
                {
                    throw new FSMSResponseCodeException(true, code);
                }
            }
            in= manager.getInputStream(http);
            // The caller owns the returned stream and must close it.
            return in;
        }
        catch (IOException e)
        {
            // FileNotFoundException and ZipException are IOExceptions too, so they also pass
            // through here. in is still null unless getInputStream succeeded, and closeQuietly
            // accepts null.
            IOUtils.closeQuietly(in);
            throw e;
        }
    }

    public URL getURL()
    {
        try
        {
            // Keeps the host, port and file of the extract request but replaces the protocol with
            // the given name. If the URL constructor rejects it, for example because no handler is
            // registered for that protocol, null is returned.
            URL url= new URL(FSMSRequestCompiler.extractFileRequest(httpPackage, this));
            url= new URL("mika_champion", url.getHost(), url.getPort(), url.getFile());
            return url;
        }
        catch (IOException io)
        {
            return null;
        }
    }
}
