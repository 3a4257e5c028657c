/*
 * Represents one package on a remote server reached over HTTP and carries out file-like operations
 * on it. Each operation builds a named command string with FSMSRequestCompiler, opens a connection
 * through the shared HttpManager, and turns the server's response code into a return value or an
 * exception. Reads return the GET response body as a stream. Writes return a stream over a POST
 * body, and its response code is checked only when that stream is closed. Operations that contact
 * the server call checkConnection first, and those that change the package also call
 * assertAdminMode before any request.
 */
package com.telteno.fsa.comm.http;

import NortaZo.util.SimpleHashtable;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.AbstractPackageLocation;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.OngoingTransactionException;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.ZipException;

import org.apache.commons.io.IOUtils;

/**
 * An implementation of <code>PackageLocation</code>.
 * 
 *
 */
public final class HttpPackageLocation extends AbstractPackageLocation {
    
    /**
     * Taken from the manager's server location when the object is built. Used by equals and
     * toString but not by hashCode.
     */
    private final String serverUrl;
    private final HttpManager httpManager;
    
    /**
     * Cached hash, where 0 means not yet computed. A location whose computed hash is really 0
     * recomputes it on every call. The cache is never cleared, so it reflects the fields as they
     * were at the first call.
     */
    private int hashCode = 0;
    
    public HttpPackageLocation(String name, int packageTypeID, Object[] identities, 
            final HttpManager manager) {
        super(name, packageTypeID, identities);
        // The manager must be non-null, because its server location is read here before the field
        // is assigned.
        this.serverUrl = manager.getServerLocation().getServerLocationName();
        this.httpManager = manager;
    }

    /**
     * Returns true for OK and false for NOT_FOUND. Every other response code throws inside
     * requestExists.
     */
    public boolean exists() throws IOException, ConnectionException {
        return requestExists(FSMSRequestCompiler.compileRequest("Exists", this),
                "Exists");
    }
    
    /**
     * Returns the same ReadPackage command string that getURL and getInputStream send, not a local
     * file path.
     */
    public String getPath() {
        return FSMSRequestCompiler.compileRequest("ReadPackage", this);
    }
    
    public URL getURL() {
        try {
            // A command string that is not a valid URL yields null instead of an exception.
            return new URL(FSMSRequestCompiler.compileRequest("ReadPackage", this));
        } catch (MalformedURLException m) {
            return null;
        }
    }
    
    public long getSize() throws IOException, ConnectionException {
        // Passing false means a CONFLICT response is never reported as an ongoing transaction. A
        // missing package gives -1.
        return requestLong(FSMSRequestCompiler.compileRequest("Length", this),
                "Length", false);
    }
    
    public long lastModified() throws IOException, ConnectionException {
        // Passing true lets a CONFLICT response in read-only mode surface as
        // OngoingTransactionException.
        return requestLong(FSMSRequestCompiler.compileRequest("LastModified", this),
                "LastModified", true);
    }
    
    public OutputStream openOutputStream() throws IOException, ReadOnlyModeException {
        return new BufferedOutputStream(getOutputStream());
    }
    
    public OutputStream openOutputStream(int bufferSize) throws IOException, ReadOnlyModeException {
        return new BufferedOutputStream(getOutputStream(), bufferSize);
    }
    
    /**
     * The order is connection check, then admin-mode check, then POST setup. A failed check
     * therefore sends no WritePackage request.
     */
    private OutputStream getOutputStream() throws IOException, ReadOnlyModeException {
        httpManager.checkConnection();

        httpManager.assertAdminMode();
        
        final RequestInfo requestInfo = 
            new RequestInfo(FSMSRequestCompiler.compileRequest("WritePackage", this), "WritePackage");
        OutputStream out = null;
        boolean streamCreated = false;
        
        try {
            // open connection
            final HttpURLConnection connection = httpManager.preparePostRequest(requestInfo);
            // The stream is opened inside doPrivileged. An IOException from the action is
            // unwrapped and rethrown as it is, and any other checked exception is wrapped in a
            // RuntimeException.
            try {
                out = AccessController.doPrivileged( new PrivilegedExceptionAction<OutputStream>() {
                    public OutputStream run() throws IOException {
                        return httpManager.getOutputStream(connection);
                    }
                } );
            } catch (PrivilegedActionException ex) {
                Exception e = ex.getException();
                if (e instanceof IOException) {
                    throw (IOException) e;
                } else {
                    throw new RuntimeException(ex);
                }
            }
            
            // The wrapper holds the connection so that closing it reads the response code and
            // raises the matching exception.
            final OutputStream result = 
                new HttpPackageLocationOutputStream(out, httpManager, connection);
            // Set only after the wrapper exists. From then on the caller owns the stream, and the
            // finally block no longer closes the raw stream.
            streamCreated = true;
            
            return result;
        } finally {
            if (!streamCreated) {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
    
    private InputStream getInputStream() throws IOException, FSMSResponseCodeException, FileNotFoundException {
        String request = FSMSRequestCompiler.compileRequest("ReadPackage", this);
        httpManager.checkConnection();
        
        // open connection & get response code
        RequestInfo requestInfo = new RequestInfo(request, "ReadPackage");
        final HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
        // The response code is read before the body, so only an OK response ever exposes the input
        // stream.
        int code = httpManager.getResponseCode(connection);
        
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            try {
                return AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
                    public InputStream run() throws IOException {
                        return httpManager.getInputStream(connection);
                    }
                } );                
            } catch (PrivilegedActionException ex) {
                Exception e = ex.getException();
                if (e instanceof IOException) {
                    throw (IOException) e;
                } else {
                    throw new RuntimeException(ex);
                }
            }
        } else {
            if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND) {
                // The message carries the full ReadPackage request string to identify the package.
                throw new FileNotFoundException(ResourceUtils.getResourceString(
                        "FileNotFound", new Object[] {request}));
                
            } else if (code == FSMSResponseCode.FSMS_ADM_BUSY
                    || code == FSMSResponseCode.FSMS_ADM_ERROR
                    || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                    || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                    || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                
                throw new FSMSResponseCodeException(code);
                
            } else if (code == FSMSResponseCode.FSMS_ADM_CONFLICT
                    && httpManager.isReadOnlyMode()) {
                
                throw new OngoingTransactionException();
            }
            
            // Reached by any code not handled above, including CONFLICT outside read-only mode.
            throw new FSMSResponseCodeException(true, code);
        }
    }
    
    public InputStream openInputStream() throws IOException,
            FSMSResponseCodeException, FileNotFoundException {
        
        // Uses BufferedInputStream's default buffer size.
        return new BufferedInputStream(getInputStream());
    }
    
    public InputStream openInputStream(int bufferSize) throws IOException,
            FSMSResponseCodeException, FileNotFoundException {
        
        InputStream in = getInputStream();
        // A size of zero or less returns the raw server stream without buffering.
        if ( bufferSize > 0 ) {
            in = new BufferedInputStream(in, bufferSize);
        }
        return in;
    }
    
    public void delete() throws IOException, ReadOnlyModeException {
        httpManager.checkConnection();
        
        httpManager.assertAdminMode();
        
        String request = FSMSRequestCompiler.compileRequest("Delete", this);
        
        // open connection & get response code
        RequestInfo requestInfo = new RequestInfo(request, "Delete");
        HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
        int code = httpManager.getResponseCode(connection);
        
        // Delete can be repeated safely: NOT_FOUND counts as success, the same as OK.
        if (code == FSMSResponseCode.FSMS_ADM_OK || code == FSMSResponseCode.FSMS_ADM_NOT_FOUND ) {
            // ok - package was deleted or didn't exist in the first place
        } else {
            
            // A CONFLICT response always maps to an access-package conflict here, whatever the
            // read-only mode.
            if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
            }
            
            // Unlike the read paths, NOT_SUPPORTED and NOT_INITIALIZED are not listed, so they
            // reach the two-argument form below.
            if (code == FSMSResponseCode.FSMS_ADM_BUSY
                    || code == FSMSResponseCode.FSMS_ADM_ERROR
                    || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID){
                
                throw new FSMSResponseCodeException(code);
            }
            
            throw new FSMSResponseCodeException(true, code);
        }
    }
    
    public void moveTo(PackageLocation newLocation) throws IOException, ReadOnlyModeException {
        httpManager.checkConnection();
        
        httpManager.assertAdminMode();
        
        // When both locations are HTTP locations, the move is one server-side Rename command built
        // from both packages, and no data passes through the client.
        if (newLocation instanceof HttpPackageLocation) {
            String request = 
                FSMSRequestCompiler.compileRequestForTwoPackages("Rename", this,
                        (HttpPackageLocation)newLocation, true);
            
            // open connection & get response code
            RequestInfo requestInfo = new RequestInfo(request, "Rename");

            HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
            int code = httpManager.getResponseCode(connection);
            if (code == FSMSResponseCode.FSMS_ADM_OK) {
                // ok - package was moved
            } else {
                // NOT_FOUND here refers to the source package, and the message shows the Rename
                // request string.
                if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND) {
                    throw new FileNotFoundException(ResourceUtils.getResourceString(
                            "FileNotFound", new Object[] {request}));
                    
                } else if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                    throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
                    
                } else if (code == FSMSResponseCode.FSMS_ADM_BUSY
                        || code == FSMSResponseCode.FSMS_ADM_ERROR
                        || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                        || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                        || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                    
                    throw new FSMSResponseCodeException(code);
                }
                
                throw new FSMSResponseCodeException(true, code);
            }
               
        } else {
            // the new package location is not belong to a FSMSManager,
            // so we implement it with an approximate method . The old Package location
            // is read and then written into the new location
            
            // first open the OutputStream of the new location
            OutputStream out = null;
            InputStream in = null;
            try {
                // The target stream is opened before the source is read. A target that cannot be
                // written therefore fails before any download starts.
                out = newLocation.openOutputStream();
                
                // second try to read old Package location
                in = openInputStream();
                
                // then copy the content into the new location
                IOUtils.copy(in, out);
                // Closing explicitly lets close-time errors propagate, such as a write response
                // check in the target. The quiet closes in finally handle only the paths where an
                // exception left a stream open.
                in.close();
                out.close();
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Returns entries of this JAR package.
     */
    public Enumeration<PackageEntry> getEntries() throws IOException {
        // Each call sends a fresh ListZip request and parses the whole listing, because nothing is
        // cached.
        return getAllEntries().elements();
    }
    
    /**
     * Create an entry of this PackageLocation. The name of the entry does not need
     * to exist in this package. This way the PackageEntry can be also be used as 
     * an extended PackageLocation - PackageEntry.exists() can be used for example
     * to determine if a certain entry exists in the package.
     * 
     * @param entryName   the name of the PackageEntry
     * @return       a PackageEntry instance
     */
    public PackageEntry getEntry(String entryName) {
        // No request is sent. Size and time are passed as -1 because they are unknown without a
        // listing.
        return new HttpJarPackageEntry(this, httpManager, entryName, -1, -1);
    }
    
    /**
     * Combines identities from last to first, then the type id, then the name in lower case. Names
     * that differ only in case, which equals treats as equal, therefore hash alike. Example with
     * no identities, type 5 and a null name: 31*1+5 = 36, then 31*36+0 = 1116.
     */
    public int hashCode() {
        if (hashCode == 0) {
            int result = 1;
            final Object[] identities = this.identities;
            if (identities != null) {
                for (int i = identities.length; --i >= 0;) {
                    final Object id = identities[i];
                    result = 31*result + (id != null ? id.hashCode() : 0);
                }
            }
            
            result = 31*result + packageTypeID;
            result = 31*result + (name != null ? name.toLowerCase(Locale.ENGLISH).hashCode() : 0);
            hashCode = result;
        }
        return hashCode;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof HttpPackageLocation) {
            HttpPackageLocation that = (HttpPackageLocation) obj;
            // Server URLs are compared exactly, while the name comparison below ignores case.
            if (!this.serverUrl.equals(that.serverUrl)) {
                return false;
            }
            
            if (this.packageTypeID != that.packageTypeID) {
                return false;
            }
            
            // The names match when both refer to the same string, which includes both being null,
            // or when they are equal ignoring case.
            if (this.name != that.name && (this.name == null || !this.name.equalsIgnoreCase(that.name))) {
                return false;
            }
            
            final Object[] thisIdentities = this.identities;
            final Object[] thatIdentities = that.identities;
            
            // A null identities array never equals a non-null one, even an empty one.
            if (thisIdentities != null && thatIdentities == null || 
                    thisIdentities == null && thatIdentities != null ) {
                return false;
            }
            
            if (thisIdentities != null && thatIdentities != null) {
                if (thisIdentities.length != thatIdentities.length) {
                    return false;
                }
                
                // Identities are compared by position, so the same values in a different order are
                // unequal.
                for (int i = thisIdentities.length; --i >= 0;) {
                    if (!thisIdentities[i].equals(thatIdentities[i])) {
                        return false;
                    }
                }
            }
            
            return true;
        } else {
            return false;
        }
    }

/*******************************************************************************
 * Private helper methods
 ******************************************************************************/
    
    private boolean requestExists(String request, String commandName ) throws IOException,
            ConnectionException {
        httpManager.checkConnection();
        RequestInfo requestInfo = new RequestInfo(request, commandName);
        HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
        int code = httpManager.getResponseCode(connection);
        // Handles the response for exists: OK means present and NOT_FOUND means absent. The listed
        // server states throw the one-argument exception, and any other code throws the
        // two-argument form.
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            return true;
        } else if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND) {
            return false;
            
        } else if (code == FSMSResponseCode.FSMS_ADM_BUSY
                || code == FSMSResponseCode.FSMS_ADM_ERROR
                || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
            
            throw new FSMSResponseCodeException(code);
        }
        
        throw new FSMSResponseCodeException(true, code);
    }

    private long requestLong(String request, String commandName,
            boolean supportsTransactionCheck) throws IOException, ConnectionException {

        httpManager.checkConnection();
        RequestInfo requestInfo = new RequestInfo(request, commandName);
        HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
        int code = httpManager.getResponseCode(connection);
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            // The body is expected to be a single line holding a decimal number.
            DataInputStream in = new DataInputStream(httpManager.getInputStream(connection));
            try {
                String text = in.readLine();
    
                try {
                    // An empty body gives a null line, and parseLong rejects it with
                    // NumberFormatException. Both that and non-numeric text are reported as an
                    // internal-error FIOException.
                    return Long.parseLong(text);
                } catch (NumberFormatException ex) {
                    throw new FIOException(
                            ResourceUtils.getDefaultResourceString("InternalError"),
                            ex, ResourceUtils.getResourceString("InternalError"));
                }
            } finally {
                // The stream is closed even when parsing fails.
                in.close();
            }
        }

        if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND) {
            // NOT_FOUND maps to -1 rather than an exception, so callers of getSize and
            // lastModified must test for it.
            return -1;
        }
        if (code == FSMSResponseCode.FSMS_ADM_BUSY
                || code == FSMSResponseCode.FSMS_ADM_ERROR
                || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
            
            throw new FSMSResponseCodeException(code);
        }
        
        // CONFLICT becomes OngoingTransactionException only when the caller asked for it and the
        // manager is read-only.
        if (supportsTransactionCheck
                && code == FSMSResponseCode.FSMS_ADM_CONFLICT
                && httpManager.isReadOnlyMode()) {
            
            throw new OngoingTransactionException();
        }
        
        throw new FSMSResponseCodeException(true, code);
    }

    /**
     * Returns the server url of this location.
     */
    String getServerUrl() {
        return this.serverUrl;
    }

    /**
     * Returns session ID of this location.
     */
    long getSessionID() {
        // Read from the manager on each call rather than stored in this location.
        return httpManager.getSessionID();
    }
    
    /**
     * Sends ListZip and builds a map from entry name to entry. Each response line holds a quoted
     * name followed by comma-separated size, an ignored field, and last-modified time.
     */
    private SimpleHashtable<String, PackageEntry> getAllEntries() throws IOException {
        httpManager.checkConnection();
        
        String request = FSMSRequestCompiler.compileRequest("ListZip", this); 
        RequestInfo requestInfo = new RequestInfo(request, "ListZip");
        HttpURLConnection connection = httpManager.prepareGetRequest(requestInfo);
        int code = httpManager.getResponseCode(connection);
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            DataInputStream reader = new DataInputStream(httpManager.getInputStream(connection));
            try {
                String line = reader.readLine();
                // An OK response with an empty body is treated as an invalid archive, not as an
                // empty listing.
                if (line == null) {
                    throw new ZipException(ResourceUtils.getResourceString("zipNotValid"));
                }
                
                SimpleHashtable<String, PackageEntry> hash = new SimpleHashtable<String, PackageEntry>();
                while (line != null) {
                    int last = line.lastIndexOf('"');
                    // A line must start with a quote. The name runs up to the last quote on the
                    // line, so names may themselves contain quotes.
                    if (last == -1 || line.charAt(0) != '"') {
                        throw new ZipException(ResourceUtils.getResourceString("NoSuchElementException_InZip"));
                    }
    
                    String name = line.substring(1, last);
                    // Skips the closing quote and the separator after it. Example: for the line
                    // "a/b.txt",120,x,999 the closing quote is at index 8, so the name is a/b.txt
                    // and the rest is 120,x,999.
                    line = line.substring(last + 2);
    
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
    
                    String sizeStr, lastModifiedStr;
                    try {
                        sizeStr = tokenizer.nextToken();
                        // the second field is not used
                        tokenizer.nextToken();
                        // Fewer than three fields throw NoSuchElementException, which is rethrown
                        // as ZipException with the cause attached.
                        lastModifiedStr = tokenizer.nextToken();
                    } catch (NoSuchElementException ex) {
                        ZipException zipException = new ZipException(ResourceUtils.getResourceString("NoSuchElementException_InZip"));
                        zipException.initCause(ex);
                        throw zipException;
                    }
                    
                    long size, lastModified;
                    // Both numbers must parse as longs. Otherwise a ZipException without a message
                    // is thrown, with the parse error as its cause.
                    try {
                        size = Long.parseLong(sizeStr);
                         lastModified = Long.parseLong(lastModifiedStr);
                    } catch (NumberFormatException nf) {
                        ZipException zipException = new ZipException();
                        zipException.initCause(nf);
                        throw zipException; 
                    }
                    
                    HttpJarPackageEntry element = new HttpJarPackageEntry(this,
                            httpManager, name, size, lastModified);
                    hash.put(name, element);
                    line = reader.readLine();
                }
                return hash;
            } finally {
                reader.close();
            }
            
        } else if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND ) {
            // Unlike the read path, this message names the package rather than the request string.
            throw new FileNotFoundException(ResourceUtils.getResourceString(
                    "FileNotFound", new Object[] {name}));
            
        } else if (code == FSMSResponseCode.FSMS_ADM_INVALID_ZIP) {
            // A server-side invalid-archive response becomes a ZipException naming the package.
            throw new ZipException(ResourceUtils.getResourceString(
                    "zipNotValid", new Object[] {name}));
        }
        
        if (code == FSMSResponseCode.FSMS_ADM_BUSY
                || code == FSMSResponseCode.FSMS_ADM_ERROR
                || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
            
            throw new FSMSResponseCodeException(code);
        }
        
        throw new FSMSResponseCodeException(true, code);
    }
    
    /**
     * Returns string representation of this object.
     */
    public String toString() {
        // Identities are rendered as {a, b}. A null array leaves ids null, which the concatenation
        // below prints as null.
        final Object[] identities = getIdentities();
        StringBuilder ids = null;
        if (identities != null) {
            ids = new StringBuilder("{");
            
            for (int i = 0; i < identities.length; i++) {
                ids.append(identities[i]);
                
                if (i != identities.length-1) {
                    ids.append(", ");
                }
            }
            
            ids.append('}');
        }

        // The session ID is not included, only the server URL, type, name and identities.
        return "HttpPackageLocation ["
            + "serverUrl=" + serverUrl
            + ", type=" + packageTypeID
            + ", name=" + name
            + ", identities=" + ids
            + ']';
    }
    
}
