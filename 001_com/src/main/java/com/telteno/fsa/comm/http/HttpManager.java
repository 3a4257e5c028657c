package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.EmptyEnumeration;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AppInfo;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.AbstractCommManagerPrv;
import com.telteno.fsa.comm.ConfigFile;
import com.telteno.fsa.comm.ConfigFormatException;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.OngoingTransactionException;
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
import com.telteno.fsa.comm.UnauthorizedException;
import com.telteno.fsa.comm.UnsupportedFSMSVersionException;
import com.telteno.fsa.comm.UnsupportedVersionException;
import com.telteno.fsa.comm.http.service.HttpHostDataService;
import com.telteno.fsa.comm.http.service.HttpHostDataServicePrv;
import com.telteno.fsa.comm.http.service.HttpPolicyService;
import com.telteno.fsa.comm.http.service.alert.HttpAlertService;
import com.telteno.fsa.comm.service.HostDataService;
import com.telteno.fsa.comm.service.HostDataServicePrv;
import com.telteno.fsa.comm.service.PolicyService;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusServiceImpl;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrvImpl;
import com.telteno.fsa.comm.service.status.StatusService;
import com.telteno.fsa.comm.service.status.StatusServiceImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * HTTP communication manager for an FSMS server. It keeps one session with its refresh thread, an
 * optional server lock, one polling thread per package type, and at most one transaction at a
 * time. Connection state changes are published as events.
 */
public final class HttpManager extends AbstractCommManagerPrv implements FsmsStreamEventHandler {

    /** See javadoc for <code>sun.net.client.defaultReadTimeout</code> system
     * property.
     */
    private static final String READ_TIMEOUT_PROPERTY_NAME = "sun.net.client.defaultReadTimeout";

    /** A special URL protocol used for accessing FSMS resources.
     *  For example "mika_champion:/createDBALL.fsds".
     */
    public static final String RESOURCE_PROTOCOL = "mika_champion";

    /** Standard "http" protocol.
     */
    public static final String HTTP_PROTOCOL = "http";

    // Dynamic FSMS Manager variables////////////////////////////////////////////////////////
    private static boolean gzipON = false;

    /**
     * Command names that may request gzip responses.
     */
    private static final Set gzipSet = ResourceUtils.getResourceAsSet("gzip.lst");

    /**
     * A BindException is retried up to 33 times, sleeping RETRY_PERIOD between attempts: 32 sleeps
     * of 11111 ms, about 355.6 s in total.
     */
    private static final int RETRY_COUNT = 33;

    private static final int RETRY_PERIOD = 11111;

    /** Current FSMS's config file. */
    private ConfigFile config;

    /**
     * Guarded by the pollingThreads monitor. It is true from suspendAllThreads until
     * resumeAllThreads, and while it is true, per-listener suspend and resume calls are ignored.
     */
    private boolean threadSuspend = false;

    /** Session's timeout in milliseconds. */
    private long timeOut;

    /** The period between logging requests in milliseconds. */
    private long updatePeriod;

    /** Current session ID. */
    private long sessionID = -1;

    /** Log-in and Refresh session thread. */
    private RefreshSessionThread refreshSessionThread = null;

    /** Thread responsible for locking the FSMS server. */
    private ServerLock fsaLock = null;

    /** Holds references to all poller threads. */
    private final Map<Integer, FSMSPackagePollingThread> pollingThreads = new HashMap<>();

    private ServerLocation location;

    /** FSMS's version reported by FSMS, FSMS FSA version and config version.
     * Note that FSA version differs from prduct version.
     */
    private Float version = null;

    private String fsmsVersion = null;

    /** Serial Number of the last package that is processed in BPF package. */
    private String lastSerialNumber = null;

    /** FSMS's config version. See {@link ConfigFile}. */
    private int versionConfig = -1;

    /** Service that deals with host data processing. */
    private HttpHostDataService hostDataService = null;

    /** Service that deals with private host data processing. */
    private HttpHostDataServicePrv hostDataServicePrv = null;

    /** Service that deals with status commands processing. */
    private StatusService statusService = null;

    /**
     * Service that deals with host connection status
     * commands processing.
     */
    private HostConnectionStatusService hostConnectionStatusService = null;

    /** Service that deals with alerts processing. */
    private AlertService alertService = null;

    /** Service responsible for deployment operations. */
    private DbUpdateServicePrv dbUpdateService = null;

    /**
     * Written by whichever thread receives a response and read by others without a lock.
     */
    private volatile long timeOfLastRequest;

    private BasicAuthenticator basicAuthenticator;

    private PropertyChangeListener propertyChangeListener;

    /**
     * User-Agent value built by initRequestProperty on each connect.
     */
    private String fsaInfo = "";

    /** Transaction-related fields. */
    private final ThreadSheduler threadSheduler = new ThreadSheduler();

    /**
     * Guards transaction. notifyAll wakes the waiters whenever the slot is freed.
     */
    private final Object transactionLock = new Object();

    private HttpTransaction transaction = null;

    // ConnectionState-related fields.
    private final Object connectionStateLock = new Object();

    /**
     * Read and written only under connectionStateLock.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    static {
        // The class cannot load without a non-empty gzip.lst.
        if (gzipSet.isEmpty()) {
            throw new RuntimeException("FSA was built incorrectly: cannot find gzip.lst file");
        }
    }

    /**
     Creates the instance of HttpManager.

     @param fsa Common API object.
     */
    public HttpManager(FsaPrivateApi fsa) {
        init(fsa.getContext());
    }

    /**
     * gzipON is static, so every instance shares the current property value. Pollers left
     * suspended by an earlier connection are allowed to resume.
     */
    private void initHttpManager(ServerLocation location) {
        gzipON = fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.http.gzip.on");
        initRequestProperty();
        synchronized (this.pollingThreads) {
            this.threadSuspend = false;
        }
        this.location = location;
        this.propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                gzipON = fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.http.gzip.on");
            }
        };

        // disconnect removes this same listener instance.
        fsa.getSessionManagerPrv().addPropertyChangeListener("fsa.comm.http.gzip.on", this.propertyChangeListener);
        // The default read timeout is set to fsa.comm.http.socketReadTimeout
        // property's value (given in seconds).
        long defaultReadTimeout = fsa.getSessionManager().getIntProperty("fsa.comm.http.socketReadTimeout");
        // The property is in seconds, for example 60 becomes 60000 ms. The system property applies
        // to the whole JVM.
        setSocketReadTimeout(defaultReadTimeout * 1000);
    }

    /**
     * Authenticator.setDefault is process-wide; each manager installs its authenticator only once.
     */
    private void initAuthentication() {
        if (this.basicAuthenticator == null) {
            this.basicAuthenticator = new BasicAuthenticator(fsa);
            Authenticator.setDefault(this.basicAuthenticator);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////launchServers starts here///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Checks supplied <code>ServerLocation</code> object.
     *
     * @param location Server location to check.
     * @param checkConfig <code>true</code> if it is required to check the
     *       configuration of <code>ServerLocation</code> and <code>false</code>
     *       otherwise. For HTTP connections this value is ignored.
     *
     * @exception IOException Generic I/O error.
     * @exception ServerLocationException Thrown if error occurs during check.
     */
    @Override
    public void checkServerLocation(ServerLocation location, boolean checkConfig)
            throws IOException, ServerLocationException {
        // Only the URL syntax is checked; there is no network access, and checkConfig is ignored.
        try {
            new URL(location.getServerLocationName());
        } catch (MalformedURLException ex) {
            throw new ServerLocationException(false,
                    ResourceUtils.getDefaultResourceString("urlIsInvalid"),
                    ResourceUtils.getResourceString("urlIsInvalid"));
        }

    }

    /**
     * Creates <code>ServerLocation</code> if it can be downloaded from
     * the server.
     * For FSA downloading of server location is not supported.
     *
     * @param location Server location to create.
     *
     * @exception UnsupportedOperationException Thrown if downloading of
     *            <code>ServerLocation</code> is not supported.
     */
    @Override
    public void createServerLocation(ServerLocation location)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException(
                "Creating ServerLocation is not supported in http version");

    }

    /**
     Returns the version of FSMS Server.
     If the version is not known, <code>-1</code> is returned.

     @return The version of the FSMS Server.
     */
    @Override
    public float getServerVersion() {
        // Null means unknown or rejected, because every failed check in getFsmsVersion clears it.
        if (this.version == null) {
            return (float) -1;
        }
        return this.version.floatValue();
    }

    /**
     Returns the version string of FSMS Server.
     <p>If the version is not known, the string returned is empty.

     @return The version string of the FSMS Server.
     */
    @Override
    public String getServerVersionString() {
        if (this.fsmsVersion == null) {
            return "";
        }
        return this.fsmsVersion;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////launchServers ends here////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////login starts here//////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Tries to connect to FSMS Server.
     *
     * @param location Location of FSMS Server.
     *
     * @exception com.telteno.fsa.comm.ConnectionException Thrown when some general connecting error has occurred.
     * @exception com.telteno.fsa.comm.UnsupportedVersionException Thrown when the version of FSMS Server is not supported by FSA.
     * @exception com.telteno.fsa.comm.LockedException Thrown when FSMS Server is locked (and lock-&gt;session_id != supplied session_id).
     * @exception com.telteno.fsa.comm.OngoingTransactionException Thrown when FSMS has ongoing transaction with
     * 	   updating. It means that FSMS is in the process of writing db update and it is impossible
     *    to get response from FSMS Server at this moment.
     * @exception com.telteno.fsa.comm.ConfigFormatException Thrown if format of the config iss not correct.
     * @exception java.io.IOException Generic IO error has occured during connecting.
     */
    @Override
    public void connect(ServerLocation location) throws IOException,
            LockedException, FSMSResponseCodeException, ConnectionException,
            UnsupportedVersionException, ConfigFormatException {
        //Set the URLStreamHandlerFactory
        fsa.getSessionManagerPrv().addURLStreamHandlerFactory(RESOURCE_PROTOCOL,
                new ResourseURLStreamHandler());

        // The authenticator, User-Agent and gzip flag must be in place before connect_reconnect
        // sends its first request.
        initAuthentication();
        initHttpManager(location);

        connect_reconnect(true);
    }

    /**
     * Reconnects FSA to server using current <code>ServerLocation</code>
     * object.
     *
     * @exception com.telteno.fsa.comm.ConnectionException Thrown when some general connecting error has occurred.
     * @exception com.telteno.fsa.comm.UnsupportedVersionException Thrown when the version of FSMS Server is not supported by FSA.
     * @exception com.telteno.fsa.comm.LockedException Thrown when FSMS Server is locked (and lock-&gt;session_id != supplied session_id).
     * @exception com.telteno.fsa.comm.ConfigFormatException Thrown if format of the config iss not correct.
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     *
     */
    @Override
    public void reconnect() throws IOException, LockedException,
            FSMSResponseCodeException, ConnectionException,
            UnsupportedVersionException, ConfigFormatException {
        connect_reconnect(false);
    }

    /**
     * Shared by connect and reconnect, and refused while the state already counts as connected.
     * GetVersion runs first so an unsupported server is rejected before any session is opened.
     * Pollers are killed only on the first connect. On reconnect they are kept and told to
     * reconnect once the new session exists.
     */
    private void connect_reconnect(boolean initialConnect) throws IOException,
            LockedException, FSMSResponseCodeException, ConnectionException,
            UnsupportedVersionException, ConfigFormatException {
        if (getConnectionState().isConnected()) {
            throw new ConnectionException(ResourceUtils.getDefaultResourceString(ConnectionException.class, "connect_established_already"),
                    ResourceUtils.getResourceString(ConnectionException.class, "connect_established_already"));
        }

        // Cleared so that a failed GetVersion leaves getServerVersion returning -1.
        this.version = null; // just defense in depth
        getFsmsVersion();

        if (initialConnect) {
            killAllThreads(); // just defense in dept
        }

        // Any ConfigFormatException, IOException or RuntimeException after this point calls
        // disconnect before rethrowing. disconnect does nothing unless the state already counts as
        // connected. A successful checked request may already have set it to CONNECTED_STABLE.
        try {
            boolean adminMode = !fsa.getSessionManagerPrv().isReadOnlyMode();

            if (adminMode) {
                String deadSessionID = ServerLock.getDeadSessionID(fsa,
                        getServerLocation().getServerLocationName());
                // In admin mode, a session left behind by an earlier run is closed before the new
                // one is opened. This is best effort: closeDeadSession ignores failures.
                if (deadSessionID != null) {
                    closeDeadSession(deadSessionID);
                }
            }
            openSession(adminMode);
            // Must follow openSession, because the server lock is keyed with the session ID that
            // openSession parses.
            lockFSMS();

            setConnectionState(ConnectionState.CONNECTED_STABLE);
            // if it is reconnecting, resume threads
            if (!initialConnect) {
                reconnectResumeAllThreads();
            }

            if (adminMode) {
                // Read only in admin mode. Otherwise getLastSerialNumber returns "0" until a value
                // is set.
                this.lastSerialNumber = getLastSerialNumberFromBpf();
            }
        } catch (ConfigFormatException ex) {
            disconnect();
            throw ex;
        } catch (IOException ex) {
            disconnect();
            throw ex;
        } catch (RuntimeException ex) {
            disconnect();
            throw ex;
        }
    }

    /**
     * Disconnects from FSMS Server and resets all the connection related values.
     */
    @Override
    public void disconnect() {
        // Does nothing unless connected. Pollers are stopped before the session is closed. A
        // failed CloseSession is ignored so the remaining cleanup still runs. The DISCONNECTED
        // event fires last.
        if (getConnectionState().isConnected()) {
            killAllThreads();
            try {
                closeOrRefreshSession("CloseSession");
            } catch (IOException ex) {
            }

            fsa.getSessionManagerPrv().removeURLStreamHandlerFactory(RESOURCE_PROTOCOL);
            fsa.getSessionManagerPrv().removePropertyChangeListener("fsa.comm.http.gzip.on",
                    this.propertyChangeListener);

            unlockFSMS();

            setConnectionState(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Requires that no refresh thread is running. The refresh thread runs in both modes; the
     * server lock is taken only in admin mode, keyed with the current session ID.
     */
    private void lockFSMS() {
        AssertUtils.assertTrue(this.refreshSessionThread == null);

        this.refreshSessionThread = new RefreshSessionThread(this);
        this.refreshSessionThread.start();

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            this.fsaLock = ServerLock.createServerLock(fsa, getServerLocation().getServerLocationName(),
                    Long.toString(getSessionID()));
        }
    }

    /**
     * cancelAndWait blocks until the refresh thread ends. Clearing the field means a second call
     * finds no thread to stop.
     */
    private void unlockFSMS() {
        if (this.refreshSessionThread != null) {
            this.refreshSessionThread.cancelAndWait();
            this.refreshSessionThread = null;
        }

        if (this.fsaLock != null) {
            this.fsaLock.release();
        }
    }

    /**
     * Closes or refreshes current FSMS session.
     * @param command Could be CloseSession or RefreshSession.
     *
     * @exception java.io.IOException Generic IO error has occured during closing or refreshing the session.
     * @exception com.telteno.fsa.comm.FSMSResponseCodeException Error code not equal to NO_ERROR has been detected.
     * @exception com.telteno.fsa.comm.http.HttpStatusConflictException Thrown when session in dead.
     */
    void closeOrRefreshSession(String command)
            throws IOException, FSMSResponseCodeException, HttpStatusConflictException {
        closeOrRefreshSession(command, getSessionID());
    }

    /**
     * Code 0 means success. Code 4 becomes HttpStatusConflictException, codes 2, 3, 8 and 9 are
     * reported as they are, and any other code is reported with the flag set.
     */
    private void closeOrRefreshSession(String command, long id)
            throws IOException, FSMSResponseCodeException, HttpStatusConflictException {
        String request = FSMSRequestCompiler.compileManagerRequestCloseOrRefresh(
                getServerLocation().getServerLocationName(), command, id);
        RequestInfo requestInfo = new RequestInfo(request, command);
        HttpURLConnection http = prepareGetRequest(requestInfo);
        int code = getResponseCode(http);
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            return;
        }

        if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
            throw new HttpStatusConflictException(HttpStatusConflictException.CLOSE_PACKAGE);
        } else if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
            throw new FSMSResponseCodeException(code);
        } else {
            throw new FSMSResponseCodeException(true, code);
        }
    }

    /**
     * Best effort: a non-numeric stored ID or any I/O failure is ignored so that connecting can
     * proceed.
     */
    private void closeDeadSession(String prevSessionID) {
        try {
            long id = Long.parseLong(prevSessionID);
            closeOrRefreshSession("CloseSession", id);
        } catch (NumberFormatException ignored) {
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens an FSMS session. The POST body holds the default config (only when uploading),
     * followed by the lock info between two "------=Lockinfo" marker lines. The first response
     * line must be "sessionID,updatePeriod,timeout", with both periods in seconds. A missing field
     * makes StringTokenizer throw NoSuchElementException, a RuntimeException, which
     * connect_reconnect also handles by disconnecting.
     */
    private void openSession(boolean adminMode) throws IOException,
            FSMSResponseCodeException, ConnectionException, LockedException {
        String request = FSMSRequestCompiler.compileManagerRequestOpen(getServerLocation().getServerLocationName(), adminMode);

        RequestInfo openSessionRequest = new RequestInfo(request, "OpenSession");

        // Starts from the local default config. versionConfig already holds the server's config
        // version from GetVersion, which runs before this.
        loadFSAConfig();

        int fsaVersionConfig = 0;
        InputStream inputStream = null;
        try {
            boolean output = false;

            // Outputs default config if this config is newer than
            // config received from FSMS. But default config is sent only
            // if FSMS is in Admin mode.
            if (adminMode) {
                // If the local config is newer it is uploaded. If the server's is newer it is
                // downloaded after the session is open. If they are equal, neither happens. In
                // read-only mode fsaVersionConfig stays 0 and neither direction is taken.
                fsaVersionConfig = this.config.getConfigVersion();
                if (fsaVersionConfig > this.versionConfig) {
                    output = true;
                }
            }

            HttpURLConnection http = preparePostRequest(openSessionRequest);
            DataOutputStream res = new
                    DataOutputStream(getOutputStreamWithoutRetry(http));
            if (output) {
                IOUtils.copyStream(ConfigFile.getDefaultConfigContent(),
                        res, 1000);
            }

            res.writeBytes("------=Lockinfo\n");
            LockedException.createLockInfo(res, fsa.getSessionManagerPrv().getUserName(),
                    fsa.getSessionManagerPrv().getHostName(), 2);
            res.writeBytes("------=Lockinfo\n");

            // Called with affectConnectionState false, so a successful open does not mark the
            // connection stable here. connect_reconnect sets the state after locking.
            int code = getResponseCodeImpl(http, false);

            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                // In admin mode, code 4 carries an ini body naming the lock holder. If that body
                // cannot be read, the names stay null but LockedException is still thrown.
                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT && adminMode) {
                    String userName = null;
                    String hostName = null;

                    try {
                        inputStream = getInputStream(http);
                        ByteArray buffer = new ByteArray(128);
                        IOUtils.copyStream(inputStream, buffer, 128);
                        IniFile lockFile = new IniFile(buffer.getInputStream());
                        userName = lockFile.getUTF8String("Lockinfo", "Username");
                        hostName = lockFile.getUTF8String("Lockinfo", "Hostname");
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                    throw new LockedException(userName, hostName);
                } else {
                    if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                        throw new FSMSResponseCodeException(code);
                    } else {
                        throw new FSMSResponseCodeException(true, code);
                    }
                }
            }

            inputStream = getInputStream(http);
            DataInputStream in = new DataInputStream(inputStream);

            String string = in.readLine();
            if (string == null) {
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{ResourceUtils.getDefaultCauseString(
                    "invalidResponse.missingSessionInfo")}),
                        ResourceUtils.getResourceString("invalidResponse",
                        new Object[]{ResourceUtils.getCauseString(
                    "invalidResponse.missingSessionInfo")}));
            }
            StringTokenizer tok = new StringTokenizer(string, ",");

            String sessionIDStr = tok.nextToken();
            try {
                this.sessionID = Long.parseLong(sessionIDStr);
            } catch (NumberFormatException ex) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "invalidResponse", new Object[]{ResourceUtils.getDefaultCauseString(
                    "invalidResponse.invalidSessionID", sessionIDStr)}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse",
                        new Object[]{ResourceUtils.getCauseString(
                    "invalidResponse.invalidSessionID", sessionIDStr)}));
            }

            String updatePeriodStr = tok.nextToken();
            try {
                // Seconds to milliseconds, for example 30 becomes 30000.
                this.updatePeriod = Long.parseLong(updatePeriodStr) * 1000;
            } catch (NumberFormatException ex) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "invalidResponse",
                        new Object[]{ResourceUtils.getDefaultCauseString(
                    "invalidResponse.invalidSessionUpdatePeriod", updatePeriodStr)}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse",
                        new Object[]{ResourceUtils.getCauseString(
                    "invalidResponse.invalidSessionUpdatePeriod", updatePeriodStr)}));
            }

            String timeoutStr = tok.nextToken();
            try {
                this.timeOut = Long.parseLong(timeoutStr) * 1000;
            } catch (NumberFormatException ex) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "invalidResponse",
                        new Object[]{ResourceUtils.getDefaultCauseString(
                    "invalidResponse.invalidSessionTimeout", timeoutStr)}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse",
                        new Object[]{ResourceUtils.getCauseString(
                    "invalidResponse.invalidSessionTimeout", timeoutStr)}));
            }

            // The JVM-wide read timeout is one and a half session timeouts, for example 60 s gives
            // 60000 ms and then 90000 ms.
            setSocketReadTimeout((long) ((float) this.timeOut * 1.5));

            in.close();
            // The server's config is newer than the local default, so it replaces the local one.
            if (adminMode && fsaVersionConfig < this.versionConfig) {
                loadConfig();
            }
        } catch (LockedException ex) {
            throw ex;
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
        }
    }

    private void setSocketReadTimeout(long timeOut) {
        System.setProperty(READ_TIMEOUT_PROPERTY_NAME, Long.toString(timeOut));
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////login ends here////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new {@link PackageLocation} with specified identities.
     *
     * @param packageTypeID ID of the package type which has this package.
     * @param identities full path to package.
     * @param packageName name of the package.
     *
     * @exception IllegalArgumentException Thrown when invalid arguments are supplied.
     */
    @Override
    public PackageLocation getPackageLocation(int packageTypeID,
            Object[] identities, String packageName)
            throws IllegalArgumentException {
        return new HttpPackageLocation(packageName,
                packageTypeID, identities, this);
    }

    /**
     * Creates a new {@link PackageDirectory} with specified identities.
     *
     * @param packageDirectoryID ID of the package directory.
     * @param identities full path to package directory.
     *
     * @exception IllegalArgumentException Thrown when invalid arguments are supplied.
     */
    @Override
    public PackageDirectory getPackageDirectory(int packageDirectoryID,
            Object[] identities) throws IllegalArgumentException {
        return new HttpPackageDirectory(packageDirectoryID, identities,
                this);
    }

    /**
     * This method creates an <code>Enumeration</code> of the
     * <code>PackageLocation</code>
     * objects.
     *
     * @param packageTypeID ID of the package type which <code>PackageLocation</code> has the <code>PackageDirectory</code>.
     * @param identities full path to the <code>PackageDirectory</code>.
     *
     * @exception IllegalArgumentException Thrown when invalid arguments are supplied.
     * @exception java.io.IOException Generic IO error when operating with <code>DataInput/OutputStream</code>.
     * @exception com.telteno.fsa.comm.FSMSResponseCodeException In case of receiving erroneous response code from FSMS
     * @exception com.telteno.fsa.comm.ConnectionException Thrown when there is no established
     * connection to FSMS.
     */
    @Override
    public Enumeration<PackageLocation> enumeratePackages(int packageTypeID,
            Object[] identities) throws IllegalArgumentException, IOException,
            FSMSResponseCodeException, ConnectionException {
        // A trailing "*" that is not a Host means every subdirectory is enumerated. tempIdentities
        // is the prefix without it, so {"a","b","*"} becomes {"a","b"}. A non-null array must have
        // at least one element, and its last element must be non-null.
        boolean asterics = false;
        Object[] tempIdentities = null;

        if (identities != null) {
            if (!(identities[identities.length - 1] instanceof Host)
                    && identities[identities.length - 1].equals("*")) {
                asterics = true;
                tempIdentities = new Object[identities.length - 1];
                int i = identities.length - 1;
                // Copies indexes length-2 down to 0, dropping the "*".
                while (--i >= 0) {
                    tempIdentities[i] = identities[i];
                }
            } else {
                tempIdentities = identities;
            }
        }

        if (!asterics) {
            List<PackageLocation> vector = getAllPackages(packageTypeID,
                    identities, false, null);
            if (vector.size() == 0) {
                return EmptyEnumeration.emptyEnumeration();
            }
            return Collections.enumeration(vector);
        }
        List<PackageLocation> vector = getAllPackages(packageTypeID,
                identities, true, tempIdentities);
        if (vector.size() == 0) {
            return EmptyEnumeration.emptyEnumeration();
        }
        return Collections.enumeration(vector);
    }

    /**
     *  Retrieves the amount of packages of given type existing
     * in the directory <code>Host</code> with given identities.
     * <code>Identity</code> object may be one of the following
     * data types: <code>Host</code>, <code>DomainDN</code>,
     * <code>GroupDN</code>, <code>Directory</code> or
     * <code>PackageDirectory</code>.
     *
     * @param packageTypeID ID of the package type that is being enumerated.
     * @param identities full path to the <code>Package</code>.
     * @return Returns a count of packages in the directory host.
     *
     * @exception IllegalArgumentException Thrown when invalid arguments are supplied.
     * @exception java.io.IOException Generic IO error when operating with
     * <code>DataInput/OutputStream</code>.
     * @exception com.telteno.fsa.comm.FSMSResponseCodeException In case of receiving erroneous
     * response code from FSMS
     * @exception com.telteno.fsa.comm.ConnectionException Thrown when there is no established
     * connection to FSMS.
     */
    @Override
    public int getPackagesCount(int packageTypeID, Object[] identities)
            throws IllegalArgumentException, IOException,
            FSMSResponseCodeException, ConnectionException {

        // The first response line must be an integer count. An empty or non-numeric body gives
        // InvalidDataFormat.
        DataInputStream in = null;
        try {
            String request = FSMSRequestCompiler.compileGetPackagesCount(this, packageTypeID, identities);
            RequestInfo requestInfo = new RequestInfo(request, "GetPackagesCount");
            HttpURLConnection http = prepareGetRequest(requestInfo);
            int code = getResponseCode(http);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                    throw new FSMSResponseCodeException(code);
                }
                throw new FSMSResponseCodeException(true, code);
            }

            in = new DataInputStream(getInputStream(http));
            int count;
            String string = in.readLine();
            in.close();

            if (string == null) {
                throw new InvalidDataFormat();
            }

            try {
                count = IntegerUtils.parseInt(string);
            } catch (FNumberFormatException nfEx) {
                throw new InvalidDataFormat();
            }
            return count;
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }

    /**
     * Starts a polling session in FSMS server.
     * @param packageTypeID ID of the package type that the <code>PollingSession</code> provider wants to listen.
     * @param pollingListener Package listener to be added.
     */
    @Override
    public void startPolling(int packageTypeID, PackagesListener pollingListener, int type, boolean content) {

        // One polling thread per package type. A listener for a type that is already polled joins
        // the existing session, and its type and content arguments are ignored. The session ID
        // starts at -1 until the server assigns one.
        synchronized (this.pollingThreads) {
            FSMSPackagePollingThread pollingThread = this.pollingThreads.get(packageTypeID);
            if (pollingThread == null) {
                HttpPollingSession pollingSession = new HttpPollingSession(
                        packageTypeID, pollingListener, -1, type, content);
                pollingThread = new FSMSPackagePollingThread(fsa,
                        this, packageTypeID, type, pollingSession);
                pollingThread.start();
                this.pollingThreads.put(packageTypeID, pollingThread);
            } else {
                HttpPollingSession pollingSession = pollingThread.getPollingSession();
                pollingSession.addPackagesListener(pollingListener);
            }
        }
    }

    /**
     * Requests FSMS server to return all current changes in FSMS packages of the type which
     * {@link PackagesListener} object wants to listen.
     *
     * @param pollingListener Effected packages listener.
     */
    @Override
    public void refreshPolling(PackagesListener pollingListener) {
        synchronized (this.pollingThreads) {
            PollingSession pollingSession = getPollingSession(pollingListener);
            if (pollingSession == null) {
                return;
            }
            // A session with no server ID yet is not refreshed.
            if (pollingSession.getID() < 0) {
                return;
            }

            FSMSPackagePollingThread pollingThread = this.pollingThreads.get(pollingSession.getPackageTypeIntegerID());
            if (pollingThread == null) {
                return;
            }
            // The flag is set before the interrupt so the woken thread sees it.
            pollingThread.setRefresh(true);
            pollingThread.interrupt();
        }
    }

    /**
     * Stops listening to incoming polling responses from the server.
     *
     * @param pollingListener Package listener to be stopped.
     */
    @Override
    public void finishPolling(PackagesListener pollingListener) {
        synchronized (this.pollingThreads) {
            PollingSession pollingSession = getPollingSession(pollingListener);
            if (pollingSession == null) {
                return;
            }
            Integer id = pollingSession.getPackageTypeIntegerID();
            if (this.pollingThreads.get(id) == null) {
                return;
            }
            // While the session has no server ID, the listener is not removed.
            if (pollingSession.getID() < 0) {
                return;
            }

            FSMSPackagePollingThread pollingThread = this.pollingThreads.get(id);
            pollingSession.removePackagesListener(pollingListener);
            // The thread is stopped and dropped only when its last listener leaves.
            if (pollingSession.getPackagesListeners().size() == 0) {
                pollingThread.cancelAndWait(true);
                this.pollingThreads.remove(id);
            }
        }
    }

    @Override
    public PolicyService getPolicyService() throws ReadOnlyModeException {
        assertAdminMode();
        return new HttpPolicyService(this);
    }

    @Override
    public String getLastSerialNumber() {
        return (this.lastSerialNumber != null) ? this.lastSerialNumber : "0";
    }

    /**
     * Reads the master index (type 28) and skips the leading lines that start with "D" or "H". The
     * next line must start with "L" and name the BPF file; otherwise the result is "0". A missing
     * index or BPF file also gives "0".
     */
    private String getLastSerialNumberFromBpf() throws IOException {
        // get the master index file from the FSMS
        HttpPackageLocation masterIdx =
                new HttpPackageLocation(null, PackageTypes.POLICY_MASTER_IDX_FILE, null, this);

        String lastSerialNumber = "0";
        DataInputStream masterIndexStream = null;
        DataInputStream bpfStream = null;
        try {
            masterIndexStream =
                    new DataInputStream(new BufferedInputStream(masterIdx.openInputStream(), 32));
            String line = masterIndexStream.readLine();

            while (line != null && (line.startsWith("D") || line.startsWith("H"))) {
                line = masterIndexStream.readLine();
            }

            masterIndexStream.close();
            if (line == null || (!line.startsWith("L"))) {
                return lastSerialNumber;
            }
            // at the moment the line should look like this: L\\bpf\\635493936798589583.bpf

            // get the file name (without extension)
            String bpfName = line.substring(1);
            // Everything up to and including the last backslash is dropped, along with the
            // extension. For example "Lbpf\123.bpf" gives "123". A line not ending in ".bpf" is
            // used whole, without its "L".
            if (bpfName.endsWith(".bpf")) {
                bpfName = bpfName.substring(bpfName.lastIndexOf('\\') + 1, bpfName.indexOf(".bpf"));
            }

            // get the bpf file from the FSMS
            HttpPackageLocation bpfHttp =
                    new HttpPackageLocation(bpfName, PackageTypes.BASE_POLICY_FILE, new Object[]{"current"}, this);
            InputStream bpfHttpInput = bpfHttp.openInputStream();

            // parse the bpf there is the serial number
            bpfStream =
                    new DataInputStream(new BufferedInputStream(bpfHttpInput, 256));
            // The first three lines are skipped. The fourth line is the serial number unless it
            // contains ':', in which case the serial is on the fifth line.
            bpfStream.readLine(); // ignore system guid
            bpfStream.readLine();
            bpfStream.readLine();
            line = bpfStream.readLine();
            if (line != null) {
                // check if the line is number or a GUID from which another line belongs
                if (line.indexOf(':') == -1) {
                    lastSerialNumber = line;
                } else { // we got a GUID, try to get the number and ignore the rest
                    line = bpfStream.readLine();
                    if (line != null) {
                        lastSerialNumber = line;
                    }
                }
            }
            bpfStream.close();
        } catch (FileNotFoundException ex) {
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(masterIndexStream);
            org.apache.commons.io.IOUtils.closeQuietly(bpfStream);
        }

        return lastSerialNumber;
    }

    @Override
    public void setLastSerialNumber(String serial) {
        this.lastSerialNumber = serial;
    }

    public long getSessionID() {
        return this.sessionID;
    }

    public boolean isReadOnlyMode() {
        return fsa.getSessionManagerPrv().isReadOnlyMode();
    }

    /**
     * Sends EnumeratePackages and turns each response line into a package location. The name is
     * taken from the second character up to the last double quote, so "pkg1" becomes pkg1. In
     * asterisk mode the name is split into directory segments that are appended to tempIdentities,
     * and the last segment is the package name.
     */
    List<PackageLocation> getAllPackages(int packageTypeID, Object[] identities, boolean asterics,
            Object[] tempIdentities)
            throws IOException, FSMSResponseCodeException, ConnectionException {
        String request = FSMSRequestCompiler.compileManagerRequestEnumerate(this,
                "EnumeratePackages", packageTypeID, identities, 0);
        DataInputStream in = null;

        try {
            RequestInfo requestInfo = new RequestInfo(request, "EnumeratePackages");
            HttpURLConnection http = prepareGetRequest(requestInfo);

            int code = getResponseCode(http);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                    throw new FSMSResponseCodeException(code);
                }

                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT && isReadOnlyMode()) {
                    throw new OngoingTransactionException();
                }

                throw new FSMSResponseCodeException(true, code);
            }

            InputStream in1 = getInputStream(http);
            in = new DataInputStream(in1);

            String string = in.readLine();

            List<PackageLocation> vector = new ArrayList<>();
            int countIden = (tempIdentities == null) ? 0 : tempIdentities.length;
            while (string != null) {
                if (!asterics) {
                    int last = string.lastIndexOf('"');
                    if (last == -1) {
                        throw new FIOException(ResourceUtils.getDefaultResourceString(
                                "invalidResponse",
                                new Object[]{ResourceUtils.getDefaultCauseString(
                            "invalidResponse.missingEndingQuote", string)}),
                                ResourceUtils.getResourceString("invalidResponse",
                                new Object[]{ResourceUtils.getCauseString(
                            "invalidResponse.missingEndingQuote", string)}));
                    }
                    String name = string.substring(1, last);
                    vector.add(new HttpPackageLocation(name, packageTypeID, identities, this));
                } else {
                    int last = string.lastIndexOf('"');
                    if (last == -1) {
                        throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                                new Object[]{ResourceUtils.getDefaultCauseString(
                            "invalidResponse.missingEndingQuote", string)}),
                                ResourceUtils.getResourceString("invalidResponse",
                                new Object[]{ResourceUtils.getCauseString(
                            "invalidResponse.missingEndingQuote", string)}));
                    }
                    String name = string.substring(1, last);
                    List<String> iden = new ArrayList<>();
                    char delimiter = '\\';
                    // '/' is used as the separator whenever the name contains one; otherwise '\'
                    // is used.
                    if (name.lastIndexOf('/') != -1) {
                        delimiter = '/';
                    }
                    StringTokenizer tok = new StringTokenizer(name,
                            new String(new char[]{delimiter}));
                    int tokenCount = tok.countTokens();

                    for (int i = 0; i < tokenCount; i++) {
                        iden.add(tok.nextToken());
                    }
                    // An empty name, or one ending in the separator, yields an empty package name.
                    // For example, with tempIdentities {"dom"}, "grp/" gives identities
                    // {"dom","grp"} and the name "".
                    if (name.length() == 0) {
                        iden.add("");
                    } else {
                        if (name.charAt(name.length() - 1) == delimiter) {
                            iden.add("");
                        }
                    }
                    if (iden.size() > 0) {
                        name = iden.remove(iden.size() - 1);
                    } else {
                        throw new IOException();
                    }
                    Object[] newIden = null;
                    int size = iden.size();
                    // With no prefix and no directory segments, newIden stays null. For example,
                    // {"dom"} with "grp/sub/pkg" gives {"dom","grp","sub"} and the name "pkg".
                    if (countIden + size > 0) {
                        newIden = new Object[countIden + size];
                        System.arraycopy(tempIdentities, 0, newIden, 0, countIden);
                        for (int i = 0; i < size; i++) {
                            newIden[i + countIden] = iden.get(i);
                        }
                    }
                    vector.add(new HttpPackageLocation(name, packageTypeID, newIden, this));
                }
                string = in.readLine();
            }
            return vector;
        } //IOExceptions are handled in handleIoException(IOException) method.
        catch (IOException e) {
            // Updates the connection state from the failure before rethrowing it.
            handleIoException(e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Loads configuration file from the FSMS server.
     */
    private void loadConfig()
            throws IOException, UnsupportedVersionException,
            ConfigFormatException, FSMSResponseCodeException {
        this.config = new ConfigFile(loadCFG());
    }

    /**
     * Loads configuration file from FSA.
     *
     */
    private void loadFSAConfig() {
        this.config = new ConfigFile();
    }

    /**
     * Reads the server's config (type 27). The caller owns the returned stream. Code 5 means
     * FileNotFoundException; code 4 in read-only mode means OngoingTransactionException.
     */
    private InputStream loadCFG()
            throws IOException, UnsupportedVersionException,
            ConfigFormatException, FSMSResponseCodeException {
        String request = FSMSRequestCompiler.compileCFG(this, 27);
        RequestInfo requestInfo = new RequestInfo(request, "ReadPackage");

        HttpURLConnection http = prepareGetRequest(requestInfo);

        int code = getResponseCode(http);
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            return getInputStream(http);
        }

        if (code == FSMSResponseCode.FSMS_ADM_NOT_FOUND) {
            throw new FileNotFoundException(ResourceUtils.getResourceString(
                    HttpPackageLocation.class, "FileNotFound",
                    new Object[]{request}));
        }

        if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
            throw new FSMSResponseCodeException(code);
        }

        if (code == FSMSResponseCode.FSMS_ADM_CONFLICT && isReadOnlyMode()) {
            throw new OngoingTransactionException();
        }

        throw new FSMSResponseCodeException(true, code);
    }

    //////////////////////config related end here//////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Finds a type.
     *
     * @param id Type serial id.
     *
     */
    @Override
    public PackageType findPackageType(int id)
            throws IllegalArgumentException {
        // Searches from the last type to the first. Returns null when no type matches. Needs the
        // config that is loaded on connect.
        int i = this.config.getTypes().length;
        while (--i >= 0) {
            if (this.config.getTypes()[i].getTypeID() == id) {
                return this.config.getTypes()[i];
            }
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////transactions start here//////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Start a transaction.
     *
     * <p>Before actual transaction is started it is checked whether the
     * specified packages are available.
     * A transaction, if successfully started, is automatically blocked.
     *
     * <p>A transaction may be open at the same time with polling, but not
     * with other transactions.
     *
     * @param packages Directory of the packages which will be used in transaction.
     * @param identities Identity of the directory where transaction will be located.
     * @param packageTypes Array of types of packages which will be used in transaction.
     *
     * @exception TransactionStateException Thrown if invalid transaction
     * state is detected.
     * @exception ReadOnlyModeException FSA is in the read only mode.
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     * @see #commitTransaction
     * @see #abortTransaction
     */
    @Override
    public void startTransaction(int packages, Object[] identities,
            int[] packageTypes) throws
            IOException, ReadOnlyModeException,
            TransactionStateException {
        startTransaction(packages, identities, packageTypes, true);
    }

    /**
     * Start a transaction.
     *
     * <p>Before actual transaction is started it is checked whether the
     * specified packages are available.
     * A transaction, if successfully started, is automatically blocked.
     *
     * <p>A transaction may be open at the same time with polling, but not
     * with other transactions.
     *
     * @param directoryID Type of the directory which will is parent to packages used in transactions.
     * @param identity Identity of the directory where transaction will be located.
     * @param packageTypes Array of types of packages which will be used in transaction.
     * @param openTransaction <code>true</code> if FSA has to really start a transaction, <code>false</code> otherwise.
     *
     * @exception ReadOnlyModeException FSA tried to get Db Update package but FSMS is in the read only mode.
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     * @exception TransactionStateException Thrown if invalid transaction state is detected.
     */
    public void startTransaction(int directoryID, Object[] identity, int[] packageTypes,
            boolean openTransaction) throws IOException, ReadOnlyModeException, TransactionStateException {
        // Wraps the single directory and identity into the array form. A null identity becomes a
        // null array.
        Object[][] identityIDs;
        if (identity != null) {
            identityIDs = new Object[1][];
            identityIDs[0] = identity;
        } else {
            identityIDs = null;
        }
        startTransaction(new int[]{directoryID}, identityIDs, packageTypes, openTransaction);
    }

    /**
     * Starts a transaction.
     *
     * <p>Before actual transaction is started it is checked whether the
     * specified packages are available.
     * A transaction, if successfully started, is automatically blocked.
     *
     * <p>A transaction may be open at the same time with polling, but not
     * with other transactions.
     *
     * @param packages Array of directories of packages which will be used in transaction.
     * @param identities Array of Identities of the directories where transaction will be located.
     * @param packageTypes Array of types of packages which will be used in transaction.
     *
     * @exception ReadOnlyModeException FSA tried to get Db Update package but FSMS is in the read only mode.
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     * @exception TransactionStateException Thrown if invalid transaction state is detected.
     */
    @Override
    public void startTransaction(int[] packages, Object[][] identities,
            int[] packageTypes)
            throws IOException, ReadOnlyModeException,
            TransactionStateException {
        startTransaction(packages, identities, packageTypes, true);
    }

    /**
     * Starts a transaction.
     *
     * <p>Before actual transaction is started it is checked whether the
     * specified packages are available.
     * A transaction, if successfully started, is automatically blocked.
     *
     * <p>A transaction may be open at the same time with polling, but not
     * with other transactions.
     *
     * @param packages Array of directories of packages which will be used in transaction.
     * @param iden Array of Identities of the directories where transaction will be located.
     * @param packageTypes Array of types of packages which will be used in transaction.
     * @param openTransaction <code>true</code> if FSA has to really start a transaction, <code>false</code> otherwise.
     *
     * @exception ReadOnlyModeException FSA tried to get Db Update package but FSMS is in the read only mode.
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     * @exception TransactionStateException Thrown if invalid transaction state is detected.
     */
    public void startTransaction(int[] packages, Object[][] iden,
            int[] packageTypes, boolean openTransaction) throws IOException,
            ReadOnlyModeException, TransactionStateException {

        // Admin mode only. Waits without interruption until any running transaction ends. Pollers
        // are suspended before the server transaction starts. If the start fails with IOException,
        // the slot is freed, waiters are woken and pollers resumed.
        assertAdminMode();
        synchronized (this.transactionLock) {
            waitForTransactionCompletion();

            this.transaction = new HttpTransaction(this, packages, iden, packageTypes,
                    openTransaction);
            try {
                suspendAllThreads();
                this.transaction.startTransaction();
            } catch (IOException ex) {
                this.transaction = null;
                this.transactionLock.notifyAll();
                resumeAllThreads();
                throw ex;
            }

        }
    }

    /**
     * Must hold transactionLock. The loop re-checks after each wake-up because another waiter may
     * have taken the slot first.
     */
    private void waitForTransactionCompletion() {
        while (this.transaction != null) {
            ThreadUtils.waitWithoutInterruption(this.transactionLock);
        }
    }

    /**
     * Aborts a current transaction.
     * <p>Does not throw about invalid transaction state.
     */
    @Override
    public void abortTransaction() {
        // Does nothing without a transaction. Abort failures are ignored. The slot is always
        // freed, waiters are woken and pollers resumed.
        synchronized (this.transactionLock) {
            if (this.transaction == null) {
                return;
            }

            try {
                this.transaction.abortTransaction();
            } catch (IOException ignored) {
            } finally {
                this.transaction = null;
                this.transactionLock.notifyAll();
                resumeAllThreads();
            }
        }
    }

    /**
     * Commits current transaction.
     * <p>It waits until FSMS actually stores the packages into database.
     *
     * @exception java.io.IOException Generic IO error has occurred during connecting.
     * @exception TransactionStateException Invalid transaction state is detected
     * or no transaction was started.
     */
    @Override
    public void commitTransaction() throws IOException,
            TransactionStateException {
        synchronized (this.transactionLock) {

            if (this.transaction == null) {
                throw new TransactionStateException(
                        "Transaction has not been started");
            }

            // The slot is freed and pollers resumed even when the commit fails; the failure still
            // propagates.
            try {
                this.transaction.commitTransaction();
            } finally {
                this.transaction = null;
                this.transactionLock.notifyAll();
                resumeAllThreads();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////transactions end here////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    private void initRequestProperty() {
        // Builds the User-Agent value. The service pack number follows the minor version with no
        // separator, so major 9, minor 0, service pack 1 and build 123 give "9.01.123". The
        // application part is added only when a code name exists.
        StringBuilder buffer = new StringBuilder(64);
        AppInfo appInfo = (AppInfo) fsa.getContext().getModule(AppInfo.MODULE_ID);

        AssertUtils.assertTrue(appInfo != null);

        String appCodeName = appInfo.getAppCodeName();
        if (appCodeName != null) {
            buffer.append(appCodeName).append('/');
            buffer.append(Integer.toString(appInfo.getMajorVersion()));
            buffer.append('.').append(Integer.toString(appInfo.getMinorVersion()));
            buffer.append(Integer.toString(appInfo.getServicePackVersion()));
            buffer.append('.').append(Integer.toString(appInfo.getBuildNumber())).append(' ');
        }

        SessionManagerInt sessionManager = fsa.getSessionManager();
        buffer.append("FSA/").append(Integer.toString(sessionManager.getMajorVersion()));
        buffer.append('.').append(Integer.toString(sessionManager.getMinorVersion()));
        buffer.append(Integer.toString(sessionManager.getServicePackVersion()));
        buffer.append('.').append(Integer.toString(sessionManager.getBuildNumber())).append(' ');

        buffer.append("Java/").append(System.getProperty("java.version")).append(' ');

        String osName = removeSpace(System.getProperty("os.name"));
        buffer.append(osName)
                .append('/')
                .append(System.getProperty("os.version"))
                .append(' ')
                .append(System.getProperty("os.arch"));

        this.fsaInfo = buffer.toString();
    }

    /**
     * Removes every space so the OS name stays one User-Agent token, for example "Windows XP"
     * becomes "WindowsXP".
     */
    private String removeSpace(String str) {
        try {
            StringBuilder buffer = new StringBuilder();
            StringTokenizer tok = new StringTokenizer(str, " ");
            while (tok.hasMoreTokens()) {
                buffer.append(tok.nextToken());
            }
            return buffer.toString();
        } catch (NoSuchElementException n) {
        }
        return "";
    }

    public HttpURLConnection preparePostRequest(RequestInfo requestInfo) throws IOException {
        return prepareURLConnectionImpl(requestInfo, true);
    }

    public HttpURLConnection prepareGetRequest(RequestInfo requestInfo) throws IOException {
        return prepareURLConnectionImpl(requestInfo, false);
    }

    /**
     * Opens the connection inside doPrivileged so it runs with this class's permissions rather
     * than the caller's. Non-I/O failures are wrapped in RuntimeException. GET is used unless post
     * is set. Gzip is requested only when the global flag is on and the command name is listed in
     * gzip.lst.
     */
    private HttpURLConnection prepareURLConnectionImpl(RequestInfo requestInfo, boolean post) throws IOException {
        int retry = 0;

        while (true) {
            try {
                final String url = requestInfo.url;
                HttpURLConnection http;
                try {
                    http = AccessController.doPrivileged(
                            new PrivilegedExceptionAction<HttpURLConnection>() {
                                @Override
                                public HttpURLConnection run() throws IOException {
                                    return (HttpURLConnection) new URL(url).openConnection();
                                }
                            });
                } catch (PrivilegedActionException ex) {
                    Exception e = ex.getException();
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                    throw new RuntimeException(e);
                }

                if (post) {
                    http.setRequestMethod("POST");
                }
                http.setRequestProperty("User-Agent", this.fsaInfo);
                http.setRequestProperty("Accept", "*/*");
                if (gzipON && gzipSet.contains(requestInfo.commandName)) {
                    http.setRequestProperty("Accept-Encoding", "gzip");
                }
                http.setDoInput(true);
                if (post) {
                    http.setDoOutput(true);
                }

                return http;
            } // This exception will be thrown when the system
            // is running out of free port numbers.
            catch (BindException ex) {
                // On the 33rd failure (retry 32) the BindException is reported and rethrown. An
                // interrupt during the sleep is swallowed and retrying continues.
                if (retry == RETRY_COUNT - 1) {
                    handleIoException(ex);
                    throw ex;
                }
                try {
                    Thread.sleep(RETRY_PERIOD);
                } catch (InterruptedException ignored) {
                }
                ++retry;
            } catch (IOException ex) {
                handleIoException(ex);
                throw ex;
            }
        }
    }

    /**
     * BindException is retried as for connections. Any other IOException propagates without
     * updating the connection state. The stream reports later I/O errors back through ioException.
     */
    public OutputStream getOutputStream(HttpURLConnection http) throws IOException {
        int retry = 0;

        while (true) {
            try {
                return new FsmsOutputStream(http.getOutputStream(), this);
            } catch (BindException io) {
                if (retry == RETRY_COUNT - 1) {
                    throw io;
                }
                try {
                    Thread.sleep(RETRY_PERIOD);
                } catch (InterruptedException ignored) {
                }
                ++retry;
            }
        }
    }

    /**
     * Unlike getOutputStream, a BindException here fails immediately.
     */
    private OutputStream getOutputStreamWithoutRetry(HttpURLConnection http)
            throws IOException {
        return new FsmsOutputStream(http.getOutputStream(), this);
    }

    /**
     * Responses marked gzip or x-zip are unwrapped. GZIPInputStream reads the gzip header in its
     * constructor, so a corrupt body fails here.
     */
    public InputStream getInputStream(HttpURLConnection http) throws IOException {
        int retry = 0;

        while (true) {
            try {
                InputStream in = new FsmsInputStream(http.getInputStream(), this);
                String zip = http.getHeaderField("Content-Encoding");
                if (zip != null && (zip.equalsIgnoreCase("gzip")
                        || zip.equalsIgnoreCase("x-zip"))) {
                    in = new GZIPInputStream(in);
                }
                return in;
            } catch (BindException io) {
                if (retry == RETRY_COUNT - 1) {
                    throw io;
                }
                try {
                    Thread.sleep(RETRY_PERIOD);
                } catch (InterruptedException ignored) {
                }
                ++retry;
            }
        }
    }

    public int getResponseCode(HttpURLConnection http) throws IOException {
        return getResponseCodeImpl(http, true);
    }

    /**
     * Reads the FSMS result from the X-fsmsa-code header and checks the HTTP status first. A
     * missing header counts as code 0. Only the text before the first double quote is parsed, so a
     * header of 3"busy" gives 3. If that text is not a number, the sentinel -13 is kept until the
     * HTTP status has passed, and then it is reported with the raw header. When
     * affectConnectionState is false, a code of 0 does not mark the connection stable and I/O
     * failures are not passed to handleIoException. The login requests rely on this so they can
     * manage the state themselves.
     */
    private int getResponseCodeImpl(final HttpURLConnection http, final boolean affectConnectionState)
            throws IOException {
        // Check status code
        try {
            Integer i = AccessController.doPrivileged(new PrivilegedExceptionAction<Integer>() {
                @Override
                public Integer run() throws IOException {
                    String codeValue = http.getHeaderField("X-fsmsa-code");
                    int responseCode = 0;

                    if (codeValue != null) {
                        int last = codeValue.indexOf('"');
                        if (last != -1) {
                            codeValue = codeValue.substring(0, last);
                        }
                        try {
                            responseCode = IntegerUtils.parseInt(codeValue.trim());
                        } catch (FNumberFormatException th) {
                            responseCode = FSMSResponseCode.CODE_IS_NOT_FOUND_IN_FSMS;

                        }
                    }

                    int code;
                    try {
                        code = http.getResponseCode();
                    } catch (IOException ex) {
                        http.disconnect();
                        throw new ConnectionException(
                                ResourceUtils.getDefaultResourceString(
                                ConnectionException.class,
                                "Server_Error_Code_Absent"),
                                ex,
                                ResourceUtils.getResourceString(
                                ConnectionException.class,
                                "Server_Error_Code_Absent"));
                    }
                    // A non-200 status ends the request before the FSMS code is looked at. 401
                    // becomes UnauthorizedException and every other status becomes
                    // ConnectionException, which handleIoException treats as an unstable
                    // connection.
                    if (code != HttpURLConnection.HTTP_OK) {
                        http.disconnect();
                        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            throw new UnauthorizedException();
                        }
                        throw new ConnectionException(ResourceUtils.getDefaultResourceString(
                                ConnectionException.class,
                                "Server_Error",
                                new Object[]{Integer.toString(code)}),
                                ResourceUtils.getResourceString(ConnectionException.class,
                                "Server_Error", new Object[]{Integer.toString(code)}));
                    }

                    // Code 9 is thrown before timeOfLastRequest is updated. When
                    // affectConnectionState is set, the catch below passes it to
                    // handleIoException, which marks the connection broken.
                    if (responseCode == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                        throw new FSMSResponseCodeException(FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID);
                    }

                    // Every other code, including error codes, counts as a completed request for
                    // getTimeOfLastRequest.
                    HttpManager.this.timeOfLastRequest = System.currentTimeMillis();

                    if (responseCode == FSMSResponseCode.FSMS_ADM_OK && affectConnectionState) {
                        setConnectionState(ConnectionState.CONNECTED_STABLE);
                    }

                    if (responseCode == FSMSResponseCode.CODE_IS_NOT_FOUND_IN_FSMS) {
                        throw new FSMSResponseCodeException(http.getHeaderField("X-fsmsa-code"));
                    }
                    return responseCode;
                }
            });
            return i.intValue();
        } catch (PrivilegedActionException ex) {
            Exception e = ex.getException();
            if (e instanceof IOException) {
                if (affectConnectionState) {
                    handleIoException((IOException) e);
                }
                throw (IOException) e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses a line of the form "fsmsVersion,fsaVersion,configVersion". versionConfig is stored
     * before the version checks, so it stays set even when the server is rejected. fsmsVersion is
     * also kept on rejection; only a parse failure clears it. A non-numeric major or minor part
     * surfaces as an unconverted NumberFormatException from Float.parseFloat.
     */
    private void getFsmsVersion() throws IOException, FSMSResponseCodeException {
        String request = FSMSRequestCompiler.compileGetVersion(this);
        DataInputStream in = null;
        try {
            RequestInfo requestInfo = new RequestInfo(request, "GetVersion");
            HttpURLConnection http = prepareGetRequest(requestInfo);
            int code = getResponseCodeImpl(http, false);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                throw new FSMSResponseCodeException(true, code);
            }

            in = new DataInputStream(getInputStream(http));

            String string = in.readLine();

            in.close();
            // At least one comma is required here. A missing third field is caught below as
            // NoSuchElementException.
            if (string == null || string.lastIndexOf(',') == -1) {
                throw new InvalidDataFormat();
            }
            StringTokenizer strTok;
            String versionFSMS, fsaVersion;
            try {
                strTok = new StringTokenizer(string, ",");
                versionFSMS = strTok.nextToken();
                fsaVersion = strTok.nextToken();
            } //This should never happen.
            catch (NoSuchElementException ex) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            }
            try {
                versionConfig = IntegerUtils.parseInt(strTok.nextToken());
            } catch (FNumberFormatException ex) {
                versionConfig = -1;
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            } //This should never happen.
            catch (NoSuchElementException ex) {
                versionConfig = -1;
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            }
            String majorFSA, minorFSA, fsaBuild;
            try {
                StringTokenizer tok = new StringTokenizer(fsaVersion, ".");
                majorFSA = tok.nextToken();
                minorFSA = tok.nextToken();
                fsaBuild = tok.nextToken();
            } //This should never happen.
            catch (NoSuchElementException ex) {
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            }
            String fsmsBuild;
            StringBuilder majorAndMinorFSMSVersion = new StringBuilder();
            try {
                StringTokenizer tok = new StringTokenizer(versionFSMS, ".");
                String majorVersion = tok.nextToken();
                majorAndMinorFSMSVersion.append(majorVersion);
                majorAndMinorFSMSVersion.append('.');
                String minorVersion = tok.nextToken();
                majorAndMinorFSMSVersion.append(minorVersion);
                fsmsBuild = tok.nextToken();

                Object[] versionInfo = {majorVersion, minorVersion, fsmsBuild};
                this.fsmsVersion = MessageFormatUtils.formatPreservingQuotes(
                        ResourceUtils.getResourceString("FSMSA_Version"), versionInfo);

            } //This should never happen.
            catch (NoSuchElementException ex) {
                this.fsmsVersion = null;
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            }
            try {
                int build = IntegerUtils.parseInt(fsaBuild);
                StringBuilder versionTemp = new StringBuilder();
                versionTemp.append(majorFSA);
                versionTemp.append('.');
                versionTemp.append(minorFSA);
                // The FSA part is compared as a "major.minor" float. For example "9.1" with build
                // 200 is rejected when VersionInfo.VERSION is 9.0, or when it is 9.1 and
                // BUILD_NUMBER is below 200.
                if (Float.parseFloat(versionTemp.toString()) > VersionInfo.VERSION) {
                    this.version = null;
                    throw new UnsupportedVersionException(versionTemp.toString() + '.' + build,
                            versionTemp.toString() + '.' + build);
                }
                if (Float.parseFloat(versionTemp.toString()) == VersionInfo.VERSION && build > VersionInfo.BUILD_NUMBER) {
                    this.version = null;
                    throw new UnsupportedVersionException(versionTemp.toString() + '.' + build,
                            versionTemp.toString() + '.' + build);
                }
                // The FSMS must be at least 9.0. At exactly 9.0 its build must be at least 29445,
                // so "9.00.29000" parses to 9.0 and is rejected.
                this.version = new Float(majorAndMinorFSMSVersion.toString());
                if (version.floatValue() < (float) 9.0) {
                    this.version = null;
                    throw new UnsupportedFSMSVersionException("9.00.29445",
                            majorAndMinorFSMSVersion + "." + fsmsBuild);
                }
                if (version.floatValue() == (float) 9.0) {
                    if (IntegerUtils.parseInt(fsmsBuild) < 29445) {
                        this.version = null;
                        throw new UnsupportedFSMSVersionException("9.00.29445",
                                majorAndMinorFSMSVersion + "." + fsmsBuild);
                    }
                }
            } catch (FNumberFormatException ex) {
                this.version = null;
                this.fsmsVersion = null;
                throw new FIOException(ResourceUtils.getDefaultResourceString("invalidResponse",
                        new Object[]{string}),
                        ex,
                        ResourceUtils.getResourceString("invalidResponse", new Object[]{string}));
            }
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }

    @Override
    public ConnectionState getConnectionState() {
        ConnectionState connectionState;
        synchronized (this.connectionStateLock) {
            connectionState = this.connectionState;
        }
        return connectionState;
    }

    /**
     * An event fires only on an actual change, and it is fired outside connectionStateLock so
     * listeners can read or change the state without blocking on it.
     */
    private void setConnectionState(ConnectionState newState) {
        AssertUtils.checkParamIsNotNull(newState);

        ConnectionState oldState = null;
        synchronized (this.connectionStateLock) {
            if (this.connectionState != newState) {
                oldState = this.connectionState;
                this.connectionState = newState;
            }
        }
        if (oldState != null) {
            fireConnectionEvent(new ConnectionStateEvent(oldState, newState));
        }
    }

    /**
     * Checks, whether it is possible to create and send a request to a FSMS Server.
     * In the case of connection absence <code>ConnectionException</code> will be thrown.
     *
     * @exception com.telteno.fsa.comm.ConnectionException Thrown in the case when there are no established connections.
     */
    public void checkConnection()
            throws ConnectionException {
        if (!getConnectionState().isConnected()) {
            throw new ConnectionException(ResourceUtils.getDefaultResourceString(
                    ConnectionException.class,
                    "Request_without_established_connection"),
                    ResourceUtils.getResourceString(ConnectionException.class,
                    "Request_without_established_connection"));
        }
    }

    /**
     * Suspends the poller thread the given listener belongs to.
     */
    @Override
    public void suspendPolling(PackagesListener pollingListener) {
        PollingSession pollingSession = getPollingSession(pollingListener);
        if (pollingSession == null) {
            return;
        }

        synchronized (this.pollingThreads) {
            if (this.threadSuspend) {
                return;
            }

            FSMSPackagePollingThread thr = this.pollingThreads.get(pollingSession.getPackageTypeIntegerID());

            if (thr == null) {
                return;
            }

            if (thr.isAlive()) {
                thr.waitNow(true);
                thr.interrupt();
            }
        }
    }

    /**
     * Runs only once until resumeAllThreads clears the flag. Each live poller is told to wait and
     * then interrupted so it notices.
     */
    private void suspendAllThreads() {
        synchronized (this.pollingThreads) {
            if (this.threadSuspend) {
                return;
            }
            this.threadSuspend = true;

            Iterator iterator = this.pollingThreads.values().iterator();
            Object thread;
            while (iterator.hasNext()) {
                thread = iterator.next();
                FSMSPackagePollingThread thr = (FSMSPackagePollingThread) thread;
                if (thr != null && thr.isAlive()) {
                    thr.waitNow(true);
                    thr.interrupt();
                }
            }
        }
    }

    /**
     * Asks every poller kept from the previous session to reconnect. Called only on the reconnect
     * path, after the new session is open.
     */
    private void reconnectResumeAllThreads() {
        synchronized (this.pollingThreads) {
            // only works during reconnection
            for (Map.Entry<Integer, FSMSPackagePollingThread> entry: pollingThreads.entrySet()) {
              FSMSPackagePollingThread reconnectThr = entry.getValue();
              reconnectThr.reconnect();
            }
          }
    }

    /**
     * Returns the session of the first thread that holds the listener, or null if none does.
     */
    private PollingSession getPollingSession(PackagesListener pollingListener) {

        for (Map.Entry<Integer, FSMSPackagePollingThread> entry: pollingThreads.entrySet()) {
            FSMSPackagePollingThread pollingThread = entry.getValue();

            if (pollingThread.getPollingSession().isPackageListener(pollingListener)) {
                return pollingThread.getPollingSession();
            }
        }
        return null;
    }

    /**
     * Resumes polling.
     *
     * @param pollingListener Listener to be resumed.
     */
    @Override
    public void resumePolling(PackagesListener pollingListener) {
        PollingSession pollingSession = getPollingSession(pollingListener);
        if (pollingSession == null) {
            return;
        }

        synchronized (this.pollingThreads) {
            if (this.threadSuspend) {
                return;
            }

            FSMSPackagePollingThread thr = this.pollingThreads.get(pollingSession.getPackageTypeIntegerID());

            if (thr == null) {
                return;
            }

            // Pollers with a polling period of 0 are not woken.
            if (thr.isAlive() && thr.getPollingPeriodTime() != 0) {
                thr.waitNow(false);
                thr.interrupt();
            }
        }
    }

    public void resumeAllThreads() {
        synchronized (this.pollingThreads) {
            if (!this.threadSuspend) {
                return;
            }
            this.threadSuspend = false;

            Iterator iterator = this.pollingThreads.values().iterator();
            Object thread;
            while (iterator.hasNext()) {
                thread = iterator.next();
                FSMSPackagePollingThread thr = (FSMSPackagePollingThread) thread;
                if (thr != null && thr.isAlive() && thr.getPollingPeriodTime() != 0) {
                    thr.waitNow(false);
                    thr.interrupt();
                }
            }
        }
    }

    void killAllThreads() {
        synchronized (this.pollingThreads) {
            Iterator iterator = this.pollingThreads.values().iterator();
            Object thread;
            while (iterator.hasNext()) {
                thread = iterator.next();
                FSMSPackagePollingThread pollingThread = (FSMSPackagePollingThread) thread;
                pollingThread.cancelAndWait(false);
            }
            this.pollingThreads.clear();
        }
    }

    /**
     * Creates {@link MultiplePackageInputStream} object.
     *
     * @param packageTypeID ID of the package type whose packages will be enumerated
     * @param identities Identities of the directory whose packages will be enumerated.
     *
     * @exception java.io.IOException Generic IO error occurred during communication with server.
     * @exception java.io.FileNotFoundException Is thrown when: the file does not exist, is a directory rather than a regular file,
     * or for some other reason cannot be opened for reading.
     *
     * @exception com.telteno.fsa.comm.ConnectionException Thrown when there is no established connection to FSMS.
     * @exception com.telteno.fsa.comm.FSMSResponseCodeException In case of erroneous response code to command received from FSMS.
     */
    @Override
    public MultiplePackageInputStream getMultiplePackageInputStream(int packageTypeID, Object[] identities)
            throws IOException, FileNotFoundException, ConnectionException, FSMSResponseCodeException {
        // The connection is checked before anything is sent. The trailing "*" rule matches
        // enumeratePackages. The response stream is handed to the returned object.
        String request = FSMSRequestCompiler.compileManagerRequestEnumerate(this,
                "EnumeratePackages", packageTypeID, identities, 2);
        checkConnection();
        RequestInfo requestInfo = new RequestInfo(request, "EnumeratePackages");

        try {
            HttpURLConnection http = prepareGetRequest(requestInfo);
            int code = getResponseCode(http);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                    throw new FSMSResponseCodeException(code);
                }

                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT && isReadOnlyMode()) {
                    throw new OngoingTransactionException();
                }

                throw new FSMSResponseCodeException(true, code);
            }
            InputStream in = getInputStream(http);

            Object[] tempIdentities = null;
            boolean asterics = false;
            // a trailing "*" identity enumerates packages in all subdirectories
            if (identities != null) {
                if (!(identities[identities.length - 1] instanceof Host)
                        && identities[identities.length - 1].equals("*")) {
                    asterics = true;
                    tempIdentities = new Object[identities.length - 1];
                    int i = identities.length - 1;
                    while (--i >= 0) {
                        tempIdentities[i] = identities[i];
                    }
                } else {
                    tempIdentities = identities;
                }
            }

            if (asterics) {
                return new HttpMultiplePackageInputStream(
                        in, packageTypeID, tempIdentities, this, true);
            }
            return new HttpMultiplePackageInputStream(
                    in, packageTypeID, identities, this, false);
        } //IOExceptions are handled in handleIoException(IOException) method.
        catch (IOException e) {
            handleIoException(e);
            throw e;
        }
    }

    public ServerLocation getServerLocation() {
        return this.location;
    }

    @Override
    public HostDataService getHostDataService() {
        if (this.hostDataService == null) {
            if (this.hostDataServicePrv == null) {
                this.hostDataServicePrv = new HttpHostDataServicePrv(fsa, this);
            }
            this.hostDataService = new HttpHostDataService(this.hostDataServicePrv);
        }
        return this.hostDataService;
    }

    @Override
    public HostDataServicePrv getHostDataServicePrv() {
        if (this.hostDataServicePrv == null) {
            this.hostDataServicePrv = new HttpHostDataServicePrv(fsa, this);
        }
        return this.hostDataServicePrv;
    }

    /**
     * Milliseconds since the epoch of the last accepted response, or 0 before any.
     */
    long getTimeOfLastRequest() {
        return timeOfLastRequest;
    }

    /**
     * Returns the polling ID the server assigns. Response codes map as in closeOrRefreshSession,
     * with code 1 also reported as it is.
     */
    int startPollingRequest(int packageTypeID, int type, boolean content) throws IOException {
        String startPolling = FSMSRequestCompiler.compileStartPolling(this, packageTypeID,
                type, content);
        RequestInfo requestInfo = new RequestInfo(startPolling, "StartPolling");
        DataInputStream in = null;
        try {
            HttpURLConnection http = prepareGetRequest(requestInfo);
            int code = getResponseCode(http);
            in = new DataInputStream(getInputStream(http));
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                    throw new HttpStatusConflictException(HttpStatusConflictException.CLOSE_PACKAGE);
                } else if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                    throw new FSMSResponseCodeException(code);
                } else {
                    throw new FSMSResponseCodeException(true, code);
                }
            }

            String line = in.readLine();
            in.close();
            int id;
            try {
                id = IntegerUtils.parseInt(line);
            } catch (FNumberFormatException ex) {
                throw new InvalidDataFormat();
            }
            return id;
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }

    /**
     * Socket errors, timeouts and ConnectionException mark the connection unstable. FSMS code 9
     * marks it broken. Any other failure leaves the state unchanged.
     */
    private void handleIoException(IOException ex) {
        if (ex instanceof SocketException
                || ex instanceof com.telteno.fsa.comm.ConnectionException
                || ex instanceof SocketTimeoutException) {
            setConnectionState(ConnectionState.CONNECTED_UNSTABLE);
        } else if (ex instanceof FSMSResponseCodeException) {
            FSMSResponseCodeException exception = (FSMSResponseCodeException) ex;
            int code = exception.getResponseCode();
            if (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                setConnectionBroken();
                return;
            }
        }
    }

    @Override
    public void ioException(IOException ex) {
        // Streams created here receive this manager as their event handler, so their I/O failures
        // update the connection state too.
        handleIoException(ex);
    }

    @Override
    public StatusService getStatusService() {
        if (this.statusService == null) {
            this.statusService = new StatusServiceImpl(fsa);
        }
        return this.statusService;
    }

    ThreadSheduler getThreadSheduler() {
        return this.threadSheduler;
    }

    @Override
    public HostConnectionStatusService getHostConnectionStatusService() {
        if (this.hostConnectionStatusService == null) {
            this.hostConnectionStatusService =
                    new HostConnectionStatusServiceImpl(fsa);
        }
        return this.hostConnectionStatusService;
    }

    @Override
    public AlertService getAlertService() {
        if (this.alertService == null) {
            this.alertService = new HttpAlertService(this);
        }
        return this.alertService;
    }

    @Override
    public DbUpdateServicePrv getDbUpdateServicePrv() {
        if (this.dbUpdateService == null) {
            this.dbUpdateService = new DbUpdateServicePrvImpl(fsa);
        }
        return this.dbUpdateService;
    }

    /**
     * Pollers are suspended and the refresh thread and server lock are released before the BROKEN
     * state is published. The session itself is not closed.
     */
    void setConnectionBroken() {
        suspendAllThreads();
        unlockFSMS();
        setConnectionState(ConnectionState.BROKEN);
    }

    /**
     * Milliseconds parsed at session open, or 0 before the first session.
     */
    long getTimeout() {
        return timeOut;
    }

    long getUpdatePeriod() {
        return updatePeriod;
    }
}
