/*
 * Runs a client session against a server. Settings are read and written through a property store
 * tied to the current server location. At start, a background thread retries connecting and
 * loading the domain database and MIBs until the connection holds. It then builds an HTTP comm
 * directory and three polling managers for domain, status and alert data, and a connection
 * listener refreshes them after reconnects. The class also issues serial numbers above the last
 * stored one, runs exit listeners, picks a resource locale and builds a fixed permission set for
 * loaded code, while its signing and key methods throw UnsupportedOperationException.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.security.DFSignedObject;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.launcher.LauncherException;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionEvent;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.ConnectionListener;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.ConnectionStateListener;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.ServerLocationException;
import com.telteno.fsa.comm.UnsupportedFSMSVersionException;
import com.telteno.fsa.comm.UnsupportedVersionException;
import com.telteno.fsa.comm.WriteAccessException;
import com.telteno.fsa.comm.http.FSMSResponseCode;
import com.telteno.fsa.comm.http.FSMSResponseCodeException;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbLoadingException;
import com.telteno.fsa.domain.DomainDbSignatureVerificationException;
import com.telteno.fsa.domain.DomainDbVersionException;
import com.telteno.fsa.domain.DomainTreeRefresher;
import com.telteno.fsa.mib.MibApiVersionException;
import com.telteno.fsa.mib.MibCheckException;
import com.telteno.fsa.mib.MibLoadingException;
import com.telteno.fspmwr.FSPMWR;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.FSPMWRRuntimeInfo;
import com.telteno.fspmwr.comm.MIBManager;
import com.telteno.fspmwr.comm.http.AlertManager;
import com.telteno.fspmwr.comm.http.DomainManager;
import com.telteno.fspmwr.comm.http.HttpCommdir;
import com.telteno.fspmwr.comm.http.StatusManager;
import com.telteno.fspmwr.comm.item.alert.AlertItemParser;
import com.telteno.fspmwr.comm.item.domain.DomainItemParser;
import com.telteno.fspmwr.comm.item.property.PropertyItemParser;
import com.telteno.fspmwr.comm.item.status.StatusItemParser;
import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.db.item.alert.AlertDBItemListener;
import com.telteno.fspmwr.db.item.domain.DomainDBItemListener;
import com.telteno.fspmwr.db.item.property.PropertyDBItemListener;
import com.telteno.fspmwr.db.item.status.StatusDBItemListener;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.util.ErrorHelper;
import com.telteno.common.util.PropertiesStore;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.Permissions;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.PropertyPermission;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.avalon.framework.logger.LogEnabled;
import org.apache.avalon.framework.logger.Logger;

/**
 * The caller of start, the background startup thread it spawns and the connection listener
 * callbacks all work on the same instance; the three manager fields are volatile so readers on
 * other threads see them once the startup thread assigns them, while userName, hostName and
 * commdir are plain fields set during start.
 */
public class FSPMWRSessionManager extends AbstractCoreModule implements FSPMWRRuntimeInfo, SessionManagerPrv, LogEnabled {

    public static final ModuleID moduleID = new ClassNameModuleID();

    /**
     * Taken from the user.name system property in start; null before start or when the property is
     * absent.
     */
    private String userName;
    /**
     * Local host name resolved in start; stays null if the local host cannot be resolved.
     */
    private String hostName;

    // logger
    private Logger logger;

    //fspmwr http comm dir
    private HttpCommdir commdir;
    /**
     * Wraps the backing property store together with the current server location; every property
     * accessor of this class delegates to it, and setServerLocation keeps its location in step
     * with the serverLocation field.
     */
    private final ServerLocationPropertiesStore serverProperties;

    /**
     * Copy-on-write, so exit and canExit iterate over a snapshot and a listener may add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ExitListener> exitListeners = new CopyOnWriteArrayList<ExitListener>();

    /**
     * Sentinel for the lazily computed platform code; it differs from -1, which getPlatform stores
     * for an unknown or missing OS name, so an unknown result is cached as well and not
     * recomputed.
     */
    private static final int platformNotInitialized = -2;

    /**
     * System properties that code running under a protection domain from getProtectionDomain may
     * read; each name becomes a read-only PropertyPermission.
     */
    private static final String[] permittedPropertiesOnRead = {
            "java.version",
            "java.vendor",
            "java.vendor.url",
            "java.class.version",
            "java.specification.version",
            "java.specification.vendor",
            "java.specification.name",
            "java.vm.specification.version",
            "java.vm.specification.vendor",
            "java.vm.specification.name",
            "java.vm.version",
            "java.vm.vendor",
            "java.vm.name",
            "os.name",
            "os.version",
            "os.arch",
            "file.separator",
            "path.separator",
            "line.separator"
    };

    /**
     * Returned by the InitInfo getters while the matching manager has not been created yet: not
     * done, start time -1 and zero of zero items.
     */
    private final InitInfo notStartedInitInfo = new InitInfo() {
        public boolean initDone() {
            return false;
        }

        public long getStartTime() {
            return -1;
        }

        public int getDone() {
            return 0;
        }

        public int getTotal() {
            return 0;
        }
    };
    /**
     * Guards getNextSerialNumber so two callers cannot read the same stored maximum and hand out
     * the same number.
     */
    private final Object serialNumberLock = new Object();
    /**
     * Starts session tasks for startSessionThread; start enables it before the connection thread
     * is launched, and that thread uses it for the DomainTreeRefresher.
     */
    private final SessionThreadManager sessionThreadManager = new SessionThreadManagerImpl();

    /**
     * Cached result of getPlatform, filled in on the first call.
     */
    private int platform = platformNotInitialized;
    private ServerLocation serverLocation;
    /**
     * Created and registered by start and null before that, so addURLStreamHandlerFactory and
     * removeURLStreamHandlerFactory rely on start having run.
     */
    private FSAStreamHandlerFactory streamHandlerFactory = null;

    /**
     * Assigned on the startup thread only after the connection loop has succeeded; null until
     * then.
     */
    private volatile DomainManager fspmwrDomainManager = null;
    private volatile StatusManager fspmwrStatusManager = null;
    private volatile AlertManager fspmwrAlertManager = null;

    /**
     * The property store must exist before setServerLocation runs, because that method forwards
     * the location to it; the initial location is itself built from the same store.
     */
    public FSPMWRSessionManager() {
    	super();
        this.serverProperties = new ServerLocationPropertiesStore(getBackingPropertiesStore());
    	this.setServerLocation(new ServerLocation(this.serverProperties, 1));
    }

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.logger.LogEnabled#enableLogging(org.apache.avalon.framework.logger.Logger)
     */
    public void enableLogging(Logger logger) {
        this.logger = logger;
    }

    //----SessionManager specific----


    final public String getFSAHome() {
        // Home directory string as held by the properties store; getProtectionDomain appends the
        // lib and log names to it directly, so it is used as if it ends with a separator.
        return FSPMWRPropertiesStore.getInstance().getHomeDir();
    }

    /**
     * Also the root of the read, write and delete file permissions granted in getProtectionDomain.
     */
    final public String getTempDirectory() {
        return FSPMWRPropertiesStore.getInstance().getTemp();
    }

    public String getUserName() {
        return userName;
    }

    public String getHostName() {
        return hostName;
    }

    final public float getVersion() {
        return 5.7F;
    }

    final public int getMajorVersion() {
        return 5;
    }

    final public int getMinorVersion() {
        return 7;
    }

    final public int getServicePackVersion() {
        return 0;
    }

    final public int getBuildNumber() {
        return 2826;
    }

    /**
     * Maps the os.name property to a code once and caches it: Windows names containing nt, 2000 or
     * xp give 0, other Windows names 1, Solaris or SunOS 2, Linux 3, anything else or a missing
     * property -1. For example "Windows XP" lowercases to "windows xp" and gives 0, "Windows 10"
     * gives 1 and "Mac OS X" gives -1.
     */
    final public int getPlatform() {

        if (platform == platformNotInitialized) {
            String osName = System.getProperty("os.name");
            if (osName != null) {
                // English lowercasing keeps the matching independent of the default locale, which
                // initLocale may change.
                osName = osName.toLowerCase(Locale.ENGLISH);
                if (osName.contains("windows") && (osName.contains("nt") || osName.contains("2000") ||
                        osName.contains("xp"))) {
                    platform = 0;
                } else if (osName.contains("windows")) {
                    platform = 1;
                } else if (osName.contains("solaris") || osName.contains("sunos")) {
                    platform = 2;
                } else if (osName.contains("linux")) {
                    platform = 3;
                } else {
                    platform = -1;
                }
            } else {
                platform = -1;
            }
        }
        return platform;

    }

    final public PropertiesStore getBackingPropertiesStore() {
        return FSPMWRPropertiesStore.getInstance();
    }

    /**
     * Every property read and write below goes through serverProperties, not straight to the
     * backing store, so the store can take the current server location into account.
     */
    final public String getProperty(String name) {
        return this.serverProperties.getProperty(name);
    }

    final public String getProperty(String name, String defaultValue) {
        return this.serverProperties.getProperty(name, defaultValue);
    }

    final public void setProperty(String name, String value) {
        this.serverProperties.setProperty(name, value);
    }

    final public void setTempProperty(String name, String value) {
        this.serverProperties.setTempProperty(name, value);
    }

    final public int getIntProperty(String name) {
        return this.serverProperties.getIntProperty(name);
    }

    final public int getIntProperty(String name, int defaultValue) {
        return this.serverProperties.getIntProperty(name, defaultValue);
    }

    final public void setIntProperty(String name, int value) {
        this.serverProperties.setIntProperty(name, value);
    }

    final public void setTempIntProperty(String name, int value) {
        this.serverProperties.setTempIntProperty(name, value);
    }

    final public boolean getBooleanProperty(String name) {
        return this.serverProperties.getBooleanProperty(name);
    }

    final public boolean getBooleanProperty(String name, boolean defaultValue) {
        return this.serverProperties.getBooleanProperty(name, defaultValue);
    }

    final public void setBooleanProperty(String name, boolean value) {
        this.serverProperties.setBooleanProperty(name, value);
    }

    final public void setTempBooleanProperty(String name, boolean value) {
        this.serverProperties.setTempBooleanProperty(name, value);
    }

    final public String getDefaultPropertyValue(String name) {
        return this.serverProperties.getDefaultPropertyValue(name);
    }

    final public void removeProperty(String name) {
        this.serverProperties.removeProperty(name);
    }

    final public void addPropertyChangeListener(PropertyChangeListener l) {
        this.serverProperties.addPropertyChangeListener(l);
    }

    final public void removePropertyChangeListener(PropertyChangeListener l) {
        this.serverProperties.removePropertyChangeListener(l);
    }

    final public void addPropertyChangeListener(String propertyName,
                                                PropertyChangeListener l) {
        this.serverProperties.addPropertyChangeListener(propertyName, l);
    }

    final public void removePropertyChangeListener(String propertyName,
                                                   PropertyChangeListener l) {
        this.serverProperties.removePropertyChangeListener(propertyName, l);
    }

    final public String getPersistentPropertyValueSpi(String name) {
        return this.serverProperties.getPersistentPropertyValueSpi(name);
    }

    final public String getTempPropertyValueSpi(String name) {
        return this.serverProperties.getTempPropertyValueSpi(name);
    }

    final public void setPersistentPropertyValueSpi(String name, String value) {
        this.serverProperties.setPersistentPropertyValueSpi(name, value);
    }

    final public void setTempPropertyValueSpi(String name, String value) {
        this.serverProperties.setTempPropertyValueSpi(name, value);
    }

    final public String getDefaultPropertyValueSpi(String name) {
        return this.serverProperties.getDefaultPropertyValueSpi(name);
    }

    final public ServerLocation getServerLocation() {
        return serverLocation;
    }

    /**
     * Keeps the field and the property store pointing at the same location; the startup loop reads
     * the field again on each connect attempt.
     */
    final public void setServerLocation(ServerLocation loc) {
        this.serverLocation = loc;
        this.serverProperties.setServerLocation(loc);
    }

    /**
     * A new factory instance is stored in the field before registration is tried, and later
     * protocol handlers are added to that instance even when the JDK rejects the registration with
     * an Error.
     */
    private void setURLStreamHandlerFactory() {
        streamHandlerFactory = new FSAStreamHandlerFactory();
        try {
            URL.setURLStreamHandlerFactory(streamHandlerFactory);
        } catch (Error er) {
        }
        // from JDK API specification:
        // If setURLStreamHandlerFactory had already been called before,
        // new settings ignored, and Error exception thrown
    }

    final public void start(String[] args) {
        start(args, null);
    }

    /**
     * Sets up user, host, locale, URL handlers, session threads and the error stream on the
     * calling thread, then returns at once while a new thread connects and loads data; the
     * InitInfo getters report progress once the managers exist.
     */
    final public void start(String[] args, byte[] environment) {
        userName = System.getProperty("user.name", null);
        try {
            InetAddress ia = InetAddress.getLocalHost();
            hostName = ia.getHostName();
        } catch (UnknownHostException ex) {
        }

        // init locale
        initLocale();
        // initLocale runs first because getSupportedLocale reads Locale.getDefault, which
        // initLocale may switch to English.
        ResourceUtils.setResourceLocale(getSupportedLocale());

        // URLStreamHandlerFactory
        setURLStreamHandlerFactory();
        // Enabled before the connection thread starts, since that thread launches the
        // DomainTreeRefresher through startSessionThread.
        sessionThreadManager.enableSessionThreads();
        
        redirectSystemErr();

        // connect in the background so the event thread stays free
        new Thread(new Runnable() {

            public void run() {
                // Each pass tries the whole startup: connect, load the domain database, update,
                // load and check MIBs, and start the DomainTreeRefresher. Any listed failure is
                // logged and cleaned up, and the loop repeats while the comm manager reports not
                // connected.
                do {
                try {
                    try {
                        fsa.getCommManagerPrv().connect(serverLocation);
                        // check for domain file
                        DomainDbLoader domainDbLoader;
                        try {
                            // A signature or version failure of the domain database undoes the
                            // partial startup, and continue jumps to the loop condition; the
                            // finally block still runs first, so the retry waits one polling
                            // period like any other failure.
                            domainDbLoader = fsa.getDomainManagerPrv().loadDomainDb();
                        } catch (DomainDbSignatureVerificationException ex) {
                            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                            // clear old values
                            cleanupAfterStartupFailure();
                            continue;
                        } catch (DomainDbVersionException ex) {
                            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                            // clear old values
                            cleanupAfterStartupFailure();
                            continue;
                        }

                        // The set returned by updateMibs is handed to loadMibs, and checkFsmaMib
                        // runs only after loading has finished.
                        Set<String> ignoreSet = fsa.getMibManagerPrv().updateMibs();
                        fsa.getMibManagerPrv().loadMibs(ignoreSet);
                        fsa.getMibManagerPrv().checkFsmaMib();

                        //start DomainTreeRefresher
                        startSessionThread(new DomainTreeRefresher(fsa, domainDbLoader));
                    } catch (DomainDbLoadingException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                        cleanupAfterStartupFailure();
                    } catch (WriteAccessException wa) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{wa.getLocalizedMessage()}), wa);
                        cleanupAfterStartupFailure();
                    } catch (UnsupportedVersionException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "otherFsaVersionRequired", new Object[]{ex}), ex);
                        cleanupAfterStartupFailure();
                    } catch (UnsupportedFSMSVersionException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "otherFSMSVersionRequired", new Object[]{ex.getCurrentVersion(), ex.getRequiredVersion()}), ex);
                        cleanupAfterStartupFailure();
                    } catch (SocketException sex) {
                        logger.error(
                                ResourceUtils.getResourceString(
                                        FSPMWR.class,
                                        "cannotConnect",
                                        new Object[]{ResourceUtils.getResourceString(FSPMWR.class, "socketException")}
                                ),
                                sex
                        );
                        cleanupAfterStartupFailure();
                    } catch (MibCheckException mib) {
                        // A failed MIB check is cleaned up like the other failures but is not
                        // logged here.
                        cleanupAfterStartupFailure();
                    } catch (MibLoadingException mib) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{mib.getLocalizedMessage()}), mib);
                        cleanupAfterStartupFailure();
                    } catch (MibApiVersionException api) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{api.getLocalizedMessage()}), api);
                        cleanupAfterStartupFailure();
                    } catch (FSMSResponseCodeException ex) {
                        // For FSMS_ADM_NOT_INITIALIZED only the NotInitialized message differs;
                        // the cleanup and the retry are the same as for any other response code.
                        if (FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED == ex.getResponseCode()) {
                            // we need to wait
                            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "NotInitialized"), ex);
                        } else {
                            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                        }
                        // Unlike the branches above, the next two keep the connection
                        // open. MIBs and the domain database are still unloaded, and the loop
                        // condition then checks isConnected.
                        cleanupAfterStartupFailure();
                    } catch (ConnectionException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                        cleanupAfterStartupFailure(false);
                    } catch (LockedException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                        cleanupAfterStartupFailure(false);
                    } catch (IOException ex) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "cannotConnect", new Object[]{ex.getLocalizedMessage()}), ex);
                        cleanupAfterStartupFailure();
                    }
                } finally {
                    // Runs after every pass, including continue and success, and waits only while
                    // not connected. The period comes from fspmwr.comm.FSMSConnectionCreatePeriod
                    // and is in milliseconds; Object.wait treats 0 as waiting until notified. An
                    // interrupt becomes a RuntimeException that ends this thread.
                    if (!fsa.getCommManagerPrv().getConnectionState().isConnected()) {
                        long pollingPeriod = getIntProperty("fspmwr.comm.FSMSConnectionCreatePeriod");
                        try {
                            synchronized (this) {
                                this.wait(pollingPeriod);
                            }
                        } catch (InterruptedException e) {
                            throw new RuntimeException("InterruptedException occurred: " + e);
                        }
                    }
                }
                } while (!fsa.getCommManagerPrv().getConnectionState().isConnected());

                // Reached only once connected. The comm directory, the connection listener and the
                // managers are created once per start; later reconnects go through the listener's
                // refresh and do not run this block again.
                commdir = new HttpCommdir(fsa);
                fsa.getCommManagerPrv().addConnectionStateListener(new FSPMWRConnectionListener());

                // mib
                MIBManager.sharedInstance().load(commdir);

                // init managers
                fspmwrDomainManager = new DomainManager(commdir);
                fspmwrStatusManager = new StatusManager(commdir);
                fspmwrAlertManager = new AlertManager(commdir);

                // init listeners
                fspmwrDomainManager.setCommdirItemListener(new DomainDBItemListener(commdir, new DomainItemParser(1)));
                // setCommdirItemListener is called twice on the domain manager, first with the
                // domain listener and then with the property listener; the status and alert
                // managers each get one call.
                fspmwrDomainManager.setCommdirItemListener(new PropertyDBItemListener(commdir, new PropertyItemParser(1)));
                fspmwrStatusManager.setCommdirItemListener(new StatusDBItemListener(commdir, new StatusItemParser(1)));
                fspmwrAlertManager.setCommdirItemListener(new AlertDBItemListener(commdir, new AlertItemParser(1)));

                // start polling
                fspmwrDomainManager.startPolling();
                // Each manager's polling is started and at once suspended, and is resumed only
                // after that manager's start call further down.
                fspmwrDomainManager.suspendPolling();
                fspmwrStatusManager.startPolling();
                fspmwrStatusManager.suspendPolling();
                fspmwrAlertManager.startPolling();
                fspmwrAlertManager.suspendPolling();

                // start downloading
                fspmwrDomainManager.start(true);
                // Managers are started and resumed one at a time in domain, status, alert order,
                // each start finishing before its polling resumes.
                fspmwrDomainManager.resumePolling();
                fspmwrStatusManager.start();
                fspmwrStatusManager.resumePolling();
                fspmwrAlertManager.start();
                fspmwrAlertManager.resumePolling();

                DBHelper.sharedInstance().dumpStatistics();
            }
        }).start();
    }

    /**
     * Full cleanup, including a disconnect, so the next pass of the startup loop connects from
     * scratch.
     */
    private void cleanupAfterStartupFailure() {
        cleanupAfterStartupFailure(true);
    }

    /**
     * MIBs are unloaded before the domain database; the comm manager is disconnected only when
     * commManagerCleanup is true.
     */
    private void cleanupAfterStartupFailure(boolean commManagerCleanup) {
        // clear old values
        fsa.getMibManagerPrv().unloadMibs();
        fsa.getDomainManagerPrv().unloadDomainDb();
        if (commManagerCleanup) {
            fsa.getCommManagerPrv().disconnect();
        }
    }

    /**
     * Points the error stream at the configured error log file, labelled with the string form of
     * the AppInfo module from the app context; startup continues if this throws an IOException.
     */
    private void redirectSystemErr() {
        try {
            ErrorHelper.sharedInstance().setErrorStreamName(
                    FSPMWRPropertiesStore.getInstance().getErrorLogFile(),
                    fsa.getContext().getModule(AppInfo.MODULE_ID).toString());
        } catch (IOException ioe) {
        }
    }

    public void addURLStreamHandlerFactory(String protocol, URLStreamHandler handler) {
        streamHandlerFactory.addURLStreamHandler(protocol, handler);
    }

    public void removeURLStreamHandlerFactory(String protocol) {
        streamHandlerFactory.removeURLStreamHandler(protocol);
    }

    /**
     * This session always reports read-only mode.
     */
    final public boolean isReadOnlyMode() {
        return true;
    }


    /**
     * For example a last comm serial of "1700000000005", a stored "42" and a clock of
     * 1700000000000 give 1700000000006, which is stored and returned; a value that does not parse
     * as an integer counts as 0. Holding serialNumberLock across read, store and save keeps the
     * results strictly increasing across callers.
     */
    final public BigInteger getNextSerialNumber() {
        synchronized (serialNumberLock) {
            //1. last comm serial number
            //2. stored property
            //3. current time
            //4. next = max(1,2,3)+1
            //5. save property
            //6. return next
            BigInteger commNum;
            try {
                commNum = new BigInteger(fsa.getCommManagerPrv().getLastSerialNumber());
            } catch (NumberFormatException nf) {
                commNum = new BigInteger("0");
            }
            BigInteger propNum;
            try {
                propNum = new BigInteger(getProperty("fsa.session.serialNumber"));
            } catch (NumberFormatException nf) {
                propNum = new BigInteger("0");
            }
            BigInteger timeNum;
            try {
                timeNum = new BigInteger(Long.toString(System.currentTimeMillis()));
            } catch (NumberFormatException nf) {
                timeNum = new BigInteger("0");
            }

            BigInteger max = timeNum.max(commNum.max(propNum));
            max = max.add(new BigInteger("1"));

            setProperty("fsa.session.serialNumber", max.toString());
            try {
                // doPrivileged makes the save be checked against this class's protection domain
                // and not against less privileged code further up the stack.
                AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    public Object run() {
                        saveProperties();
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                Exception ex = e.getException();
                if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
            }
            return max;
        }
    }

    /**
     * The comm manager validates the location; a ServerLocationException or IOException is logged
     * as invServerLocation and gives false, and any other result gives true.
     */
    final public boolean checkAndCreateServerLocation(ServerLocation location, boolean checkConfig) {
        try {
            fsa.getCommManagerPrv().checkServerLocation(location, checkConfig);
            return true;
        } catch (ServerLocationException ex) {
            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "invServerLocation", new Object[]{ex.getLocalizedMessage()}));
            return false;
        } catch (IOException ex) {
            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "invServerLocation", new Object[]{ex.getLocalizedMessage()}));
            return false;
        }
    }

    /**
     * Same check as checkAndCreateServerLocation, with showMessage passed as the comm manager's
     * second argument.
     */
    final public boolean checkServerLocation(ServerLocation location, boolean showMessage, boolean showHelpWithEditButton) {
        try {
            fsa.getCommManagerPrv().checkServerLocation(location, showMessage);
            return true;
        } catch (ServerLocationException ex) {
            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "invServerLocation", new Object[]{ex.getLocalizedMessage()}));
            return false;
        } catch (IOException ex) {
            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "invServerLocation", new Object[]{ex.getLocalizedMessage()}));
            return false;
        }
    }

    final public void saveProperties() {
        FSPMWRPropertiesStore.getInstance().saveProperties();
    }

    final public void addExitListener(ExitListener l) {
        this.exitListeners.add(l);
    }

    final public void removeExitListener(ExitListener l) {
        this.exitListeners.remove(l);
    }

    final public void exit(int errCode) {
        exit(errCode, true);
    }

    /**
     * Notifies every exit listener in registration order, logging any RuntimeException and going
     * on with the next one, then saves properties when asked; nothing here ends the process.
     */
    final public void exit(int errCode, boolean saveProperties) {
        ExitEvent event = new ExitEvent(this, errCode);
        for (ExitListener listener : this.exitListeners) {
            try {
                listener.exiting(event);
            } catch (RuntimeException ex) {
                logger.error(ex.getLocalizedMessage());
            }
        }
        if (saveProperties) {
            saveProperties();
        }
    }

    /**
     * The first listener that returns false vetoes the exit and later listeners are not asked; a
     * listener that throws a RuntimeException counts as no veto, and with no listeners the answer
     * is true.
     */
    public boolean canExit(int errCode) {
        ExitEvent event = new ExitEvent(this, errCode);
        for (ExitListener listener : this.exitListeners) {
            try {
                if (!listener.canExit(event)) {
                    return false;
                }
            } catch (RuntimeException ex) {
                logger.error(ex.getLocalizedMessage());
            }
        }
        return true;
    }

    /**
     * Only an English setting changes the default locale; any other value or a missing property
     * leaves the JVM default as it is.
     */
    private void initLocale() {
        String lang = getProperty("fsa.session.locale.language");
        if (lang != null && lang.equals(Locale.ENGLISH.getLanguage())) {
            Locale.setDefault(Locale.ENGLISH);
        }
    }
    /**
     * Registered once the startup loop has connected; turns comm manager state changes into log
     * messages, a full refresh after a reconnect or recovery, and a blocking reconnect loop after
     * a break.
     */
    private class FSPMWRConnectionListener implements ConnectionListener, ConnectionStateListener {

        /**
         * Passes the comm manager's state changes on as the connection events below: stable again
         * after a broken connection is a reconnect, after an unstable one a recovery.
         */
        public void connectionStateChanged(ConnectionStateEvent event) {
            ConnectionState oldState = event.getOldState();
            switch (event.getNewState()) {
            case CONNECTED_STABLE:
                // For example BROKEN to CONNECTED_STABLE gives RECONNECT and a refresh,
                // CONNECTED_UNSTABLE to CONNECTED_STABLE gives RECOVERY_FROM_UNSTABLE and a
                // refresh, and any other old state gives ESTABLISHED, which only logs.
                int code = oldState == ConnectionState.BROKEN ? ConnectionEvent.RECONNECT : oldState == ConnectionState.CONNECTED_UNSTABLE ? ConnectionEvent.RECOVERY_FROM_UNSTABLE : ConnectionEvent.ESTABLISHED;
                ConnectionEvent connectionEvent = new ConnectionEvent(this, code);
                if (code == ConnectionEvent.ESTABLISHED) {
                    connectionEstablished(connectionEvent);
                } else if (code == ConnectionEvent.RECONNECT) {
                    connectionReconnect(connectionEvent);
                } else {
                    connectionRecovery(connectionEvent);
                }
                break;
            case CONNECTED_UNSTABLE:
                // Events for non-stable states carry code 0; connectionBroken and
                // connectionDisconnected do not look at the code.
                connectionUnstable(new ConnectionEvent(this, 0));
                break;
            case BROKEN:
                connectionBroken(new ConnectionEvent(this, 0));
                break;
            default:
                connectionDisconnected(new ConnectionEvent(this, 0));
            }
        }

        public void connectionEstablished(ConnectionEvent event) {
            if (ConnectionEvent.ESTABLISHED == event.getConnectionCode()) {
                logger.info(ResourceUtils.getResourceString(FSPMWR.class, "Connect"));
            }
        }

        /**
         * On RECONNECT all four data kinds are refreshed on the thread that delivered the event;
         * other codes only log which kind of reconnect failure occurred.
         */
        public void connectionReconnect(ConnectionEvent event) {
            if (ConnectionEvent.RECONNECT == event.getConnectionCode()) {
                logger.info(ResourceUtils.getResourceString(FSPMWR.class, "Reconnect"));
                refresh();
            } else if (ConnectionEvent.CANNOT_RECONNECT_CONFLICT == event.getConnectionCode()) {
                logger.error(ResourceUtils.getResourceString(FSPMWR.class, "FailedReconnectConflict"));
            } else {
                logger.error(ResourceUtils.getResourceString(FSPMWR.class, "FailedReconnect"));
            }
        }

        /**
         * Refreshes only for RECOVERY_FROM_UNSTABLE; other codes are ignored.
         */
        public void connectionRecovery(ConnectionEvent event) {
            if (ConnectionEvent.RECOVERY_FROM_UNSTABLE == event.getConnectionCode()) {
                logger.info(ResourceUtils.getResourceString(FSPMWR.class, "RecoveryUnstableState"));
                refresh();
            }
        }

        public void connectionUnstable(ConnectionEvent event) {
            if (ConnectionEvent.IO_EXCEPTION_WAS_ARISED == event.getConnectionCode()) {
                logger.warn(ResourceUtils.getResourceString(FSPMWR.class, "ioExceptionWasArised"));
            } else {
                logger.warn(ResourceUtils.getResourceString(FSPMWR.class, "UnstableState"));
            }
        }

        public void connectionDisconnecting(ConnectionEvent event) {
            logger.info(ResourceUtils.getResourceString(FSPMWR.class, "Disconnect"));
        }

        /**
         * Runs on the thread that delivered the state change and does not return until reconnect
         * succeeds, waiting one FSMSConnectionCreatePeriod after each IOException or
         * LockedException. An interrupt during the wait ends the loop with a RuntimeException, and
         * any other exception from reconnect leaves the method at once.
         */
        public void connectionBroken(ConnectionEvent event) {
            logger.error(ResourceUtils.getResourceString(FSPMWR.class, "Broken"));
            Exception exception = null;
            do {
                // forget the previous attempt's failure
                exception = null;
                try {
                    fsa.getCommManagerPrv().reconnect();
                } catch (IOException e) {
                    exception = e;
                } catch (LockedException e) {
                    exception = e;
                } finally {
                    if (null != exception) {
                        logger.error(ResourceUtils.getResourceString(FSPMWR.class, "FailedReconnect", new Object[]{exception.getLocalizedMessage()}));
                        long pollingPeriod = getIntProperty("fspmwr.comm.FSMSConnectionCreatePeriod");
                        try {
                            synchronized (this) {
                                this.wait(pollingPeriod);
                            }
                        } catch (InterruptedException e) {
                            throw new RuntimeException("InterruptedException occurred: " + e);
                        }
                    }
                }
            } while (null != exception);
        }

        public void connectionDisconnected(ConnectionEvent event) {
            logger.info(ResourceUtils.getResourceString(FSPMWR.class, "Disconnect"));
        }
    }

    public ProtectionDomain getProtectionDomain(URL url) {
        return getProtectionDomain(url, null);
    }

    /**
     * Builds the permissions for code loaded from url: read, write and delete on the temp
     * directory and everything below it, read on all files, read, write and delete on the log
     * directory under the home directory, read on the listed system properties, and stopThread.
     * With a jarName it adds policy permissions, then a fixed set of deny permissions and a
     * GUIPermission.
     */
    public ProtectionDomain getProtectionDomain(URL url, String jarName) {
        Permissions perm = new Permissions();

        String writeExtPermPath = getTempDirectory();

        // A temp path of "/tmp/x" becomes "/tmp/x/" for the directory itself and "/tmp/x/-" below;
        // in a FilePermission a trailing "-" covers all files and subdirectories recursively.
        if (!writeExtPermPath.endsWith(File.separator)) {
            writeExtPermPath = writeExtPermPath + File.separator;
        }

        FilePermission createTempFolderPerm = new FilePermission(writeExtPermPath, "read, write, delete");
        perm.add(createTempFolderPerm);
        writeExtPermPath = writeExtPermPath + "-";
        perm.add(new FilePermission(writeExtPermPath, "read, write, delete"));

        // All files available for read
        perm.add(new FilePermission("<<ALL FILES>>", "read"));

        // write permission for logs
        String logsPath = getFSAHome();
        // The home path is concatenated without adding a separator, so a home of "/opt/x/" gives
        // "/opt/x/lib/log/" and "/opt/x/lib/log/-".
        logsPath += "lib" + File.separator + "log" + File.separator;
        perm.add(new FilePermission(logsPath, "read, write, delete"));
        logsPath += "-";
        perm.add(new FilePermission(logsPath, "read, write, delete"));

        //permissions for reading properties
        for (String permittedPropertyOnRead : permittedPropertiesOnRead) {
            perm.add(new PropertyPermission(permittedPropertyOnRead, "read"));
        }
        perm.add(new RuntimePermission("stopThread"));

        // policy permissions
        if (jarName != null) {
            // jarName is appended to a fixed OID prefix to name the loaded code's MIB, and that id
            // always gets a PolicyPermission.
            String mibID = "1.3.6.1.4.1." + jarName;
            MIB currentMib = fsa.getMIBManager().getMib(mibID);

            List<String> policyList = new ArrayList<String>();
            policyList.add(mibID);
            // Walks the product MIBs from last to first, skipping the loaded code's own MIB and
            // any MIB without trusted product ids; a MIB that lists mibID among its trusted ids
            // adds its own numbered product OID, so the loaded code is also granted that product's
            // policy.
            List list = fsa.getMibManagerPrv().getProductMibs();
            int i = list.size();
            while(--i >= 0) {
                MIB mib = (MIB)list.get(i);
                // Compared by reference with the MIB that getMib returned for mibID.
                if (mib == currentMib) {
                    continue;
                }
                String[] trustedProducts = mib.getCompany().getProduct().getTrustedProductOIDs();
                if (trustedProducts == null) {
                    continue;
                }
                int k = trustedProducts.length;
                while (--k >= 0) {
                    if (mibID.equals(trustedProducts[k])) {
                        policyList.add(mib.getCompany().getProduct().getNumberedOidString());
                    }
                }
            }
            for (String policyOid : policyList) {
                perm.add(new PolicyPermission(policyOid));
            }
        }

        //TELTENO-DEFINED PERMISSION
        perm.add(new PackageLocationDeniedPermission(4));
        for (int i = 3; i <= 23; i++) {
            perm.add(new PackageLocationDeniedPermission(i));
        }
        for (int i = 26; i <= 37; i++) {
            perm.add(new PackageLocationDeniedPermission(i));
        }
        perm.add(new PackageLocationDeniedPermission(48));
        for (int i = 1; i <= 19; i++) {
            perm.add(new PackageDirectoryDeniedPermission(i));
        }
        perm.add(new PackageDirectoryDeniedPermission(24));
        perm.add(new GUIPermission(null));
        // The null certificate array gives a code source identified by its URL alone.
        CodeSource code = new CodeSource(url, (Certificate[]) null);
        // The two-argument ProtectionDomain constructor fixes the domain to exactly these
        // permissions, without consulting the installed security policy.
        return new ProtectionDomain(code, perm);
    }

    public void refresh() {
        refresh(true, true, true, true);
    }

    /**
     * Needs the startup thread to have created commdir and the managers. The domain database is
     * loaded first, then MIBs are reloaded, then every selected poller is suspended before any is
     * restarted and resumed in domain, status, alert order. A DomainDbLoadingException is logged
     * and skips every later step, so nothing is suspended. For example refresh(false, true, false,
     * true) reloads MIBs and restarts only status polling.
     */
    public void refresh(boolean domainData, boolean mibData, boolean alertData, boolean statusData) {
        try {
            if(domainData) {
                fsa.getDomainManagerPrv().loadDomainDb();
            }
            if (mibData) {
                MIBManager.sharedInstance().reload(commdir);
            }
            if (domainData) {
                fspmwrDomainManager.suspendPolling();
            }
            if (statusData) {
                fspmwrStatusManager.suspendPolling();
            }
            if (alertData) {
                fspmwrAlertManager.suspendPolling();
            }
            if (domainData) {
                fspmwrDomainManager.restart(true);
                fspmwrDomainManager.resumePolling();
            }
            if (statusData) {
                fspmwrStatusManager.restart();
                fspmwrStatusManager.resumePolling();
            }
            if (alertData) {
                fspmwrAlertManager.restart();
                fspmwrAlertManager.resumePolling();
            }
        } catch (DomainDbLoadingException e) {
            logger.error(e.getLocalizedMessage());
        }
    }

    public void restart() throws LauncherException {
        restart(null, null, null, null);
    }

    public void restart(String backupDirectory, String temporaryNewFilesDirectory, String[] newFiles, String mainClass) throws LauncherException, IllegalArgumentException {
    }

    /**
     * Keeps the default locale only when the current customization supports its language: English,
     * French, German or Japanese for FSC, English or German for DT. Any other case falls back to
     * ResourceUtils.DEFAULT_LOCALE, so fr_FR under DT yields the fallback while en_GB under either
     * keeps en_GB.
     */
    public Locale getSupportedLocale() {
        Locale defaultLocale = Locale.getDefault();
        ProductCustomization.Customization customization = ProductCustomization.getCurrentCustomization();

        if (customization == ProductCustomization.Customization.FSC) {
            if (languageEquals(defaultLocale, Locale.ENGLISH) || languageEquals(
                    defaultLocale, Locale.FRENCH)
                    || languageEquals(defaultLocale, Locale.GERMAN) || languageEquals(
                    defaultLocale, Locale.JAPANESE)) {
                return defaultLocale;
            }
        } else if (customization == ProductCustomization.Customization.DT) {
            if (languageEquals(defaultLocale, Locale.ENGLISH) || languageEquals(
                    defaultLocale, Locale.GERMAN)) {
                return defaultLocale;
            }
        }

        return ResourceUtils.DEFAULT_LOCALE;
    }

    /**
     * Compares language codes only, ignoring country and variant.
     */
    private static boolean languageEquals(Locale locale1, Locale locale2)
    {
        return locale1.getLanguage().equals(locale2.getLanguage());
    }

    /**
     * The signing and key methods from here through verifySignature all throw
     * UnsupportedOperationException, so this session hands out no keys, signatures or digests.
     */
    public final boolean checkKeysMatch() {
        throw new UnsupportedOperationException();
    }

    public final void initSigning() {
        throw new UnsupportedOperationException();
    }

    public final boolean isSigningEngineInitialized() {
        throw new UnsupportedOperationException();
    }

    public final PublicKey getFSPublicKey() {
        throw new UnsupportedOperationException();
    }

    public final PublicKey getAdminPublicKey() {
        throw new UnsupportedOperationException();
    }

    public final Signature getAdminVerifyingSignature() {
        throw new UnsupportedOperationException();
    }

    public final Signature getAdminSigningSignature() {
        throw new UnsupportedOperationException();
    }

    public final MessageDigest getAdminSigningMAC() {
        throw new UnsupportedOperationException();
    }

    public final boolean isPrivateKeyFileValid(String privateKeyFile) {
        throw new UnsupportedOperationException();
    }

    public final boolean isPublicKeyFileValid(String publicKeyFile) {
        throw new UnsupportedOperationException();
    }

    public final MessageDigest getAdminVerifyingMAC(String algorithm) {
        throw new UnsupportedOperationException();
    }

    public final boolean decodePrivateKey(char[] passphrase, String privateKeyFile) {
        throw new UnsupportedOperationException();
    }

    public final void changePassphrase(char[] newPassphrase, String privateKey) {
        throw new UnsupportedOperationException();
    }

    public final void generateKeys(byte[] seed, char[] passphrase, String pubKey, String prKey) {
        throw new UnsupportedOperationException();
    }

    public final PrivateKey getAdminPrivateKey() {
        throw new UnsupportedOperationException();
    }

    public final PublicKey loadAdminPublicKey() {
        throw new UnsupportedOperationException();
    }

    public final PrivateKey loadAdminPrivateKey(char[] passphrase) {
        throw new UnsupportedOperationException();
    }

    public final void checkKeysAndPassphrase(String pubKeyFileName, String privKeyFileName, char[] passphrase) {
        throw new UnsupportedOperationException();
    }

    public final void changePassphrase(char[] oldPassphrase, char[] newPassphrase) {
        throw new UnsupportedOperationException();
    }

    public final DFSignedObject sign(Serializable objectToSign) {
        throw new UnsupportedOperationException();
    }

    /**
     * Web reporting is read-only, so the domain database is loaded without verifying signatures.
     */
    public final boolean verifySignature(DFSignedObject signedObject) {
        throw new UnsupportedOperationException();
    }

    //----Session start-up: start(String[]) connects and loads instead----

    public final void initSessionProperties() {
    }

    public final SessionParams createSessionParamsAutomatically(SessionMode mode) {
        throw new UnsupportedOperationException();
    }

    public final void startSession(SessionParams sessionParams) {
        throw new UnsupportedOperationException();
    }

    public final void startInitialStatusLoading() {
    }

    /**
     * Ending a session is an exit with code 0 that saves properties only when doneByUser is true.
     */
    public final void endSession(boolean doneByUser) {
        exit(0, doneByUser);
    }

    /**
     * Delegates to the thread manager that start enables.
     */
    public final Thread startSessionThread(SessionRunnable sessionTask) {
        return sessionThreadManager.startSessionThread(sessionTask);
    }

    /**
     * The same home path that getFSAHome returns, wrapped as a File.
     */
    public final File getFsaHome() {
        return new File(getFSAHome());
    }

    public final void addSessionListener(SessionListener listener) {
    }

    public final void removeSessionListener(SessionListener listener) {
    }

    public final void fireSessionEvent(SessionEvent.Type eventType, String userText) {
    }

    //----FSPMWRRuntimeInfo----

    public InitInfo getDomainInitInfo() {
        // The managers stay null until the startup loop has connected and created them. The fields
        // are volatile, so other threads see them once they are assigned on the startup thread;
        // until then notStartedInitInfo is returned.
        if (this.fspmwrDomainManager != null) {
            return this.fspmwrDomainManager.getInitInfo();
        }
        return this.notStartedInitInfo;
    }

    public InitInfo getStatusInitInfo() {
        if (this.fspmwrStatusManager != null) {
            return this.fspmwrStatusManager.getInitInfo();
        }
        return this.notStartedInitInfo;
    }

    public InitInfo getAlertInitInfo() {
        if (this.fspmwrAlertManager != null) {
            return this.fspmwrAlertManager.getInitInfo();
        }
        return this.notStartedInitInfo;
    }

    public PmsInfo getPmsInfo() {
        return this.pmsInfo;
    }

    /**
     * Reports the comm connection state and the newest version and date across six database
     * headers fetched through the comm manager's package locations.
     */
    private final PmsInfo pmsInfo = new PmsInfo() {

        // Package location type passed to getPackageLocation for every header lookup.
        private static final int DB_HEADERS = 60;

        public boolean isConnected() {
            return fsa.getCommManagerPrv().getConnectionState().isConnected();
        }

        // Each series and header pair yields a version string, or an empty one when the header
        // cannot be read. After a lexicographic sort the last entry is taken, and the
        // unknown-version text is returned only when that entry is empty. Being a string sort,
        // "2.1" ranks above "10.0".
        public String getAvDbVersion() {

            String[] dbVersions = {
                getDbVersion("aquawin32", "FS@aqua"),
                getDbVersion("avmisc", "FS@av"),
                getDbVersion("avpe", "FS@avpe"),
                getDbVersion("hydrawin", "FS@hydra"),
                getDbVersion("libradb", "FS@libra"),
                getDbVersion("oriondb", "FS@orion")
            };
            Arrays.sort(dbVersions);
            String version = dbVersions[dbVersions.length - 1];
            if (version.length() != 0 ) {
                return version;
            }
            return ResourceUtils.getResourceString(FSPMWRRuntimeInfo.class, "ServerAVDBVersionUnknown");
        }

        // Dates are last-modified times, -1 when unreadable; the largest is formatted when
        // positive, otherwise the unknown-update text is returned.
        public String getAvDbDate() {
            long[] dbDates = {
                getDbDate("aquawin32", "FS@aqua"),
                getDbDate("avmisc", "FS@av"),
                getDbDate("avpe", "FS@avpe"),
                getDbDate("hydrawin", "FS@hydra"),
                getDbDate("libradb", "FS@libra"),
                getDbDate("oriondb", "FS@orion")
            };
            Arrays.sort(dbDates);
            long date = dbDates[dbDates.length - 1];
            if (date > 0) {
                return DBConstants.formatDate(date);
            }
            return ResourceUtils.getResourceString(FSPMWRRuntimeInfo.class, "ServerAVDBUpdateUnknown");
        }

        // Opens the header through the comm manager, parses it as an INI file and asks for
        // ("Version", "File_set_visible_version"); an IOException while opening or parsing gives
        // an empty string.
        private String getDbVersion(String seriesName, String headerName) {
            PackageLocation pl = fsa.getCommManager().
                    getPackageLocation(DB_HEADERS, new Object[]{seriesName}, headerName);
            try {
                IniFile ini = new IniFile(pl.openInputStream());
                return ini.getString("Version", "File_set_visible_version");
            } catch (IOException ex) {
                return "";
            }
        }

        // An IOException from lastModified gives -1, which getAvDbDate treats as unknown.
        private long getDbDate(String seriesName, String headerName) {
            PackageLocation pl = fsa.getCommManager().
                    getPackageLocation(DB_HEADERS, new Object[]{seriesName}, headerName);
            try {
                return pl.lastModified();
            } catch (IOException ex) {
                return -1;
            }
        }
    };
}
