/*
 * Guards host data operations with a permission check and then hands them to
 * FileHostDataServicePrv, which does the file work. When a security manager is installed, each of
 * the three operations first demands a PackageLocationDeniedPermission built from the package type
 * ID. A caller lacking it gets a SecurityException before any file is touched. Deletion then runs
 * the delegate inside a privileged block.
 */
package com.telteno.fsa.comm.file.service;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.PackageLocationDeniedPermission;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.service.HostDataService;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

public class FileHostDataService implements HostDataService
{
    /**
     * Delegate that performs each operation once the permission check has passed; it is set only
     * by the constructor.
     */
    private FileHostDataServicePrv fileHostDataServicePrv;

    public FileHostDataService( FileHostDataServicePrv fileHostDataServicePrv ){
        this.fileHostDataServicePrv = fileHostDataServicePrv;
    }
    public MultiplePackageInputStream enumerateHostData ( List<? extends Domain> domains
            ,int               packageTypeID
            ,boolean           counter
    )
        throws IOException
    {
        // Without a security manager no check is made, and the call goes straight to the delegate.
        if (System.getSecurityManager() != null)
            System.getSecurityManager().checkPermission (new PackageLocationDeniedPermission(packageTypeID));
        return fileHostDataServicePrv.enumerateHostData ( domains, packageTypeID, counter );
    }
                                                       
    public MultiplePackageInputStream getHostData (   List<? extends Domain> domains, int packageTypeID, boolean counter )
                                                       throws IOException
    {
        if (System.getSecurityManager() != null)
            System.getSecurityManager().checkPermission (new PackageLocationDeniedPermission(packageTypeID));


        return fileHostDataServicePrv.getHostData (   domains, packageTypeID, counter );
    }

    public void deleteHostData (final List list, final int packageTypeID)
            throws IOException, IllegalArgumentException
    {
        if (System.getSecurityManager() != null)
            System.getSecurityManager().checkPermission (new PackageLocationDeniedPermission(packageTypeID));

        // doPrivileged makes the deletion run with this code's own permissions rather than the
        // caller's, so file access checks inside the delegate do not depend on what the calling
        // code holds beyond the package permission.
        try { AccessController.doPrivileged ( new PrivilegedExceptionAction() { public Object run()  throws IOException {
                                          fileHostDataServicePrv.deleteHostData (list, packageTypeID);
                                          return null; }});
        } catch (PrivilegedActionException e) {
            // getException holds the IOException thrown by the delete; it is rethrown unchanged so
            // callers see the same exception type as they would without a security manager.
            Exception ex = e.getException();
            if (ex instanceof IOException) {throw (IOException)ex; }
            if (ex instanceof RuntimeException) {throw (RuntimeException)ex; }
        }
    }

}
