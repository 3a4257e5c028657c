/*
 * Internal extension of CommManager that adds the connection lifecycle, server location setup,
 * server version and serial number, transactions and the service accessors. A location is checked
 * or created, then connect opens it. Package, polling, transaction and service calls run against
 * that connection until disconnect. Connection state changes are delivered to listeners registered
 * with addConnectionStateListener. CommManagerImpl implements it by forwarding to a transport
 * chosen at connect.
 */
package com.telteno.fsa.comm;

import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.service.HostDataServicePrv;
import com.telteno.fsa.comm.service.PolicyService;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.comm.service.status.StatusService;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Extended comm manager interface, for internal use only
 */

public interface CommManagerPrv extends CommManager {

	/**
	 * Numeric form of the server version, alongside the text form from getServerVersionString.
	 */
	float getServerVersion();

    String getServerVersionString();

    /**
	 * Checks if serverLocation is valid,
	 * and optionally checks if it has a properly 
	 * formatted config/session file
	 * @param loc
	 * @param checkMasterConfig
	 * @throws IOException
	 * @throws ServerLocationException if the server location
	 * has invalid format, the exception provides the detailed
	 * reason of failure 
	 */
    void checkServerLocation(ServerLocation loc, boolean checkMasterConfig) 
    	throws IOException, ServerLocationException;

    /**
     * Creates a valid server location for the specified
     * server location
     * @param loc a server location
     * @throws UnsupportedOperationException if the operation is not supported for 
     * this type of server location
     * @throws LockedException	if the server location is locked by another process
     * @throws IOException if an I/O error occurs. 
     */
    void createServerLocation(ServerLocation loc) throws IOException, UnsupportedOperationException, LockedException;

    /**
     * Opens the given location; in CommManagerImpl the first call also fixes the transport used by
     * later calls until disconnect.
     */
    void connect(ServerLocation loc)
        throws UnsupportedVersionException, ConfigFormatException, LockedException, IOException;

    /**
     * Forcefully reconnect if automatic reconnection is disabled. Does nothing if not connected.
     */
    void reconnect()
    	throws UnsupportedVersionException, ConfigFormatException, LockedException, IOException;
    
    /**
     * Ends the connection; declares no checked exceptions, so it can be called from cleanup code.
     */
    void disconnect();
    
    String getLastSerialNumber();

    /**
     * Each listener receives connectionStateChanged with a ConnectionStateEvent on every state
     * change; remove it by passing the same instance.
     */
    void addConnectionStateListener(ConnectionStateListener l);

    void removeConnectionStateListener(ConnectionStateListener l);

    PolicyService getPolicyService() throws ReadOnlyModeException;
    
    /**
     * Counterpart of getLastSerialNumber.
     */
    void setLastSerialNumber(String serial);
    
    StatusService getStatusService();

    HostConnectionStatusService getHostConnectionStatusService();

	/**
	 * Private counterpart of getHostDataService, not reachable through CommManager.
	 */
	HostDataServicePrv getHostDataServicePrv();

    /**
	 * Starts a transaction for multiple packages.
	 */
	void startTransaction(int[] packageDirectoryIDs, Object[][] identitiesIDs, int[] packageTypeIDs)
			throws IOException, ReadOnlyModeException;

    /**
     * Starts a transaction for at most one package.
     */
	void startTransaction(int packageDirectoryID, Object[] identities, int[] packageTypeIDs) throws IOException, ReadOnlyModeException;
	
    /**
     * Commits the currently active transaction.
     */
	void commitTransaction() throws IOException, TransactionStateException;
	
    /**
     * Aborts any current transaction.
     */
	void abortTransaction();

	/**
     * Finds the package type with the given ID.
     */
    PackageType findPackageType(int packageTypeID) throws IllegalArgumentException, UnsupportedVersionException, FileNotFoundException, IOException;
    
    /**
     * Returns Alert Service API.
     * @return Alert Service API.
     */
    AlertService getAlertService();

	/**
	 * Not part of the public CommManager, so only holders of this interface reach it.
	 */
	DbUpdateServicePrv getDbUpdateServicePrv();
}
