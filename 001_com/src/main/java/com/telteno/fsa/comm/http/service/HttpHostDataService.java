/*
 * Guards each host data call with a permission check for its package type, then delegates to the
 * wrapped private service. enumerateHostData and getHostData return that service's
 * MultiplePackageInputStream as is. The check always runs before delegation, so a denied caller
 * never reaches the private service. Deletion also runs inside a privileged block and unwraps the
 * exception that block carries.
 */
package com.telteno.fsa.comm.http.service;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.PackageLocationDeniedPermission;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.service.HostDataService;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

/**
 * The public host data service of the HTTP connection: checks the caller's permission for the
 * package type, then passes the call to {@link HttpHostDataServicePrv}.
 */
public class HttpHostDataService implements HostDataService
{
    /**
     * The private service that does the actual work; every public method here forwards to it after
     * the check.
     */
    private final HttpHostDataServicePrv httpHostDataServicePrv;

    public HttpHostDataService( HttpHostDataServicePrv httpHostDataServicePrv ){
        this.httpHostDataServicePrv = httpHostDataServicePrv;
    }

    public MultiplePackageInputStream enumerateHostData ( List<? extends Domain> domains, int packageTypeID, boolean counter )
        throws IOException
    {
        checkPermission(packageTypeID);
        return httpHostDataServicePrv.enumerateHostData ( domains, packageTypeID, counter );
    }

    public MultiplePackageInputStream getHostData ( List<? extends Domain> domains, int packageTypeID, boolean counter )
        throws IOException
    {
        checkPermission(packageTypeID);
        return httpHostDataServicePrv.getHostData ( domains, packageTypeID, counter );
    }

    public void deleteHostData (final List list, final int packageTypeID)
            throws IOException, IllegalArgumentException
    {
        checkPermission(packageTypeID);
        // Deletion runs under this class's own privileges, so a caller that passed the
        // package-type check does not also need network permissions of its own.
        try { AccessController.doPrivileged ( new PrivilegedExceptionAction() { public Object run()  throws IOException {
                                          httpHostDataServicePrv.deleteHostData (list, packageTypeID);
                                          return null; }});
        } catch (PrivilegedActionException e) {
            // PrivilegedActionException wraps the checked exception thrown from run; the
            // IOException is unwrapped so callers see the original failure.
            Exception ex = e.getException();
            if (ex instanceof IOException) {throw (IOException)ex; }
            if (ex instanceof RuntimeException) {throw (RuntimeException)ex; }
        }
    }

    private static void checkPermission(int packageTypeID) {
        // With no security manager installed, every call passes. Otherwise a denied
        // PackageLocationDeniedPermission for this package type throws SecurityException before
        // any request is made.
        if (System.getSecurityManager() != null)
            System.getSecurityManager().checkPermission (new PackageLocationDeniedPermission(packageTypeID));
    }
}
