/*
 * Public face of the comm manager that checks permissions through the installed SecurityManager
 * before handing each call to the manager from fsa.getCommManager(). Package location,
 * enumeration, count and multi-package stream calls build a PackageLocationDeniedPermission from
 * the type, identities and name. Directory calls build a PackageDirectoryDeniedPermission from the
 * directory ID alone. When no SecurityManager is installed, no check is made and every call is
 * forwarded as is.
 */
package com.telteno.fsa.comm;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.PackageDirectoryDeniedPermission;
import com.telteno.fsa.PackageLocationDeniedPermission;
import com.telteno.fsa.comm.service.HostDataService;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;

public final class CommManagerProxy extends AbstractCoreModule implements CommManager {
    
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * @inheritDoc
     */
    public PackageLocation getPackageLocation(final int packageType, final Object[] identities, final String packageName)
    	throws IllegalArgumentException {
    	// A denied check throws SecurityException before the real manager is reached, so nothing
    	// is looked up for a rejected caller.
    	checkPackageLocationAccess(packageType, identities, packageName);
		return fsa.getCommManager().getPackageLocation(packageType, identities, packageName);
    }

	/**
	 * @inheritDoc
	 */
	public PackageDirectory getPackageDirectory(int packageDirectory, Object[] directoryIdentities)
		throws IllegalArgumentException {
		// Only the directory ID goes into the permission; directoryIdentities are not part of the
		// check.
		checkPackageDirectoryAccess(packageDirectory);
		return fsa.getCommManager().getPackageDirectory(packageDirectory, directoryIdentities);
	}
	
	/**
     * @inheritDoc
     */
    public Enumeration<PackageLocation> enumeratePackages(int packageType, Object[] identities)
            throws IllegalArgumentException, IOException {
    	// No single package is named here, so null goes in as the package name.
    	checkPackageLocationAccess(packageType, identities, null);
        return fsa.getCommManager().enumeratePackages(packageType, identities);
    }

    /**
     * @inheritDoc
     */
    public int getPackagesCount(int packageType, Object[] identities)
            throws IllegalArgumentException, IOException {
        checkPackageLocationAccess(packageType, identities, null);
        return fsa.getCommManager().getPackagesCount(packageType, identities);
    }

    /**
     * @inheritDoc
     */
    public void startPolling(final int packageType,  final PackagesListener pollListener,
		final int pollPeriod, final boolean targetDirectory) {
    	// Only the type is checked here, with null identities and name.
    	checkPackageLocationAccess(packageType, null, null);
        try {
            // The polling setup runs inside doPrivileged, so permission checks made while polling
            // starts stop at this class instead of reaching the caller's frames.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() {
                    fsa.getCommManager().startPolling(packageType, pollListener,
                    		pollPeriod, targetDirectory);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // run declares no checked exception, so only a RuntimeException cause is expected, and
            // it is rethrown unwrapped.
            Exception ex = e.getException();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
        }
    }
        
    /**
     * @inheritDoc
     */
    public void refreshPolling(PackagesListener pollListener) {
    	// The refresh, finish, suspend and resume calls take only a listener and are forwarded
    	// without a permission check.
    	fsa.getCommManager().refreshPolling(pollListener);
    }

    /**
     * @inheritDoc
     */
    public void finishPolling(PackagesListener pollListener) {
    	fsa.getCommManager().finishPolling(pollListener);
    }
    
    /**
     * @inheritDoc
     */
    public void suspendPolling(PackagesListener pollListener) {
    	fsa.getCommManager().suspendPolling(pollListener);
    }
    
    /**
     * @inheritDoc
     */
    public void resumePolling(PackagesListener pollListener) {
    	fsa.getCommManager().resumePolling(pollListener);
    	
    }

    /**
     * @inheritDoc
     */
    public ConnectionState getConnectionState() {
    	// State is read through the private manager interface, again with no permission check.
    	return fsa.getCommManagerPrv().getConnectionState();
    }
    
    /**
     * @inheritDoc
     */
    public MultiplePackageInputStream getMultiplePackageInputStream(int packageTypeID, Object[] identitiesIDs) throws IOException {
    	checkPackageLocationAccess(packageTypeID, identitiesIDs, null);
		return fsa.getCommManager().getMultiplePackageInputStream(packageTypeID, identitiesIDs);
    }

    /**
     * @inheritDoc
     */
    public HostDataService getHostDataService() {
    	return fsa.getCommManager().getHostDataService();
    }

    private void checkPackageLocationAccess(final int packageTypeID, final Object[] identities, final String packageName) throws SecurityException {
		if (System.getSecurityManager() != null) {
			System.getSecurityManager().checkPermission(
				new PackageLocationDeniedPermission(packageTypeID, identities, packageName)
			);
		}
	}

	private void checkPackageDirectoryAccess(int packageTypeID) throws SecurityException {
		if (System.getSecurityManager() != null) {
			System.getSecurityManager().checkPermission(
				new PackageDirectoryDeniedPermission(packageTypeID)
			);
		}
	}	
}
