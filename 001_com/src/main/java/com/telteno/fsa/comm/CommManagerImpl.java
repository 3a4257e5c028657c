/*
 * Concrete comm manager that chooses a transport by server location type and then forwards almost
 * every call to it. GENERIC_PROTOCOL and UNC_PROTOCOL locations go to CommDirectory, and
 * HTTP_PROTOCOL goes to HttpManager. checkServerLocation and createServerLocation build a
 * throwaway instance for a single call. connect creates the long-lived impl and subscribes the
 * shared listener, so state events from the transport are re-fired to this manager's own
 * listeners. Every method except connect, reconnect, disconnect and getConnectionState expects
 * connect to have run first, because those methods dereference impl directly.
 */
package com.telteno.fsa.comm;

import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.file.CommDirectory;
import com.telteno.fsa.comm.http.HttpManager;
import com.telteno.fsa.comm.service.HostDataService;
import com.telteno.fsa.comm.service.HostDataServicePrv;
import com.telteno.fsa.comm.service.PolicyService;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.comm.service.status.StatusService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

public class CommManagerImpl extends AbstractCommManagerPrv {

	/**
	 * Transport chosen by the first connect; null before connecting and again after disconnect,
	 * which getConnectionState reports as BROKEN.
	 */
	private CommManagerPrv impl = null;

	/**
	 * A single fixed instance so that disconnect can remove exactly the object connect added; it
	 * relays each event through fireConnectionEvent.
	 */
	private final ConnectionStateListener connectionStateEventMulticaster = new ConnectionStateListener() {
		public void connectionStateChanged(ConnectionStateEvent evt) {
			fireConnectionEvent(evt);
		}
	};

	/**
	 * @inheritDoc
	 */
	public void checkServerLocation(ServerLocation serverLocation, boolean checkSerial)
		throws IOException, ServerLocationException {
		// location types 0 and 2 are file based, 1 is HTTP
		switch (serverLocation.getServerLocationType()) {
            case ServerLocation.GENERIC_PROTOCOL:
            case ServerLocation.UNC_PROTOCOL:
                // A fresh transport is built just for the check, so this works without a
                // connection and leaves impl untouched.
                new CommDirectory(fsa).checkServerLocation(serverLocation, checkSerial);
		        break;
            case ServerLocation.HTTP_PROTOCOL:
                new HttpManager(fsa).checkServerLocation(serverLocation, checkSerial);
	            break;
			default:
				// Unknown types fail with an IllegalArgumentException that carries no message,
				// unlike the one in createServerLocation.
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @inheritDoc
	 */
	public void createServerLocation(ServerLocation serverLocation)
			throws IOException, IllegalArgumentException, LockedException {
		switch (serverLocation.getServerLocationType()) {
            case ServerLocation.GENERIC_PROTOCOL:
			case ServerLocation.UNC_PROTOCOL:
                new CommDirectory(fsa).createServerLocation(serverLocation);
		        break;
	        case ServerLocation.HTTP_PROTOCOL:
	            new HttpManager(fsa).createServerLocation(serverLocation);
		        break;
			default:
				throw new IllegalArgumentException("unknown server location type: " + serverLocation.getServerLocationType());
		}
	}

	/**
	 * @inheritDoc
	 */
	public void connect(ServerLocation loc)
		throws UnsupportedVersionException, ConfigFormatException, LockedException, IOException {
		// The transport is chosen only when none exists, so a second connect reuses the existing
		// impl even if loc names another protocol type. Calling disconnect first is needed to
		// switch transports.
		if (impl == null) {
			int protocol = loc.getServerLocationType();

			switch (protocol) {
                case ServerLocation.GENERIC_PROTOCOL:
				case ServerLocation.UNC_PROTOCOL:
                    impl = new CommDirectory(fsa);
                    break;
                case ServerLocation.HTTP_PROTOCOL:
                    impl = new HttpManager(fsa);
		            break;
				default:
					// This path throws a plain RuntimeException, and impl stays null because the
					// assignment never happened.
					throw new RuntimeException("unknown protocol: " + protocol);
			}
			// Registered before impl.connect, so state changes raised during the connection
			// attempt already reach this manager's listeners.
			impl.addConnectionStateListener(connectionStateEventMulticaster);
		}

		// If this call fails, impl and its listener stay in place, so a later connect retries with
		// the same transport.
		impl.connect(loc);
	}

	/**
	 * @inheritDoc
	 */
	public void reconnect()
		throws UnsupportedVersionException, ConfigFormatException, LockedException, IOException {
		// Without an impl there is nothing to reconnect, and the call returns silently.
		if (impl != null) {
			impl.reconnect();
		}
	}

	/**
	 * @inheritDoc
	 */
	public void disconnect() {
		if (impl != null) {
			try {
				impl.disconnect();
			} finally {

				// Runs in finally so that even when the transport's disconnect throws, the
				// listener is detached and impl cleared, letting the next connect choose a new
				// transport.
				impl.removeConnectionStateListener(connectionStateEventMulticaster);
				impl = null;
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	public String getLastSerialNumber() {
		return impl.getLastSerialNumber();
	}

	/**
	 * @inheritDoc
	 */
	public float getServerVersion() {
		return impl.getServerVersion();
	}

	/**
	 * @inheritDoc
	 */
	public PackageLocation getPackageLocation(int packageType, Object[] packageIdentities, String packageName)
		throws IllegalArgumentException {
		return impl.getPackageLocation(packageType, packageIdentities, packageName);
	}

	/**
	 * @inheritDoc
	 */
	public PackageDirectory getPackageDirectory(int packageDirectory, Object[] packageIdentities)
		throws IllegalArgumentException {
		return impl.getPackageDirectory(packageDirectory, packageIdentities);
	}

	/**
	 * @inheritDoc
	 */
	public Enumeration<PackageLocation> enumeratePackages(int packageType, Object[] identities)
		throws IllegalArgumentException, IOException {
		return impl.enumeratePackages(packageType, identities);
	}

	/**
	 * @inheritDoc
	 */
	public int getPackagesCount(int packageType, Object[] identities)
		throws IllegalArgumentException, IOException {
		return impl.getPackagesCount(packageType, identities);
	}

	/**
	 * @inheritDoc
	 */
	public void startPolling(int packageType, PackagesListener pollListener, int pollPeriod, boolean targetDirectory) {
		impl.startPolling(packageType, pollListener, pollPeriod, targetDirectory);
	}

	/**
	 * @inheritDoc
	 */
	public void refreshPolling(PackagesListener pollListener) {
		impl.refreshPolling(pollListener);
	}

	/**
	 * @inheritDoc
	 */
	public void finishPolling(PackagesListener pollListener) {
		impl.finishPolling(pollListener);
	}

	/**
	 * @inheritDoc
	 */
	public void suspendPolling(PackagesListener pollListener) {
		impl.suspendPolling(pollListener);
	}

	/**
	 * @inheritDoc
	 */
    public void resumePolling(PackagesListener pollListener) {
		impl.resumePolling(pollListener);
	}

	/**
	 * @inheritDoc
	 */
	public void startTransaction(int[] packageDirectoryIDs, Object[][] identitiesIDs, int[] packageTypeIDs)
					throws IOException, ReadOnlyModeException {
		impl.startTransaction(packageDirectoryIDs, identitiesIDs, packageTypeIDs);
	}

	/**
	 * @inheritDoc
	 */
	public void startTransaction(int packageDirectoryID, Object[] identities, int[] packageTypeIDs)
					throws IOException, ReadOnlyModeException {
		impl.startTransaction(packageDirectoryID, identities, packageTypeIDs);
	}

	/**
	 * @inheritDoc
	 */
	public void commitTransaction() throws IOException, TransactionStateException {
		impl.commitTransaction();
	}

	/**
	 * @inheritDoc
	 */
	public void abortTransaction() {
		impl.abortTransaction();
	}

	/**
	 * @inheritDoc
	 */
	public PolicyService getPolicyService() throws ReadOnlyModeException {
		return impl.getPolicyService();
	}

	/**
	 * @inheritDoc
	 */
	public void setLastSerialNumber(String serial) {
		impl.setLastSerialNumber(serial);
	}

	
	/**
	 * @inheritDoc
	 */
	public StatusService getStatusService() {
		return impl.getStatusService();	
	}

	/**
	 * @inheritDoc
	 */
    public HostConnectionStatusService getHostConnectionStatusService() {
        return impl.getHostConnectionStatusService();
    }
    
	/**
	 * @inheritDoc
	 */
    public final HostDataService getHostDataService() {
    	// Final, like getHostDataServicePrv and getAlertService, so subclasses cannot send these
    	// service lookups anywhere but impl.
    	return impl.getHostDataService();
    }

	/**
	 * @inheritDoc
	 */
	public final HostDataServicePrv getHostDataServicePrv() {
		return impl.getHostDataServicePrv();
	}

	/**
	 * @inheritDoc
	 */
	public ConnectionState getConnectionState() {
		if (impl != null) {
			return impl.getConnectionState();
		} else {
			// Callers can therefore query state at any time, including before the first connect.
			return ConnectionState.BROKEN;
		}
	}
		
	/**
	 * @inheritDoc
	 */
	public MultiplePackageInputStream getMultiplePackageInputStream(int packageTypeID, Object[] identitiesIDs) throws IOException {
		return impl.getMultiplePackageInputStream(packageTypeID, identitiesIDs);
	}

	/**
	 * @inheritDoc
	 */
	public String getServerVersionString() {
		return impl.getServerVersionString();
	}

	/**
	 * @inheritDoc
	 */
    public PackageType findPackageType(int raw_type) throws IllegalArgumentException, UnsupportedVersionException, FileNotFoundException, IOException {
    	return impl.findPackageType(raw_type);
    }

	/**
	 * @inheritDoc
	 */
	public final AlertService getAlertService() {
		return impl.getAlertService();
	}

	/**
	 * @inheritDoc
	 */
	public DbUpdateServicePrv getDbUpdateServicePrv() {
		return impl.getDbUpdateServicePrv();
	}

}
