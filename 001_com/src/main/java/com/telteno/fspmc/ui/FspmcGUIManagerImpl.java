/*
 * Runs the console's Swing interface: it applies look and feel and fonts from session properties,
 * builds the main frame with domain tree, message view, toolbar, menu and footer, and binds menu,
 * window and session events to policy data, refresh and help actions. createUi must run before
 * initUi, which uses the views and mode that createUi creates. The active GuiMode comes from mode
 * zip definitions found in the local modes directory or in installation packages, and switchMode
 * or navigateTo replace or move it while Navigator records history. Dialogs and progress go
 * through one shared FOptionPane and the footer's StatusBarMonitor, and DbUpdateWatcher posts a
 * message when a watched database version changes.
 */
package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Footer;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.ToolBarButton;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.ValueRetriever;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.launcher.LauncherException;
import com.telteno.common.style.FontSpec;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.Oid;
import com.telteno.common.util.Platform;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.autoreg.AutoregEvent;
import com.telteno.fsa.autoreg.AutoregListener;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.comm.CustomerInfoProxyProvider;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateEvent;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateListener;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fsa.domain.DomainTreeCellRenderer;
import com.telteno.fsa.extension.AbstractCustomAction;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.operation.OperationEditor;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyDataLoadingFailureException;
import com.telteno.fsa.policy.PolicyDataSavingObserver;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.product.InstallationPackageEvent;
import com.telteno.fsa.product.InstallationPackageListener;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.InitialStatusLoadingListener;
import com.telteno.fspmc.AbstractFspmcModule;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.FspmcExitCode;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageView;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.GuiModeZipDefinition;
import com.telteno.fspmc.ui.av.installation.InstallationView;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.ToolbarView;
import com.telteno.fspmc.ui.common.autoreg.AutoregDialog;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.login.ChangePassphraseDialog;
import com.telteno.fspmc.ui.common.message.MessageView;
import com.telteno.fspmc.ui.common.policydata.OpenPolicyDataDialog;
import com.telteno.fspmc.ui.common.policydata.SaveAsPolicyDataDialog;
import com.telteno.fspmc.ui.common.preferences.PreferencesDialog;
import com.telteno.fspms.api.CustomerInfo;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.TreeCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.RemoteAccessException;

public class FspmcGUIManagerImpl extends AbstractFspmcModule implements FspmcGUIManager {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Subdirectory of the session's FSA home. loadLocalGuiModes reads mode zips from it, and
     * loadGuiModeFromPackage uses it to build the URI that each package-loaded mode is given.
     */
    private static final String MODES_DIR = "modes";
    /**
     * DbUpdateWatcher keys its version map on these three instances and asks the update service
     * for each one's version, so every group must stay one shared object for its lookups to match.
     */
    private static final DbDefinition VIRUS_DB_DEFINITION;
    private static final DbDefinition SPYWARE_DB_DEFINITION;
    private static final DbDefinition HIPS_DB_DEFINITION;
    static {
        // Each definition is built from a fixed list of entries turned into a map by
        // FCollections.map. Some keys, such as aquawin32, appear in more than one definition, so
        // one database can belong to several watched groups.
        VIRUS_DB_DEFINITION = new DbDefinition(FCollections.map(Arrays.asList(new Map.Entry[] {
                FCollections.entry("aquawin32", "FS@aqua"),
                FCollections.entry("avmisc", "FS@av"),
                FCollections.entry("avpe", "FS@avpe"),
                FCollections.entry("hydrawin", "FS@hydra"),
                FCollections.entry("libradb", "FS@libra"),
                FCollections.entry("oriondb", "FS@orion")})));
        
        SPYWARE_DB_DEFINITION = new DbDefinition(FCollections.map(Arrays.asList(new Map.Entry[] {
                FCollections.entry("aquawin32", "FS@aqua"),
                FCollections.entry("avpe", "FS@avpe"),
                FCollections.entry("hydrawin", "FS@hydra"),
                FCollections.entry("SWCDB", "FS@swdb")})));
        
        HIPS_DB_DEFINITION = new DbDefinition(FCollections.map(Arrays.asList(new Map.Entry[] {
                FCollections.entry("hipscfg", "FS@hips"),
                FCollections.entry("gemdb", "FS@gem"),
                FCollections.entry("pegdb", "FS@peg")})));
    }

	/**
	 * Set only through setMainWindow. It is first the zero-sized placeholder from initMainFrame or
	 * getMainWindow, then the FspmcMainFrame from createMainWindow. The option pane is reparented
	 * each time it changes.
	 */
	private FFrame mainWindow = null;
    
    /**
     * Null until createMainWindow, and replaced by switchMode after the old mode is disposed.
     * updateEditor and addCustomAction check it for null; most other delegating methods assume it
     * exists.
     */
    private GuiMode guiMode = null;

    // main view elements:
    
    private PolicyDomainView policyDomainView = null;
    
    /**
     * These views are all created together in createMainWindow. Most accessors and listeners below
     * dereference them without a null check, so createUi has to have run first.
     */
    private MessageView messageView = null;
    
    private ToolbarView toolbarView = null;
    
    private Footer footer = null;
    
    /**
     * Null until createMainWindow. Every progress and status method checks it, so before the UI
     * exists starts return null, queries return -1 and updates do nothing.
     */
    private StatusBarMonitor statusBarMonitor = null;
    
    private MenuView menuView = null;
    
    /**
     * Set on the window's opened event. The session-end listener saves menu settings and disposes
     * the mode only when this is true, so a session that ends before the window appeared skips
     * both steps.
     */
    private boolean mainWindowWasOpened = false;

    /**
     * One pane serves every confirmation, option and message box in this class. It is created with
     * no parent and later gets the main window as parent, and its title again, in setMainWindow.
     */
    private final FOptionPane messageBoxOptionPane =
            new FOptionPane(null, ResourceUtils.getResourceString("messageBox.title"));

    /**
     * A HashSet, so registering the same action twice keeps one entry, and installation runs in
     * hash order rather than registration order.
     */
    private final Set<CustomAction> customActions = new HashSet<CustomAction>(8);
    /**
     * A copy-on-write list lets a listener add or remove listeners while the fire methods iterate,
     * without a ConcurrentModificationException.
     */
    private final List<ViewListener> viewListeners = new CopyOnWriteArrayList<ViewListener>();
    
    /**
     * Created at the end of createMainWindow. While it is null, locateOid only records the request
     * in initialOidToShow.
     */
    private Navigator navigator = null;
    
    /**
     * Created only outside read-only mode, in addAdminModeMenuListeners. The autoreg listener
     * registered there is the in-class caller of highlightImportAutoregButton, which uses this
     * field.
     */
    private CustomAction importAutoregsAction;
    
    /**
     * Created on the first import action and reused afterwards, so the same dialog instance is
     * shown each time.
     */
    private AutoregDialog autoregDialog = null;
    /**
     * A single-shot timer that each tree selection event restarts, so a burst of selection changes
     * leads to one updateActionStates after the configured delay.
     */
    private Timer actionUpdateTimer;
    
    /**
     * Both policy data dialogs are created lazily on first use and then reused.
     */
    private OpenPolicyDataDialog openPolicyDataDialog = null;
    
    private SaveAsPolicyDataDialog saveAsPolicyDataDialog = null;
    
    private DomainTreeCellRenderer domainTreeCellRenderer = null;
    
    /**
     * Null until the first getGuiModes call. After that it is an unmodifiable view over a HashMap
     * that the installation package listener keeps adding to.
     */
    private Map<String,GuiModeDefinition> modes;
    
    /**
     * Holds a locate request made before the navigator existed. initUi replays it at its end.
     */
    private OidLocator initialOidToShow = null;
    
    /**
     * The font actually written into the UIManager defaults at startup. setFontSpec compares
     * against it to tell whether a newly stored spec differs from the one in effect.
     */
    private FontSpec fontSpecInUse;

    /**
     * Installs the zero-sized placeholder frame from setMainWindow. The option pane uses it as
     * parent until createMainWindow installs the real frame.
     */
    public void initMainFrame() {
        setMainWindow(null);
    }

    /* Initialize the appearance of the window's components */
    public void initLookAndFeel() {
        // Any failure to install the look and feel is rethrown unchecked, which stops startup
        // here. Fonts are applied only afterwards because UIManager.getDefaults returns the
        // defaults of the look and feel that is installed at that moment.
        try {
            UIManager.setLookAndFeel(getLookAndFeelInfo().getClassName());
        } catch (UnsupportedLookAndFeelException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        initCommonUiProperties();
    }

    private void initCommonUiProperties() {
        UiUtils.installUiPatches();
        FontSpec fontSpec = getFontSpec();
        // An unusable stored font is replaced by the default spec, and that spec is written back
        // to the properties, so later reads of getFontSpec see a font that can be used.
        if (!Style.canUseFont(fontSpec)) {
            fontSpec = getDefaultFontSpec();
            setFontSpecToProperties(fontSpec);
        }
        fontSpecInUse = fontSpec;
        UiUtils.updateFonts(fontSpecInUse, UIManager.getDefaults());
    }

    /**
     * Builds the window and views first, because every listener registration after it needs those
     * views. registerCachedOids runs after createMainWindow has already loaded the mode
     * definitions through getGuiMode.
     */
    public void createUi() {
        createMainWindow();

        addInitialStatusLoadingListener();
        addSelectionListener();
        addFocusListener();
        addMenuListeners();
        addWindowListener();
        initMainWindowTitleUpdating();
        registerCachedOids();
        initMenuItemsState();
    }

    /**
     * Restores the domain tree state, points the alert and report managers at the current mode's
     * views, initialises the mode and installs the custom actions registered so far. Actions added
     * later are installed at once by addCustomAction once the mode reports isInited.
     */
    public void initUi(boolean restart) {
        getPolicyDomainView().restoreUiState();

        messageView.initUi();
        
        updateAlertReportViews();
        
        guiMode.initUi(true, restart);

        menuView.updateRefreshItems();
        installCustomActions();
        // The watcher registers itself with the update service in its constructor, so no reference
        // is kept. Each call of initUi creates and registers one more watcher.
        new DbUpdateWatcher(fspmc);
        // Replays a locateOid call that arrived before createMainWindow created the navigator.
        if (initialOidToShow != null) {
            initialOidToShow.locate();
        }
    }

    public void showUi() {
        // show the window
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                mainWindow.validate();
                mainWindow.setVisible(true);
            }
        });
    }
    
    /**
     * Returns false without restarting when the user cancels the save prompt or the save fails.
     * Properties are saved before the restart so the new run reads the current settings.
     */
    public boolean restart() throws LauncherException {
        if (askConfirmationOnExit()) {
            // Save all properties before restart:
            fspmc.getSessionManagerPrv().saveProperties();
            fspmc.getFspmcApplication().restart();
            return true;
        }
        return false;
    }

    /**
     * Reads name, size and style from session properties and falls back entirely to the default
     * spec when no name is stored. The size is then raised to fsa.ui.font.size.minimum: for
     * example, a stored size 7 with a minimum of 9 gives 9.
     */
    public FontSpec getFontSpec() {
        String fontName = fspmc.getSessionManager().getProperty("fsa.ui.font.name");
        int fontSize = fspmc.getSessionManager().getIntProperty("fsa.ui.font.size");
        // Keep only the two lowest bits:
        int fontStyle = fspmc.getSessionManager().getIntProperty("fsa.ui.font.style") & 0x3;

        if (fontName == null) {
            FontSpec defaultFontSpec = getDefaultFontSpec();
            fontName = defaultFontSpec.getName();
            fontSize = defaultFontSpec.getSize();
            fontStyle = defaultFontSpec.getStyle();
        }

        int minFontSize = fspmc.getSessionManager().getIntProperty("fsa.ui.font.size.minimum");
        if (fontSize < minFontSize) {
            fontSize = minFontSize;
        }
        return new FontSpec(fontName, fontStyle, fontSize);
    }

    /**
     * Only writes the properties and does not change the fonts in use. It returns true when the
     * new spec differs from fontSpecInUse, which is set only in initCommonUiProperties.
     */
    public boolean setFontSpec(FontSpec fontSpec) {
        AssertUtils.checkParamIsNotNull(fontSpec);
        setFontSpecToProperties(fontSpec);
        return !fontSpecInUse.equals(fontSpec);
    }

    private void setFontSpecToProperties(FontSpec fontSpec) {
        fspmc.getSessionManager().setProperty("fsa.ui.font.name",    fontSpec.getName());
        fspmc.getSessionManager().setIntProperty("fsa.ui.font.size", fontSpec.getSize());
        fspmc.getSessionManager().setIntProperty("fsa.ui.font.style", fontSpec.getStyle());
    }

    /**
     * Tries a font for the default locale's language first, for example fsa.ui.font.preferred.de.
     * Next it tries the numbered fsa.ui.font.preferred0, preferred1 and so on, and last
     * fsa.ui.font.default. Style and size are read from the chosen prefix with .style and .size
     * appended.
     */
    public FontSpec getDefaultFontSpec() {
        String language = Locale.getDefault().getLanguage();
        String propertiesPrefix = "fsa.ui.font.preferred." + language;

        // A locale can have an empty language. The per-language key would then end in a bare dot,
        // so that lookup is skipped.
        if (language.length() > 0) {
            String localeFontName = fspmc.getSessionManagerPrv().getProperty(propertiesPrefix);
            if (localeFontName != null &&
                Style.canUseFont(createDefaultFontSpec(propertiesPrefix, localeFontName))) {
                return createDefaultFontSpec(propertiesPrefix, localeFontName);
            }
        }

        String fontName;
        // The loop ends at the first usable font or the first missing index. Example: preferred0
        // unusable and preferred1 usable breaks with the prefix fsa.ui.font.preferred1. When it
        // runs out, fontName is null, which selects the default below.
        for (int i = 0; (fontName = fspmc.getSessionManager().getProperty("fsa.ui.font.preferred" + i)) != null; ++i) {
            propertiesPrefix = "fsa.ui.font.preferred" + i;
            if (Style.canUseFont(createDefaultFontSpec(propertiesPrefix, fontName)))
                break;
        }
        // The default font is returned without a canUseFont check.
        if (fontName == null) {
            fontName = fspmc.getSessionManager().getProperty("fsa.ui.font.default");
            propertiesPrefix = "fsa.ui.font.default";
        }
        return createDefaultFontSpec(propertiesPrefix, fontName);
    }

    private FontSpec createDefaultFontSpec(String propertiesPrefix, String fontName) {
        int style = fspmc.getSessionManagerPrv().getIntProperty(propertiesPrefix + ".style");
        int size = fspmc.getSessionManagerPrv().getIntProperty(propertiesPrefix + ".size");
        return new FontSpec(fontName, style, size);
    }

    /**
     * Keeps installed look and feels except Nimbus, GTK+ and CDE/Motif, and drops Windows on any
     * other platform. Both the look and feel lookup and preference lists use this filtered list.
     */
    public List<UIManager.LookAndFeelInfo> getAvailableSupportedLookAndFeels() {
        List<UIManager.LookAndFeelInfo> list = new ArrayList<UIManager.LookAndFeelInfo>();
        for (UIManager.LookAndFeelInfo lookAndFeelInfo : UIManager.getInstalledLookAndFeels()) {
            if (supportedLookAndFeel(lookAndFeelInfo)) {
                list.add(lookAndFeelInfo);
            }
        }
        return list;
    }

    private boolean supportedLookAndFeel(UIManager.LookAndFeelInfo lf) {
        String name = lf.getName();
        return
            !name.equals("Nimbus")
            && !name.equals("GTK+")
            && !name.equals("CDE/Motif")
            && (Platform.currentPlatform().isWindows() || !name.equals("Windows"));
    }


    /**
     * A stored class name that is not installed, or that the filter removes, gives null from the
     * lookup and falls back to the platform default.
     */
    public UIManager.LookAndFeelInfo getLookAndFeelInfo() {
        UIManager.LookAndFeelInfo lookAndFeelInfo = null;

        String lookAndFeelClassName = fspmc.getSessionManager().getProperty("fsa.ui.lookandfeel");
        if (lookAndFeelClassName != null) {
           lookAndFeelInfo = getLookAndFeelInfo(lookAndFeelClassName);
        }
        if (lookAndFeelInfo == null) {
            lookAndFeelInfo = getDefaultLookAndFeelInfo();
        }
        return lookAndFeelInfo;
    }

    /**
     * Only stores the class name and does not apply it. It returns true when the stored choice
     * differs from the look and feel currently installed.
     */
    public boolean setLookAndFeelInfo(UIManager.LookAndFeelInfo lookAndFeelInfo) {
        fspmc.getSessionManager().setProperty("fsa.ui.lookandfeel", lookAndFeelInfo.getClassName());
        return !UIManager.getLookAndFeel().getClass().getName().equals(lookAndFeelInfo.getClassName());
    }

    /**
     * True only when the session property explicitly holds the English language code. A missing
     * property gives false.
     */
    public boolean isEnglishLanguage() {
        return Locale.ENGLISH.getLanguage().equals(fspmc.getSessionManager().getProperty("fsa.session.locale.language", null));
    }

    public boolean isEnglishLanguageByDefault() {
        return Locale.ENGLISH.getLanguage().
            equals(fspmc.getSessionManager().getDefaultPropertyValue("fsa.session.locale.language"));
    }

    /**
     * Forcing English stores the language code with an empty country and variant, and turning it
     * off removes all three keys. The return compares with the JVM default: forcing English while
     * the default is en_US returns true, because en_US does not equal Locale.ENGLISH, which has no
     * country.
     */
    public boolean setEnglishLanguage(boolean englishLanguage) {
        PropertiesStore propertiesStore = fspmc.getSessionManager();
        if (englishLanguage) {
            propertiesStore.setProperty("fsa.session.locale.language", Locale.ENGLISH.getLanguage());
            propertiesStore.setProperty("fsa.session.locale.country", "");
            propertiesStore.setProperty("fsa.session.locale.variant", "");
        } else {
            propertiesStore.removeProperty("fsa.session.locale.language");
            propertiesStore.removeProperty("fsa.session.locale.country");
            propertiesStore.removeProperty("fsa.session.locale.variant");
        }
        Locale defaultLocale = Locale.getDefault();
        return englishLanguage ? !defaultLocale.equals(Locale.ENGLISH) : defaultLocale.equals(Locale.ENGLISH);
    }

    /**
     * Unix gets Metal and other platforms get the system look and feel. The result is null when
     * that class is filtered out or not installed.
     */
    public UIManager.LookAndFeelInfo getDefaultLookAndFeelInfo() {
        if (Platform.currentPlatform().isUnix()) {
            return getLookAndFeelInfo(MetalLookAndFeel.class.getName());
        } else {
            return getLookAndFeelInfo(UIManager.getSystemLookAndFeelClassName());
        }
    }

    /**
     * A linear search over the filtered list by exact class name. It returns null when nothing
     * matches.
     */
    private UIManager.LookAndFeelInfo getLookAndFeelInfo(String lookAndFeelClassName) {
        for (UIManager.LookAndFeelInfo lookAndFeelInfo : getAvailableSupportedLookAndFeels()) {
            if (lookAndFeelClassName.equals(lookAndFeelInfo.getClassName())) {
                return lookAndFeelInfo;
            }
        }
        return null;
    }

    /**
     * An unknown stored mode id is replaced by <advanced>, both in the property and locally. The
     * assertion then requires an advanced definition among the loaded modes. The mode creates its
     * views before the shared views, and its UI only at the end, once the menu bar and navigator
     * exist.
     */
    private void createMainWindow() {
    	setMainWindow(new FspmcMainFrame(ResourceUtils.getResourceString("mainWindow.title.default"),
                      false
                     ));
        String guiModeId = getCurrentGuiModeId();
        if (getGuiMode(guiModeId) == null) {
            // just in case if guiModeId was not found
            // use the advanced GUI mode
            fspmc.getSessionManager().setProperty("fsa.ui.mode", "<advanced>");
            guiModeId = "<advanced>";
        }
        GuiModeDefinition mode = getGuiMode(guiModeId);
        AssertUtils.checkParamIsNotNull(mode, "Advanced mode must always be available");
        guiMode = new CustomGuiMode(fspmc, mainWindow, mode);
        guiMode.createViews();
        footer = new Footer();
        
        FPanel footerContentPanel = footer.getContentPanel();
        // The empty border sets the footer text 10 pixels in from the left and 3 pixels up from
        // the bottom edge.
        footerContentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 3, 0));
        statusBarMonitor = new StatusBarMonitor(footerContentPanel, footer);

        toolbarView = new ToolbarView(fspmc);
        policyDomainView = new PolicyDomainView(fspmc, getDomainTreeCellRenderer());
        messageView = new MessageView(fspmc);
        menuView = new MenuView(fspmc);

        // The domain view is initialised before the menu bar is installed and before the navigator
        // is created.
        policyDomainView.init();

        mainWindow.setJMenuBar(menuView.getMenuBar());

        navigator = new Navigator(fspmc);

        guiMode.createUi();
    }

    /**
     * Looks up the views with ids alerts and reports in the current mode and hands them to their
     * managers. A mode without such a view leaves that manager's view as it was.
     */
    private void updateAlertReportViews() {
        HostMessageView view = ((HostMessageView)getViewById("alerts"));
        if (view != null) {
            fspmc.getAlertManagerPrv().setView(view);
        }
        view = ((HostMessageView)getViewById("reports"));
        if (view != null) {
            fspmc.getAVReportManagerPrv().setView(view);
        }
    }

    /**
     * Looks for a domain and an item in the tree and selects it. Switches to
     * the advanced mode (full mode) if the item is not found, otherwise does
     * nothing. If the UI is not created yet, the location is remembered and
     * done later.
     * @param domain
     *     a domain to set as selected (or null to ignore)
     * @param oid
     *     a structured OID of an item to set selected (or null to ignore)
     * @param rowIndex
     *     a row index(or -1 to ignore)
     * @param forceGuiModeSwitch
     *     if true the advanced mode is always switched to
     */
    public void locateOid(Domain domain, String oid, int rowIndex, boolean forceGuiModeSwitch) {
        // Before createMainWindow only the latest request is kept, and initUi replays it.
        if (navigator == null) {
            initialOidToShow = new OidLocator(domain, oid, rowIndex, forceGuiModeSwitch);
        } else {
            // Navigator listeners are removed around the programmatic selection, and one history
            // element is added explicitly before they are reattached.
            navigator.removeListeners();
            // With forceGuiModeSwitch the first lookup is skipped. Otherwise a second try in the
            // advanced mode happens only when the first lookup fails outside that mode. Advanced
            // view index 0 is stored before switching.
            if (forceGuiModeSwitch || (!locateOid(domain, oid, rowIndex) && !isAdvancedGuiMode())) {
                // switch to the advanced mode if oid was not found but current
                // mode is not the advanced, and than try to locate oid again
                fspmc.getSessionManager().setIntProperty("fsa.ui.adv.currentView", 0);
                switchMode("<advanced>");
                locateOid(domain, oid, rowIndex);
            }
            navigator.addToHistory(new HistoryElement(getCurrentGuiModeId(), getSelectedDomains(), getCurrentViewId(), getCurrentViewItem()));
            navigator.addListeners();
        }
    }

    /**
     * Changes the domain selection only when a non-null domain differs from the current one, then
     * returns whether the mode found the OID at that row.
     */
    private boolean locateOid(Domain domain, String oid, int rowIndex) {
        boolean domainChanged = (domain != null && !ObjectUtils.equal(getSelectedDomain(), domain));
        if (domainChanged) {
            policyDomainView.setSelectedDomains(Collections.singleton(domain));
        }
        return guiMode.locateOid(oid, rowIndex);
    }

    /**
     * The refresh menu items are disabled while initial status loading runs and enabled again when
     * it is suspended or completes. Completion also resets the Refresh Status item's text and
     * mnemonic from MenuView's resources.
     */
    private void addInitialStatusLoadingListener() {
        fspmc.getStatusManagerPrv().addInitialParsingListener(new InitialStatusLoadingListener() {
            public void initialStatusLoadingStarted(InitialStatusLoadingEvent event) {
                enableRefresh(false);
            }

            public void initialStatusLoadingComplete(InitialStatusLoadingEvent event) {
                // when initial status loading completes the "Refresh Status" menu item
                // is enabled and gets its regular text and mnemonic
                JMenuItem refreshStatus = getMenuItem("Refresh.Status");
                refreshStatus.setEnabled(true);
                refreshStatus.setText(ResourceUtils.getResourceString(MenuView.class, "RefreshStatus"));
                refreshStatus.setMnemonic(ResourceUtils.getMnemonicFromResources(MenuView.class, "RefreshStatus.Mnemonic"));
                getMenuItem("Refresh.All").setEnabled(true);
            }

            public void initialStatusLoadingResumed(InitialStatusLoadingEvent event) {
                 // when initial status loading is resumed the refresh
                 // menu items are disabled
                 enableRefresh(false);
            }

            public void initialStatusLoadingSuspended(InitialStatusLoadingEvent event) {
                 // when initial status loading is suspended the refresh menu items
                 // should be enabled
                 enableRefresh(true);
            }

            private void enableRefresh(boolean enabled) {
                getMenuItem("Refresh.Status").setEnabled(enabled);
                getMenuItem("Refresh.All").setEnabled(enabled);
            }
        });
    }
    /**
     * Example with a delay of 300 ms: five selection changes within 100 ms each restart the timer,
     * so updateActionStates runs once, about 300 ms after the last change.
     */
    private void addSelectionListener() {
        int selectionUpdateDelay = fspmc.getSessionManager().getIntProperty("fsa.ui.selectionUpdateDelay");
        actionUpdateTimer = new Timer(selectionUpdateDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateActionStates();
            }
        });
        actionUpdateTimer.setRepeats(false);
        policyDomainView.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                actionUpdateTimer.restart();
            }
        });
    }

    /**
     * Gaining focus and losing focus on the domain tree both trigger the same deferred
     * action-state update.
     */
    private void addFocusListener() {
        policyDomainView.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                focusChanged();
            }

            public void focusLost(FocusEvent event) {
                focusChanged();
            }

            private void focusChanged() {
                EventQueue.invokeLater(new Runnable() {
                    // actionPerformed started from now will be invoked
                    // later on in message queue after the execution of
                    // pending messages.
                    public void run() {
                        updateActionStates();
                    }
                });
            }
        });
    }

    /**
     * Showing the message view also unhides hidden message groups. Hiding it leaves the groups as
     * they are.
     */
    public void setMessageViewVisible(boolean messageViewVisible) {
        guiMode.setMessageViewVisible(messageViewVisible);
        if (messageViewVisible) {
            // show the messages of hidden groups as well
            fspmc.getMessageManagerPrv().unhideGroups();
        }
    }

    /**
     * Policy editing, distribution, passphrase and autoreg import are wired only outside read-only
     * mode. In read-only mode those menu items get no listener here.
     */
    private void addMenuListeners() {
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            addAdminModeMenuListeners();
        }
        addBothModesMenuListeners();
    }

    /**
     * Save and Distribute each share a single listener between the menu item and the toolbar
     * button, so both controls run identical code.
     */
    private void addAdminModeMenuListeners() {
        getMenuItem("File.New").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FspmcGUIManagerImpl.this.createNewPolicyData();
            }
        });

        getMenuItem("File.Open").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openPolicyData();
            }
        });

        getMenuItem("File.SaveAs").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savePolicyDataAs(true);
            }
        });

        ActionListener fileSaveActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveCurrentPolicyData();
            }
        };
        getMenuItem("File.Save").addActionListener(fileSaveActionListener);
        getToolbarButton("File.Save").addActionListener(fileSaveActionListener);


        ActionListener policyDistributionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FspmcGUIManagerImpl.this.distributePolicies();
            }
        };
        getMenuItem("File.Distribute").addActionListener(policyDistributionListener);
        getToolbarButton("File.Distribute").addActionListener(policyDistributionListener);

        getMenuItem("Tools.ChangePassphrase").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ChangePassphraseDialog.getInstance(fspmc).show();
            }
        });

        // The action command Edit.ImportAutoregs lets installCustomAction bind this action to an
        // existing menu item or button with that command. Its updateState is empty, so
        // updateActionStates never changes its enabled state.
        importAutoregsAction =
            new AbstractCustomAction(ResourceUtils.getResourceString(MenuView.class, "ImportHRGReq"),
                Style.getCommonMenuIcon("import-auto-registration-inactive"),
                Style.getCommonToolBarIcon("import-auto-registration-inactive"),
                ResourceUtils.getResourceString(MenuView.class, "ImportHRGReq.Description"),
                ResourceUtils.getResourceString(MenuView.class, "ImportHRGReq.LongDescription"),
                ResourceUtils.getResourceString(MenuView.class, "ImportHRGReq.InstViewName"),
                ResourceUtils.getResourceString(MenuView.class, "ImportHRGReq.Tooltip"),
                7) {
            public void actionPerformed(ActionEvent event) {
                if (autoregDialog == null) {
                    autoregDialog = new AutoregDialog(fspmc);
                }
                autoregDialog.show();
            }

            public void updateState() {
                // Do not change the state.
            }
        };
        importAutoregsAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.ImportAutoregs");
        addCustomAction(importAutoregsAction);
        AutoregManagerPrv autoregManagerPrv = fspmc.getAutoregManagerPrv();
        autoregManagerPrv.addAutoregListener(new AutoregListener() {
            public void autoregCountChanged(AutoregEvent event) {
                // The icon is highlighted only when the count grows. A falling count does not
                // reset it here.
                if (event.getAutoregCount() > event.getPreviousAutoregCount()) {
                    highlightImportAutoregButton(true);
                }
            }
        });
        // Requests already pending at setup time highlight the button at once, without waiting for
        // a count change.
        if (autoregManagerPrv.getAutoregCount() > 0) {
            highlightImportAutoregButton(true);
        }
    }

    /**
     * Needs two approvals: a warning whose default answer is No, then the unsaved-changes prompt.
     * An IOException is shown with its text, and any other runtime error is logged and reported as
     * an internal error.
     */
    private void createNewPolicyData() {
        if (showOptionDialog(ResourceUtils.getResourceString("newPDConfirmation"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, null, Integer.valueOf(JOptionPane.NO_OPTION)) == JOptionPane.YES_OPTION) {
            if (askConfirmationOnPolicyDataChange()) {
                try {
                    fspmc.getPolicyManagerPrv().createNewPolicyData();
                } catch (IOException ex) {
                    showErrorMessage(ResourceUtils.getResourceString("cannotCreateNewPD", new Object[] {ex}));
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                    showErrorMessage(ResourceUtils.getResourceString("cannotCreateNewPD", new Object[] {ResourceUtils.getResourceString("internalError")}));
                }
            }
        }
    }

    /**
     * Picking different policy data asks whether to save unsaved changes. Picking the current data
     * again asks whether to discard them. The && binds tighter than ||, and the == identity test
     * makes the two branches exclusive.
     */
    private void openPolicyData() {
        if (openPolicyDataDialog == null) {
            openPolicyDataDialog = new OpenPolicyDataDialog(fspmc);
        }
        openPolicyDataDialog.show();
        if (openPolicyDataDialog.isOk()) {
            PolicyData oldPolicyData = fspmc.getPolicyManager().getCurrentPolicyData();
            PolicyData newPolicyData = openPolicyDataDialog.getSelectedPolicyData();
            if (oldPolicyData != newPolicyData && askConfirmationOnPolicyDataChange()
                    || oldPolicyData == newPolicyData && askConfirmationToDiscard()) {
                try {
                    fspmc.getPolicyManagerPrv().changeCurrentPolicyData(newPolicyData);
                } catch (IOException ex) {
                    showErrorMessage(ResourceUtils.getResourceString("cannotOpenPD", new Object[] {ex}));
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                    showErrorMessage(ResourceUtils.getResourceString("cannotOpenPD", new Object[] {ResourceUtils.getResourceString("internalError")}));
                }
            }
        }
    }

    /**
     * New data has no name yet, so it goes through savePolicyDataAs with explicitOperation false,
     * which may skip the dialog. Returns true only on success; each failure shows a message and
     * returns false.
     */
    public boolean saveCurrentPolicyData() {
        if (fspmc.getPolicyManagerPrv().isCurrentPolicyDataNew()) {
            return savePolicyDataAs(false);
        } else {
            try {
                PolicyDataSavingObserver observer = new PolicyDataSavingProgressMonitor(this);
                fspmc.getPolicyManagerPrv().saveCurrentPolicyData(observer);
                return true;
            } catch (PolicyDataLoadingFailureException ex) {
                showErrorMessage(ResourceUtils.getResourceString("cannotSaveAfterLoadingFailure", new Object[] {ex}));
            } catch (IOException ex) {
                showErrorMessage(ResourceUtils.getResourceString("cannotSavePD", new Object[] {ex}));
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
                showErrorMessage(ResourceUtils.getResourceString("cannotSavePD", new Object[] {ResourceUtils.getResourceString("internalError")}));
            }
            return false;
        }
    }

    /**
     * When no policy data exists yet and Save As was not chosen explicitly, the dated default name
     * is used without a dialog. Otherwise the dialog suggests the default name only for new data,
     * and cancelling returns false.
     */
    private boolean savePolicyDataAs(boolean explicitOperation) {
        String newPolicyDataName;
        if (fspmc.getPolicyManager().getPolicyDatas().isEmpty() && !explicitOperation) {
            newPolicyDataName = getDefaultPolicyDataName();
        } else {
            String suggestedPolicyDataName = fspmc.getPolicyManagerPrv().isCurrentPolicyDataNew() ? getDefaultPolicyDataName(): null;
            if (saveAsPolicyDataDialog == null) {
                saveAsPolicyDataDialog = new SaveAsPolicyDataDialog(fspmc);
            }
            saveAsPolicyDataDialog.setSuggestedPolicyDataName(suggestedPolicyDataName);
            saveAsPolicyDataDialog.show();
            if (!saveAsPolicyDataDialog.isOk()) {
                return false;
            }
            newPolicyDataName = saveAsPolicyDataDialog.getNewPolicyDataName();
        }
        PolicyDataSavingProgressMonitor observer = new PolicyDataSavingProgressMonitor(this);
        // The inner try handles a refusal after a loading failure: if the user agrees, the failure
        // flag is cleared and the save is tried once more, and a second such failure gives up. The
        // outer catches cover both save attempts.
        try {
            try {
                fspmc.getPolicyManagerPrv().saveCurrentPolicyDataAs(newPolicyDataName, observer);
                return true;
            } catch (PolicyDataLoadingFailureException ex) {
                if (userConfirmed(ResourceUtils.getResourceString("saveAsAfterLoadingFailure?"), JOptionPane.NO_OPTION)) {
                    fspmc.getPolicyManagerPrv().setPolicyDataLoadingFailure(false);
                    try {
                        fspmc.getPolicyManagerPrv().saveCurrentPolicyDataAs(newPolicyDataName, observer);
                    } catch (PolicyDataLoadingFailureException e) {
                        ErrorLog.log(e);
                        showErrorMessage(ResourceUtils.getResourceString("cannotSavePD", new Object[] {ResourceUtils.getResourceString("internalError")}));
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } catch (IllegalArgumentException ex) {
            return saveCurrentPolicyData();
        } catch (IOException ex) {
            showErrorMessage(ResourceUtils.getResourceString("cannotSavePD", new Object[] {ex}));
            return false;
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
            showErrorMessage(ResourceUtils.getResourceString("cannotSavePD", new Object[] {ResourceUtils.getResourceString("internalError")}));
            return false;
        }
    }

    /**
     * Inserts today's date, formatted in the default locale's short date style, into the
     * defaultPolicyDataName resource pattern.
     */
    private static String getDefaultPolicyDataName() {
        DateFormat dateFormat= DateFormat.getDateInstance(DateFormat.SHORT);
        return ResourceUtils.getResourceString("defaultPolicyDataName", new Object[] {dateFormat.format(new Date())});
    }

    /**
     * updateEditor runs before the saved check. Yes returns the save's result, No proceeds without
     * saving, and Cancel or closing the dialog returns false.
     */
    private boolean askConfirmationOnPolicyDataChange() {
        updateEditor();
        if (!fspmc.getPolicyManager().isPolicySaved()) {
            int answer = askConfirmation(ResourceUtils.getResourceString("doYouWantToSavePD"), JOptionPane.YES_NO_CANCEL_OPTION);
            switch (answer) {
            case JOptionPane.YES_OPTION:
                return saveCurrentPolicyData();
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return false;
            default:
                throw new RuntimeException("unexpected answer: " + answer);
            }
        } else {
            return true;
        }
    }

    /**
     * Already-saved data proceeds without a prompt. Otherwise only an explicit Yes allows
     * discarding.
     */
    private boolean askConfirmationToDiscard() {
        updateEditor();
        return fspmc.getPolicyManager().isPolicySaved() || askConfirmation(ResourceUtils.getResourceString("doYouWantToDiscardPD"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Sets 16-pixel and 24-pixel variants of the same named icon for the small and large icon
     * keys, so menu and toolbar both change together.
     */
    public void highlightImportAutoregButton(boolean active) {
        String iconName = active ? "import-auto-registration-active" : "import-auto-registration-inactive";
        importAutoregsAction.putValue(Action.SMALL_ICON, Style.getCommonIcon(iconName, 16));
        importAutoregsAction.putValue(Action.LARGE_ICON_KEY, Style.getCommonIcon(iconName, 24));
    }

    /**
     * The distribution monitor opens only when saving succeeds. A cancelled Save As dialog or a
     * failed save stops here.
     */
    public void distributePolicies() {
        updateEditor();
        if (!saveCurrentPolicyData()) {
            return;
        }
        PolicyDistributionProgressMonitor monitor = PolicyDistributionProgressMonitor.getInstance(fspmc);
        monitor.show();
    }

    private void addBothModesMenuListeners() {
        getMenuItem("File.Exit").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Exit goes through the frame's requestClosing rather than calling the
            	// application's exit directly.
            	getMainWindow().requestClosing();
            }
        });

        getMenuItem("Tools.Preferences").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PreferencesDialog.getInstance(fspmc).show();
            }
        });

        getMenuItem("View.Message").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The View.Message item is cast to a check box item, and its state decides the
                // message view's visibility.
                setMessageViewVisible(((JCheckBoxMenuItem)getMenuItem("View.Message")).getState());
            }
        });

        getMenuItem("Refresh.Status").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (fspmc.getStatusManagerPrv().isInitialStatusLoadingComplete()) {
                    // refresh current domain status in separate thread.
                    new StatusRefreshThread(fspmc, fspmc.getGUIManager().getSelectedDomains()).start();
                } else {
                    // if status is not completely loaded start status loading
                    // from the suspend point:
                    fspmc.getStatusManagerPrv().continueInitialStatusLoading();
                }
            }
        });

        getMenuItem("Refresh.All").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                refreshAll();
            }
        });

        getMenuItem("Help.Contents").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openInBrowser(OnlineHelp.getOnlineHelpLink(fspmc.getSessionManager().getSupportedLocale()));
            }
        });
        
        // Wired only for the FSC customization. The URI is the head, middle and tail properties
        // joined in that order, and URI.create throws IllegalArgumentException if the result is
        // not a valid URI.
        if (ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.FSC) {
            getMenuItem("Help.WebClub").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    String fsaWebClub = fspmc.getSessionManagerPrv().getProperty("fsa.product.webclub.urltail");
                    String urlHead = fspmc.getSessionManagerPrv().getProperty("fsa.product.webclub.urlhead");
                    String urlTelteNo = fspmc.getSessionManagerPrv().getProperty("fsa.product.webclub.url");
                    URI uri = URI.create(urlHead + urlTelteNo + fsaWebClub);
                    openInBrowser(uri);
                }
            });
        }

        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            // Gets customer info through a proxy for the current server location. A null result
            // ends the action silently, and an unreachable server shows a message. The dialog
            // starts with the current customer id and sends the edited id back only when OK is
            // pressed.
            getMenuItem("Help.Register").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ServerLocation serverUrl = fspmc.getSessionManagerPrv().getServerLocation();
                    CustomerInfoProxyProvider proxyProvider = new CustomerInfoProxyProvider(serverUrl.getServerLocationName());
                    CustomerInfo customerInfo = proxyProvider.getCustomerInfo();
                    if (customerInfo == null) {
                        return;
                    }
                    String customerNumber;
                    try {
                        customerNumber = customerInfo.getCustomerId();
                    } catch (RemoteAccessException ex) {
                        fspmc.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("serverInaccessible"));
                        return;
                    }
                    final RegisterDialog dialog = new RegisterDialog(getMainWindow(), FspmcGUIManagerImpl.this, fspmc.getSessionManager().getSupportedLocale());
                    dialog.setCustomerNumber(customerNumber);
                    dialog.show();
                    if (dialog.isOk()) {
                        customerInfo.registerCustomerId(dialog.getCustomerNumber());
                    }
                }
            });
        }

        getMenuItem("Help.ContactInfo").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The same AboutWindow serves both Help items, and the boolean selects the
                // contact-info form (true) or the about form (false).
                new AboutWindow(getMainWindow(), fspmc, true);
            }
        });

        getMenuItem("Help.About").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new AboutWindow(getMainWindow(), fspmc, false);
            }
        });

        // Uses the action command Tools.InstPack and has an empty updateState, so its enabled
        // state is never recomputed.
        CustomAction viewInstallationPackagesAction =
            new AbstractCustomAction(ResourceUtils.getResourceString(MenuView.class, "InstallationPackages"),
                Style.getCommonMenuIcon("view-installation-package"),
                Style.getCommonToolBarIcon("view-installation-package"),
                ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.Description"),
                ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.LongDescription"),
                ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.InstViewName"),
                ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.Tooltip"),
                7) {
            public void actionPerformed(ActionEvent event) {
                fspmc.getProductManagerPrv().showInstallationPacketsViewDialog(getMainWindow());
            }

            public void updateState() {
                // Do not change the state.
            }
        };
        viewInstallationPackagesAction.putValue(Action.ACTION_COMMAND_KEY, "Tools.InstPack");
        addCustomAction(viewInstallationPackagesAction);
    }

    /**
     * Starts the database, alert summary, status, alert and report refreshes in that order.
     * Read-only sessions then refresh installation packages, and other sessions refresh the
     * autoreg count. The status text covers only that last step, and showStatus(null) clears it.
     */
    private void refreshAll() {
        fspmc.getCommManagerPrv().getDbUpdateServicePrv().refresh();
        fspmc.getAlertManagerPrv().refreshAlertSummaryInBackgroundThread();
        fspmc.getStatusManagerPrv().refreshAll();
        fspmc.getAlertManagerPrv().refresh();
        fspmc.getAVReportManagerPrv().refresh();
        if (fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            showStatus(ResourceUtils.getResourceString("refreshingInstPackages"));
            fspmc.getProductManagerPrv().refresh();
        } else {
            showStatus(ResourceUtils.getResourceString("refreshingAutoregs"));
            fspmc.getAutoregManagerPrv().refreshAutoregsCount();
        }
        showStatus(null);
    }

    private void addWindowListener() {
        mainWindow.addWindowListener(new WindowAdapter() {
            // When the window opens, focus goes to the domain tree, the message view visibility is
            // decided, and the flag that gates the session-end cleanup is set.
            public void windowOpened(WindowEvent e) {
                getPolicyDomainView().requestFocus();
                initMessageViewState();
                mainWindowWasOpened = true;
            }

            public void windowClosing(WindowEvent e) {
                // The application exits only when the confirmation allows it. Otherwise this
                // handler does nothing further.
                if (askConfirmationOnExit()) {
                	fspmc.getFspmcApplication().exit(FspmcExitCode.OK, true);
                }
            }
        });

        fspmc.getSessionManagerPrv().addSessionListener(new SessionAdapter() {
        	// Shows a disconnecting status, then saves the menu check box states and disposes the
        	// mode, but only if the window was ever opened.
        	public void sessionEnds(SessionEvent event) {
                statusBarMonitor.showStatus(ResourceUtils.getResourceString("disconnecting"));
                if (mainWindowWasOpened) {
	                saveMenuSettings();
	                guiMode.dispose(true);
                }
        	}
        });
    }

    /**
     * Read-only sessions always return true. Otherwise an unsaved policy gets a save prompt, a
     * saved policy with pending domain or metainfo changes gets a narrower prompt, and when
     * neither applies the method returns true. Yes returns the save's result.
     */
    private boolean askConfirmationOnExit() {
        updateEditor();
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            boolean saveDomainsOnNextSave = fspmc.getPolicyManagerPrv().getSaveDomainsOnNextSave();
            boolean saveMetainfoOnNextSave = fspmc.getPolicyManagerPrv().getSaveMetainfoOnNextSave();
            if (!fspmc.getPolicyManager().isPolicySaved()) {
                // Example: an unsaved policy with pending domains selects
                // doYouWantToSavePDandUnsaved. An unsaved policy with neither flag set selects
                // doYouWantToSavePD.
                String messageID = (!saveDomainsOnNextSave && !saveMetainfoOnNextSave)
                                      ? "doYouWantToSavePD"
                                      : "doYouWantToSavePDandUnsaved";
                int answer = askConfirmation(ResourceUtils.getResourceString(messageID), JOptionPane.YES_NO_CANCEL_OPTION);
                switch (answer) {
                case JOptionPane.YES_OPTION:
                    return saveCurrentPolicyData();
                case JOptionPane.NO_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return false;
                // A closed dialog counts as Cancel; any other answer throws.
                default:
                    throw new RuntimeException("unexpected answer: " + answer);
                }
            } else if (saveDomainsOnNextSave || saveMetainfoOnNextSave) {
                int answer = askConfirmation(ResourceUtils.getResourceString("doYouWantToSaveUnsaved"), JOptionPane.YES_NO_CANCEL_OPTION);
                switch (answer) {
                case JOptionPane.YES_OPTION:
                    return saveCurrentPolicyData();
                case JOptionPane.NO_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return false;
                default:
                    throw new RuntimeException("unexpected answer: " + answer);
                }
            }
        }
        return true;
    }

    /**
     * Persists three check box states. initMenuItemsState reads the restriction editor and
     * on-new-messages keys back at the next start.
     */
    private void saveMenuSettings() {
        SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
        sessionManager.setBooleanProperty("fsa.ui.viewMessagePanel",
        		((JCheckBoxMenuItem)menuView.getMenuItem("View.Message")).getState());
        sessionManager.setBooleanProperty("fsa.ui.viewRestrictionEditor",
        		((JCheckBoxMenuItem)menuView.getMenuItem("View.RestrictionEditor")).getState());
        sessionManager.setBooleanProperty("fsa.ui.viewOpenOnNewMessages",
        		((JCheckBoxMenuItem)menuView.getMenuItem("View.OnNewMessages")).getState());
    }

    /**
     * Sets the title once now and again on every policy data rename. A mode switch updates it
     * separately in switchMode.
     */
    private void initMainWindowTitleUpdating() {
        updateMainWindowTitle();
        fspmc.getPolicyManagerPrv().addPolicyDataListener(new PolicyDataAdapter() {
            public void policyDataNameChanged(PolicyDataEvent event) {
                updateMainWindowTitle();
            }
        });
    }

    /**
     * The pattern receives the policy data name, the read-only flag as the number 1 or 0, the
     * server location text and the mode name, in that order.
     */
    private void updateMainWindowTitle() {
        mainWindow.setTitle(ResourceUtils.getResourceString("mainWindow.title",
            new Object[] {
                fspmc.getPolicyManager().getCurrentPolicyData().getName(),
                Integer.valueOf(fspmc.getSessionManagerPrv().isReadOnlyMode()?1:0),
                fspmc.getSessionManagerPrv().getServerLocation().toString(),
                guiMode.getName()} ));
    }

    private void registerCachedOids() {
        registerCachedOidsFromGuiModes();
        registerOperationOids();
    }

    /**
     * Walks through all product mibs and registers the operation ack nodes
     * of the subtrees that use the operation editor.
     */
    private void registerOperationOids() {
        // For each product MIB, takes child 3 of the product node at the MIB's latest version and
        // skips MIBs where it is missing. Iteration runs from last to first, which does not matter
        // because the OIDs are collected into a set.
        List productMibList = fspmc.getMibManagerPrv().getProductMibs();
        String className = OperationEditor.class.getName();
        Set<String> cachedOids = new HashSet<String>(32);
        int i = productMibList.size(); 
        while(--i>=0) {
            MIB productMIB = (MIB) productMibList.get(i);
            int mibVersion = productMIB.getLatestVersion();
            MIBTree operationsTree = (MIBTree) productMIB.getCompany().getProduct().getChild(3L, mibVersion);
            if (operationsTree != null) {
                getOperationOids(operationsTree, mibVersion, className, cachedOids);
            }
        }
        fspmc.getStatusManagerPrv().registerCachedOids(cachedOids);        
    }
    
    /**
     * Recursively walks through the operations mib subtree and collects the operation ack nodes of the subtrees that use the given editor
     */
    private void getOperationOids(MIBTree subTree, int mibVersion, String editorClassName, Set<String> operationOids) {
        // When a subtree's editor class equals the given one, the numbered OID of its child 2 leaf
        // is collected. Recursion still continues into every tree child whether or not it matched,
        // so nested matching subtrees are found as well.
        String subTreeEditorClassName = fspmc.getExtensionManagerPrv().getEditorClassName(subTree); 
        if (editorClassName.equals(subTreeEditorClassName)) {
            MIBLeaf ackNode = (MIBLeaf) subTree.getChild(2L, mibVersion);
            if (ackNode != null) {
                String oid = ackNode.getNumberedOidString();
                operationOids.add(oid);
            }
        }
        int i = subTree.getChildrenNumber(mibVersion);
        while(--i>=0) {
            MIBNode child = subTree.getChildAt(i, mibVersion);
            if (child instanceof MIBTree) {
                getOperationOids((MIBTree)child, mibVersion, editorClassName, operationOids);
            }
        }
    }

    /**
     * Restores two check box states from the properties written by saveMenuSettings, and starts
     * View.Message disabled.
     */
    private void initMenuItemsState() {
        boolean viewRestrictionEditor = fspmc.getSessionManagerPrv().getBooleanProperty("fsa.ui.viewRestrictionEditor");
        boolean viewOpenOnNewMessages = fspmc.getSessionManagerPrv().getBooleanProperty("fsa.ui.viewOpenOnNewMessages");
        ((JCheckBoxMenuItem)menuView.getMenuItem("View.RestrictionEditor")).setState(viewRestrictionEditor);
        ((JCheckBoxMenuItem)menuView.getMenuItem("View.OnNewMessages")).setState(viewOpenOnNewMessages);
        menuView.getMenuItem("View.Message").setEnabled(false);
    }

    /**
     * The message view opens only when the on-new-messages preference is set and messages already
     * exist. Otherwise it is hidden explicitly.
     */
    private void initMessageViewState() {
        boolean viewOpenOnNewMessages = fspmc.getSessionManagerPrv().getBooleanProperty("fsa.ui.viewOpenOnNewMessages");
        boolean thereAreMessages = fspmc.getMessageManagerPrv().hasAnyMessages();
        setMessageViewVisible(thereAreMessages && viewOpenOnNewMessages);
    }

    public PolicyDomainView getPolicyDomainView() {
        return policyDomainView;
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public ToolbarView getToolbarView() {
        return toolbarView;
    }

    public Footer getFooter() {
    	return footer;
    }

    public MenuView getMenuView() {
        return menuView;
    }

    /**
     * Returns null before the domain view exists. getSelectedDomains, just below, has no such
     * check.
     */
    public Domain getSelectedDomain() {
        if (policyDomainView == null) {
            return null;
        } else {
            return policyDomainView.getSelectedDomain();
        }
    }

    public List<Domain> getSelectedDomains() {
        return policyDomainView.getSelectedDomains();
    }

    /**
     * Each selected domain appends its descendant hosts into one shared list, which is returned.
     */
    public List<Host> getHostsUnderSelectedDomains() {
        List<Host> hosts = new ArrayList<Host>();
        for (Domain domain : getSelectedDomainsWithoutDescendants()) {
            domain.getDescendantHosts(hosts);
        }
        return hosts;
    }

    public List<Domain> getSelectedDomainsWithoutDescendants() {
        return policyDomainView.getSelectedDomainsWithoutDescendants();
    }

    public void setSelectedDomains(Collection<? extends Domain> domains) {
        policyDomainView.setSelectedDomains(domains);
    }

    /**
     * Created lazily from the private session manager and reused by every later call.
     */
    public TreeCellRenderer getDomainTreeCellRenderer() {
        if (domainTreeCellRenderer == null) {
            domainTreeCellRenderer = new DomainTreeCellRenderer(fspmc.getSessionManagerPrv());
        }
        return domainTreeCellRenderer;
    }

    /* set the main window of the application, or create an empty one if frame is null */
	public void setMainWindow(FFrame frame) {
        // A null frame installs an empty, zero-sized frame at the screen's center point. Either
        // way the frame gets the company icons, and the option pane gets it as parent and has its
        // title reset.
        if (frame == null) {
        	mainWindow = new FFrame();
            mainWindow.setSize(0, 0);
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            mainWindow.setLocation(centerPoint);
        } else {
        	mainWindow = frame;
        }
        mainWindow.setIconImages(Style.COMPANY_ICONS);
        messageBoxOptionPane.setParentComponent(mainWindow);
        messageBoxOptionPane.setTitle(ResourceUtils.getResourceString("messageBox.title"));
    }

	/**
	 * Lazily installs the placeholder frame, so callers never receive null.
	 */
	public FFrame getMainWindow() {
		if (mainWindow == null) {
        	setMainWindow(null);
        }
        return mainWindow;
    }

    public JFrame getMainFrame() {
        return getMainWindow();
    }

    public String getMessageBoxTitle() {
        return ResourceUtils.getResourceString("messageBox.title");
    }

    /**
     * These confirmation, option and message methods all delegate to the one shared option pane,
     * so they use the main window as parent and the messageBox.title resource as title.
     */
    public int askConfirmation(Object message) {
        return messageBoxOptionPane.askConfirmation(message);
    }

    public boolean userConfirmed(Object message) {
        return messageBoxOptionPane.userConfirmed(message);
    }

    public boolean userConfirmed(Object message, int defaultOption) {
        return messageBoxOptionPane.userConfirmed(message, defaultOption);
    }

    public int askConfirmation(Object message, int optionType) {
        return messageBoxOptionPane.askConfirmation(message, optionType);
    }

    public int askConfirmation(Object message, int optionType, int defaultOption) {
        return messageBoxOptionPane.askConfirmation(message, optionType, defaultOption);
    }

    public int showOptionDialog(Object message, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType, icon, options, initialValue);
    }

    public int showOptionDialog(Object message, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue,
                                       boolean inSeparateThread) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
            icon, options, initialValue, inSeparateThread);
    }

    public int showOptionDialog(Object message, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue,
                                       boolean inSeparateThread, boolean closable) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
            icon, options, initialValue, inSeparateThread, closable);
    }

    public int showOptionDialog(Object message, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue,
                                       boolean inSeparateThread, boolean closable, Dialog[] createdDialog) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
            icon, options, initialValue, inSeparateThread, closable, createdDialog);
    }

    public void showMessage(Object message) {
        messageBoxOptionPane.showMessage(message);
    }

    public void showErrorMessage(Object message) {
        messageBoxOptionPane.showErrorMessage(message);
    }

    public void showWarningMessage(Object message) {
        messageBoxOptionPane.showWarningMessage(message);
    }

    /**
     * Runs on a new thread, so the caller does not wait for a browser start or the preferences
     * dialog. A configured browser path takes priority, and otherwise the configured path is tried
     * only when desktop browsing is unsupported.
     */
    public void openInBrowser(final URI uri) {
        new Thread("openInBrowser thread") {
            public void run() {
                if (browserSpecified() || !openInDefaultSystemBrowser(uri)) {
                    openInSpecifiedBrowser(uri);
                }
            }
        }.start();
    }

    /**
     * Returns true even when browse throws an IOException, after showing a message, so the
     * configured-browser fallback is not tried in that case.
     */
    private boolean openInDefaultSystemBrowser(URI uri) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            showMessage(ResourceUtils.getResourceString("cannotStartBrowser", new Object[] {getBrowserPath()}));
        }
        return true;
    }

    private boolean browserSpecified() {
        return StringUtils.isNotBlank(getBrowserPath());
    }

    private void openInSpecifiedBrowser(URI uri) {
        // Loops until the browser starts or the user cancels the preferences dialog. OK in that
        // dialog goes round again with whatever path is now stored.
        while (true) {
            if (!browserSpecified()) {
                showMessage(ResourceUtils.getResourceString("emptyPathToBrowser"));
                if (!showHTMLBrowserPage()) {
                    return;
                }
                continue;
            }
            try {
                Runtime.getRuntime().exec(new String[] {getBrowserPath(), getUriString(uri)});
                return;
            } catch (IOException e) {
                showMessage(ResourceUtils.getResourceString("cannotStartBrowser", new Object[] {getBrowserPath()}));
                if (!showHTMLBrowserPage()) {
                    return;
                }
            }
        }
    }

    private String getBrowserPath() {
        return fspmc.getSessionManagerPrv().getProperty("fsa.ui.browserPath");
    }

    private String getUriString(URI uri) {
        String urlString;
        if (uri.getScheme().equalsIgnoreCase("file")) {
            String path = uri.getPath();

            // on Windows the path of a file URI starts with a slash before the drive letter
            if (Platform.currentPlatform().isWindows() && path.startsWith("/")) {
                path = path.substring(1);
            }
            // The extra slash is added only when the configured browser path contains iexplore,
            // checked case-insensitively.
            String protocol = isInternetExplorer(getBrowserPath()) ? "file:///" : "file://";
            urlString = protocol + encodeSpaces(path);
        } else {
            urlString = uri.toString();
        }
        return urlString;
    }

    private boolean isInternetExplorer(String browserPath) {
        return  browserPath != null &&
                browserPath.toLowerCase(Locale.ENGLISH).contains("iexplore");
    }

    /**
     * Replaces only spaces with %20 and leaves all other characters unchanged. Example: "a b c"
     * becomes "a%20b%20c". The extra 10 characters only size the initial buffer.
     */
    private static String encodeSpaces(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 10);
        int prev = 0;
        for (int i = s.indexOf(' '); i != -1; i = s.indexOf(' ', prev)) {
            sb.append(s.substring(prev, i));
            sb.append("%20");
            prev = i + 1;
        }
        sb.append(s.substring(prev));
        return sb.toString();
    }

    /**
     * Shows the preferences dialog through EventQueueUtilities.getBooleanValue and returns whether
     * it was closed with OK. The browser thread uses the result to decide whether to try again.
     */
    boolean showHTMLBrowserPage() {
        return EventQueueUtilities.getBooleanValue(new ValueRetriever() {
            public boolean booleanValue() {
                PreferencesDialog dialog = PreferencesDialog.getInstance(fspmc);
                dialog.show();
                return dialog.isOk();
            }
        });
    }

    /**
     * Installs the action at once when the current mode is initialised, and always records it, so
     * installCustomActions can install it again after a mode switch.
     */
    public void addCustomAction(CustomAction action) {
        if (guiMode != null && guiMode.isInited()) {
            installCustomAction(action);
        }
        customActions.add(action);
    }

    private void installCustomActions() {
        Iterator iterator = customActions.iterator();
        // The countdown over the set's size makes the iterator visit every recorded action exactly
        // once.
        for (int count = customActions.size(); --count >= 0; ) {
            CustomAction customAction = (CustomAction)iterator.next();
            installCustomAction(customAction);
        }
    }

    /**
     * Example: TARGETS 6 installs only into the toolbar and the installation view. A missing or
     * non-Integer TARGETS value means the menu only.
     */
    private void installCustomAction(CustomAction action) {
        // target bits: 1 - menu, 2 - toolbar, 4 - installation view
        int targets = 1;
        Object targetsObject = action.getValue("TARGETS");
        if (targetsObject instanceof Integer) {
            targets = ((Integer)targetsObject).intValue();
        }
        if ((targets & 1) > 0) {
            JMenuItem menuItem = null;
            // An existing item with the same action command is rebound to the action. Otherwise,
            // and always when the command is null, a new custom item is added.
            String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
            if (actionCommand != null) {
                menuItem = menuView.getMenuItem(actionCommand);
            }
            if (menuItem != null) {
                menuItem.setAction(action);
            } else {
                menuView.addCustomMenuItem(action);
            }
        }
        if ((targets & 2) > 0) {
            AbstractButton toolBarButton = null;
            String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
            if (actionCommand != null) {
                toolBarButton = toolbarView.getButton(actionCommand);
            }
            if (toolBarButton != null) {
                toolBarButton.setAction(action);
            } else {
                ((JToolBar)toolbarView.getUIComponent()).add(new ToolBarButton(action));
            }
        }
        if ((targets & 4) > 0) {
            // Only applies when the current mode has an installation view of type
            // InstallationView. Otherwise that target is silently skipped.
            FspmcView view = guiMode.getViewById("installation");
            if (view instanceof InstallationView) {
                InstallationView installationView = (InstallationView)view;
                InstallationView.ActionItem actionItem = null;
                String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
                if (actionCommand != null) {
                    actionItem = installationView.getActionItem(actionCommand);
                }
                if (actionItem != null) {
                    actionItem.setAction(action);
                } else {
                    installationView.addActionItem(action);
                }
            }
        }
    }

    /**
     * Refreshes the menu, the domain tree context menu and the toolbar, then each custom action.
     * The debounce timer and the focus listener both call this.
     */
    public void updateActionStates() {
        menuView.update();
        policyDomainView.updateContextMenu();
        toolbarView.update();
        for (CustomAction customAction: customActions) {
            customAction.updateState();
        }
    }

	public JMenuItem getMenuItem(String actionCommand) {
        return menuView.getMenuItem(actionCommand);
    }
    
    public AbstractButton getToolbarButton(String actionCommand) {
		return toolbarView.getButton(actionCommand);
	}

    /**
     * The progress methods all forward to the status bar monitor. A null progress handle from an
     * early start can be passed back to the update and query methods, where it has no effect.
     */
    public Object startProgress(int maximum) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(maximum);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum, int priority) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum, priority);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum, int priority, boolean visible) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum, priority, visible);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum, int priority, int chunkCount) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum, priority, chunkCount);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum, int priority, int chunkCount, boolean visible) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum, priority, chunkCount, visible);
        } else {
            return null;
        }
    }

    public Object startProgress(String msg, int maximum, int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startProgress(msg, maximum, priority, chunkCount, visible, parametrizeWithProgress);
        } else {
            return null;
        }
    }

    public Object startInfiniteProgress(String msg) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startInfiniteProgress(msg);
        } else {
            return null;
        }
    }

    public Object startInfiniteProgress(String msg, int priority) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startInfiniteProgress(msg, priority);
        } else {
            return null;
        }
    }

    public Object startInfiniteProgress(String msg, int priority, int updatePeriod) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startInfiniteProgress(msg, priority, updatePeriod);
        } else {
            return null;
        }
    }

    public int getProgressMaximum(Object progressID) {
        if (progressID != null && statusBarMonitor != null) {
            return statusBarMonitor.getProgressMaximum(progressID);
        } else {
            return -1;
        }
    }

    public void setProgressMaximum(Object progressID, int maximum) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.setProgressMaximum(progressID, maximum);
        }
    }

    public void finishProgress(Object progressID) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.finishProgress(progressID);
        }
    }

    public void cancelProgress(Object progressID) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.cancelProgress(progressID);
        }
    }

    public int getProgress(Object progressID) {
        if (progressID != null && statusBarMonitor != null) {
            return statusBarMonitor.getProgress(progressID);
        } else {
            return -1;
        }
    }

    public void setProgress(Object progressID, int progress) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.setProgress(progressID, progress);
        }
    }

    public void setProgress(Object progressID, String message, int progress) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.setProgress(progressID, message, progress);
        }
    }

    public void incProgress(Object progressID) {
        if (progressID != null && statusBarMonitor!=null) {
            statusBarMonitor.incProgress(progressID);
        }
    }

    public void incProgress(Object progressID, int delta) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.incProgress(progressID, delta);
        }
    }

    public void setProgressVisible(Object progressID, boolean visible) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.setProgressVisible(progressID, visible);
        }
    }

    public void setProgressMessage(Object progressID, String message) {
        if (progressID != null && statusBarMonitor != null) {
            statusBarMonitor.setProgressMessage(progressID, message);
        }
    }

    public boolean isInProgress(Object progressId) {
        return progressId != null && statusBarMonitor != null && statusBarMonitor.isInProgress(progressId);
    }

    public void showStatus(String status) {
        if (statusBarMonitor != null) {
            statusBarMonitor.showStatus(status);
        }
    }
    /**
     * Does nothing before a mode exists. Save, discard and exit checks call this before testing
     * whether the policy is saved.
     */
    public void updateEditor() {
        if (guiMode != null) {
            guiMode.updateEditor();
        }
    }

    public void addViewListener(ViewListener listener) {
        viewListeners.add(listener);
    }

    public void removeViewListener(ViewListener listener) {
        viewListeners.remove(listener);
    }

    /**
     * All three fire methods notify listeners on the caller's thread, in registration order.
     */
    public void fireViewChanging() {
        for (ViewListener listener: viewListeners) {
            listener.currentViewChanging();
        }
    }

    public void fireViewChanged() {
        for (ViewListener listener: viewListeners) {
            listener.currentViewChanged();
        }
    }

    public void fireViewItemChanged() {
        for (ViewListener listener: viewListeners) {
            listener.currentViewItemChanged();
        }
    }

    public void setCurrentView(FspmcView view) {
        guiMode.setCurrentView(view);
    }

    public FspmcView getViewById(String viewId) {
        return guiMode.getViewById(viewId);
    }

    /**
     * Read from the session property that createMainWindow and switchMode write, so it reflects a
     * new mode before that mode is built.
     */
    public String getCurrentGuiModeId() {
        return fspmc.getSessionManager().getProperty("fsa.ui.mode");
    }
    
    public boolean isAdvancedGuiMode() {
        return "<advanced>".equals(getCurrentGuiModeId());
    }

    public String getCurrentViewId() {
        return guiMode.getCurrentViewId();
    }

    public String getCurrentViewItem() {
        return guiMode.getCurrentViewItem();
    }

    /**
     * Switches the UI to the given GUI mode, domains, view and view item.
     *
     * @param guiModeId GUI mode ID (or null)
     * @param domains a collection of domains to switch to (or null)
     * @param viewId a view ID to switch to
     * @param viewItem a view item to switch to
     * @param addToHistory whether the new location is added to the navigation history
     */
    public void navigateTo(String guiModeId, Collection<? extends Domain> domains, String viewId, String viewItem, boolean addToHistory) {
        // Null guiModeId or domains leave them unchanged, while viewId and viewItem go to the mode
        // as given. In the history element each null argument is replaced by the current value
        // read after navigating. Action states are refreshed at the end.
        navigator.removeListeners();

        if (guiModeId != null) {
            switchMode(guiModeId);
        }
        if (domains != null) {
            policyDomainView.setSelectedDomains(domains);
        }
        guiMode.navigateTo(viewId, viewItem);
        if (addToHistory) {
            String historyGuiMode = guiModeId != null ? guiModeId : getCurrentGuiModeId();
            Collection<? extends Domain> historyDomains = domains != null ? domains : getSelectedDomains();
            String historyViewId = viewId != null ? viewId : getCurrentViewId();
            String historyViewItem = viewItem != null ? viewItem : getCurrentViewItem();
            navigator.addToHistory(new HistoryElement(historyGuiMode, historyDomains, historyViewId, historyViewItem));
        }

        navigator.addListeners();
        updateActionStates();
    }

    /**
     * Does nothing when modeId is already current. Otherwise the property is written first and the
     * old mode disposed, then the new mode is built in the startup order: views, UI, alert and
     * report wiring, init without restart, refresh items and custom actions.
     */
    private void switchMode(String modeId) {
        SessionManagerInt sessionManager = fspmc.getSessionManager();
        if (!getCurrentGuiModeId().equals(modeId)) {
            // switch mode
            sessionManager.setProperty("fsa.ui.mode", modeId);
            if (guiMode != null) {
                guiMode.dispose(false);
            }
            guiMode = new CustomGuiMode(fspmc, mainWindow, getGuiMode(modeId));

            JMenuItem modeMenuItemToSelect = getMenuItem("View.Mode." + modeId);

            guiMode.createViews();
            guiMode.createUi();
            updateAlertReportViews();
            guiMode.initUi(false, false);
            menuView.updateRefreshItems();

            installCustomActions();
            
            // Message view visibility carries over from the View.Message check box into the new
            // mode.
            if (getMenuItem("View.Message").isSelected()) {
                setMessageViewVisible(true);
            }

            modeMenuItemToSelect.setSelected(true);

            updateMainWindowTitle();
        }
        // if modeId equals to the current mode nothing to do.
    }

    /**
     * Tells whether there is next history point
     * 
     * @return true if there is next history point and false - otherwise
     */
    public boolean isNextHistoryPointAvailable() {
        return navigator.isNextHistoryPointAvailable();
    }

    /**
     * Tells whether there is previous history point
     * 
     * @return true if there is previous history point and false - otherwise
     */
    public boolean isPreviousHistoryPointAvailable() {
        return navigator.isPreviousHistoryPointAvailable();
    }

    public PolicyDomainTreeModel getDomainTreeModel() {
        return policyDomainView.getTreeModel();
    }

    public void setEditorHelpText(String helpText, boolean hidePanel) {
        guiMode.setEditorHelpText(helpText, hidePanel);
    }

    /**
     * Null when the mode has no current view. getCurrentTableRow returns -1 in the same case.
     */
    public MIBNode getCurrentMIBNode() {
        FspmcView currentView = guiMode.getCurrentView();
        return currentView != null ? currentView.getCurrentMIBNode() : null;
    }

    public int getCurrentTableRow() {
        FspmcView currentView = guiMode.getCurrentView();
        return currentView != null ? currentView.getCurrentTableRow() : -1;
    }

    /**
     * Uses the version the status manager reports for the selected domain. With no selected domain
     * it uses the MIB's latest version.
     */
    public int getCurrentMIBVersion(MIB mib) {
        Domain selectedDomain = getSelectedDomain();
        if (selectedDomain != null) {
            return fspmc.getStatusManagerPrv().getDomainMibVersion(mib, selectedDomain);
        } else {
            return mib.getLatestVersion();
        }
    }

    private GuiModeDefinition getGuiMode(String modeId) {
        return getGuiModes().get(modeId);
    }
    
    /**
     * Collects the OIDs that every loaded mode wants cached into one set, converts them to strings
     * and registers them with the status manager.
     */
    private void registerCachedOidsFromGuiModes() {
        Set<Oid> oids = new HashSet<Oid>();
        for (GuiModeDefinition mode: getGuiModes().values()) {
            mode.addOidsToBeCached(fspmc, oids);
        }
        fspmc.getStatusManagerPrv().registerCachedOids(
                FCollections.convert(oids,
                        OidToStringConverter.getInstance()));
    }
    
    /**
     * Local zips load first, then package entries. For an id already present, either source
     * replaces the definition only with a higher file version. The local map shadows the field,
     * and the listener keeps adding to it, so later modes show through the unmodifiable view.
     */
    public Map<String,GuiModeDefinition> getGuiModes() {
        if (modes == null) {
            Map<String, GuiModeDefinition> modes = new HashMap<String, GuiModeDefinition>();
            // load modes from local disk:
            loadLocalGuiModes(modes);
            // load modes from packages:
            loadGuiModesFromPackages(modes);
            this.modes = Collections.unmodifiableMap(modes);
            fspmc.getProductManagerPrv().addInstallationPackageListener(new InstallationPackageListener() {
                public void newInstallationPackageAvailable(InstallationPackageEvent event) {
                    // Packages that arrive later add only new ids and never replace a loaded mode.
                    // Cached OIDs and the mode menu items are then rebuilt.
                    loadGuiModesFromPackage(event.getInstallationPackage(), modes, false);
                    registerCachedOidsFromGuiModes();
                    menuView.recreateGuiModeItems();
                }

                public void installationPackageHasBeenDeleted(InstallationPackageEvent event) {
                }
            });
        }
        return modes;
    }

    /**
     * A missing modes directory makes listFiles return null, so nothing loads. Only regular files
     * ending in .zip are read, and a duplicate id keeps the higher file version whatever order the
     * files are listed in.
     */
    private void loadLocalGuiModes(Map<String, GuiModeDefinition> modes) {
        String home = fspmc.getSessionManager().getFSAHome();
        File modesDir = new File(new File(home), MODES_DIR);
        File[] modeFiles = modesDir.listFiles();
        if (modeFiles != null) {
            for (File modeFile: modeFiles) {
                String fileName = modeFile.getName();
                if (modeFile.isFile() && fileName.endsWith(".zip")) {
                    GuiModeDefinition mode = loadLocalGuiMode(modeFile);
                    if (mode != null) {
                        addMode(mode, modes, true);
                    }
                }
            }
        }
    }

    /**
     * A zip that fails to load with an IOException yields null and is skipped. Its file URI in
     * ASCII form identifies the loaded definition.
     */
    private GuiModeDefinition loadLocalGuiMode(File modeFile) {
        try {
            return GuiModeZipDefinition.load(new FileInputStream(modeFile),
                        modeFile.toURI().toASCIIString(),
                        fspmc.getSessionManager().getSupportedLocale());
        } catch (IOException ignore) {
            // if exception loading mode from zip file
            // just don't care 
            return null;
        }
    }

    private void loadGuiModesFromPackages(Map<String, GuiModeDefinition> modes) {
        for (InstallationPackage installationPackage: fspmc.getProductManagerPrv().getInstallationPackages().values()) {
            loadGuiModesFromPackage(installationPackage, modes, true);
        }
    }

    private void loadGuiModesFromPackage(InstallationPackage installationPackage/*in*/,
                                         Map<String,GuiModeDefinition> modes/*out*/,
                                         boolean overrideExisting) {
        // Example: the entry fsa/extensions/modes/basic.zip gives the name basic. Because the
        // group is greedy, an entry in a subfolder keeps its slashes in the name.
        Pattern guiModeEntryPattern = Pattern.compile("fsa/extensions/modes/(.*)\\.zip");
        for (String entryName: installationPackage.getEntryNames()) {
            Matcher matcher = guiModeEntryPattern.matcher(entryName);
            if (matcher.matches()) {
                String zipName = matcher.group(1);
                GuiModeDefinition mode = loadGuiModeFromPackage(zipName, installationPackage, entryName);
                if (mode != null) {
                    addMode(mode, modes, overrideExisting);
                }
            }
        }
    }

    /**
     * The stream is read from the package entry, but the definition is given the URI of a
     * same-named zip in the local modes directory.
     */
    private GuiModeDefinition loadGuiModeFromPackage(String zipName, InstallationPackage installationPackage, String entryName) {
        try {
            InputStream zipFileStream = installationPackage.getEntry(entryName).openInputStream();
            String home = fspmc.getSessionManager().getFSAHome();
            File modesDir = new File(new File(home), MODES_DIR);
            File modeZipFile = new File(modesDir, zipName + ".zip");
            return GuiModeZipDefinition.load(zipFileStream,
                                             modeZipFile.toURI().toASCIIString(),
                                             fspmc.getSessionManager().getSupportedLocale());
        } catch (IOException ex) {
            // if exception loading mode just don't care 
            return null;
        }
    }

    /**
     * Example: existing version 2 and incoming version 3 with overriding on replaces the entry.
     * Equal versions keep the first one, and with overriding off an existing id is never replaced.
     */
    private void addMode(GuiModeDefinition mode, Map<String,GuiModeDefinition> modes, boolean overrideExisting) {
        String id = mode.getId();
        GuiModeDefinition existing = modes.get(id);
        if (existing == null ||
                overrideExisting &&
                existing.getFileVersion() < mode.getFileVersion()) {
            modes.put(id, mode);
        }
    }
    
    /**
     * Remembers the last known version of each of the three database groups. On every update event
     * it posts an info message for each group whose version changed.
     */
    private static final class DbUpdateWatcher implements DbUpdateListener {
        /**
         * The tab label is given as both the localized string and the default-language string,
         * plus the fixed id Updates.
         */
        private static final MessageGroup UPDATES_MESSAGE_GROUP =
                new MessageGroup(
                    ResourceUtils.getResourceString("updatesMessageTab"),
                    ResourceUtils.getDefaultResourceString("updatesMessageTab"), 
                    "Updates");
        private final FspmcApi fspmc;
        private final Map<DbDefinition,DbVersion> dbVersions = new HashMap<DbDefinition,DbVersion>();
        
        /**
         * The starting versions are read before the listener is added, so the first event compares
         * against the state at construction.
         */
        DbUpdateWatcher(FspmcApi fspmc) {
            this.fspmc = fspmc;
            DbUpdateServicePrv service = fspmc.getCommManagerPrv().getDbUpdateServicePrv();
            dbVersions.put(VIRUS_DB_DEFINITION, service.getDbVersion(VIRUS_DB_DEFINITION));
            dbVersions.put(SPYWARE_DB_DEFINITION, service.getDbVersion(SPYWARE_DB_DEFINITION));
            dbVersions.put(HIPS_DB_DEFINITION, service.getDbVersion(HIPS_DB_DEFINITION));
            // This watcher is never removed:
            fspmc.getCommManagerPrv().getDbUpdateServicePrv().addDbUpdateListener(this);
        }
        
        /**
         * Every event checks all three groups, so one event can post up to three messages.
         */
        public void someDbUpdated(DbUpdateEvent event) {
            if (dbUpdated(VIRUS_DB_DEFINITION)) {
                showMessage("virusDbUpdated");
            }
            if (dbUpdated(SPYWARE_DB_DEFINITION)) {
                showMessage("spywareDbUpdated");
            }
            if (dbUpdated(HIPS_DB_DEFINITION)) {
                showMessage("systemControlDbUpdated");
            }
        }
        
        /**
         * Stores the new version before comparing, so each change is reported once. Example:
         * stored A and now B reports true and stores B, and a later event still at B reports
         * false.
         */
        private boolean dbUpdated(DbDefinition dbDef) {
            DbVersion oldDbVersion = dbVersions.get(dbDef);
            DbVersion newDbVersion = fspmc.getCommManagerPrv().getDbUpdateServicePrv().getDbVersion(dbDef);
            dbVersions.put(dbDef, newDbVersion);
            return !oldDbVersion.equals(newDbVersion);
        }
        
        /**
         * The message carries the localized text and the default-language text of the same
         * resource id.
         */
        private void showMessage(String messageId) {
            fspmc.getMessageManager().addMessage(UPDATES_MESSAGE_GROUP,
                    new Message(Message.INFO, ResourceUtils.getResourceString(messageId),
                                ResourceUtils.getDefaultResourceString(messageId)));
        }
    }
    
    /**
     * Captures the arguments of an early locateOid call. locate replays them through the public
     * method, which finds the navigator in place when called from initUi.
     */
    private final class OidLocator {
        private final Domain domain;
        private final String oid;
        private final int rowIndex;
        private final boolean forceGuiModeSwitch;

        OidLocator(Domain domain, String oid, int rowIndex, boolean forceGuiModeSwitch) {
            this.domain = domain;
            this.oid = oid;
            this.rowIndex = rowIndex;
            this.forceGuiModeSwitch = forceGuiModeSwitch;
        }
        
        void locate() {
            FspmcGUIManagerImpl.this.locateOid(domain, oid, rowIndex, forceGuiModeSwitch);
        }
    }
}
