/*
 * Runs a comm directory kept on a file system, in which packages are files under configured
 * subdirectories of one root folder. connect normalizes the root, loads or upgrades commdir.cfg,
 * waits out another session's admin lock, starts a thread that keeps this session's lock file
 * fresh, recreates any missing subdirectories, runs transaction recovery and only then reports a
 * connected state. Package queries turn a package type and its identities into paths below
 * commDirRoot, and they read the transaction copy of a directory while a transaction covers it.
 * Polling threads, one per package type, are paused while a transaction is open and resumed when
 * it commits or aborts. The state shared across methods is commDirRoot, configFile, the
 * pollingThreads map and the single transaction guarded by transactionLock. Call connect before
 * any package query, because most lookups dereference configFile and build on commDirRoot.
 */
package com.telteno.fsa.comm.file;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.util.EmptyEnumeration;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.AbstractCommManagerPrv;
import com.telteno.fsa.comm.CommSubdir;
import com.telteno.fsa.comm.ConfigFile;
import com.telteno.fsa.comm.ConfigFormatException;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageDirectory;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.PollingSession;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.ServerLocationException;
import com.telteno.fsa.comm.ThreadSheduler;
import com.telteno.fsa.comm.TransactionStateException;
import com.telteno.fsa.comm.UnsupportedVersionException;
import com.telteno.fsa.comm.WriteAccessException;
import com.telteno.fsa.comm.file.service.FileHostDataService;
import com.telteno.fsa.comm.file.service.FileHostDataServicePrv;
import com.telteno.fsa.comm.file.service.FilePolicyService;
import com.telteno.fsa.comm.service.HostDataService;
import com.telteno.fsa.comm.service.HostDataServicePrv;
import com.telteno.fsa.comm.service.PolicyService;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.alert.AlertSummaryHandler;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusServiceImpl;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrvImpl;
import com.telteno.fsa.comm.service.status.StatusService;
import com.telteno.fsa.comm.service.status.StatusServiceImpl;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Holds at most one connection at a time. Path getters join commDirRoot directly to names taken
 * from configFile, so they rely on the root ending with a separator.
 */
public final class CommDirectory extends AbstractCommManagerPrv {

	/**
	 * Kept directly inside the root: connect reads it, createServerLocation writes it, and
	 * findPackageType reloads it when a type ID is not found.
	 */
	private static final String CONFIG_FILE_NAME = "commdir.cfg";

	/**
	 * Registered with a CompoundPackageURLStreamHandler on connect and removed again on
	 * disconnect.
	 */
	static final String COMPOUND_PACKAGE_PROTOCOL = "compoundpackage";

	/**
	 * Stays null until connect, loadConfig or a findPackageType miss fills it; getPackageType,
	 * lockCommDir and the transaction and recovery name getters dereference it without checking.
	 */
	private ConfigFile configFile;

	/**
	 * Keys are autoboxed package type IDs. One thread serves all listeners of a type.
	 * startPolling, refreshPolling, finishPolling and killAllThread synchronize on this map.
	 */
	private final Map pollingThreads = new HashMap(); // Map<{Integer packageType}, PackagePollingThread>

	/**
	 * Replaced on every lockCommDir call and cancelled by unlockCommDir; it stays null until the
	 * first admin connect.
	 */
	private LockThread refreshCommDirThread = null;

	private ServerLocation location;

	/**
	 * Several methods normalize this to an absolute path with a trailing separator. Paths built
	 * elsewhere append subdirectory and file names straight onto it.
	 */
	String commDirRoot;

	private CommSubdir policiesSubdir = null;

	/**
	 * Set while every polling thread is told to wait, for a transaction or after a broken
	 * connection. suspendPolling and resumePolling do nothing while it is true.
	 */
	private boolean threadSuspend = false;

	/**
	 * Filled from the base policy file on an admin connect. getLastSerialNumber reports null as
	 * "0".
	 */
	private String lastSerialNumber = null;

	/**
	 * Refreshed from the session manager on each connect and reconnect. Until then it reads as
	 * read-only.
	 */
	private boolean readOnly = true;

	/**
	 * These services are created lazily on first request and kept for the life of this object.
	 * Disconnect does not reset them.
	 */
	private FileHostDataService hostDataService = null;
	private FileHostDataServicePrv hostDataServicePrv = null;
	private StatusService statusService = null;
	private HostConnectionStatusService hostConnectionStatusService = null;
	private DbUpdateServicePrv dbUpdateService = null;
	private final ThreadSheduler threadSheduler = new ThreadSheduler();

	/**
	 * Monitor for the transaction field. waitForTransactionCompletion blocks on it, and each end
	 * of a transaction wakes all waiters with notifyAll.
	 */
	private final Object transactionLock = new Object();
	/**
	 * Non-null only between a successful start and the matching commit or abort.
	 */
	private GenericProtocolTransaction transaction;

	/**
	 * Guards only connectionState. Events about state changes are fired after this monitor has
	 * been released.
	 */
	private final Object connectionStateLock = new Object();
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;

	/**
	 * Stores the context only. Nothing touches the file system until connect or
	 * createServerLocation runs.
	 */
	public CommDirectory(FsaPrivateApi fsa) {
		init(fsa.getContext());
	}

	/**
	 * Records the location and clears the suspend flag. For example, a relative name "comm" with
	 * working directory /srv becomes "/srv/comm/".
	 */
	private void initCommDirectory(ServerLocation location) {
		this.location = location;
		threadSuspend = false;
		commDirRoot = new File(location.getServerLocationName()).getAbsolutePath();
		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
	}

	@Override
	public void checkServerLocation(ServerLocation location, boolean checkConfig) throws IOException, ServerLocationException {
		commDirRoot = location.getServerLocationName();
		if (commDirRoot == null)
			throw new IllegalArgumentException("commDirRoot is null");
		File comm = new File(commDirRoot);
		if (!comm.exists())
			throw new ServerLocationException(true, ResourceUtils.getDefaultResourceString("commdirDoesNotExist", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirDoesNotExist", new Object[] { commDirRoot }));
		if (!comm.isDirectory())
			throw new ServerLocationException(false, ResourceUtils.getDefaultResourceString("commdirIsNotADir", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirIsNotADir", new Object[] { commDirRoot }));
		commDirRoot = comm.getAbsolutePath();
		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
		// checkCommdirInit makes commDirRoot absolute again, starting from this raw name.
		commDirRoot = location.getServerLocationName();
		// The expected subdirectories come from the built-in default content, not from any
		// commdir.cfg already on disk.
		IniFile configFile = new IniFile(ConfigFile.getDefaultConfigContent(), true);
		try {
			checkCommdirInit(configFile);
		} catch (ServerLocationException s) {
			if (checkConfig)
				throw s;
		}
	}

	@Override
	public void connect(ServerLocation loc) throws IOException, LockedException, ConnectionException, UnsupportedVersionException, ConfigFormatException {
		fsa.getSessionManagerPrv().addURLStreamHandlerFactory(COMPOUND_PACKAGE_PROTOCOL, new CompoundPackageURLStreamHandler());
		initCommDirectory(loc);
		connect_reconnect(true);
	}

	@Override
	public void reconnect() throws ConfigFormatException, UnsupportedVersionException, LockedException, IOException {
		connect_reconnect(false);
	}

	/**
	 * Throws if a connection is already established. An admin session loads, upgrades or creates
	 * the config, waits for another lock to go stale, takes the lock, recreates subdirectories and
	 * recovers. A read-only session requires the config to exist and checks the repository state.
	 * Any IOException or RuntimeException runs a full disconnect before it is rethrown, so a
	 * failed connect releases the handler, the lock thread and the polling threads.
	 */
	private void connect_reconnect(boolean initialConnect) throws LockedException, IOException, UnsupportedVersionException, ConfigFormatException, WriteAccessException {
		if (getConnectionState().isConnected())
			throw new ConnectionException(ResourceUtils.getDefaultResourceString(ConnectionException.class, "connect_established_already"), ResourceUtils.getResourceString(ConnectionException.class, "connect_established_already"));

			if (initialConnect) {
				killAllThread();
			}
			try {
				// The separator is added only when missing. For example, root "/srv/comm/" gives
				// "/srv/comm/commdir.cfg".
				String configFilePath = (commDirRoot.endsWith(File.separator) ? commDirRoot : commDirRoot + File.separator) + CONFIG_FILE_NAME;
				readOnly = fsa.getSessionManagerPrv().isReadOnlyMode();
			if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
				// When the file is absent, configFile keeps whatever it held before, which is null
				// on a first connect, and updateConfigFile then writes the defaults.
				if (new File(configFilePath).exists()) {
					configFile = new ConfigFile();
					configFile.loadConfig(new IniFile(configFilePath, true));
				}
				configFile = updateConfigFile(configFile);
				// Runs before lockCommDir, so this session writes its own lock only after a
				// foreign lock has vanished or stopped changing.
				checkCommDirLock(configFile);
				lockCommDir();
				reinitCommdir(configFile);
				// Runs only after this session's lock thread has been started.
				recovery();
			} else {
				if (!new File(configFilePath).exists()) {
					throw new FileNotFoundException(configFilePath);
				} else {
					configFile = new ConfigFile();
					configFile.loadConfig(new IniFile(configFilePath, true));
					// isInconsistentRepositoryState is false only when a recovery folder is left
					// without the ignore file of a finished commit; only an admin connect's
					// recovery clears that state.
					if (!GenericProtocolTransaction.isInconsistentRepositoryState(this))
						throw new FIOException(ResourceUtils.getDefaultResourceString("repositoryIsInInconsistentStateForReadMode"), ResourceUtils.getResourceString("repositoryIsInInconsistentStateForReadMode"));
				}
			}
			// Reached only after every check above has passed. A change from the previous state
			// fires one ConnectionStateEvent.
			setConnectionState(ConnectionState.CONNECTED_STABLE);

			if (initialConnect) {
				resumeAllThreads();

			}
			if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
				// Only admin sessions read the serial. In a read-only session lastSerialNumber
				// keeps its earlier value.
				setLastSerialNumberFromBpf();
			}

		} catch (IOException ex) {
			disconnect();
			throw ex;
		} catch (RuntimeException ex) {
			disconnect();
			throw ex;
		}
	}

	@Override
	public void disconnect() {
		fsa.getSessionManagerPrv().removeURLStreamHandlerFactory(COMPOUND_PACKAGE_PROTOCOL);
		abort();
		killAllThread();
		unlockCommDir();
		setConnectionState(ConnectionState.DISCONNECTED);
	}

	@Override
	public ConnectionState getConnectionState() {
		synchronized (connectionStateLock) {
			return connectionState;
		}
	}

	void setConnectionState(ConnectionState newState) {
		// A null state is rejected. Setting CONNECTED_STABLE to BROKEN fires one event carrying
		// both states, and a second BROKEN fires none.
		if (newState == null)
			throw new NullPointerException();
		boolean connectionStateChanged = false;
		ConnectionState oldState = null;
		synchronized (connectionStateLock) {
			if (connectionState != newState) {
				oldState = connectionState;
				connectionState = newState;
				connectionStateChanged = true;
			}
		}
		if (connectionStateChanged)
			fireConnectionEvent(new ConnectionStateEvent(oldState, newState));
	}

	private void recovery() throws IOException {
		// Builds a transaction over a fixed directory with the identity "current" and three master
		// or host index package types, then lets it recover. Any IOException becomes an
		// FIOException saying the repository is inconsistent for admin mode, which makes connect
		// disconnect and fail.
		int[] packages = { 6 };
		Object[][] identities = { { "current" } };
		int[] packageTypes = { PackageTypes.POLICY_MASTER_IDX_FILE, PackageTypes.STATUS_MASTER_IDX_FILE, PackageTypes.STATUS_HOST_ID_FILE };
		try {
			GenericProtocolTransaction recovery = new GenericProtocolTransaction(fsa, this, packages, identities, packageTypes);
			recovery.recovery();
		} catch (IOException ex) {
			throw new FIOException(ResourceUtils.getDefaultResourceString("repositoryIsInInconsistentStateForAdminMode"), ex, ResourceUtils.getResourceString("repositoryIsInInconsistentStateForAdminMode"));
		}
	}

	/**
	 * Feature: Transactions
	 */
	void abort() {
		// startTransaction asserts admin mode, so only an admin session can hold a transaction
		// that needs aborting.
		if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
			abortTransaction();
		}
	}

	@Override
	public void createServerLocation(ServerLocation location) throws IOException, IllegalArgumentException, LockedException {
		// Takes the raw location name. commdirInit makes it absolute and builds a fresh layout
		// from the default config.
		commDirRoot = location.getServerLocationName();
		commdirInit(new IniFile(ConfigFile.getDefaultConfigContent(), true));
	}

	private void commdirInit(IniFile configFile) throws IOException, LockedException {
		// Steps in order: normalize the root and create it, probe write access through the lock
		// file, wait while another session's lock exists, create every subdirectory, then write
		// commdir.cfg.
		commDirRoot = new File(commDirRoot).getAbsolutePath();
		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
		IOUtils.mkdirs(commDirRoot);
		ConfigFile config = new ConfigFile();
		config.loadConfig(configFile);
		FileOutputStream waOutput = null;
		boolean fileWAS = false;
		// Opening the lock file for output proves the directory is writable. A file created only
		// for this probe is deleted. An existing lock file is reopened, which truncates it, and
		// left in place.
		try {
			File lockFile = new File(commDirRoot + config.getAdminLockFile());
			if (lockFile.exists())
				fileWAS = true;
			waOutput = new FileOutputStream(lockFile);
			waOutput.close();
			if (!fileWAS)
				lockFile.delete();
		} catch (IOException ex) {
			org.apache.commons.io.IOUtils.closeQuietly(waOutput);
			throw new WriteAccessException(ResourceUtils.getDefaultResourceString(WriteAccessException.class, "cannotEnter-DoNotAccessOnWrite"), ex, ResourceUtils.getResourceString(WriteAccessException.class, "cannotEnter-DoNotAccessOnWrite"));
		}

		File lockFile = new File(commDirRoot + config.getAdminLockFile());
		// Polls until the lock file disappears or the admin lock timeout passes. A newer
		// modification time means another session is refreshing it, so LockedException is thrown.
		// The sleep is a hundredth of the update period: 10000 ms gives 100 ms. When the timeout
		// passes with the file still present, creation goes on.
		long lockFileLastModified = lockFile.lastModified();
		if (lockFile.exists()) {
			long stopTime = System.currentTimeMillis() + config.getAdminLockTimeout();
			long period = config.getAdminLockUpdatePeriod() / 100;
			while (System.currentTimeMillis() < stopTime && lockFile.exists()) {
				if (lockFile.lastModified() > lockFileLastModified)
					throw new LockedException(lockFile);
				try {
					Thread.sleep(period);
				} catch (InterruptedException ignored) {
				}
			}
		}
		CommSubdir[] dirs = config.getDirs();
		// Goes from the last configured subdirectory to the first. A plain file with a
		// subdirectory's name is deleted so the directory can be made, and a failed delete aborts
		// with cannotCreateDir.
		for (int i = dirs.length - 1; i >= 0; i--) {
			File file = new File(commDirRoot + dirs[i].getName());
			if (file.exists())
				if (!file.isDirectory()) {
					if (!file.delete())
						throw new FIOException(ResourceUtils.getDefaultResourceString("cannotCreateDir", new Object[] { dirs[i].getName() }), ResourceUtils.getResourceString("cannotCreateDir", new Object[] { dirs[i].getName() }));
				}
			IOUtils.mkdirs(commDirRoot + dirs[i].getName());
		}

		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
		try {
			// Writes the same IniFile content that config was loaded from.
			configFile.writeTo(commDirRoot + CONFIG_FILE_NAME);
		} catch (IOException ex) {
			throw new FIOException(ResourceUtils.getDefaultResourceString("cannotWriteFile", new Object[] { CONFIG_FILE_NAME, ex }), ex, ResourceUtils.getResourceString("cannotWriteFile", new Object[] { CONFIG_FILE_NAME, ex }));
		}

	}

	private void checkCommdirInit(IniFile configFile) throws ServerLocationException {
		// Each configured subdirectory must exist as a directory, and commdir.cfg must exist as a
		// file. Every failure, including a config that fails to parse, is thrown as a
		// ServerLocationException with true as its first argument.
		commDirRoot = new File(commDirRoot).getAbsolutePath();
		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
		ConfigFile config = new ConfigFile();
		try {
			config.loadConfig(configFile);
		} catch (ConfigFormatException ex) {
			throw new ServerLocationException(true, ex.getMessage(), ex, ex.getLocalizedMessage());
		} catch (UnsupportedVersionException ex) {
			throw new ServerLocationException(true, ex.getMessage(), ex, ex.getLocalizedMessage());
		} catch (IOException ex) {
			throw new ServerLocationException(true, ex.getMessage(), ex, ex.getLocalizedMessage());

		}
		CommSubdir[] dirs = config.getDirs();
		for (int i = dirs.length - 1; i >= 0; i--) {
			File file = new File(commDirRoot + dirs[i].getName());
			if (!file.exists())
				throw new ServerLocationException(true, ResourceUtils.getDefaultResourceString("commdirInvalid", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirInvalid", new Object[] { commDirRoot }));
			if (!file.isDirectory())
				throw new ServerLocationException(true, ResourceUtils.getDefaultResourceString("commdirInvalid", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirInvalid", new Object[] { commDirRoot }));
		}
		File file = new File(commDirRoot + CONFIG_FILE_NAME);
		if (!file.exists())
			throw new ServerLocationException(true, ResourceUtils.getDefaultResourceString("commdirInvalid", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirInvalid", new Object[] { commDirRoot }));
		if (file.isDirectory())
			throw new ServerLocationException(true, ResourceUtils.getDefaultResourceString("commdirInvalid", new Object[] { commDirRoot }), ResourceUtils.getResourceString("commdirInvalid", new Object[] { commDirRoot }));
	}

	public PackageType getPackageType(int typeID) {
		// Searches from the last type to the first and returns null when nothing matches, unlike
		// findPackageType, which reloads the config and then throws. configFile must already be
		// loaded.
		int i = configFile.getTypes().length;
		while (--i >= 0)
			if (configFile.getTypes()[i].getTypeID() == typeID) {
				return configFile.getTypes()[i];
			}
		return null;
	}

	@Override
	public float getServerVersion() {
		return 7.0f;
	}

	private ConfigFile updateConfigFile(ConfigFile config) throws IOException, ConfigFormatException, UnsupportedVersionException {
		// A config at or above the default version is returned unchanged. A missing or older
		// config is replaced by the defaults: only in memory for a read-only session, and on disk
		// for an admin session, which deletes commdir.cfg and rewrites it. For example, a stored
		// version 5 against a default of 6 gets replaced.
		ConfigFile defaultConfig = new ConfigFile();
		if (config == null) {
			if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
				return defaultConfig;
			} else {
				if (!commDirRoot.endsWith(File.separator))
					commDirRoot += File.separator;
				File file = new File(commDirRoot + CONFIG_FILE_NAME);
				file.delete();
				defaultConfig.writeTo(commDirRoot + CONFIG_FILE_NAME);
				return defaultConfig;
			}
		}
		int defaultVersion = defaultConfig.getConfigVersion();
		if (defaultVersion <= config.getConfigVersion())
			return config;

		if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
			return defaultConfig;
		} else {
			if (!commDirRoot.endsWith(File.separator))
				commDirRoot += File.separator;
			File file = new File(commDirRoot + CONFIG_FILE_NAME);
			file.delete();
			defaultConfig.writeTo(commDirRoot + CONFIG_FILE_NAME);
			return defaultConfig;
		}
	}

	private void reinitCommdir(ConfigFile config) {
		// Recreates any missing configured subdirectory in admin mode. mkdirs failures are
		// ignored, so connect goes on.
		if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
			return;
		}
		if (!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;
		CommSubdir[] dirs = config.getDirs();
		for (int i = dirs.length - 1; i >= 0; i--)
			try {
				IOUtils.mkdirs(commDirRoot + dirs[i].getName());
			} catch (IOException ignored) {
			}
	}

	private void suspendAllThreads() {
		// Does nothing when already suspended. Otherwise it tells every live, uninterrupted
		// polling thread to wait.
		if (!threadSuspend) {
			threadSuspend = true;
			Collection threads = pollingThreads.values();
			Iterator iterator = threads.iterator();
			int i = threads.size();
			while (--i >= 0) {
				PackagePollingThread thr = (PackagePollingThread) iterator.next();
				if (thr != null && thr.isAlive() && !thr.isInterrupted())
					thr.waitNow(true);
			}
		}
	}

	public void resumeAllThreads() {
		// Does nothing unless a suspension is active. Only threads with a nonzero polling period
		// get the wake sequence: release the wait flag, interrupt the thread, then release the
		// flag again.
		if (threadSuspend) {
			threadSuspend = false;
			Collection threads = pollingThreads.values();
			Iterator iterator = threads.iterator();
			int i = threads.size();
			while (--i >= 0) {
				PackagePollingThread thr = (PackagePollingThread) iterator.next();
				if (thr != null && thr.isAlive() && !thr.isInterrupted() && thr.getPollingPeriodTime() != 0) {
					thr.waitNow(false);
					thr.interrupt();
					thr.waitNow(false);
				}
			}
		}
	}

	void killAllThread() {
		// Stops every thread and empties the map under the map's monitor, so all listeners are
		// dropped and polling has to be started again.
		synchronized (pollingThreads) {
			Collection threads = pollingThreads.values();
			Iterator iterator = threads.iterator();
			int i = threads.size();
			while (--i >= 0) {
				PackagePollingThread thr = (PackagePollingThread) iterator.next();
				thr.stopPolling();
			}
			pollingThreads.clear();
		}
	}

	private void checkCommDirLock(ConfigFile configFile) throws LockedException, WriteAccessException {
		// File.lastModified returns 0 for a missing file, so the wait is skipped when no lock
		// exists. Otherwise the modification time is sampled once a second until the admin lock
		// timeout. A change means a live session is refreshing the lock and throws
		// LockedException. A vanished file returns at once. An unchanged file is treated as stale
		// when the timeout runs out, and a timeout of 30000 ms gives about 30 samples.
		File lockFile = new File(commDirRoot + configFile.getAdminLockFile());
		checkWriteAccess(lockFile);
		long lastModifiedFirstMeasure = lockFile.lastModified();
		if (lastModifiedFirstMeasure != 0) {
			long stopTime = System.currentTimeMillis() + configFile.getAdminLockTimeout();
			long period = 1000;
			long lastModified = lastModifiedFirstMeasure;
			if (!lockFile.exists())
				return;
			if (lockFile.lastModified() != lastModified)
				throw new LockedException(lockFile);
			while (System.currentTimeMillis() < stopTime) {
				try {
					Thread.sleep(period);
				} catch (InterruptedException ignored) {
				}

				lastModified = lockFile.lastModified();
				if (!lockFile.exists() || lastModified <= 0)
					return;
				if (lastModified != lastModifiedFirstMeasure)
					throw new LockedException(lockFile);
			}
		}
	}

	private void checkWriteAccess(File lockFile) throws WriteAccessException {
		// createNewFile probes whether the directory is writable. A file created only by the probe
		// is deleted again, and an IOException becomes a WriteAccessException.
		try {
			boolean lockFileExisted = lockFile.exists();
			lockFile.createNewFile();
			if (!lockFileExisted)
				lockFile.delete();
		} catch (IOException ex) {
			throw new WriteAccessException(ResourceUtils.getDefaultResourceString(WriteAccessException.class, "cannotEnter-DoNotAccessOnWrite"), ex, ResourceUtils.getResourceString(WriteAccessException.class, "cannotEnter-DoNotAccessOnWrite"));
		}
	}

	private void lockCommDir() throws LockedException, IOException {
		// Cancels any earlier lock thread first, so at most one thread refreshes the file. The
		// lock file name, update period and timeout come from configFile, so this must follow
		// loading the config.
		unlockCommDir();
		refreshCommDirThread = new LockThread(this, fsa.getSessionManagerPrv().getUserName(), fsa.getSessionManagerPrv().getHostName(), new File(commDirRoot + configFile.getAdminLockFile()), 
					configFile.getAdminLockUpdatePeriod(), configFile.getAdminLockTimeout());
		refreshCommDirThread.start();
	}

	private void unlockCommDir() {
		if (refreshCommDirThread != null)
			refreshCommDirThread.cancelAndWait();
	}

	@Override
	public PackageDirectory getPackageDirectory(int packageDirectoryID, Object[] identities) throws IllegalArgumentException {
		CommSubdir[] dirs = configFile.getDirs();
		// Directory IDs are 1-based. With dirs {a, b}, ID 2 and identities {"x"} give root +
		// "b/x/". IDs 0 and 3 throw.
		if (--packageDirectoryID < 0 || packageDirectoryID >= dirs.length)
			throw new IllegalArgumentException();
		StringBuilder buffer = new StringBuilder();
		buffer.append(commDirRoot);
		buffer.append(dirs[packageDirectoryID].getName());
		buffer.append(File.separator);
		if (identities != null)
			for (Object identity : identities) {
				buffer.append(identity);
				buffer.append(File.separator);
			}
		return new FilePackageDirectory(this, packageDirectoryID + 1, identities, buffer.toString());
	}

	/**
	 * Create the package location for the specified identifiers and package name.
	 * @param packageName
	 *            Must not be null unless the package type provides the exact package name.
	 * @throws IllegalArgumentException
	 *             If Package Type or directories are invalid.
	 */
	@Override
	public PackageLocation getPackageLocation(int packageTypeID, Object[] identities, String packageName) throws IllegalArgumentException {
		PackageType type;
		// Checked lookup failures are rethrown as IllegalArgumentException, which keeps the
		// declared signature unchecked.
		try {
			type = findPackageType(packageTypeID);
		} catch (UnsupportedVersionException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);

		} catch (FileNotFoundException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		String extension = type.getName();
		if (extension == null)
			extension = "";
		// The returned location keeps the caller's name, which may be null. Only the path carries
		// the full file name.
		String newPackageName = packageName;
		// A provideName of 2 uses the type name as the whole file name. Otherwise the type name is
		// appended as a suffix, so "host1" with a type name ".pkg" becomes "host1.pkg".
		if (type.getProvideName() == 2)
			packageName = type.getName(); // name of type is exactly the package name
		else {

			if (packageName == null)
				throw new IllegalArgumentException("packageName is NULL");
			packageName += extension;
		}

		if (packageName == null)
			throw new IllegalArgumentException("packageName is NULL");

		StringBuilder sb = new StringBuilder(commDirRoot.length() + type.getSubDir().getName().length() + 16);
		sb.append(commDirRoot);
		sb.append(type.getSubDir().getName());
		sb.append(File.separatorChar);

		switch (type.getMethod()) {
		case 1:
		case 3: {
			// every identity becomes a subdirectory
			if (identities != null) {
				int jm = identities.length;
				for (int j = 0; j < jm; j++) {
					sb.append(identities[j].toString());
					sb.append(File.separatorChar);
				}
			}
			sb.append(packageName);

			break;
		}

		case 2: {
			// per host directory, type 4 always uses "current"
			if (type.getTypeID() == PackageTypes.BASE_POLICY_FILE) {
				sb.append("current");
				sb.append(File.separatorChar);
				sb.append(packageName);
			}
			else {
				// Unlike getPackageDir, this does no check here: identities must be non-null and
				// hold a Host first.
				sb.append(((Host) identities[0]).getIDString());
				sb.append(File.separatorChar);
				sb.append(packageName);
			}
			break;
		}
		// Any other method value appends no package name, so the path ends at the type's
		// subdirectory.
		default:
			// NOOP
			;
		}
		String path = sb.toString();
		return new FilePackageLocation(this, newPackageName, path, identities, type);
	}

	/**
	 * This enumerates and returns an enumeration of Package Locations for the packages. Note: iterating through enumeration may cause exceptions due to file access errors.
	 * 
	 * @param packageTypeID
	 *            - The Package Type.
	 * @param identities
	 *            - Identifiers, Host IDs (strings) or "*" as last identity to enumerate on all directories/hosts.
	 * @return - Package Locations of relative Packages.
	 */
	@Override
	public Enumeration<PackageLocation> enumeratePackages(int packageTypeID, Object[] identities) throws IllegalArgumentException, IOException {
		// Fails fast when the connection is broken or was never established.
		checkConnection();
		// The wildcard applies only when the last identity equals "*". Iteration then goes through
		// PackageStructure, and an IOException ends it: hasMoreElements returns false and
		// nextElement returns null.
		final boolean asterics = (identities != null && identities.length > 0) && identities[identities.length - 1].equals("*");
		if (asterics) {
			PackageType type = findPackageType(packageTypeID);
			final PackageStructure packageStructure = new PackageStructure(this, type, identities);

			return new Enumeration<PackageLocation>() {
				@Override
				public boolean hasMoreElements() {
					try {
						return packageStructure.hasMoreElements();
					} catch (IOException ioEx) {
						return false;
					}
				}

				@Override
				public PackageLocation nextElement() {
					try {
						return (PackageLocation) packageStructure.nextElement();
					} catch (IOException ioEx) {
						return null;
					}
				}

			};
		} else {
			PackageType type = findPackageType(packageTypeID);
			// Suffixes are matched case-insensitively through ENGLISH lowercasing. A type with no
			// name gives "", which matches every file.
			String typeExtension = (type.getName() != null ? type.getName().toLowerCase(Locale.ENGLISH) : "");
			String dirName = getPackageDir(type, identities);
			int directoryID = getPackageDirectoryType(packageTypeID);
			// While a transaction covers this directory, the listing comes from the transaction
			// copy. For example, root "/c/", dir "/c/pol/current/" and transaction dir "tx/" give
			// "/c/tx/pol/current/".
			if (isTransactionDirectory(directoryID, identities, packageTypeID)) {
				StringBuilder buf = new StringBuilder();
				buf.append(getTransactionPath());
				buf.append(dirName.substring(commDirRoot.length()));
				dirName = buf.toString();
			}
			final String dirname = dirName;
			File dir = new File(dirname);
			String[] filelist = dir.list();
			// File.list returns null when the directory is missing or unreadable.
			if (filelist == null)
				return EmptyEnumeration.emptyEnumeration();

			// Both arrays are sized to the full listing, but only the first packageCount slots are
			// filled. Subdirectories are skipped. "A.PKG" with suffix ".pkg" yields the name "A".
			int packageCount = 0;
			final String[] packageList = new String[filelist.length];
			final String[] packageListExt = new String[filelist.length];
			for (String file : filelist) {
				if (typeExtension == null || file.toLowerCase(Locale.ENGLISH).endsWith(typeExtension))
					if (!new File(dir, file).isDirectory()) {
						packageListExt[packageCount] = file;
						packageList[packageCount] = file.substring(0, file.length() - typeExtension.length());
						packageCount++;
					}
			}

			final int packageCountFinal = packageCount;

			// The enumeration is a snapshot of the listing at call time, so files added later are
			// not seen.
			return new Enumeration<PackageLocation>() {
				private int packageIndex = 0;

				@Override
				public final boolean hasMoreElements() {
					return packageIndex < packageCountFinal;
				}

				@Override
				public final PackageLocation nextElement() {
					if (!hasMoreElements())
						throw new NoSuchElementException();

					String filename = packageList[packageIndex];
					String filenameExt = packageListExt[packageIndex];
					packageIndex++;

					// The location gets the name without suffix and the full path with it.
					return new FilePackageLocation(CommDirectory.this, filename, dirname + filenameExt, identities, type);
				}
			};
		}
	}

	/**
	 * This creates and returns path to the directory (but not file) for a package.
	 * @postcondition Returns string of full path to Package's directory, including trailing file separator.
	 * @param type
	 *            Must not be null.
	 * @param identities
	 *            - May have asterisks or specifics
	 */
	public String getPackageDir(PackageType type, Object[] identities) {
		// The capacity is only a hint; the builder grows as identities are appended.
		StringBuilder sb = new StringBuilder(commDirRoot.length() + type.getSubDir().getName().length());
		sb.append(commDirRoot);
		sb.append(type.getSubDir().getName());
		sb.append(File.separatorChar);

		switch (type.getMethod()) {
		case 1:
		case 3: {
			// every identity becomes a subdirectory
			if (identities != null) {
				int jm = identities.length;
				for (int j = 0; j < jm; j++) {
					sb.append(identities[j].toString());
					sb.append(File.separatorChar);
				}
			}
			break;
		}
		case 2: {
			// per host directory, type 4 always uses "current"
			if (type.getTypeID() == PackageTypes.BASE_POLICY_FILE) {
				sb.append("current");
				sb.append(File.separatorChar);
			}
			else if (identities != null && identities.length > 0) {
				sb.append(((Host) identities[0]).getIDString());
				sb.append(File.separatorChar);
			}
			break;
		}
		default:
			// NOOP
			;
		}
		return sb.toString();
	}

	/**
	 * Returns the count of the packages.
	 */
	@Override
	public int getPackagesCount(int packageTypeID, Object[] identities) throws IllegalArgumentException, IOException {
			// No connection check and no transaction redirect: this counts the live directory. A
			// type without a name counts every entry. Otherwise entries ending with the suffix, in
			// any case, are counted, and subdirectories count when their names match.
			PackageType type = findPackageType(packageTypeID);
			String typeExtension = (type.getName() != null ? type.getName().toLowerCase(Locale.ENGLISH) : null);
			String dirname = getPackageDir(type, identities);
			File dir = new File(dirname);
			String[] filelist = dir.list();
			if (filelist == null)
				return 0;
			if (typeExtension == null)
				return filelist.length;

			int packageCount = 0;
			int i = filelist.length;
			while (--i >= 0)
				if (filelist[i].toLowerCase(Locale.ENGLISH).endsWith(typeExtension))
					packageCount++;

			return packageCount;
	}

	/**
	 * Start to poll the package directory. A polling thread is shared by all listeners of the same package type.
	 */
	@Override
	public void startPolling(int packageTypeID, PackagesListener pollingListener, int iterations, boolean destroyPackage) {
		synchronized (pollingThreads) {
			// The first listener of a type sets the thread's iterations and destroyPackage values.
			// Later listeners only join the existing session, and their values are not used.
			PackagePollingThread pollingThread = (PackagePollingThread) pollingThreads.get(packageTypeID);
			if (pollingThread == null) {
				FilePollingSession pollingSession = new FilePollingSession(packageTypeID, pollingListener, destroyPackage);
				pollingThread = new PackagePollingThread(fsa, this, packageTypeID, pollingSession, iterations, destroyPackage);
				pollingThreads.put(packageTypeID, pollingThread);
				pollingThread.start();
			} else {
				FilePollingSession pollingSession = pollingThread.getPollingSession();
				pollingSession.addPackagesListener(pollingListener);
			}
		}
	}

	@Override
	public void refreshPolling(PackagesListener pollingListener) {
		synchronized (pollingThreads) {
			// Unknown listeners are ignored. Otherwise the refresh flag is set and the shared
			// thread interrupted.
			PollingSession pollingSession = getPollingSession(pollingListener);
			if (pollingSession == null)
				return;
			PackagePollingThread pollingThread = (PackagePollingThread) pollingThreads.get(pollingSession.getPackageTypeIntegerID());
			if (pollingThread == null)
				return;
			pollingThread.setRefresh(true);
			pollingThread.interrupt();
		}
	}

	private PollingSession getPollingSession(PackagesListener pollingListener) {
		// Linear search over all sessions. refreshPolling and finishPolling call it while holding
		// the map's monitor.
		Iterator iterator = pollingThreads.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			PackagePollingThread pollingThread = (PackagePollingThread) entry.getValue();
			if (pollingThread.getPollingSession().isPackageListener(pollingListener))
				return pollingThread.getPollingSession();
		}
		return null;
	}

	/**
	 * Finish poll to the package directory
	 */
	@Override
	public void finishPolling(PackagesListener pollingListener) {
		synchronized (pollingThreads) {
			// The shared thread is stopped and removed only when its last listener leaves.
			PollingSession pollingSession = getPollingSession(pollingListener);
			if (pollingSession == null)
				return;
			Integer id = pollingSession.getPackageTypeIntegerID();
			if (pollingThreads.get(id) == null)
				return;
			PackagePollingThread pollingThread = (PackagePollingThread) pollingThreads.get(id);
			pollingSession.removePackagesListener(pollingListener);
			if (pollingSession.getPackagesListeners().size() == 0) {
				pollingThread.stopPolling();
				pollingThreads.remove(id);
			}
		}
	}

	@Override
	public void suspendPolling(PackagesListener pollingListener) {
		// Pausing acts on the thread shared by the whole type, so every other listener of that
		// type pauses too.
		if (!threadSuspend) {
			PollingSession pollingSession = getPollingSession(pollingListener);
			if (pollingSession == null)
				return;

			PackagePollingThread thr = (PackagePollingThread) pollingThreads.get(pollingSession.getPackageTypeIntegerID());
			if (thr == null)
				return;
			if (thr.isAlive()) {
				thr.waitNow(true);
			}
		}

	}

	@Override
	public void resumePolling(PackagesListener pollingListener) {
		// Uses the same wake sequence as resumeAllThreads, and does nothing during a global
		// suspension.
		if (!threadSuspend) {
			PollingSession pollingSession = getPollingSession(pollingListener);
			if (pollingSession == null)
				return;

			PackagePollingThread thr = (PackagePollingThread) pollingThreads.get(pollingSession.getPackageTypeIntegerID());
			if (thr != null && thr.isAlive() && !thr.isInterrupted() && thr.getPollingPeriodTime() != 0) {
				thr.waitNow(false);
				thr.interrupt();
				thr.waitNow(false);
			}
		}
	}

	@Override
	public PackageType findPackageType(int id) throws IllegalArgumentException, FileNotFoundException, IOException {
		// Negative IDs are rejected. On a cache miss, commdir.cfg is reloaded from disk, replacing
		// configFile, and searched once more. So a type added to the file after connect is found
		// without reconnecting.
		if (id < 0) {
			throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidPackageType", new Object[] { Integer.toString(id) }));
		}

		if (configFile != null && configFile.getTypes() != null) {
			int i = configFile.getTypes().length;
			while (--i >= 0)
				if (configFile.getTypes()[i] != null && configFile.getTypes()[i].getTypeID() == id)
					return configFile.getTypes()[i];
		}

		loadConfig(new IniFile(commDirRoot + CONFIG_FILE_NAME, true));
		int i = configFile.getTypes().length;
		while (--i >= 0)
			if (configFile.getTypes()[i].getTypeID() == id)
				return configFile.getTypes()[i];

		throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidPackageType", new Object[] { Integer.toString(id) }));
	}

	/**
	 * Returns a new policy service.
	 * 
	 * @throws ReadOnlyModeException
	 *             if the session is not in admin mode
	 */
	@Override
	public PolicyService getPolicyService() throws ReadOnlyModeException {
		assertAdminMode();

		// Returns a new instance on every call, unlike the cached host data service.
		return new FilePolicyService(fsa, this);
	}

	@Override
	public String getLastSerialNumber() {
		return (lastSerialNumber != null) ? lastSerialNumber : "0";
	}

	private void setLastSerialNumberFromBpf() {

		// Waits for the policies lock, then reads master.idx in the policies subdirectory. Lines
		// starting with D or H are skipped. The first line starting with L names the policy file,
		// with backslashes turned into the local separator. In that file three lines are skipped,
		// and the fourth is the serial unless it contains ':', in which case the fifth is. Any
		// other first letter, or any exception, leaves the serial at "0".
		checkPoliciesDirectoryLock();
		CommSubdir policiesDir = getPoliciesSubdir();

		String policyDir = commDirRoot + policiesDir.getName() + File.separatorChar;

		String indexFileName = policyDir + "master.idx";
		if (IOUtils.exists(indexFileName)) {
			DataInputStream index = null;
			DataInputStream bpf = null;
			try {
				{
					index = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFileName), 32));
					String line = index.readLine(); // first line
					while (true) {
						if (line.startsWith("D") || line.startsWith("H"))
							line = index.readLine();
						else if (line.startsWith("L")) {
							String bpfName = line.substring(1).replace('\\', File.separatorChar);
							bpf = new DataInputStream(new BufferedInputStream(new FileInputStream(policyDir + bpfName), 256));
							bpf.readLine(); // skipped
							bpf.readLine(); // skipped
							bpf.readLine(); // skipped
							line = bpf.readLine();
							if (line.indexOf(':') == -1) {
								lastSerialNumber = line;
								return;
							}
							line = bpf.readLine();
							lastSerialNumber = line;
							return;
						} else
							break;
					}
				}
			} catch (Exception ignored) {
			} finally {
				org.apache.commons.io.IOUtils.closeQuietly(index);
				org.apache.commons.io.IOUtils.closeQuietly(bpf);
			}
		}
		lastSerialNumber = "0";
	}

	@Override
	public void setLastSerialNumber(String serial) {
		lastSerialNumber = serial;
	}

	private void checkPoliciesDirectoryLock() {
		// Sleeps in 100 ms steps while the lock file exists and is younger than the lock timeout,
		// then deletes it either way. With a 60000 ms timeout and a file touched 50 s ago, that is
		// about 10 s of waiting.
		CommSubdir policiesDir = getPoliciesSubdir();
		File lockFile = new File(commDirRoot + policiesDir.getName() + File.separatorChar + policiesDir.getLockFile());
		while (lockFile.exists() && (System.currentTimeMillis() - lockFile.lastModified() < policiesDir.getLockTimeout()))
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
			}
		lockFile.delete();
	}

	private CommSubdir getPoliciesSubdir() {
		// Looked up once through the base policy type and cached. An IOException becomes an
		// unchecked RuntimeException.
		if (policiesSubdir == null)
			try {
				PackageType packageType = findPackageType(PackageTypes.BASE_POLICY_FILE);
				policiesSubdir = packageType.getSubDir();
			} catch (IOException ex) {
				throw new RuntimeException(ResourceUtils.getResourceString("cannotGetBasePolicyType"), ex);
			}
		return policiesSubdir;
	}

	public void loadConfig(IniFile iniFile) throws UnsupportedVersionException, ConfigFormatException, IOException {
		configFile = new ConfigFile();
		configFile.loadConfig(iniFile);
	}

	ConfigFile getConfigLoader() {
		return configFile;
	}

	public CommSubdir[] getPackageDirsFromConfig() {
		// Returns null before any config has been loaded.
		if (configFile == null)
			return null;
		return configFile.getDirs();
	}

	/**
	 * @param directoryIDs
	 *            IDs of the package directories taking part in the transaction
	 * @param identity
	 *            Identities for each directory
	 * @param packageTypes
	 *            Package type IDs
	 */
	@Override
	public void startTransaction(int[] directoryIDs, Object[][] identity, int[] packageTypes) throws IOException, ReadOnlyModeException {
		// Only one transaction exists at a time. A caller waits on transactionLock until the
		// current one commits or aborts; wait releases the monitor meanwhile. Polling is suspended
		// before the transaction starts. If starting fails, the field is cleared, waiters are
		// woken and polling resumes before the exception propagates.
		assertAdminMode();
		synchronized (transactionLock) {
			waitForTransactionCompletion();
			transaction = new GenericProtocolTransaction(fsa, this, directoryIDs, identity, packageTypes);
			try {
				suspendAllThreads();
				transaction.startTransaction();
			} catch (IOException ex) {
				transaction = null;
				transactionLock.notifyAll();
				resumeAllThreads();
				throw ex;
			}
		}
	}

	/**
	 * @param directoryID ID of the package directory taking part in the transaction
	 * @param identity Identities for the directory
	 * @param packageTypes
	 *            Package type IDs
	 */
	@Override
	public void startTransaction(int directoryID, Object[] identity, int[] packageTypes) throws IOException, ReadOnlyModeException {

		// A single identity list is wrapped into a one-row array, and null stays null.
		Object[][] identityIDs;
		if (identity != null) {
			identityIDs = new Object[1][];
			identityIDs[0] = identity;
		} else {
			identityIDs = (Object[][]) null;
		}
		startTransaction(new int[] { directoryID }, identityIDs, packageTypes); // Make array to contain the one...
	}

	private void waitForTransactionCompletion() {
		// Callers must hold transactionLock. The loop rechecks after each wake because notifyAll
		// wakes every waiter.
		while (transaction != null) {
			ThreadUtils.waitWithoutInterruption(transactionLock);
		}
	}

	@Override
	public void abortTransaction() {
		// Does nothing without a transaction. An IOException from the abort is dropped, but the
		// field is still cleared, waiters woken and polling resumed.
		synchronized (transactionLock) {
			if (transaction != null) {
				try {
					transaction.abortTransaction();
				} catch (IOException ignored) {
				} finally {
					transaction = null;
					transactionLock.notifyAll();
					resumeAllThreads();
				}
			}
		}
	}

	@Override
	public void commitTransaction() throws IOException, TransactionStateException {
		// A failed commit still propagates, but the transaction is discarded in every case, so it
		// cannot be retried or aborted afterwards.
		synchronized (transactionLock) {
			if (transaction == null)
				throw new TransactionStateException("Transaction has not been started");
			try {
				transaction.commitTransaction();
			} finally {
				transaction = null;
				transactionLock.notifyAll();
				resumeAllThreads();
			}
		}
	}

	int getPackageDirectoryType(int packageTypeID) {
		// Returns -1 on an IOException. An unknown ID still throws IllegalArgumentException from
		// findPackageType.
		try {
			PackageType type = findPackageType(packageTypeID);
			return type.getSubDir().getDirectoryID();
		} catch (IOException io) {
			return -1;
		}
	}

	void addDeleteFileInTransaction(String fileName) {
		// Ignored when no transaction is open.
		synchronized (transactionLock) {
			if (transaction != null)
				transaction.addDeleteFileInTransaction(fileName);
		}
	}

	public boolean isTransactionPackage(int packageTypeID) throws IOException {
		PackageType type = findPackageType(packageTypeID);
		return isTransactionDirectory(type.getSubDir().getDirectoryID(), null, packageTypeID);
	}

	public boolean isTransactionPackage(int packageTypeID, Object[] identities) throws IOException {
		PackageType type = findPackageType(packageTypeID);
		return isTransactionDirectory(type.getSubDir().getDirectoryID(), identities, packageTypeID);
	}

	public boolean isTransactionPackage(PackageType type, Object[] identities) {
		return isTransactionDirectory(type.getSubDir().getDirectoryID(), identities, type.getTypeID());
	}

	boolean isTransactionDirectory(PackageType type, Object[] iden) {
		return isTransactionDirectory(type.getSubDir().getDirectoryID(), iden, type.getTypeID());
	}

	boolean isTransactionDirectory(int packageDirectoryID, Object[] iden) {
		return isTransactionDirectory(packageDirectoryID, iden, -1);
	}

	boolean isTransactionDirectory(int packageDirectoryID, Object[] iden, int type) {
		// Returns false whenever no transaction is open. The two-argument overload passes -1 as
		// the type.
		synchronized (transactionLock) {
			if (transaction == null)
				return false;
			return transaction.packageInTransaction(packageDirectoryID, iden, type);
		}
	}

	public boolean isReadOnlyMode() {
		// A snapshot from the last connect, whereas other methods ask the session manager each
		// time.
		return readOnly;
	}

	public void checkConnection() throws ConnectionException {
		// A missing root marks the connection BROKEN first, so the same call then throws.
		if (!(new File(commDirRoot).exists())) {
			setConnectionState(ConnectionState.BROKEN);
		}
		if (!getConnectionState().isConnected())
			throw new ConnectionException(ResourceUtils.getDefaultResourceString(ConnectionException.class, "Request_without_established_connection"), ResourceUtils.getResourceString(ConnectionException.class, "Request_without_established_connection"));
	}

	boolean comdirExists() {
		return new File(commDirRoot).exists();
	}

	void setConnectionBroken() {
		// Marks the connection broken, aborts any open transaction and pauses all polling. The
		// lock thread is left running.
		setConnectionState(ConnectionState.BROKEN);
		abort();
		suspendAllThreads();
	}

	/**
	 * @postcondition caller must close stream
	 */
	@Override
	public MultiplePackageInputStream getMultiplePackageInputStream(int packageTypeID, Object[] identities) throws IOException, FileNotFoundException, ConnectionException {
		// Checks the connection before looking up the type, so a disconnected call fails with
		// ConnectionException.
		checkConnection();
		return new FileMultiplePackageInputStream(identities, this, findPackageType(packageTypeID));
	}

	String getTransactionPath() {
		// Relies on commDirRoot ending with a separator. Root "/c/" and directory "tx" give
		// "/c/tx/".
		return commDirRoot + getTransactionDirectoryName();
	}

	String getRecoveryPath() {
		return commDirRoot + getRecoveryDirectoryName();
	}

	String getTransactionDirectoryName() {
		String directoryName = configFile.getTransactionDirectoryName();
		// Appends a separator when one is missing, so "tx" becomes "tx/". A null name stays null.
		return (directoryName != null && !directoryName.endsWith(File.separator) ? directoryName + File.separator : directoryName);
	}

	String getRecoveryNewFileLogName() {
		return configFile.getNewFileLogName();
	}

	String getRecoveryNewFileLogPath() {
		// Root "/c/", recovery directory "rec" and log "new.log" give "/c/rec/new.log".
		return commDirRoot + getRecoveryDirectoryName() + configFile.getNewFileLogName();
	}

	String getOldDirsLogName() {
		return configFile.getOldDirsLogName();
	}

	String getOldDirsLogPath() {
		return commDirRoot + getRecoveryDirectoryName() + configFile.getOldDirsLogName();
	}

	String getIgnoreName() {
		return configFile.getIgnoreFile();
	}

	String getIgnoreFileName() {
		return configFile.getIgnoreFile();
	}

	String getRecoveryDirectoryName() {
		String directoryName = configFile.getRecoveryDirectoryName();
		return (directoryName != null && !directoryName.endsWith(File.separator) ? directoryName + File.separator : directoryName);
	}

	public ServerLocation getServerLocation() {
		return location;
	}

	boolean commdirExists() {
		return new File(commDirRoot).exists();
	}

	@Override
	public HostDataService getHostDataService() {
		// Wraps the same private service that getHostDataServicePrv returns, creating it first
		// when needed.
		if (hostDataService == null) {
			if (hostDataServicePrv == null)
				hostDataServicePrv = new FileHostDataServicePrv(fsa, this);
			hostDataService = new FileHostDataService(hostDataServicePrv);
		}
		return hostDataService;

	}

	@Override
	public HostDataServicePrv getHostDataServicePrv() {
		if (hostDataServicePrv == null)
			hostDataServicePrv = new FileHostDataServicePrv(fsa, this);
		return hostDataServicePrv;
	}

	public String getCommDirRoot() {
		return commDirRoot;
	}

	
	public CommSubdir getCommSubdir(int packageDirectoryID) {
		CommSubdir[] dirs = getPackageDirsFromConfig();
		// Uses the same 1-based IDs as getPackageDirectory. configFile must be loaded, because the
		// dirs array is dereferenced.
		if (--packageDirectoryID < 0 || packageDirectoryID >= dirs.length)
			throw new IllegalArgumentException();
		return dirs[packageDirectoryID];
	}
	
	@Override
	public String getServerVersionString() {
		return "";
	}

	@Override
	public StatusService getStatusService() {
		if (statusService == null)
			statusService = new StatusServiceImpl(fsa);
		return statusService;
	}

	/**
	 * Created with this object and shared with the package classes that ask for it.
	 */
	ThreadSheduler getThreadSheduler() {
		return threadSheduler;
	}

	@Override
	public HostConnectionStatusService getHostConnectionStatusService() {
		if (hostConnectionStatusService == null)
			hostConnectionStatusService = new HostConnectionStatusServiceImpl(fsa);
		return hostConnectionStatusService;
	}

	/**
	 * Reports an empty alert summary: the handler sees a start and an end with nothing between.
	 */
	private static final class NullAlertService implements AlertService {

		@Override
		public void getAlertSummaryInfo(List<? extends Domain> domains, AlertSummaryHandler handler) {
			handler.startAlertSummaryInfo();
			handler.endAlertSummaryInfo();
		}

	}

	@Override
	public AlertService getAlertService() {
		// Returns a new instance on each call.
		return new NullAlertService();
	}

	@Override
	public DbUpdateServicePrv getDbUpdateServicePrv() {
		// Created lazily once and reused afterwards, like the status and connection status
		// services.
		if (dbUpdateService == null)
			dbUpdateService = new DbUpdateServicePrvImpl(fsa);
		return dbUpdateService;
	}

}
