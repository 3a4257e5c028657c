package com.telteno.fsa.comm;

import com.telteno.fsa.comm.service.HostDataService;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Package transmission manager. Provides methods for getting both
 * single packages archives and for iterating through archives
 * in the package directory.
 * 
 * <pre>
 * <img src="doc-files/PackageTransmissionFoundation.gif">
 * </pre>
 * 
 */
public interface CommManager {
	
	/**
	 * Returns package location for archive with given identities.
	 * Useful if package name to find is known.
	 * @param packageType a type of package
	 * @param packageIdentities identities of package
	 * @param packageName archive name
	 * @return package location, not <code>null</code>                  
	 * @throws IllegalArgumentException if packageType is invalid or
	 * packageName is <code>null</code>.
	 */
	PackageLocation getPackageLocation(int packageType, Object[] packageIdentities, String packageName)
		throws IllegalArgumentException;

	/**
	 * Returns a transmission directory, i.e. a common directory for both incoming 
	 * and outgoing packages of this type.
	 * All packages in the transmission directory that for which specific file system
	 * does directory interpretation (e.g. FTP or HTTP directory index), will be
	 * available.
	 * @param packageDirectory package directory type (see {@link PackageDirectoryID}).
	 * @param directoryIdentities directory identities (see {@link FsaCommProtocol}).
	 * @return package directory 
	 * @throws IllegalArgumentException if indicated package directory
	 * is inaccessible because it's contents is defined in a special manner.
	 */
	PackageDirectory getPackageDirectory(int packageDirectory, Object[] directoryIdentities)
		throws IllegalArgumentException;

    /**
     * Enumerates packages in indicated directory
     * @param packageType package type of enumerated packages.
     * @param identities package (or directory) identities.
     * @return enumeration of {@link PackageLocation}s.
     * @throws IllegalArgumentException if indicated directory is invalid or
     * cannot be enumerated. 
     * @throws IOException if error occur during enumeration of packages.  
     */
    Enumeration<PackageLocation> enumeratePackages(int packageType, Object[] identities)
		            throws IllegalArgumentException, IOException;

    /**
     * Returns packages count in indicated directory
     * @param packageType package type of enumerated packages.
     * @param identities package (or directory) identities.
     * @return  packages count.
     * @throws IllegalArgumentException if indicated directory is inaccessible
     * or cannot be enumerated.
     * @throws IOException if error occur during count of packages. 
     */
    int getPackagesCount(int packageType, Object[] identities)
		            throws IllegalArgumentException, IOException;
    
    /**
	 * Polls for packages and part requests. Starts automatic polling of packages of given type.
	 * Only one PackagesListener can be used for particular package types into the one FSA instance.
	 * @param packageType package type to poll.
	 * @param pollListener listener which receives packages.
	 * @param pollPeriod defines the polling frequency.
	 * @param targetDirectory boolean which defines polling type. 
	 * If <code>true</code> files will be polled from the target directory 
	 * otherwise just target file will be polled.    
	 */
    void startPolling(int packageType, PackagesListener pollListener,
					int pollPeriod, boolean targetDirectory);

    /**
	 * Refreshes automatic polling of packages and part requests.
	 * Uses PackagesListener
	 * @param pollListener listener which receives packages.
	 */
    void refreshPolling(PackagesListener pollListener);
	
	/**
	 * Finishes only automatic polling of packages and part requests. Release PackagesListener.
	 * @param pollListener listener which receives packages.
	 */
    void finishPolling(PackagesListener pollListener);

    /**
     * Suspends automatic polling of packages and part requests. Could be resumed.
	 * @param pollListener listener which receives packages.
	 */
    void suspendPolling(PackagesListener pollListener);
    
	/**
	 * Resumes automatic polling of packages and part requests. 
	 * @param pollListener listener which receives packages.
	 */
    void resumePolling(PackagesListener pollListener);
    
	/**
	 * Returns connection state.
	 * @return connection state (see {@link ConnectionState} constants). User 
	 * interface can be notified of connection state changes using 
	 * {@link ConnectionStateEvent}
	 */
    ConnectionState getConnectionState();

    /**
     * Creates MultiplePackageInputStream object for accessing transferred packages. 
     * 
     * @param packageTypeID required package type.
     * @param identitiesIDs objects that distinct multiple user / profiles.
     * @return MultiplePackageInputStream object for processing the transferred 
     * packages
     * @throws IOException if an I/O error occurs.
     */
    MultiplePackageInputStream getMultiplePackageInputStream(int packageTypeID, Object[] identitiesIDs) throws IOException;
    
    /**
     * Returns Host Data Service API.
     * @return Host Data Service API.
     */
    HostDataService getHostDataService();
    
}
