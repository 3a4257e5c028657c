/*
 * Starts the FSPMC desktop application and serves as its FSA application module. main builds the
 * object, and the constructor sets up the home directory, command-line properties, error log,
 * graphics check and event queue. It then creates the FSA through a factory whose custom mapping
 * points several handler interfaces back at this object, and loops until a session starts, getting
 * session parameters from a restart environment, automatically, or from the setup wizard or login
 * dialog. On restart, encodeData packs the admin key pair into an ini-formatted byte environment,
 * and the next process unpacks it in restoreSessionParams. The default session mode is kept in the
 * "fsa.session.adminmode" session property, which getDefaultSessionMode and setDefaultSessionMode
 * read and write.
 */
package com.telteno.fspmc;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.launcher.Launcher;
import com.telteno.common.launcher.LauncherException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.Base64Decoder;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.Base64FormatException;
import com.telteno.common.util.CommandLine;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.PropertiesUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AppInfo;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.InvalidDomainDbFormatHandler;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.SessionStartException;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.ConnectionAuthenticator;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.TransactionErrorHandler;
import com.telteno.fsa.comm.WriteAccessException;
import com.telteno.fsa.domain.DomainDbConvertingException;
import com.telteno.fsa.domain.DomainDbLoadingErrorHandler;
import com.telteno.fsa.domain.DomainDbLoadingException;
import com.telteno.fsa.domain.DomainDbSignatureVerificationException;
import com.telteno.fsa.domain.DomainDbVersionException;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.NoActivePolicyDataException;
import com.telteno.fsa.domain.NoDomainStructureException;
import com.telteno.fsa.domain.UniqueDomainPropertyConflictHandler;
import com.telteno.fsa.extension.AppExtensionHandler;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.mib.ApiVersionErrorAction;
import com.telteno.fsa.mib.MibApiVersionException;
import com.telteno.fsa.mib.MibLoadingErrorHandler;
import com.telteno.fspmc.ui.FspmcConnectionAuthenticator;
import com.telteno.fspmc.ui.FspmcEventQueue;
import com.telteno.fspmc.ui.FspmcGUIManagerImpl;
import com.telteno.fspmc.ui.FspmcTransactionErrorHandler;
import com.telteno.fspmc.ui.StartupSplashWindow;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertViewManagerImpl;
import com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportViewManagerImpl;
import com.telteno.fspmc.ui.common.domain.WinsDnsNameConflictHandler;
import com.telteno.fspmc.ui.common.fsii.FSII;
import com.telteno.fspmc.ui.common.login.LoginDialog;
import com.telteno.fspmc.ui.common.reporting.ReportingExtension;
import com.telteno.fspmc.ui.common.setup.SetupWizard;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * This class represents the FSPMC application.
 */
public final class Fspmc extends AbstractFspmcModule implements FspmcApplication,
		AppInfo, AppExtensionHandler, DomainDbLoadingErrorHandler,
		InvalidDomainDbFormatHandler, MibLoadingErrorHandler,
		AppSessionPropertiesHandler {

	/**
	 * Module id under which this object is registered with the FSA context, and the target of the
	 * handler entries in createCustomImplMapping.
	 */
	public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

	/**
	 * name of section in ini file for restart environment
	 */
	private static final String RESTART_FSA_SESSION_ENV_SECTION = "fsa.session";

	/**
	 * name of public key field in ini file for restart environment
	 */
	private static final String RESTART_FSA_SESSION_PUBLIC_KEY_ENTRY = "pubkey";

	/**
	 * name of private key field in ini file for restart environment
	 */
	private static final String RESTART_FSA_SESSION_PRIVATE_KEY_ENTRY = "prvkey";

	/**
	 * Normal entry point: no restart environment, so the constructor creates session parameters
	 * itself or asks the user for them.
	 */
	public static void main(final String[] args) {
		main(args, null);
	}

	/**
	 * The environment holds the bytes written by encodeData in the previous process; a non-null
	 * value makes the constructor take the restart path.
	 */
	public static void main(final String[] args, final byte[] environment) {
		try {
			// The constructor returns once a session has started and its UI is shown, so main then
			// returns while the UI keeps the process running.
			new Fspmc(args, environment);
		} catch (Throwable ex) {
			// Any Throwable, including the RuntimeException the constructor rethrows after ending
			// the session, is logged and reported in a generic dialog before the process exits.
			ErrorLog.log(ex);
			JOptionPane.showMessageDialog(null, new MultiLineLabel(
					ResourceUtils.getResourceString("cannotStart")),
					ResourceUtils.getResourceString("messageBoxTitle"),
					JOptionPane.ERROR_MESSAGE);
			exit(FspmcExitCode.INTERNAL_ERROR);
		}
	}

	// Absolute file path to the extracted FSPMC directory.
	private final String fspmcHome;

	// Path of the launcher.cl file, set on restart.
	private String launcherPath = null;

	// Old and new file arrays including launcher.cl, set by transferEnvironment.
	private String[] updateOldFiles = null;
	/**
	 * Together with updateOldFiles, filled by transferEnvironment and read back by restart when it
	 * hands the update to the Launcher.
	 */
	private String[] updateNewFiles = null;

	/**
	 * Arguments parsed from the command line, returned as the application's temporary properties;
	 * an empty map when no arguments were given.
	 */
	private final Map<String, String> temporaryProperties;

	/**
	 * Replaced wholesale by getAppPersistentProperties when the properties file exists; otherwise
	 * stays an empty map, and savePersistentProperties writes whatever it holds.
	 */
	private Map<String, String> persistentProperties = new HashMap<String, String>();

	/**
	 * Kept across failed login attempts so the same dialog is reused, and disposed by startSession
	 * once the main UI is shown.
	 */
	private LoginDialog loginDialog = null;

	private SetupWizard setupWizard = null;

	/**
	 * Setup order matters: the error log is redirected and the headless check runs before any
	 * window is created, and the event queue is replaced before the first UI is built.
	 */
	private Fspmc(final String[] args, final byte[] environment) {
		String fspmcHome = new File(System.getProperty("user.dir"))
				.getAbsolutePath();
		// Guarantees a trailing separator, e.g. "/opt/fspmc" becomes "/opt/fspmc/".
		if (!fspmcHome.endsWith(File.separator)) {
			fspmcHome += File.separatorChar;
		}
		this.fspmcHome = fspmcHome;

		this.temporaryProperties = parseCommandLine(args);
		redirectSystemErr();
		checkGraphicsEnvironment();

		setEventQueue();

		// FSA initialization:
		final FsaPrivateApi fsa = new FsaFactory(createCustomImplMapping())
				.createFsa();
		// From here on the FSA can resolve the handler interfaces mapped to MODULE_ID to this
		// object.
		fsa.getContext().registerModule(MODULE_ID, this);
		fspmc.getSessionManagerPrv().initSessionProperties();
		// initLocale reads a session property, so it runs after the session properties are
		// initialised and before any UI text is built.
		initLocale();
		fspmc.getFspmcGUIManager().initMainFrame();
		fspmc.getFspmcGUIManager().initLookAndFeel();

		SessionParams sessionParams = null;
		// A restart environment is decoded only once; if decoding fails, restoreSessionParams
		// returns null and the loop below falls back to login.
		if (environment != null) {
			// FSPMC was started automatically (probably to update itself to a new
			// version) and restart environment from old FSPMC process is available.
			sessionParams = restoreSessionParams(environment);
		} else {
			// FSPMC was started as normal and restart environment is not available.
			try {
				// On failure the error is shown and sessionParams stays null, so the first pass of
				// the loop asks the user instead.
				sessionParams = fspmc.getSessionManagerPrv()
						.createSessionParamsAutomatically(getDefaultSessionMode());
			} catch (SessionStartException ex) {
				showErrorMessage(ex);
			}
		}

		// Each failed session start shows the error, may switch the default session mode, clears
		// the parameters and goes round again through login; only a successful start or a
		// RuntimeException leaves the loop.
		while(true) {
			final SessionParams params;
			if (sessionParams != null) {
				params = sessionParams;
			} else {
				params = login();
			}

			try {
				// restart is derived from the constructor argument, so it stays true on every
				// attempt after a restart environment was passed, even once login has taken over.
				final boolean restart = (environment != null);
				startSession(params, restart);
			} catch (SessionStartException ex) {
				// Session start failed.
				showErrorMessage(ex);
				// Lets the next login start in the session mode the failure calls for, such as
				// read-only when the data is locked.
				handleSessionStartFailure(ex);
				sessionParams = null;
				continue; // restart the login process
			} catch (RuntimeException ex) {
				fspmc.getSessionManagerPrv().endSession(false);
				// Ends the half-started session without saving properties before the exception
				// reaches main.
				throw ex; // fatal exception

			}
			return;
		}
	}

	/**
	 * Skips the dialog when the exception reports that its message has already been shown to the
	 * user.
	 */
	private void showErrorMessage(final SessionStartException ex) {
		if (!ex.isMessageAlreadyDisplayed()) {
			fspmc.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
		}
	}

	/**
	 * Starts a session.
	 * @param sessionParams - params to use
	 * @param restart if true, FSPMC is restarted.
	 * @throws SessionStartException
	 */
	private void startSession(final SessionParams sessionParams, final boolean restart)
			throws SessionStartException
	{
		// The splash window covers the whole startup and is disposed in the finally block whether
		// the start succeeds or throws.
		final StartupSplashWindow splashWindow = new StartupSplashWindow(fspmc);
		try {
			// <loading>
			fspmc.getSessionManagerPrv().startSession(sessionParams);

			new ServerConnectionWatcher(fspmc).startWatching();

			// <reports>
			final ReportingExtension reportingExtension =
				(ReportingExtension)fspmc.getContext().getModule(ReportingExtension.MODULE_ID);
			// Depends on the reporting module being registered in the context; its reference is
			// also used inside the UI runnable below.
			reportingExtension.registerCachedOids(fspmc);

			// <alerts>
			fspmc.getAlertManagerPrv().init();
			fspmc.getAVReportManagerPrv().init();

			splashWindow.showStatusInfo(ResourceUtils
					.getResourceString("startStatus.creatingUI"));

			// </loading>
			EventQueueUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					// Runs on the event dispatch thread via invokeAndWait, so startSession returns
					// only after the UI has been built and shown.
					fspmc.getFspmcGUIManager().createUi();

					/* this call must go between create and show ui to set
					   correct tab list etc. so that frame does not
					   "flick" */
					fspmc.getFspmcGUIManager().initUi(restart);

					// Add the push install actions:
					if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
						// Push install actions are added only when the session is not read-only.
						final FSII fsii = new FSII(fspmc);
						fsii.addPushInstallActions();
					}

					reportingExtension.addReportingAction();

					// Start loading:
					fspmc.getSessionManagerPrv().startInitialStatusLoading();

					// Get rid of the authentication UI from screen:
					if (loginDialog != null) {
						// The authentication windows are disposed only now, after the main UI is
						// created, and the fields are cleared so a later login builds new ones.
						loginDialog.realDispose();
						loginDialog = null;
					}
					if (setupWizard != null) {
						setupWizard.realDispose();
						setupWizard = null;
					}

					fspmc.getFspmcGUIManager().showUi();

				}
			});
		} finally {
			splashWindow.dispose();
		}
	}

	/**
	 * Returns null when decoding fails, after showing a "cannotRestart" message, which sends the
	 * constructor to the login path.
	 */
	private SessionParams restoreSessionParams(final byte[] environment)
	{
		try {
			final SessionMode sessionMode = getDefaultSessionMode();

			final PublicKey publicKey;
			final PrivateKey privateKey;
			// Only an admin-mode restart needs the key pair; in read-only mode both keys stay null
			// and the environment bytes are not parsed.
			if (sessionMode == SessionMode.ADMIN) {
				final IniFile iniFile = getIniFileFromEnvironment(environment);
				publicKey = decodePublicKeyFromEnvironment(iniFile);
				privateKey = decodePrivateKeyFromEnvironment(iniFile);
			} else {
				publicKey = null;
				privateKey = null;
			}

			final ServerLocation serverLocation = new ServerLocation(
					fspmc.getSessionManagerPrv(), 1);
			return SessionParams.createSessionParams(serverLocation, sessionMode,
					publicKey, privateKey);

		} catch (EnvironmentDecodingException dec) {
			// Decoding errors carry their own text, which is shown as the cause of the restart
			// failure.
			fspmc.getGUIManagerPrv().showErrorMessage(
					ResourceUtils.getResourceString("cannotRestart", new Object[] { dec }));
		} catch (RuntimeException ex) {
			// Other runtime failures, including an ini stream that cannot be read, are logged and
			// shown only as an internal error.
			ErrorLog.log(ex);
			fspmc.getGUIManagerPrv().showErrorMessage(
					ResourceUtils.getResourceString("cannotRestart",
							new Object[] { ResourceUtils.getResourceString("internalError") }));
		}
		return null;
	}


	private void redirectSystemErr()
	{
		// Builds an identifier such as "FSPMC/5.21.300" for major 5, minor 2, service pack 1 and
		// build 300; minor version and service pack are joined without a dot.
		final String appInfo = getAppCodeName() + '/' + Integer.toString(getMajorVersion())
				+ '.' + Integer.toString(getMinorVersion())
				+ Integer.toString(getServicePackVersion())
				+ '.' + Integer.toString(getBuildNumber());
		ErrorLog.setSystemErr(new File(fspmcHome, "lib" + File.separatorChar + "Administrator.error.log"), appInfo);
	}

	private void checkGraphicsEnvironment()
	{
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Without a display no Swing window can open, so the process prints the reason to standard
		// output and exits before any dialog is tried.
		if (env.isHeadlessInstance()) {
			System.out.println("Cannot start FSPMC. Probably X Window system is not started or inaccessible. Please make sure that FSPMC is started under X Window system.");
			exit(FspmcExitCode.NO_GRAPHIC_ENVIRONMENT);
		}
	}

	private void setEventQueue()
	{
		EventQueue myQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// EventQueue.push routes every later AWT event through FspmcEventQueue, so it must run
		// before any UI is created.
		myQueue.push(new FspmcEventQueue());
	}

	/**
	 * Creates and returns a module mapping table
	 * @return the mapping
	 */
	private Map<ModuleID, ModuleID> createCustomImplMapping() {
		// Maps FSA interface module ids to the module ids that implement them; FsaFactory uses it
		// to pick custom implementations.
		final Map<ModuleID, ModuleID> customImpls = new HashMap<ModuleID, ModuleID>(32);

		customImpls.put(FspmcApiImpl.ALERT_MANAGER_PRV_ID, AlertViewManagerImpl.MODULE_ID);
		customImpls.put(FspmcApiImpl.AVREPORT_MANAGER_PRV_ID, AvReportViewManagerImpl.MODULE_ID);
		// Three GUI manager ids map to the same FspmcGUIManagerImpl, so the private, internal and
		// FSPMC views share one implementation.
		customImpls.put(FsaInternalApiImpl.GUI_MANAGER_ID, FspmcGUIManagerImpl.MODULE_ID);
		customImpls.put(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, FspmcGUIManagerImpl.MODULE_ID);
		customImpls.put(FspmcApiImpl.FSPMC_GUI_MANAGER_ID, FspmcGUIManagerImpl.MODULE_ID);
		// These entries make this object the implementation of each handler interface it declares.
		customImpls.put(AppInfo.MODULE_ID, MODULE_ID);
		customImpls.put(AppExtensionHandler.MODULE_ID, MODULE_ID);
		customImpls.put(DomainDbLoadingErrorHandler.MODULE_ID, MODULE_ID);
		customImpls.put(InvalidDomainDbFormatHandler.MODULE_ID, MODULE_ID);
		customImpls.put(MibLoadingErrorHandler.MODULE_ID, MODULE_ID);
		customImpls.put(AppSessionPropertiesHandler.MODULE_ID, MODULE_ID);
		customImpls.put(UniqueDomainPropertyConflictHandler.MODULE_ID, WinsDnsNameConflictHandler.MODULE_ID);

		customImpls.put(TransactionErrorHandler.MODULE_ID, FspmcTransactionErrorHandler.MODULE_ID);
		
		customImpls.put(ConnectionAuthenticator.MODULE_ID, FspmcConnectionAuthenticator.MODULE_ID);

		return customImpls;
	}

	private void initLocale() {
		final String lang = fspmc.getSessionManagerPrv().getProperty("fsa.session.locale.language");
		// Only English changes the JVM default locale; any other or missing value leaves the
		// default untouched.
		if (lang != null && lang.equals(Locale.ENGLISH.getLanguage())) {
			Locale.setDefault(Locale.ENGLISH);
		}
	}

	private Map<String, String> parseCommandLine(final String[] args) {

		final Map<String, String> tempProperties = new HashMap<String, String>();

		// Null or empty arguments give an empty map; otherwise every argument CommandLine parses
		// is copied in.
		if (args != null && args.length > 0) {

			final CommandLine cmdline = new CommandLine(args);

			final Map<String, String> arguments = cmdline.getArguments();

			tempProperties.putAll(arguments);
		}

		return tempProperties;
	}

	/**
	 * @return login info; <code>null</code> if user canceled login
	 * dialog.
	 */
	private SessionParams login() {
		// With no "fsa.comm.fsms1" server configured, the first-run setup wizard is shown instead
		// of the login dialog.
		final String fsms1 = fspmc.getSessionManagerPrv().getProperty("fsa.comm.fsms1");
		if (fsms1 == null) {
			return showSetupWizard();
		} else {
			return showLoginDialog();
		}
	}

	private SessionParams showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new LoginDialog(fspmc);
		}
		// The login dialog becomes the main window until startSession disposes it.
		fspmc.getFspmcGUIManager().setMainWindow(loginDialog);

		return loginDialog.askSessionParams();
	}

	private SessionParams showSetupWizard() {
		final SessionParams sessionParams;
		// A fresh wizard is built on each call, unlike the reused login dialog.
		setupWizard = new SetupWizard(fspmc);
		setupWizard.setIconImages(Style.COMPANY_ICONS);
		sessionParams = setupWizard.askSessionParams();
		// Cancelling the wizard exits without saving session properties, so this method never
		// returns null.
		if (sessionParams == null) {
			exit(FspmcExitCode.OK, false);
		}
		return sessionParams;
	}

	private void handleSessionStartFailure(final SessionStartException ex) {
		// Only the cause decides the new mode: missing policy data or domain structure switches to
		// ADMIN, a lock or a write-access failure switches to READ_ONLY, and any other cause
		// leaves the mode as it was.
		final Throwable cause = ex.getCause();
		if (cause instanceof NoActivePolicyDataException
				|| cause instanceof NoDomainStructureException) {
			setDefaultSessionMode(SessionMode.ADMIN);
		} else if (cause instanceof LockedException
				|| cause instanceof WriteAccessException) {
			setDefaultSessionMode(SessionMode.READ_ONLY);
		}
	}


	// -------------------------------------------------------------
	// from AppSessionPropertiesHandler:

	@Override
	public Map<String, String> getAppDefaultProperties() {
		// Defaults come from the "DefaultPropertyValues.properties" resource, not from the file
		// under fspmcHome.
		return ResourceUtils
				.getPropertiesResourceAsMap("DefaultPropertyValues.properties");
	}

	/**
	 * Reads "lib/Administrator.properties" under fspmcHome; a missing file leaves the current map
	 * in place, and a read error shows a message and still returns the current map.
	 */
	@Override
	public Map<String, String> getAppPersistentProperties() {

		InputStream propertiesIn = null;
		try {
			final File propertyFile = new File(fspmcHome, "lib"
					+ File.separatorChar + "Administrator.properties");

			if (propertyFile.exists()) {
				propertiesIn = new BufferedInputStream(new FileInputStream(
						propertyFile), IOUtils.getBufferLength(propertyFile));
				persistentProperties = PropertiesUtils.loadProperties(propertiesIn);
				propertiesIn.close();
			}
		} catch (IOException e) {
			fspmc.getGUIManagerPrv().showErrorMessage(
					ResourceUtils.getResourceString("cannotLoadProperties",
							new Object[] { File.separator }));
		} finally {
			// Closes the stream when loading threw; after the explicit close a second close does
			// no harm.
			org.apache.commons.io.IOUtils.closeQuietly(propertiesIn);
		}
		return persistentProperties;
	}

	@Override
	public Map<String, String> getAppTemporaryProperties() {
		return temporaryProperties;
	}

	@Override
	public void savePersistentProperties() {
		DataOutputStream propFile = null;
		try {
			// The properties are first stored into memory so the lines can be re-sorted by key
			// before the file is written.
			ByteArray memout = new ByteArray(32768); // Initially 32768 bytes
			PropertiesUtils.storeProperties(
					persistentProperties, memout, "");
			DataInputStream memin = new DataInputStream(memout.getInputStream());
			Map<String, String> sortedMap = new TreeMap<String, String>();
			String line;
			// Comment lines starting with "#" are dropped, and each other line is split at its
			// first '=', so "a=b=c" gives key "a" and value "b=c"; lines without '=' are skipped.
			while ((line = memin.readLine()) != null) {
				if (!line.startsWith("#")) {
					int eqSignIndex = line.indexOf('=');
					if (-1 != eqSignIndex) {
						sortedMap.put(line.substring(0, eqSignIndex), line.substring(eqSignIndex + 1));
					}
				}
			}
			// The file is rewritten from the start, so entries not in persistentProperties are
			// lost.
			propFile = new DataOutputStream(
			new BufferedOutputStream(new FileOutputStream(
					fspmcHome + File.separatorChar + "lib" + File.separatorChar
							+ "Administrator.properties"), 65536));

			final String lineSeparator = System
					.getProperty("line.separator");
			// TreeMap iteration writes the entries in ascending key order, each ended by the
			// platform line separator.
			for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				propFile.writeBytes(key);
				propFile.writeByte('=');
				propFile.writeBytes(value);
				propFile.writeBytes(lineSeparator);
			}
			propFile.close();
		} catch (IOException e) {
			fspmc.getGUIManagerPrv().showErrorMessage(
					ResourceUtils.getResourceString("cannotSaveProperties",
							new Object[] { File.separator }));
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(propFile);
		}
	}

	// -------------------------------------------------------------
	// from AppInfo:

	@Override
	public String getAppCodeName() {
		// Also the prefix of the error log identifier built in redirectSystemErr.
		return "FSPMC";
	}

	@Override
	public int getMajorVersion() {
		return VersionInfo.MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return VersionInfo.MINOR_VERSION;
	}

	@Override
	public int getServicePackVersion() {
		return VersionInfo.SERVICE_PACK_VERSION;
	}

	@Override
	public int getBuildNumber() {
		return VersionInfo.BUILD_NUMBER;
	}

	// -------------------------------------------------------------
	// from AppExtensionHandler:

	@Override
	public boolean isRequiredExtension(final Class extensionClass) {
		// Every extension class is treated as required.
		return true;
	}

	@Override
	public void restart() throws LauncherException {
		// A plain restart: all four update arguments are null, so no files are replaced.
		restart(null, null, null, null);
	}


	/**
	 * Restarts FSPMC application, optionally updating it with new files.
	 * @param backupDirectory path to the target FSPMC directory. All contents including subdirectories will be backed up.
	 * @param temporaryNewFilesDirectory path to tmp directory where FSPMC has permissions to create non-existant directories
	 * @param newFiles Installation file names relative to temporaryNewFilesDirectory
	 * @param mainClass main class name of the new application
	 *
	 * @throws LauncherException
	 * @throws IllegalArgumentException If backupDirectory, temporaryNewFilesDirectory and newFiles and mainClass are
	 *	not all null or non-null.
	 */
	private void restart(final String backupDirectory, final String temporaryNewFilesDirectory, final String[] newFiles, final String mainClass) throws LauncherException, IllegalArgumentException
	{
		// Accepts either all four arguments null (plain restart) or all four non-null (restart
		// with update); any mix throws IllegalArgumentException.
		if ((backupDirectory == null && temporaryNewFilesDirectory == null && newFiles == null && mainClass == null)
				|| (backupDirectory != null && temporaryNewFilesDirectory != null && newFiles != null && mainClass != null)) {

			// Read before transferEnvironment, which needs this path both to load the current
			// launcher.cl and to place the new one.
			launcherPath = fspmc.getSessionManager().getProperty("fsa.session.launcher.cl");

			try {

				final byte[] buffer = encodeData();
				final String errorMessage = ResourceUtils.getResourceString("fspmcUpdateFailure");
				final String[] oldFiles = null;

				// The update path writes a new launcher.cl and fills updateOldFiles and
				// updateNewFiles, then hands those arrays to the Launcher.
				if (newFiles != null) {
					// process the update
					transferEnvironment(oldFiles, temporaryNewFilesDirectory, newFiles, mainClass);
					Launcher.restart();
					Launcher.transferEnvironment(buffer, updateOldFiles, backupDirectory,
							temporaryNewFilesDirectory, updateNewFiles, errorMessage);

				} else {
					// FSPMC restart
					Launcher.restart();
					Launcher.transferEnvironment(buffer, null, null, null, null, null);
				}

			} catch (RuntimeException ex) {
				// Runtime failures while encoding or handing over are logged and rethrown as a
				// LauncherException with both default and localized texts.
				ErrorLog.log(ex);
				throw new LauncherException(ResourceUtils.getDefaultResourceString("cannotRestart",
						new Object[] { ResourceUtils.getDefaultCauseString("internalError") }),
						ex,	ResourceUtils.getResourceString("cannotRestart",
								new Object[] { ResourceUtils.getResourceString("internalError") }));
			}

			// save properties before we remove them
			fspmc.getSessionManagerPrv().endSession(true);
			// Runs only after the session has ended with its properties saved, and only when the
			// handover above did not throw.
			Launcher.replaceAndExit();

		} else {
			// Reached when some arguments are null and others are not.
			throw new IllegalArgumentException(
					"All arguments must be null or non-null");
		}
	}

	private byte[] encodeData() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// In read-only mode no keys are stored and the environment is empty; restoreSessionParams
		// reads the keys only for an admin-mode restart.
		if (!fspmc.getSessionManager().isReadOnlyMode()) {
			try {
				final IniFile iniFile = new IniFile();

				// Both keys are stored as Base64 of their encoded form under the "fsa.session"
				// section, matching what the decode methods read back.
				final byte[] encodedPrivateKey = fspmc.getSessionManagerPrv().
						getAdminPrivateKey().getEncoded();
				final String base64EncodedPrivateKey = Base64Encoder.encodeToBase64(encodedPrivateKey);
				iniFile.setString(RESTART_FSA_SESSION_ENV_SECTION,
						RESTART_FSA_SESSION_PRIVATE_KEY_ENTRY, base64EncodedPrivateKey);

				final byte[] encodedPublicKey = fspmc.getSessionManagerPrv().
						getAdminPublicKey().getEncoded();
				final String base64EncodedPublicKey = Base64Encoder.encodeToBase64(encodedPublicKey);
				iniFile.setString(RESTART_FSA_SESSION_ENV_SECTION,
						RESTART_FSA_SESSION_PUBLIC_KEY_ENTRY, base64EncodedPublicKey);

				iniFile.writeTo(out);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		return out.toByteArray();
	}

	private PublicKey decodePublicKeyFromEnvironment(final IniFile iniFile)
			throws EnvironmentDecodingException {
		final String base64EncodedPublicKey = iniFile.getString(RESTART_FSA_SESSION_ENV_SECTION,
				RESTART_FSA_SESSION_PUBLIC_KEY_ENTRY);
		// A missing entry, undecodable Base64 and an invalid key spec each raise
		// EnvironmentDecodingException with a matching message.
		if (base64EncodedPublicKey != null) {
			try {
				final byte[] encodedPublicKey = Base64Decoder.decodeFromBase64(base64EncodedPublicKey);
				// The public key is rebuilt from its X.509 encoding using the standard DSA key
				// factory.
				return SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA).
						generatePublic(new X509EncodedKeySpec(encodedPublicKey));
			} catch (InvalidKeySpecException ex) {
				throw new EnvironmentDecodingException(
						ResourceUtils.getDefaultResourceString("restart.cannotDecodePublicKey", new Object[] { ex }),
						ex, ResourceUtils.getResourceString("restart.cannotDecodePublicKey", new Object[] { ex }));
			} catch (Base64FormatException ex) {
				throw new EnvironmentDecodingException(
						ResourceUtils.getDefaultResourceString("restart.cannotDecodePublicKey", new Object[] { ex }),
						ex, ResourceUtils.getResourceString("restart.cannotDecodePublicKey", new Object[] { ex }));
			}
		} else {
			throw new EnvironmentDecodingException(
					ResourceUtils.getDefaultResourceString("restart.missingPublicKey"),
					ResourceUtils.getResourceString("restart.missingPublicKey"));
		}
	}

	private PrivateKey decodePrivateKeyFromEnvironment(final IniFile iniFile)
			throws EnvironmentDecodingException {

		final String base64EncodedPrivateKey = iniFile.getString(RESTART_FSA_SESSION_ENV_SECTION,
				RESTART_FSA_SESSION_PRIVATE_KEY_ENTRY);
		if (base64EncodedPrivateKey != null) {
			try {
				// The private key is rebuilt from its PKCS#8 encoding using the standard DSA key
				// factory.
				final byte[] encodedPrivateKey = Base64Decoder.decodeFromBase64(base64EncodedPrivateKey);
				return SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA).
						generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKey));
			} catch (Base64FormatException ex) {
				throw new EnvironmentDecodingException(
						ResourceUtils.getDefaultResourceString("restart.cannotDecodePrivateKey", new Object[] { ex }),
						ex, ResourceUtils.getResourceString("restart.cannotDecodePrivateKey", new Object[] { ex }));
			} catch (InvalidKeySpecException ex) {
				throw new EnvironmentDecodingException(
						ResourceUtils.getDefaultResourceString("restart.cannotDecodePrivateKey", new Object[] { ex }),
						ex, ResourceUtils.getResourceString("restart.cannotDecodePrivateKey", new Object[] { ex }));
			}
		} else {
			throw new EnvironmentDecodingException(
					ResourceUtils.getDefaultResourceString("restart.missingPrivateKey"),
					ResourceUtils.getResourceString("restart.missingPrivateKey"));
		}
	}

	private IniFile getIniFileFromEnvironment(final byte[] bytes) {
		try {
			// The bytes are already in memory, so an IOException is wrapped as a RuntimeException,
			// which restoreSessionParams reports as an internal error.
			return new IniFile(new ByteArrayInputStream(bytes));
		} catch (IOException ex) {
			throw new RuntimeException("this must not ever happen since data is read from memory", ex);
		}
	}

	private void transferEnvironment(String[] oldFiles, final String temporaryNewFilesDirectory, String[] newFiles,
			String mainClass) throws LauncherException {
		List<String> list;

		try {
			// The oldFiles parameter is replaced by the current class path, so the value passed in
			// is never used.
			list = loadLauncherCl(launcherPath);
			oldFiles = Launcher.getClassPath();
		} catch (IOException ex) {
			throw new LauncherException(
					ResourceUtils.getDefaultResourceString("restart.cannotLoadLauncherCl", new Object[] { ex }),
					ex, ResourceUtils.getResourceString("restart.cannotLoadLauncherCl", new Object[] { ex }));
		}

		// Create new file for launcher.cl.. Why? Because of restart there needs be new files and even directories
		// and with new paths to locate those new files and directories.
		final File launcherFile = new File(temporaryNewFilesDirectory + File.separator + launcherPath);

		// The new launcher.cl sits at launcherPath below the temporary directory, so its missing
		// parent directories are created first.
		launcherFile.getParentFile().mkdirs();

		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(launcherFile));
			// The first line of the current launcher.cl is copied unchanged; an empty file makes
			// list.get(0) throw, which restart wraps into a LauncherException.
			out.writeBytes(list.get(0) + "\n");

			final StringBuilder jarPaths = new StringBuilder();

			// New file paths are joined with ';' after each one, using backslashes, e.g.
			// {"lib/a.jar","lib/b.jar"} on Unix gives "lib\a.jar;lib\b.jar;".
			for (String newFile : newFiles) {
				// The path must always be separated by backslash in launcher.cl
				jarPaths.append(newFile.replace(File.separatorChar, '\\')).append(";");
			}
			out.writeBytes(jarPaths.toString() + '\n');
			// The third line names the main class of the new application.
			out.writeBytes(mainClass + '\n');

			out.close();

		} catch(IOException ex) {
			org.apache.commons.io.IOUtils.closeQuietly(out);
			// A partly written launcher.cl is deleted before the error is reported.
			launcherFile.delete();
			throw new LauncherException(
					ResourceUtils.getDefaultResourceString("cannotUpdateLauncherCl", new Object[] { ex }),
					ex, ResourceUtils.getResourceString("cannotUpdateLauncherCl", new Object[] { ex }));
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}

		// Add launcherCl to both new and old files arrays to covered by backupDirectory and restart mechanism.
		int i;
		// Both arrays are copied one slot longer and get launcherPath last, e.g. two new jars give
		// three entries, so launcher.cl is backed up and replaced along with the jars.
		final String[] newFilesWithLauncherCl = new String[newFiles.length + 1];
		for (i=0; i<newFiles.length; i++) {
			newFilesWithLauncherCl[i] = newFiles[i];
		}
		newFilesWithLauncherCl[i] = launcherPath;
		newFiles = newFilesWithLauncherCl;

		final String[] oldFilesWithLauncherCl = new String[oldFiles.length + 1];
		for (i=0; i<oldFiles.length; i++) {
			oldFilesWithLauncherCl[i] = oldFiles[i];
		}
		oldFilesWithLauncherCl[i] = launcherPath;
		oldFiles = oldFilesWithLauncherCl;
		// These fields are how restart receives the extended arrays, since the parameters were
		// reassigned only locally.
		updateOldFiles = oldFiles;
		updateNewFiles = newFiles;
	}


	/** 
	 * Returns all lines in the file.
	 * @param name a name of launcher.cl
	 * @return list containing all lines in the file
	 * @exception IOException If an I/O error occurs while reading from the stream.
	 */
	private static List<String> loadLauncherCl(final String name) throws IOException {
		// Every line of the file is appended in order; read errors are passed on to the caller
		// after the stream is closed.
		List<String> list = new ArrayList<String>();
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(name));

			String key;
			while((key = in.readLine()) != null) {
				list.add(list.size(), key);
			}
			in.close();
		} catch (IOException ex) {
			throw ex;
		}  finally {
			org.apache.commons.io.IOUtils.closeQuietly(in);
		}
		return list;	
	}

	// -------------------------------------------------------------

	@Override
	public SessionMode getDefaultSessionMode() {
		// Only the exact value "0" means read-only; a missing property or any other value gives
		// ADMIN.
		if ("0".equals(fspmc.getSessionManagerPrv().getProperty("fsa.session.adminmode"))) {
			return SessionMode.READ_ONLY;
		} else {
			return SessionMode.ADMIN;
		}
	}

	@Override
	public void setDefaultSessionMode(final SessionMode mode) {
		fspmc.getSessionManagerPrv().removeProperty("fsa.session.adminmode");
		// Any mode other than READ_ONLY is stored as "1".
		fspmc.getSessionManagerPrv().setProperty("fsa.session.adminmode",
				(mode == SessionMode.READ_ONLY ? "0" : "1"));
	}

	@Override
	public void exit(FspmcExitCode code, boolean saveSessionProperties) {
		// The session is ended, optionally saving its properties, before the process stops.
		fspmc.getSessionManagerPrv().endSession(saveSessionProperties);
		exit(code);
	}

	private static void exit(FspmcExitCode code) {
		// System.err is closed before exiting so its output is flushed.
		System.err.close();
		System.exit(code.getCodeValue());
	}

	/**
	 * Checked failure while decoding the restart environment; restoreSessionParams catches it
	 * apart from runtime errors so its message can be shown directly.
	 */
	private final static class EnvironmentDecodingException extends FException {
		EnvironmentDecodingException(final String message,
				final String localizedMessage) {
			super(message, localizedMessage);
		}

		EnvironmentDecodingException(final String message,
				final Throwable cause, final String localizedMessage) {
			super(message, cause, localizedMessage);
		}
	}

	/**
	 * Returning normally means the signature problem is resolved; the exception is rethrown if the
	 * user declines re-signing or the conversion fails.
	 */
	@Override
	public void handle(DomainDbSignatureVerificationException ex) throws DomainDbSignatureVerificationException {
		if (!fspmc.getGUIManagerPrv().userConfirmed(
				ResourceUtils.getResourceString("resign?"),JOptionPane.NO_OPTION)) {
			throw ex;
		}
		if (!convertOrResign(ResourceUtils.getResourceString("resigning"))) {
			throw ex;
		}
	}

	@Override
	public void handle(DomainDbVersionException ex) throws DomainDbVersionException {
		// Read-only sessions cannot convert, so they only warn that an admin login is needed and
		// rethrow.
		if (fspmc.getSessionManagerPrv().isReadOnlyMode()) {
			fspmc.getGUIManagerPrv().showWarningMessage(
					ResourceUtils.getResourceString("wrongVersionEnterAsAdmin", new Object[] { ex }));
			throw ex;
		} else if (!ex.isConversionPossible()) {
			fspmc.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
			throw ex;
		} else if (fspmc.getGUIManagerPrv().userConfirmed(
				ResourceUtils.getResourceString("wrongVersionConvert?", new Object[] { ex }))) {
			// Conversion happens only when the exception allows it and the user confirms; every
			// other path rethrows.
			if (!convertOrResign(ResourceUtils.getResourceString("converting"))) {
				throw ex;
			}
		} else { // (conversion is NOT ok)
			throw ex;
		}
	}


	/**
	 * Re-signing and version conversion both run the same domain database conversion and differ
	 * only in the status text; returns false after showing the error if it fails.
	 */
	private boolean convertOrResign(String msg) {
		try {
			fspmc.getSessionManagerPrv().fireSessionEvent(SessionEvent.Type.SESSION_START_STATUS_UPDATE, msg);
			fspmc.getDomainManagerPrv().convertDomainDb();
			return true;
		} catch (DomainDbConvertingException ex) {
			fspmc.getFspmcGUIManager().showErrorMessage(
					ResourceUtils.getResourceString("cannotConvert", new Object[] { ex }));
			return false;
		}
	}

	// -------------------------------------------------------------
	// from MibLoadingErrorHandler:
	
		@Override
		public ApiVersionErrorAction handle(MibApiVersionException ex) throws MibApiVersionException {

			// Maps each problem type to a message key and to whether the MIB uses an older API; an
			// unknown type throws a RuntimeException.
			boolean adminMode = !fspmc.getSessionManager().isReadOnlyMode();

			final MibApiVersionException.ProblemType problemType = ex.getProblemType();

			final boolean oldApiVersion;
			final String messageID;
			if (problemType == MibApiVersionException.LOCAL_MIB_UNSUPPORTED_EXTENSIONS) {
				oldApiVersion = true;
				messageID = "mib.loading.unsupported.local";

			} else if (problemType == MibApiVersionException.SERVER_MIB_UNSUPPORTED_EXTENSIONS) {
				oldApiVersion = true;
				// The remote unsupported-extensions key depends on the mode, e.g. a read-only
				// session uses "mib.loading.unsupported.remote.ro".
				messageID = "mib.loading.unsupported.remote." + (adminMode ? "admin" : "ro");

			} else if (problemType == MibApiVersionException.LOCAL_MIB_NEWER_API_VERSION) {
				oldApiVersion = false;
				messageID = "mib.loading.newer.local";

			} else if (problemType == MibApiVersionException.SERVER_MIB_NEWER_API_VERSION) {
				oldApiVersion = false;
				messageID = "mib.loading.newer.remote";

			} else {
				throw new RuntimeException("unknown problem type: " + problemType);
			}

			final String message = ResourceUtils.getResourceString(messageID,
					new Object[] { ex.getMibName(), ex.getProductName(), ex.getApiVersion() });

			// Only an older-API MIB in admin mode offers deletion, in a three-button dialog of
			// Delete, Ignore and Cancel.
			if (oldApiVersion && adminMode) {
				final int ans = fspmc.getGUIManagerPrv().showOptionDialog(
						message,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						new Object[] { ResourceUtils.getResourceString("mib.loading.delete"),
								ResourceUtils.getResourceString("mib.loading.ignore"),
								ResourceUtils.getResourceString("mib.loading.cancel") },
						ResourceUtils.getResourceString("mib.loading.delete")
				);
				// YES_OPTION (0) and NO_OPTION (1) match the positions of Delete and Ignore in the
				// options array; any other answer rethrows the exception.
				if (ans == JOptionPane.YES_OPTION) {
					return ApiVersionErrorAction.DELETE_MIB;
				} else if (ans == JOptionPane.NO_OPTION) {
					return ApiVersionErrorAction.IGNORE_MIB;
				} else { // ans == JOptionPane.CANCEL_OPTION
					throw ex;
				}
			} else { // oldApiVersion && roMode || !oldAPIVersion
				final int ans = fspmc.getGUIManagerPrv().showOptionDialog(
						message,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						new Object[] { ResourceUtils.getResourceString("mib.loading.ignore"),
								ResourceUtils.getResourceString("mib.loading.cancel") },
						ResourceUtils.getResourceString("mib.loading.ignore")
				);
				// OK_OPTION is 0, the position of Ignore in this two-button dialog; any other
				// answer rethrows.
				if (ans == JOptionPane.OK_OPTION) {
					return ApiVersionErrorAction.IGNORE_MIB;
				} else { // ans == JOptionPane.CANCEL_OPTION
					throw ex;
				}
			}
		}

	
	// -------------------------------------------------------------
	// from DomainDbLoadingErrorHandler:

	@Override
	public void handle(DomainDbLoadingException ex) {
		// Loading problems are not thrown further but recorded as domain messages with the
		// matching severity.
		final DomainDbLoadingException.Severity loadingProblemSeverity = ex.getSeverity();
		final Message.Severity messageSeverity;
		if (loadingProblemSeverity == DomainDbLoadingException.WARNING) {
			messageSeverity = Message.WARNING;
		} else if (loadingProblemSeverity == DomainDbLoadingException.ERROR) {
			messageSeverity = Message.ERROR;
		} else { // can't happen if exception handling is implemented (and tested) correctly
			throw new RuntimeException("unexpected severity: " + loadingProblemSeverity);
		}
		// The message carries both the localized and the plain exception text under the domain
		// message group.
		fspmc.getMessageManager().addMessage(
				DomainManagerPrv.DOMAIN_MESSAGE_GROUP,
				new Message(messageSeverity, ex.getLocalizedMessage(), ex.getMessage()));
	}

}
