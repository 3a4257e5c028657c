/*
 * Runs the lifecycle of a management session. It builds a layered property store (defaults,
 * persistent, temporary) whose three maps follow the current server location. It starts a session
 * by loading the administrator DSA key pair, connecting, and initialising the domain, MIB, policy,
 * status, product and extension managers in a fixed order, and it tears all of this down again on
 * end or on a failed start. It also generates, loads, checks and re-encrypts key files, derives an
 * HMAC key from the session private key to sign and verify objects, and hands out rising serial
 * numbers that it persists. initSessionProperties must run before any property access or
 * setServerLocation, and startSession sets the mode and keys that isReadOnlyMode, signing and
 * changePassphrase depend on.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.Administrator.EncryptedPrivateKey;
import NortaZo.TelteNo.Administrator.InvalidPassphraseException;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.security.DFSignedObject;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionNotFoundException;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.ServerLocationException;
import com.telteno.fsa.comm.UnauthorizedException;
import com.telteno.fsa.comm.UnsupportedFSMSVersionException;
import com.telteno.fsa.comm.UnsupportedVersionException;
import com.telteno.fsa.comm.WriteAccessException;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbLoadingException;
import com.telteno.fsa.domain.DomainDbSignatureVerificationException;
import com.telteno.fsa.domain.DomainDbVersionException;
import com.telteno.fsa.domain.DomainTreeRefresher;
import com.telteno.fsa.mib.MibApiVersionException;
import com.telteno.fsa.mib.MibCheckException;
import com.telteno.fsa.mib.MibLoadingException;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Permissions;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session state lives in instance fields. Keys, mode and server location are null between
 * sessions; the property store exists from initSessionProperties on.
 */
public final class SessionManagerImpl extends AbstractCoreModule implements SessionManagerPrv
{
    /**
     * HMAC algorithm that sign uses for new objects. verifySignature instead takes the algorithm
     * recorded in each signed object, so objects made with another MAC algorithm still verify.
     */
    private static final String DEFAULT_SIGNING_ALGORITHM = "HmacSHA1";
    /** Truncation value for HMAC algorithms */
    private static final int DEFAULT_TRUNCATION = 12;
    /**
     * Bit length of the DSA key pair that generateKeys creates.
     */
    private static final int MANAGEMENT_KEY_SIZE = 1024;

    /**
     * Benchmark name used for measuring the session startup time.
     */
    private static final String BENCHMARK_STARTUP_TIME = "fsa.startup";

    /**
     * getProtectionDomain grants read PropertyPermission for exactly these names. No other system
     * property gets a read permission in the domains it builds.
     */
    private static final String[] systemPropertiesAllowedToRead = {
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
            "line.separator",
            "user.dir",
            "user.home" };

    /**
     * Static because URL.setURLStreamHandlerFactory can be called only once per JVM. A non-null
     * value means the factory is installed. addURLStreamHandlerFactory and
     * removeURLStreamHandlerFactory throw NullPointerException until initSessionProperties has run
     * once.
     */
    private static FSAStreamHandlerFactory fsaStreamHandlerFactory = null;

    /**
     * Held by getNextSerialNumber across read, compute and store of the serial property, so two
     * threads can't compute the same value.
     */
    private final Object serialNumberLock = new Object();

    /**
     * Set in startSession from the session parameters and nulled by disposeKeys.
     * getAdminPublicKey, getAdminPrivateKey, signing and changePassphrase therefore see null
     * outside a session.
     */
    private PublicKey publicKey = null;
    private PrivateKey privateKey = null;
    /**
     * Derived lazily from privateKey by getMACKey and reset at each session start and end, so it
     * never outlives the private key it was made from.
     */
    private SecretKey macKey = null;

    private String userName;
    /**
     * Stays null when the local host lookup fails. userName is null when user.name is unset.
     */
    private String hostName;

    /**
     * Store built from the three maps below. Every get, set and listener method of this class
     * delegates to it. The maps are also kept as fields so setServerLocation can point each of
     * them at a new location.
     */
    private PropertiesStore serverLocPropertiesStore;
    private ServerLocationDefaultPropertiesMap defaultServerLocPropertiesMap;
    private ServerLocationPropertiesMap persistentServerLocPropertiesMap;
    private ServerLocationPropertiesMap temporaryServerLocPropertiesMap;

    /**
     * Copy-on-write so a listener may add or remove listeners while fireSessionEvent iterates,
     * without a ConcurrentModificationException.
     */
    private final List<SessionListener> sessionListeners =
      new CopyOnWriteArrayList<SessionListener>();

    /**
     * Both are set by initLocations. fsaTemp is resolved under fsaHome.
     */
    private File fsaHome = null;
    private File fsaTemp = null;

    private ServerLocation serverLocation = null;

    /**
     * Null means no session is running. isReadOnlyMode throws IllegalStateException in that state.
     */
    private SessionMode sessionMode = null;

    /**
     * Session threads are enabled at the start of startSession and stopped first in endSession.
     */
    private final SessionThreadManager sessionThreadManager = new SessionThreadManagerImpl();

    /**
     * Must run before any property access: it creates the store that getProperty and setProperty
     * use, then migrates old persistent values, records the running version, and resolves user,
     * host and directories.
     */
    public void initSessionProperties()
    {
        // The handler module supplies app defaults and the persistent and temporary maps. These
        // two maps are edited in place by the store and by the converters below.
        AppSessionPropertiesHandler propsHandler = (AppSessionPropertiesHandler)
                context.getModule(AppSessionPropertiesHandler.MODULE_ID);
        // Built-in defaults load first and app defaults are put over them, so an app default wins
        // when both define a key.
        Map<String, String> defaultProps =
                ResourceUtils.getPropertiesResourceAsMap("DefaultPropertyValues.properties");
        defaultProps.putAll(propsHandler.getAppDefaultProperties());
        Map<String, String> persistentProps = propsHandler.getAppPersistentProperties();
        Map<String, String> tempProps = propsHandler.getAppTemporaryProperties();

        // The assignments inside the constructor call keep a reference to each map for
        // setServerLocation. The default map is given all three maps, not only the defaults.
        serverLocPropertiesStore = new MapPropertiesStore(
                defaultServerLocPropertiesMap =
                        new ServerLocationDefaultPropertiesMap(defaultProps, persistentProps, tempProps),
                persistentServerLocPropertiesMap =
                        new ServerLocationPropertiesMap(persistentProps),
                temporaryServerLocPropertiesMap =
                        new ServerLocationPropertiesMap(tempProps));

        // Converters run in ascending order on the persistent map, and each takes the output of
        // the one before. The chain has no step from 5.50 to 5.60 or from 6.00 to 8.11, so values
        // written by those versions are not migrated across that range.
        CustomPropertyConverter customConverter = new CustomPropertyConverter();
        new PropertiesConverter("4.0", "4.02", customConverter).convert(persistentProps);
        new PropertiesConverter("4.02", "4.1", customConverter).convert(persistentProps);
        //don't convert from 4.1 to 4.4
        new PropertiesConverter("4.40", "5.10", customConverter).convert(persistentProps);
        new PropertiesConverter("5.10", "5.11", customConverter).convert(persistentProps);
        new PropertiesConverter("5.11", "5.50", customConverter).convert(persistentProps);
        new PropertiesConverter("5.60", "6.00", customConverter).convert(persistentProps);
        new PropertiesConverter("8.11", "9.00", customConverter).convert(persistentProps);
        // Overwritten on every start from VersionInfo, after conversion, so the properties always
        // reflect the running build.
        setProperty("fsa.version.major", Integer.toString(VersionInfo.MAJOR_VERSION));
        setProperty("fsa.version.minor", Integer.toString(VersionInfo.MINOR_VERSION));
        setProperty("fsa.version.servicepack", Integer.toString(VersionInfo.SERVICE_PACK_VERSION));
        setProperty("fsa.version.build", Integer.toString(VersionInfo.BUILD_NUMBER));

        // These steps come last because initLocations reads fsa.session.tempDir and fsa.mib.dir
        // through the store built above.
        initHostAndUserName();
        initLocations();
        initURLStreamHandlerFactory();
    }

    private void initHostAndUserName()
    {
        // Passing null as the default makes userName null when the property is absent.
        userName = System.getProperty("user.name", null);

        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            hostName = inetAddress.getHostName();
        } catch (UnknownHostException ex) {
            // host name stays unset
        }
    }

    private void initLocations()
    {
        // Home is the process working directory, and temp and MIB dirs are relative to it. For
        // example, user.dir /opt/fsa and fsa.mib.dir "mib" give /opt/fsa/mib, which is written
        // through setTempProperty rather than setProperty.
        fsaHome = new File(System.getProperty("user.dir")).getAbsoluteFile();
        fsaTemp = new File(fsaHome, getProperty("fsa.session.tempDir")).getAbsoluteFile();
        setTempProperty("fsa.mib.dir",
                new File(fsaHome, getProperty("fsa.mib.dir")).getAbsolutePath());
    }

    private void initURLStreamHandlerFactory()
    {
        // URL.setURLStreamHandlerFactory throws an Error once a factory is set. The static check
        // lets a second initSessionProperties in the same JVM keep the installed factory.
        if (fsaStreamHandlerFactory == null) {
            fsaStreamHandlerFactory = new FSAStreamHandlerFactory();
            URL.setURLStreamHandlerFactory(fsaStreamHandlerFactory);
        }
    }

    /**
     * Builds login parameters from fsa.session.name and fsa.session.passphrase for unattended
     * start. Returns null when no name is configured, or when admin mode is requested without a
     * passphrase. A name that doesn't resolve to a connection becomes a SessionStartException.
     */
    public SessionParams createSessionParamsAutomatically(SessionMode mode)
            throws SessionStartException
    {
        // A blank or whitespace-only name counts as not configured, as the trim check below shows.
        String sl = getProperty("fsa.session.name");

        //no session params
        if (sl == null || sl.trim().length() == 0) {
            return null;
        }

        String passphrasePropValue = getProperty("fsa.session.passphrase");

        // Non-admin modes go ahead with a null passphrase, so createSessionParams must accept
        // null.
        char[] passphrase;
        //session params without passphrase
        if (passphrasePropValue != null && passphrasePropValue.length() != 0) {
            passphrase = passphrasePropValue.toCharArray();
        } else {
            if (mode == SessionMode.ADMIN) {
                //dont do session params without passphrase for admin
                return null;
            } else {
                passphrase = null;
            }
        }

        try {
            // The ServerLocation constructor resolves the name against this session's properties
            // and throws ConnectionNotFoundException for an unknown name.
            ServerLocation serverLocation = new ServerLocation(this, sl);
            return SessionParams.createSessionParams(serverLocation, mode, passphrase);
        } catch (ConnectionNotFoundException ex) {
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("cannotAutoLogin",
                            new Object[]{ResourceUtils.getDefaultCauseString("invalidConnectionName", sl)}),
                    ex,
                    ResourceUtils.getResourceString("cannotAutoLogin",
                            new Object[]{ResourceUtils.getCauseString("invalidConnectionName", sl)}));
        } finally {
            // The finally block zeroes the char array on return and on exception. The property
            // string it came from stays in the store unchanged.
            if (passphrase != null) {
                Arrays.fill(passphrase, (char) 0);
                passphrase = null;
            }
        }
    }

    /**
     * Drives the whole start sequence, firing SESSION_START_STATUS_UPDATE before each long stage.
     * Checked failures are turned into SessionStartException with a localized message. On any
     * SessionStartException or RuntimeException after the null check, the partial start is undone
     * with endSession(false) and the benchmark is cancelled before rethrowing.
     */
    public void startSession(SessionParams sessionParams)
            throws SessionStartException
    {
        if (sessionParams == null) {
            throw new NullPointerException("sessionParams argument must not be null");
        }

        // Enabled first so session threads started later in this method, such as the domain tree
        // refresher, can run.
        sessionThreadManager.enableSessionThreads();

        Benchmark.start(BENCHMARK_STARTUP_TIME);

        fireSessionEvent(SessionEvent.Type.SESSION_STARTS, null);
        // The location is set before anything else uses it, so the property maps resolve against
        // it and connect below receives this.serverLocation.
        setServerLocation(sessionParams.getServerLocation());
        // Set before the first isReadOnlyMode call further down, which would otherwise throw.
        sessionMode = sessionParams.getMode();
        try {
            try {
                publicKey = sessionParams.getPublicKey(this);
                privateKey = sessionParams.getPrivateKey(this);
                // Clears any MAC key derived from a previous session's private key. getMACKey
                // derives it again on first use.
                macKey = null;

                // When either key is null, the pair is not checked. A pair that is present but
                // mismatched stops the start before any connection is made.
                if (publicKey != null && privateKey != null && !checkKeysMatch(publicKey, privateKey)) {
                    throw new SessionStartException(
                            ResourceUtils.getDefaultResourceString("keysDontMatch"),
                            ResourceUtils.getResourceString("keysDontMatch"));
                }
            } catch (InvalidPassphraseException ex) {
                throw new SessionStartException(
                        ResourceUtils.getDefaultResourceString("invalidPassphrase"),
                        ex,
                        ResourceUtils.getResourceString("invalidPassphrase"));
            } catch (PublicKeyFormatException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            } catch (PrivateKeyFormatException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            } catch (IOException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            }

            try {
                // Messages left from an earlier session are removed before the new connection
                // starts.
                fsa.getMessageManagerPrv().clearAllMessages();

                fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                        ResourceUtils.getResourceString("startStatus.connectingServer"));
                fsa.getCommManagerPrv().connect(serverLocation);

                fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                        ResourceUtils.getResourceString("startStatus.loadingDomains"));
                // May retry while a handler repairs the domain database. See loadDomainDb.
                DomainDbLoader domainDbLoader = loadDomainDb();

                // Policy data is built from the loaded database before any MIB processing.
                fsa.getPolicyManagerPrv().initPolicyData(domainDbLoader);

                // Read-only sessions skip MIB extraction from installed packages and only update
                // and load the MIBs already present.
                if (!isReadOnlyMode()) {
                    fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                            ResourceUtils.getResourceString("startStatus.extractingMIBs"));
                    fsa.getProductManagerPrv().updateMIBsFromInstalledPackages();
                }

                fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                        ResourceUtils.getResourceString("startStatus.updatingMIBs"));
                // The set returned by updateMibs is handed to loadMibs as the MIBs to skip.
                Set<String> ignoreSet = fsa.getMibManagerPrv().updateMibs();

                fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                        ResourceUtils.getResourceString("startStatus.loadingMIBs"));
                fsa.getMibManagerPrv().loadMibs(ignoreSet);

                // checkFsmaMib and the loads above can throw the Mib* exceptions that are mapped
                // below.
                fsa.getMibManagerPrv().checkFsmaMib();

                fsa.getProductManagerPrv().updateProductNames();

                //Do asynchronous domain tree updating in ReadOnly mode
                if (isReadOnlyMode()) {
                    // In read-only mode the domain tree is refreshed in a session thread, and the
                    // rest of the start doesn't wait for it. endSession stops that thread.
                    DomainTreeRefresher domainTreeRefresher =
                            new DomainTreeRefresher(fsa, domainDbLoader);
                    fsa.getSessionManagerPrv().startSessionThread(domainTreeRefresher);
                }

                // For both policy and status, init precedes installHandlers. The domain properties
                // handler is set up between them.
                fsa.getPolicyManagerPrv().init();
                fsa.getStatusManagerPrv().init();
                fsa.getDomainManagerPrv().initDomainPropertiesHandler();
                fsa.getPolicyManagerPrv().installHandlers();
                fsa.getStatusManagerPrv().installHandlers();
                fsa.getProductManagerPrv().init();

                // The security manager is installed before extensions are preloaded, so extension
                // code is loaded and run with it in place.
                setSecurityManager();

                fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE,
                        ResourceUtils.getResourceString("startStatus.loadingExtensions"));
                fsa.getExtensionManagerPrv().preloadExtensions();

                fsa.getPolicyManagerPrv().initAfterExtensionsLoaded();

                // Autoregistration and domain autoupdate are started only for writable sessions.
                if (!isReadOnlyMode()) {
                    fsa.getAutoregManagerPrv().init();
                    fsa.getDomainManagerPrv().initAutoupdate();

                }

                // Fired only after every stage succeeded. The startup benchmark keeps running
                // until initial status loading reports.
                fireSessionEvent(SessionEvent.Type.SESSION_STARTED, null);
            } catch (UnauthorizedException ex) {
                throw new SessionStartException(ResourceUtils.getDefaultResourceString(
                        "cannotConnectAutorization", new Object[]{ex}),
                        ex,
                        ResourceUtils.getResourceString("cannotConnectAutorization", new Object[]{ex}));
            } catch (LockedException ex) {
                SessionStartException e;
                // A lock that carries user information gets a message formatted from the
                // exception. Otherwise a generic message about another administrator is used.
                if (ex.hasUserInfo()) {
                    e = new SessionStartException(
                            ResourceUtils.getDefaultResourceString("cannotEnter_FsmsLocked", new Object[]{ex}),
                            ex,
                            ResourceUtils.getResourceString("cannotEnter_FsmsLocked", new Object[]{ex}));
                } else {
                    e = new SessionStartException(ResourceUtils.getDefaultResourceString(
                            "cannotEnter_FsmsLockedAnotherAdministrator"),
                            ex,
                            ResourceUtils.getResourceString("cannotEnter_FsmsLockedAnotherAdministrator"));
                }

                throw e;
            } catch (WriteAccessException ex) {
                throw new SessionStartException(
                  ResourceUtils.getDefaultResourceString("cannotEnter-DoNotAccessOnWrite"),
                  ex,
                  ResourceUtils.getResourceString("cannotEnter-DoNotAccessOnWrite"));
            } catch (UnsupportedVersionException ex) {
                throw new SessionStartException(ResourceUtils.getDefaultResourceString(
                        "otherFsaVersionRequired", new Object[]{ex}),
                    ex,
                    ResourceUtils.getResourceString("otherFsaVersionRequired", new Object[]{ex}));
            } catch (UnsupportedFSMSVersionException ex) {
                throw new SessionStartException(ResourceUtils.getDefaultResourceString(
                        "otherFSMSVersionRequired", new Object[]{ex.getCurrentVersion(), ex.getRequiredVersion()}),
                    ex,
                    ResourceUtils.getResourceString("otherFSMSVersionRequired",
                        new Object[]{ex.getCurrentVersion(), ex.getRequiredVersion()}));
            } catch (SocketException ex) {
                // Socket errors use a fixed localized reason instead of the exception's own text.
                throw new SessionStartException(ResourceUtils.getDefaultResourceString(
                        "cannotConnect", new Object[]{ResourceUtils.getDefaultResourceString("socketException")}),
                        ex,
                        ResourceUtils.getResourceString("cannotConnect",
                                new Object[]{ResourceUtils.getResourceString("socketException")}));
            } catch (MibCheckException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            } catch (MibLoadingException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            } catch (MibApiVersionException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            } catch (IOException ex) {
                SessionStartException e;
                // HTTP locations get the plain connect message, and other location types get the
                // generic-protocol one. Both embed the exception.
                if (serverLocation.getServerLocationType() == ServerLocation.HTTP_PROTOCOL) {
                    e =  new SessionStartException(
                            ResourceUtils.getDefaultResourceString("cannotConnect", new Object[]{ex}),
                            ex,
                            ResourceUtils.getResourceString("cannotConnect", new Object[]{ex}));
                } else {
                    e =  new SessionStartException(
                            ResourceUtils.getDefaultResourceString("cannotConnectGenericProtocol", new Object[]{ex}),
                            ex,
                            ResourceUtils.getResourceString("cannotConnectGenericProtocol", new Object[]{ex}));
                }

                throw e;
            }
        } catch (SessionStartException ex) {
            try {
                endSession(false);
            } catch (RuntimeException e) {
                // log it and rethrow the original error
                ErrorLog.log(e);
            }
            // Cancelled so a failed start records no startup time.
            Benchmark.cancel(BENCHMARK_STARTUP_TIME, "session start failure");
            throw ex;
        } catch (RuntimeException ex) {
            try {
                endSession(false);
            } catch (RuntimeException e) {
                // log it and rethrow the original error
                ErrorLog.log(e);
            }
            Benchmark.cancel(BENCHMARK_STARTUP_TIME, "session start failure");
            throw ex;
        }
    }

    /**
     * Loops for as long as the format handler returns normally, treating that as a request to try
     * loading again. A handler that throws ends the loop with a SessionStartException built with
     * the extra true flag. Plain loading errors are never retried.
     */
    private DomainDbLoader loadDomainDb() throws SessionStartException {
        while (true) {
            try {
                return fsa.getDomainManagerPrv().loadDomainDb();
            } catch (DomainDbSignatureVerificationException ex) {
                try {
                    handleInvalidDomainDbSignature(ex);
                } catch (DomainDbSignatureVerificationException e) {
                    throw new SessionStartException(e.getMessage(), e, e.getLocalizedMessage(), true);
                }
            } catch (DomainDbVersionException ex) {
                try {
                    handleInvalidDomainDbVersion(ex);
                } catch (DomainDbVersionException e) {
                    throw new SessionStartException(e.getMessage(), e, e.getLocalizedMessage(), true);
                }
            } catch (DomainDbLoadingException ex) {
                throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Looks up the InvalidDomainDbFormatHandler module on each call. Returning normally makes
     * loadDomainDb try again.
     */
    private void handleInvalidDomainDbSignature(DomainDbSignatureVerificationException ex)
            throws DomainDbSignatureVerificationException {
        InvalidDomainDbFormatHandler handler = (InvalidDomainDbFormatHandler)
                fsa.getContext().getModule(InvalidDomainDbFormatHandler.MODULE_ID);
        handler.handle(ex);
    }

    private void handleInvalidDomainDbVersion(DomainDbVersionException ex)
            throws DomainDbVersionException {
        InvalidDomainDbFormatHandler handler = (InvalidDomainDbFormatHandler)
                fsa.getContext().getModule(InvalidDomainDbFormatHandler.MODULE_ID);
        handler.handle(ex);
    }

    /**
     * The listener is added before loading starts so a fast completion event can't be missed.
     * Completion finishes the startup benchmark begun in startSession, and suspension cancels it.
     */
    public void startInitialStatusLoading()
    {
        fsa.getStatusManagerPrv().addInitialParsingListener(
                new InitialStatusLoadingAdapter()
                {
                    public void initialStatusLoadingComplete(InitialStatusLoadingEvent event)
                    {
                        Benchmark.finish(BENCHMARK_STARTUP_TIME);
                    }

                    public void initialStatusLoadingSuspended(InitialStatusLoadingEvent event)
                    {
                        Benchmark.cancel(BENCHMARK_STARTUP_TIME,
                            "benchmark became invalid because initial status loading was interrupted");
                    }
                });

        fsa.getStatusManagerPrv().startInitialStatusLoading();
    }

    /**
     * Points all three property maps at the same location, so lookups stay consistent. It needs
     * initSessionProperties first, because the maps are null before that. endSession resets only
     * the field, so the maps keep the last location.
     */
    public void setServerLocation(ServerLocation serverLocation)
    {
        this.serverLocation = serverLocation;
        defaultServerLocPropertiesMap.setServerLocation(serverLocation);
        persistentServerLocPropertiesMap.setServerLocation(serverLocation);
        temporaryServerLocPropertiesMap.setServerLocation(serverLocation);
    }

    public ServerLocation getServerLocation()
    {
        return serverLocation;
    }

    /**
     * Uses the static factory installed by initURLStreamHandlerFactory, so it throws
     * NullPointerException before initSessionProperties has run.
     */
    public void addURLStreamHandlerFactory(String protocol, URLStreamHandler handler)
    {
        fsaStreamHandlerFactory.addURLStreamHandler(protocol, handler);
    }

    public void removeURLStreamHandlerFactory(String protocol)
    {
        fsaStreamHandlerFactory.removeURLStreamHandler(protocol);
    }

    /**
     * Valid only between the mode assignment in startSession and endSession. Any mode other than
     * READ_ONLY, including ADMIN, yields false.
     */
    public boolean isReadOnlyMode()
    {
        if (sessionMode == null) {
            throw new IllegalStateException("session is not started");
        }
        return sessionMode == SessionMode.READ_ONLY;
    }

    /**
     * Returns one more than the largest of the server's last serial number, the stored
     * fsa.session.serialNumber and the current time in milliseconds, then stores and saves it. For
     * example, server 41, stored 57 and clock 50 give 58. Because 58 is stored, a second call
     * within the same millisecond yields 59.
     */
    public BigInteger getNextSerialNumber()
    {
        BigInteger max;
        synchronized(serialNumberLock) {
            // Get the last serial number known to the server
            BigInteger commNum;
            try {
                commNum = new BigInteger(fsa.getCommManagerPrv().getLastSerialNumber());
            }
            catch(NumberFormatException nf1) {
                // A server value that BigInteger can't parse counts as zero, so the other two
                // sources decide.
                commNum = new BigInteger("0");
            }

            // Get the previously stored serial number from the session properties
            BigInteger propNum;
            try {
                propNum = new BigInteger(getProperty("fsa.session.serialNumber"));
            }
            catch(NumberFormatException nf2) {
                // An unparsable stored value also counts as zero.
                propNum = new BigInteger("0");
            }

            // Get the present time in milliseconds
            BigInteger timeNum;
            try {
                timeNum = new BigInteger(Long.toString(System.currentTimeMillis()));
            }
            catch(NumberFormatException nf3) {
                timeNum = new BigInteger("0");
            }

            // Next serial number is the maximum of the three values plus one
            max = timeNum.max(commNum.max(propNum)).add(new BigInteger("1"));

            // Save it in the property file
            setProperty("fsa.session.serialNumber", max.toString());
            try {
                // doPrivileged makes the file write depend only on this class's permissions, not
                // on callers running in the restricted domains built by getProtectionDomain.
                AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    @Override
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
        }
        return max;
    }

    /**
     * Returns true when the location passes the check, or when it is created after askConfirmation
     * returns 0. Every other outcome shows an error through the GUI manager and returns false.
     */
    public boolean checkAndCreateServerLocation(
            ServerLocation location, boolean checkConfig)
    {
        try {
            fsa.getCommManagerPrv().checkServerLocation(location, checkConfig);
            return true;
        } catch (ServerLocationException ex) {
            // Only an exception that reports canCreateLocation offers creation. Any other check
            // failure is reported as an invalid location.
            if (ex.canCreateLocation()) {
                if (fsa.getGUIManagerPrv().askConfirmation(
                        ResourceUtils.getResourceString("serverLocationDoesNotExist_create?", new Object[]{ex}),
                        0, 0) == 0) {
                    try {
                        fsa.getCommManagerPrv().createServerLocation(location);
                        return true;
                    } catch (IOException e) {
                        String name = location.getServerLocationName();
                        // For non-HTTP locations, a path with non-ASCII or unacceptable characters
                        // gets its own reason wrapped inside the cannotInitServerLocation message.
                        // Other IO failures show the exception itself.
                        if (location.getServerLocationType() != ServerLocation.HTTP_PROTOCOL) {
                            String message;
                            if (IOUtils.containsNonAsciiOrUnnacceptableChars(new File(name).getAbsoluteFile())) {
                                message = ResourceUtils.getResourceString("unacceptableCharacters", new Object[]{e});
                                showErrorMessage(ResourceUtils.getResourceString("cannotInitServerLocation",
                                        new Object[]{message}));
                            } else {
                                message = ResourceUtils.getResourceString("cannotInitServerLocation", new Object[]{e});
                                showErrorMessage(message);
                            }
                        } else {
                            String message = ResourceUtils.getResourceString("cannotInitServerLocation", new Object[]{e});
                            showErrorMessage(message);
                        }
                        return false;
                    } catch (LockedException e) {
                        showErrorMessage(ResourceUtils.getResourceString("cannotLockServer", new Object[]{e}));
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                showErrorMessage(ResourceUtils.getResourceString("invServerLocation", new Object[]{ex}));
                return false;
            }
        } catch (IOException ex) {
            showErrorMessage(ResourceUtils.getResourceString("invServerLocation", new Object[]{ex}));
            return false;
        }
    }

    /**
     * showMessage is passed to the comm manager as its second argument. showHelpWithEditButton
     * only chooses between the invalidServerLocation and invServerLocation message keys. Both
     * exception types produce the same message and return false.
     */
    public boolean checkServerLocation(
            ServerLocation location, boolean showMessage, boolean showHelpWithEditButton)
    {
        try {
            fsa.getCommManagerPrv().checkServerLocation(location, showMessage);
            return true;
        } catch (ServerLocationException ex) {
            showErrorMessage(ResourceUtils.getResourceString(showHelpWithEditButton ?
                    "invalidServerLocation" : "invServerLocation", new Object[]{ex}));
            return false;
        } catch (IOException ex) {
            showErrorMessage(ResourceUtils.getResourceString(showHelpWithEditButton ?
                    "invalidServerLocation" : "invServerLocation", new Object[]{ex}));
            return false;
        }
    }

    /**
     * All property methods below go through the store created in initSessionProperties and throw
     * NullPointerException if called before it.
     */
    public String getProperty(String name)
    {
        return serverLocPropertiesStore.getProperty(name);
    }

    public String getProperty(String name, String defaultValue)
    {
        return serverLocPropertiesStore.getProperty(name, defaultValue);
    }

    public void setProperty(String name, String value)
    {
        serverLocPropertiesStore.setProperty(name, value);
    }

    public void setTempProperty(String name, String value)
    {
        serverLocPropertiesStore.setTempProperty(name, value);
    }

    public int getIntProperty(String name)
    {
        return serverLocPropertiesStore.getIntProperty(name);
    }

    public int getIntProperty(String name, int defaultValue)
    {
        return serverLocPropertiesStore.getIntProperty(name, defaultValue);
    }

    public void setIntProperty(String name, int value)
    {
        serverLocPropertiesStore.setIntProperty(name, value);
    }

    public void setTempIntProperty(String name, int value)
    {
        serverLocPropertiesStore.setTempIntProperty(name, value);
    }

    public boolean getBooleanProperty(String name)
    {
        return serverLocPropertiesStore.getBooleanProperty(name);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue)
    {
        return serverLocPropertiesStore.getBooleanProperty(name, defaultValue);
    }

    public void setBooleanProperty(String name, boolean value)
    {
        serverLocPropertiesStore.setBooleanProperty(name, value);
    }

    public void setTempBooleanProperty(String name, boolean value)
    {
         serverLocPropertiesStore.setTempBooleanProperty(name, value);
    }

    public String getDefaultPropertyValue(String name)
    {
        return serverLocPropertiesStore.getDefaultPropertyValue(name);
    }

    public void removeProperty(String name)
    {
        serverLocPropertiesStore.removeProperty(name);
    }

    public String getPersistentPropertyValueSpi(String name)
    {
        return serverLocPropertiesStore.getPersistentPropertyValueSpi(name);
    }

    public String getTempPropertyValueSpi(String name)
    {
        return serverLocPropertiesStore.getTempPropertyValueSpi(name);
    }

    public void setPersistentPropertyValueSpi(String name, String value)
    {
        serverLocPropertiesStore.setPersistentPropertyValueSpi(name, value);
    }

    public void setTempPropertyValueSpi(String name, String value)
    {
        serverLocPropertiesStore.setTempPropertyValueSpi(name, value);
    }

    public String getDefaultPropertyValueSpi(String name)
    {
        return serverLocPropertiesStore.getDefaultPropertyValueSpi(name);
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        serverLocPropertiesStore.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        serverLocPropertiesStore.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
    {
        serverLocPropertiesStore.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
    {
        serverLocPropertiesStore.removePropertyChangeListener(propertyName, l);
    }

    /**
     * Saves only what the handler treats as persistent. It is called from endSession(true) and
     * from getNextSerialNumber.
     */
    public void saveProperties()
    {
        AppSessionPropertiesHandler propsHandler = (AppSessionPropertiesHandler)
                context.getModule(AppSessionPropertiesHandler.MODULE_ID);
        propsHandler.savePersistentProperties();
    }

    /**
     * Ensures a trailing separator, so "/opt/fsa" becomes "/opt/fsa/". getProtectionDomain relies
     * on this when it appends "lib".
     */
    public String getFSAHome()
    {
        String fsaHomePath = fsaHome.getPath();
        if (!fsaHomePath.endsWith(File.separator)) {
            fsaHomePath += File.separatorChar;
        }
        return fsaHomePath;
    }

    public File getFsaHome()
    {
        return fsaHome;
    }

    /**
     * Same rule as getFSAHome, applied to fsaTemp.
     */
    public String getTempDirectory()
    {
        String fsaTempPath = fsaTemp.getPath();
        if(!fsaTempPath.endsWith(File.separator)) {
            fsaTempPath += File.separatorChar;
        }
        return fsaTempPath;
    }

    /**
     * Tears down in reverse dependency order. Session threads are stopped first so none run
     * against unloaded data. Listeners hear SESSION_ENDS while MIBs and domains are still loaded.
     * Then come unloading, disconnecting and dropping keys, and the mode is cleared so
     * isReadOnlyMode throws afterwards. The security manager is removed last.
     */
    public void endSession(boolean saveProperties)
    {
        sessionThreadManager.stopSessionThreads();
        fireSessionEvent(SessionEvent.Type.SESSION_ENDS, null);
        fsa.getMibManagerPrv().unloadMibs();
        fsa.getDomainManagerPrv().unloadDomainDb();
        fsa.getCommManagerPrv().disconnect();
        disposeKeys();
        // Cleared after disposeKeys, so any code that ran before this point still saw a running
        // session.
        sessionMode = null;
        serverLocation = null;

        if (saveProperties) {
            saveProperties();
        }

        // Matches the install done by setSecurityManager during startSession.
        FSASecurityManager.uninstall();
    }

    private void disposeKeys()
    {
        publicKey = null;
        privateKey = null;
        macKey = null;
    }

    /**
     * Rejects a null type. It builds no event when nobody listens, and it logs a listener's
     * RuntimeException so the remaining listeners are still notified. The event source is the
     * class object, not this instance.
     */
    public void fireSessionEvent(SessionEvent.Type type, String sessionStartStatus)
    {
        AssertUtils.checkParamIsNotNull(type);
        if (!sessionListeners.isEmpty()) {
            SessionEvent event = new SessionEvent(SessionManagerImpl.class, type, sessionStartStatus);
            for (SessionListener sessionListener : sessionListeners) {
                try {
                    switch (type) {
                        case SESSION_STARTS:
                            sessionListener.sessionStarts(event);
                            break;
                        case SESSION_START_STATUS_UPDATE:
                            sessionListener.sessionStartStatusUpdate(event);
                            break;
                        case SESSION_ENDS:
                            sessionListener.sessionEnds(event);
                            break;
                        case SESSION_STARTED:
                            sessionListener.sessionStarted(event);
                            break;
                    }
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }

    public void addSessionListener(SessionListener l)
    {
        sessionListeners.add(l);
    }

    public void removeSessionListener(SessionListener l)
    {
        sessionListeners.remove(l);
    }

    /**
     * The seed array must hold at least 320 bytes, because 20 fresh bytes from
     * SecureRandom.getSeed are copied into indexes 300 to 319 of the caller's array. The rest of
     * the caller's seed is kept. The private key is serialized as an EncryptedPrivateKey under the
     * passphrase with DES_EDE3. The public key is written as raw bytes after
     * convertToOldPublicKeyFormat. Both files are overwritten if they exist.
     */
    public void generateKeys(byte[] seed, char[] passphrase, String publicKeyFile, String privateKeyFile) throws IOException
    {
        System.arraycopy(SecureRandom.getSeed(20), 0, seed, 300, 20);
        SecureRandom secureRandom = new SecureRandom(seed);
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
            // The generator is seeded from the combined array, so the output depends on both the
            // caller's bytes and the system seed.
            keyGen.initialize(MANAGEMENT_KEY_SIZE, secureRandom);
            KeyPair pair = keyGen.generateKeyPair();
            PrivateKey privateKey = pair.getPrivate();
            File encryptedPrivateKeyFile = new File(privateKeyFile);
            EncryptedPrivateKey encryptedPrivateKey = new EncryptedPrivateKey(privateKey, passphrase,
                EncryptedPrivateKey.DES_EDE3);
            ObjectOutputStream outObject = null;
            try {
                outObject = new ObjectOutputStream(new FileOutputStream(encryptedPrivateKeyFile));
                outObject.writeObject(encryptedPrivateKey);
                // The explicit close lets a failed flush surface as an IOException. closeQuietly
                // in finally only matters when an exception skipped this line.
                outObject.close();
            } finally {
                org.apache.commons.io.IOUtils.closeQuietly(outObject);
            }
            PublicKey publicKey = pair.getPublic();
            byte[] encodedPublicKey = publicKey.getEncoded();
            // The public key file gets the converted byte layout. loadPublicKey reads such files
            // back through X509EncodedKeySpec.
            encodedPublicKey = convertToOldPublicKeyFormat(encodedPublicKey);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(publicKeyFile);
                out.write(encodedPublicKey);
                out.close();
            } finally {
                org.apache.commons.io.IOUtils.closeQuietly(out);
            }
        } catch (NoSuchAlgorithmException ex) {
            //dsa must be available
            throw new RuntimeException("DSA signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Compares indexes 8 to 14 of the encoding with the template. Bytes 0 to 7 are skipped because
     * they include the two 16-bit length fields at 2-3 and 6-7, which are rewritten. If every
     * compared byte matches, the input array itself is returned. On the first mismatch, the byte
     * at index 9 is read as a field length, that field is replaced by the template's, the tail is
     * shifted, and both length fields are reduced by the size change. Input shorter than 15 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] convertToOldPublicKeyFormat(byte[] encodedPublicKey)
    {
        byte[] publicKeyBegin11 = {0x30, (byte) 0x82, 0x01, (byte) 0xB6,
                0x30, (byte) 0x82, 0x01, 0x2A,
                0x06, 0x05,
                0x2B, 0x0E,
                0x03, 0x02, 0x0C
        };

        // check encodedPublicKey
        int scanStart = 8;
        int oidLengthIndex = scanStart + 1;
        // Template length 15 minus index 9 minus 1 gives 5, the field length the template carries.
        int oidLength11 = publicKeyBegin11.length - oidLengthIndex - 1;
        int lengthField1Index = 2;
        int lengthField2Index = 6;
        for (int i = scanStart; i < publicKeyBegin11.length; i++) {
                if (encodedPublicKey[i] != publicKeyBegin11[i]) {
                        int oidLength = encodedPublicKey[oidLengthIndex];
                        // For example, an input byte 7 at index 9 gives lengthDiff 2. The new
                        // array is 2 bytes shorter, and the bytes after source index 17 are copied
                        // to destination index 15. A negative diff makes the array longer instead.
                        int lengthDiff = oidLength - oidLength11;
                        byte[] newEncoded = new byte[encodedPublicKey.length - lengthDiff];
                        // The whole 15-byte template is copied, including its length bytes. Those
                        // bytes are then overwritten below with the adjusted values taken from the
                        // input.
                        System.arraycopy(publicKeyBegin11, 0, newEncoded, 0, publicKeyBegin11.length);
                        System.arraycopy(
                                encodedPublicKey,
                                oidLengthIndex + oidLength + 1,
                                newEncoded,
                                oidLengthIndex + oidLength11 + 1,
                                encodedPublicKey.length - (oidLengthIndex + oidLength + 1)
                                );
                        // first field length
                        byte field1High = encodedPublicKey[lengthField1Index];
                        byte field1Low = encodedPublicKey[lengthField1Index + 1];
                        // The two bytes are read unsigned, big-endian. For example, 0x02 0x00 is
                        // 512, and with lengthDiff 2 it becomes 510, written back as 0x01 0xFE.
                        int length1 = ((field1High & 0xFF) << 8 | (field1Low & 0xFF)) - lengthDiff;

                        field1High = (byte) ((length1 & 0xFF00) >>> 8);
                        field1Low = (byte) (length1 & 0xFF);
                        newEncoded[lengthField1Index] = field1High;
                        newEncoded[lengthField1Index + 1] = field1Low;
                        // second field length
                        byte field2High = encodedPublicKey[lengthField2Index];
                        byte field2Low = encodedPublicKey[lengthField2Index + 1];
                        int length2 = ((field2High & 0xFF) << 8 | (field2Low & 0xFF)) - lengthDiff;

                        field2High = (byte) ((length2 & 0xFF00) >>> 8);
                        field2Low = (byte) (length2 & 0xFF);
                        newEncoded[lengthField2Index] = field2High;
                        newEncoded[lengthField2Index + 1] = field2Low;
                        return newEncoded;
                }
        }
        return encodedPublicKey;
    }

    public PrivateKey getAdminPrivateKey()
    {
        return privateKey;
    }

    /**
     * Decrypts the key file named by fsa.session.prvkeyf. A wrong passphrase raises
     * InvalidPassphraseException, and a malformed file raises PrivateKeyFormatException.
     */
    public PrivateKey loadAdminPrivateKey(char[] passphrase)
        throws InvalidPassphraseException, PrivateKeyFormatException, IOException
    {
        String privateKeyFileName = getProperty("fsa.session.prvkeyf");
        return loadPrivateKey(privateKeyFileName, passphrase);
    }

    /**
     * Wraps the key object's own InvalidFormatException into PrivateKeyFormatException, so callers
     * handle a single format error type.
     */
    private PrivateKey loadPrivateKey(String privateKeyFileName,
            char[] passphrase) throws InvalidPassphraseException,
            PrivateKeyFormatException, IOException {
        EncryptedPrivateKey encPrivateKey;
        try {
            encPrivateKey = loadEncryptedPrivateKey(privateKeyFileName);
            return encPrivateKey.getPrivateKey(passphrase);
        } catch (EncryptedPrivateKey.InvalidFormatException ex) {
            throw new PrivateKeyFormatException(
              ResourceUtils.getDefaultResourceString("invalidPrivateKey"),
              ex,
              ResourceUtils.getResourceString("invalidPrivateKey"));
        }
    }

    /**
     * Loads the public key, then decrypts the private key, then checks that they form a pair. The
     * public file is read first, so a bad public file is reported even when the passphrase is also
     * wrong.
     */
    public void checkKeysAndPassphrase(String publicKeyFile, String privateKeyFile, char[] passphrase)
        throws KeyPairMatchingException, InvalidPassphraseException, PublicKeyFormatException, PrivateKeyFormatException, IOException
    {
        PublicKey publicKey = loadPublicKey(publicKeyFile);
        PrivateKey privateKey = null;
        privateKey = loadPrivateKey(privateKeyFile, passphrase);
        if (!checkKeysMatch(publicKey, privateKey)) {
            throw new KeyPairMatchingException();
        }
    }

    /**
     * The old passphrase is verified by decrypting the stored file, and that result is discarded.
     * The new file encrypts the private key held by the running session, so it needs a started
     * session, and the key file is overwritten with that session key.
     */
    public void changePassphrase(char[] oldPassphrase, char[] newPassphrase)
        throws IOException, InvalidPassphraseException, PrivateKeyFormatException
    {
        checkPassphrase(oldPassphrase);
        String privateKeyFilePath = getProperty("fsa.session.prvkeyf");
        File encryptedPrivateKeyFile = new File(privateKeyFilePath);
        EncryptedPrivateKey encryptedPrivateKey = new EncryptedPrivateKey(privateKey,
                newPassphrase, EncryptedPrivateKey.DES_EDE3);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(encryptedPrivateKeyFile));
            out.writeObject(encryptedPrivateKey);
            out.close();
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(out);
        }
    }

    private void checkPassphrase(char[] passphrase)
            throws InvalidPassphraseException, PrivateKeyFormatException,
            IOException {
        loadAdminPrivateKey(passphrase);
    }

    /**
     * Only checks that the file reads and deserializes into an EncryptedPrivateKey. The passphrase
     * is not tested.
     */
    public boolean isPrivateKeyFileValid(String privateKeyFile)
    {
        try {
            return loadEncryptedPrivateKey(privateKeyFile) != null;
        } catch (IOException e) {
            return false;
        } catch (PrivateKeyFormatException e) {
            return false;
        }
    }

    private EncryptedPrivateKey loadEncryptedPrivateKey(String privateKeyFilePath)
            throws PrivateKeyFormatException, IOException {
        ByteArray fileBytes = loadEncryptedPrivateKeyBytes(privateKeyFilePath);
        return deserializeEncryptedPrivateKey(fileBytes);
    }

    private ByteArray loadEncryptedPrivateKeyBytes(String privateKeyFilePath)
            throws IOException {
        ByteArray fileBytes = new ByteArray();
        InputStream in = null;
        try {
            in = new FileInputStream(privateKeyFilePath);
            // Initial buffer size hint for the read.
            final int estimatedSize = 600;
            fileBytes.addAllStreamBytes(in, estimatedSize);
            in.close();
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
        return fileBytes;
    }

    /**
     * Every read failure, wrong-type object or missing class becomes PrivateKeyFormatException
     * with the invalidPrivateKey message.
     */
    private EncryptedPrivateKey deserializeEncryptedPrivateKey(
            ByteArray fileBytes) throws PrivateKeyFormatException {
        try {
            ObjectInputStream objIn = new ObjectInputStream(fileBytes.getInputStream());
            return (EncryptedPrivateKey) objIn.readObject();
        } catch (IOException ex) {
            throw new PrivateKeyFormatException(
              ResourceUtils.getDefaultResourceString("invalidPrivateKey"),
              ex,
              ResourceUtils.getResourceString("invalidPrivateKey"));
        } catch (ClassCastException ex) {
            throw new PrivateKeyFormatException(
              ResourceUtils.getDefaultResourceString("invalidPrivateKey"),
              ex,
              ResourceUtils.getResourceString("invalidPrivateKey"));
        } catch (ClassNotFoundException ex) {
            throw new PrivateKeyFormatException(
              ResourceUtils.getDefaultResourceString("invalidPrivateKey"),
              ex,
              ResourceUtils.getResourceString("invalidPrivateKey"));
        }
    }

    public PublicKey getAdminPublicKey()
    {
        return publicKey;
    }

    public boolean isPublicKeyFileValid(String publicKeyFile)
    {
        try {
            loadPublicKey(publicKeyFile);
            return true;
        } catch (IOException ex) {
            return false;
        } catch (PublicKeyFormatException e) {
            return false;
        }
    }

    /**
     * The path comes from fsa.session.pubkeyf. An unset property makes loadPublicKey throw
     * NullPointerException.
     */
    public PublicKey loadAdminPublicKey()
            throws PublicKeyFormatException, IOException
    {
        return loadPublicKey(getProperty("fsa.session.pubkeyf"));
    }

    /**
     * The buffer is sized from File.length, and the bytes are parsed as an X509EncodedKeySpec by
     * the DSA key factory. A missing file surfaces as IOException from FileInputStream, and
     * unparsable bytes as PublicKeyFormatException.
     */
    private PublicKey loadPublicKey(String publicKeyFilePath) throws PublicKeyFormatException, IOException
    {
        if (publicKeyFilePath == null) {
            throw new NullPointerException();
        }
        PublicKey publicKey = null;
        InputStream in = null;
        try {
            File publicKeyFile = new File(publicKeyFilePath);
            final int length = (int) publicKeyFile.length();
            in = new FileInputStream(publicKeyFile);
            ByteArray encoded = new ByteArray(length);
            encoded.addAllStreamBytes(in, length);
            in.close();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded.getBytesCopy());
            KeyFactory keyFactory = SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException ex) {
            throw new PublicKeyFormatException(
              ResourceUtils.getDefaultResourceString("invalidPublicKey"),
              ex,
              ResourceUtils.getResourceString("invalidPublicKey"));
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
        return publicKey;
    }

    public PublicKey getFSPublicKey()
    {
        return FSPK.KEY;
    }

    /**
     * Verifier over the session public key, used by verifySignature for objects that are not
     * MAC-signed. The algorithm name comes from the signed object.
     */
    private Signature getAdminVerifyingSignature(String algorithm)
    {
        try {
            Signature adminVerifyingSignature = SecurityUtils.getStandardSignature(algorithm);
            adminVerifyingSignature.initVerify(getAdminPublicKey());
            return adminVerifyingSignature;
        } catch (InvalidKeyException ex) {
            //should never happen
            throw new RuntimeException(ex);
        }
    }

    /**
     * Signs with the session private key. An invalid key is rethrown as RuntimeException.
     */
    public Signature getAdminSigningSignature()
    {
        try {
            Signature adminSigningSignature
                    = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            adminSigningSignature.initSign(privateKey);
            return adminSigningSignature;
        } catch (InvalidKeyException ex) {
            //should never happen
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a fresh Mac on each call, keyed with the session-derived secret, so callers never
     * share Mac state. Both checked exceptions become RuntimeException.
     */
    private Mac getAdminMAC(String algorithm)
    {
        try {
            Mac adminVerifyingMAC = Mac.getInstance(algorithm);
            adminVerifyingMAC.init(getMACKey(algorithm));
            return adminVerifyingMAC;
        } catch (NoSuchAlgorithmException ex) {
            //should never happen
            throw new RuntimeException(ex);
        } catch (InvalidKeyException ex) {
            //should never happen
            throw new RuntimeException(ex);
        }
    }

    /**
     * The key is the 20-byte SHA-1 digest of the private key's encoding. It is cached until
     * startSession or disposeKeys clears macKey, so the algorithm name passed on the first call
     * labels the cached key for later calls too. It requires a session private key.
     */
    private SecretKey getMACKey(String algorithm)
    {
        if (macKey == null) {
            byte[] privateKeyDigest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1)
                    .digest(privateKey.getEncoded());
            macKey = new SecretKeySpec(privateKeyDigest, algorithm);
        }
        return macKey;
    }

    /**
     * Signs 20 random bytes with the private key, then re-initialises the same Signature to verify
     * them with the public key. The result is true only when the two keys form a pair.
     */
    private boolean checkKeysMatch(PublicKey publicKey, PrivateKey privateKey)
    {
        try {
            Signature sign = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            sign.initSign(privateKey);
            byte[] garbage = new byte[20];
            Random r = new Random();
            r.nextBytes(garbage);
            sign.update(garbage);
            byte[] signature = sign.sign();

            sign.initVerify(publicKey);
            sign.update(garbage);
            return sign.verify(signature);
        } catch (InvalidKeyException ex) {
            //Should never happen
            throw new RuntimeException("Should never happen", ex);
        } catch (SignatureException ex) {
            //Should never happen
            throw new RuntimeException("Should never happen", ex);
        }
    }

    public int getMajorVersion()
    {
        return VersionInfo.MAJOR_VERSION;
    }

    public int getMinorVersion()
    {
        return VersionInfo.MINOR_VERSION;
    }

    public int getServicePackVersion()
    {
        return VersionInfo.SERVICE_PACK_VERSION;
    }

    public int getBuildNumber()
    {
        return VersionInfo.BUILD_NUMBER;
    }

    /**
     * Installed in startSession before extensions load, and uninstalled at the end of endSession.
     */
    private void setSecurityManager()
    {
        FSASecurityManager.install(fsa);
    }

    public String getUserName()
    {
        return userName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public ProtectionDomain getProtectionDomain(URL url)
    {
        return getProtectionDomain(url, null);
    }

    /**
     * The permissions are: full access to the temp directory and everything below it, read access
     * to all files, full access to the lib/log directory under home and its contents, reads of the
     * listed system properties, thread and shutdown-hook runtime permissions, an optional policy
     * permission for the product OID, the deny permissions below, and GUIPermission. For example,
     * home /opt/fsa/ gives /opt/fsa/lib/log/ and /opt/fsa/lib/log/-.
     */
    public ProtectionDomain getProtectionDomain(URL url, String shortProductOid)
    {
        Permissions perm = new Permissions();

        // allow read, write, delete permissions to FSA temporary directory
        String writeExtPermPath = getTempDirectory();
        if (!writeExtPermPath.endsWith(File.separator)) {
            writeExtPermPath += File.separator;
        }
        FilePermission createTempFolderPerm = new FilePermission(
                writeExtPermPath, "read, write, delete");
        perm.add(createTempFolderPerm);
        // In FilePermission, a trailing "-" covers all files and subdirectories recursively, while
        // the plain path covers only the directory itself. That is why both are added.
        writeExtPermPath = writeExtPermPath + "-";
        perm.add(new FilePermission(writeExtPermPath, "read, write, delete"));

        // allow reading all files
        perm.add(new FilePermission("<<ALL FILES>>", "read"));

        //allow read, write, delete permissions to FSA log directory
        String logsPath = getFSAHome();
        logsPath += "lib" + File.separator + "log" + File.separator;
        perm.add(new FilePermission(logsPath, "read, write, delete"));
        logsPath += "-";
        perm.add(new FilePermission(logsPath, "read, write, delete"));

        // allow reading certain system properties
        for (String systemPropertyAllowedToRead : systemPropertiesAllowedToRead) {
            perm.add(new PropertyPermission(systemPropertyAllowedToRead, "read"));
        }

        // allow stopping and modifying threads and using shutdown hooks
        perm.add(new RuntimePermission("stopThread"));
        perm.add(new RuntimePermission("shutdownHooks"));
        perm.add(new RuntimePermission("modifyThread"));

        // policy permission for the product's OID
        if (shortProductOid != null) {
            // For example, shortProductOid "123" yields ENTERPRISES_OID followed by ".123". With
            // null, no policy permission is granted.
            perm.add(new PolicyPermission(MIBNode.ENTERPRISES_OID + '.' + shortProductOid));
        }

        // deny package locations with IDs 3-23, 26-37 and 48
        perm.add(new PackageLocationDeniedPermission(4));
        for (int i = 3; i <= 23; i++) {
            perm.add(new PackageLocationDeniedPermission(i));
        }
        for (int i = 26; i <= 37; i++) {
            perm.add(new PackageLocationDeniedPermission(i));
        }
        perm.add(new PackageLocationDeniedPermission(48));

        // deny package directories with IDs 1-19 and 24
        for (int i = 1; i <= 19; i++) {
            perm.add(new PackageDirectoryDeniedPermission(i));
        }
        perm.add(new PackageDirectoryDeniedPermission(24));

        perm.add(new GUIPermission(null));

        // Null certificates make an unsigned code source, so only the URL identifies the code.
        CodeSource code = new CodeSource(url, (Certificate[]) null);
        return new ProtectionDomain(code, perm);
    }

    /**
     * Returns the JVM default locale only when its language is supported by the active
     * customization: English, French, German or Japanese for FSC, and English or German for DT.
     * Otherwise it returns DEFAULT_LOCALE. Country and variant are ignored, so de_CH is returned
     * unchanged under DT.
     */
    public Locale getSupportedLocale() {
        Locale defaultLocale = Locale.getDefault();
        ProductCustomization.Customization customization = ProductCustomization.getCurrentCustomization();
        if (customization == ProductCustomization.Customization.FSC) {
            if (languageEquals(defaultLocale, Locale.ENGLISH)
                    || languageEquals(defaultLocale, Locale.FRENCH)
                    || languageEquals(defaultLocale, Locale.GERMAN)
                    || languageEquals(defaultLocale, Locale.JAPANESE)) {
                    return defaultLocale;
            }
        } else if (customization == ProductCustomization.Customization.DT) {
            if (languageEquals(defaultLocale, Locale.ENGLISH) ||
                    languageEquals(defaultLocale, Locale.GERMAN)) {
                    return defaultLocale;
            }
        }
        return ResourceUtils.DEFAULT_LOCALE;
    }

    private static boolean languageEquals(Locale locale1, Locale locale2) {
        return locale1.getLanguage().equals(locale2.getLanguage());
    }

    /**
     * HMAC-SHA1 under the key derived from the session private key, with truncation 12 passed to
     * DFSignedObject. It needs a running session with a private key.
     */
    public DFSignedObject sign(Serializable object) throws IOException {
        Mac adminSigningMAC = getAdminMAC(DEFAULT_SIGNING_ALGORITHM);
        return new DFSignedObject(object, adminSigningMAC, DEFAULT_TRUNCATION);
    }

    /**
     * MAC-signed objects are checked with the session-derived key under the object's own
     * algorithm. Others are checked with a public-key Signature for that algorithm.
     */
    public boolean verifySignature(DFSignedObject signedObject) {
        boolean validSignature;
        if (signedObject.isMAC()) {
            Mac adminVerifyingMAC = getAdminMAC(signedObject.getAlgorithm());
            validSignature = signedObject.verify(adminVerifyingMAC);
        } else {
            Signature adminVerifyingSignature =
                getAdminVerifyingSignature(signedObject.getAlgorithm());
            validSignature = signedObject.verify(adminVerifyingSignature);
        }
        return validSignature;
    }

    /**
     * Threads started here are tracked by the manager and stopped by endSession.
     */
    public Thread startSessionThread(SessionRunnable sessionRunnable) {
        return sessionThreadManager.startSessionThread(sessionRunnable);
    }

    private void showErrorMessage(String message)
    {
        fsa.getGUIManagerPrv().showErrorMessage(message);
    }
}
