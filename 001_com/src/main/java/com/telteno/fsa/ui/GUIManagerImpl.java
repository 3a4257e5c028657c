/*
 * Builds, configures and runs the application's main Swing window, and is the single entry point
 * other modules use for dialogs, status-bar progress, browser launching and navigation. Startup
 * goes through initMainFrame (placeholder frame for early dialogs), initLookAndFeel (look and
 * feel, fonts, antialiasing from session properties), createUI (frame, views, listeners, menu
 * state), initUI and showUI; initUI depends on objects that createUI creates. The current mode's
 * UI lives in fsaUI; switchMode replaces it whenever the "fsa.ui.layoutMode" property changes, and
 * every getter that delegates to fsaUI follows that replacement. Menu, window, focus, selection,
 * policy-data and exit listeners connect the Swing components to the other managers reached
 * through fsa.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.CommonIcons;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.ExitAdapter;
import com.telteno.fsa.ExitEvent;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fsa.extension.EditorView;
import com.telteno.fsa.message.MessageView;
import com.telteno.fsa.policy.PolicyView;
import com.telteno.fsa.policydata.PolicyDataAdapter;
import com.telteno.fsa.policydata.PolicyDataEvent;
import com.telteno.fsa.preferences.LocationsPage;
import com.telteno.fsa.preferences.PreferencesDialog;
import com.telteno.fsa.report.AVReportView;
import com.telteno.fsa.status.StatusView;
import com.telteno.fsa.ui.av.AVOperationsView;
import com.telteno.fsa.ui.av.AVSettingsView;
import com.telteno.fsa.ui.av.AVStatusView;
import com.telteno.fsa.ui.av.AVSummaryView;
import com.telteno.fsa.ui.av.AVUI;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FCheckBoxMenuItem;
import com.telteno.shaded.common.awt.FFrame;
import com.telteno.shaded.common.awt.FOptionPane;
import com.telteno.shaded.common.awt.FToolTipManager;
import com.telteno.shaded.common.awt.ToolBarButton;
import com.telteno.shaded.common.awt.UIPatches;
import com.telteno.shaded.common.awt.ValueRetriever;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Holds the long-lived views shared by both GUI modes (toolbar, status bar, menu, domain tree,
 * messages, installation), while the views that depend on the mode are reached through fsaUI.
 */
public final class GUIManagerImpl
    extends AbstractCoreModule
    implements GUIManagerPrv, ActionCommands, Debug
{
    /**
     * Identification of the FSA GUIManager module.
     */
    public static final ModuleID moduleID = new ClassNameModuleID();

    public static final JTrace T = JTrace.CREATE_TRACE();

    private static final String DOC = "doc";
    private static final String INDEX_HTML = "index.html";

    /**
     * Filled once by getInstalledLookAndFeels and never reset, so the platform filter is applied
     * only on the first call.
     */
    private UIManager.LookAndFeelInfo[] lookAndFeels = null;
    /**
     * Holds the placeholder frame from initMainFrame until createMainFrame replaces it with the
     * real main frame; switchMode passes this same frame to each new mode UI.
     */
    private JFrame mainFrame = null;
    /**
     * The UI for the current GUI mode; switchMode disposes it and replaces it, so code should not
     * cache views obtained through it across a mode switch.
     */
    private FSAUI fsaUI = null;

    private PolicyDomainView policyDomainView = null;
    private MessageView messageView = null;
    private ToolbarView toolbarView = null;
    private StatusbarView statusbarView = null;
    private MenuView menuView = null;
    private InstallationView installationView = null;

    /**
     * Both flags are updated by the window listener and read by the exit listener, which skips
     * saving settings unless the window was opened and is not minimized at exit.
     */
    private boolean wasOpened = false;
    private boolean isIconified = false;

    /**
     * One option pane serves every dialog method; setMainFrame re-parents it each time the frame
     * changes, so dialogs are tied to the current frame.
     */
    private final FOptionPane optionPane = new FOptionPane(null, Resources.get("fsa"));

    /**
     * Every action passed to addCustomAction is kept here so that updateActionStates can refresh
     * its enabled state along with the built-in menus.
     */
    private final Set customActions = new HashSet();
    private final FEventListenerList viewChangeListeners = new FEventListenerList();
    private final FEventListenerList viewItemChangeListeners = new FEventListenerList();

    /**
     * Created in createMainFrame; locateOID and navigateTo detach its listeners while they change
     * mode, domains and view, then add one history entry themselves.
     */
    private Navigator navigator;

    /**
     * Inits main frame of FSA GUI with a placeholder frame.
     */
    public final void initMainFrame() {
        // A null frame makes setMainFrame build a zero-size frame at the screen centre, which
        // gives the option pane a parent before createUI runs.
        setMainFrame(null);
    }

    /**
     * Uses the "fsa.ui.lookandfeel" class name only if it appears in the platform-filtered list;
     * otherwise falls back to getSystemLookAndFeelClassName.
     */
    public final void initLookAndFeel() {
        // Initializes the Look And Feel
        String lf = fsa.getSessionManagerPrv().getProperty
                        ("fsa.ui.lookandfeel");
        if(lf != null) {
            UIManager.LookAndFeelInfo[] lookAndFeels = getInstalledLookAndFeels();
            // Counts down from the end, so i is -1 exactly when no installed class name matched;
            // for example, with three entries and no match the loop tests indexes 2, 1 and 0 and
            // leaves i at -1.
            int i = lookAndFeels.length;
            while(--i >= 0) {
                String lfClassName = lookAndFeels[i].getClassName();
                if(lf.equals(lfClassName)) {
                    break;
                }
            }
            if(i == -1) {
                lf = null;
            }
        }
        if(lf == null) {
            lf = getSystemLookAndFeelClassName();
        }

        // Each failure is only logged, so the previously active look and feel stays in place and
        // startup continues.
        try {
            UIManager.setLookAndFeel(lf);
        } catch (UnsupportedLookAndFeelException e) {
            ErrorLog.log (e);
        } catch (IllegalAccessException e) {
            ErrorLog.log (e);
        } catch (InstantiationException e) {
            ErrorLog.log (e);
        } catch (ClassNotFoundException e) {
            ErrorLog.log (e);
        }

        // Installs ui-patches
        installUIPatches();
        initAntialiasing();
    }

    /**
     * Gets a list of installed pluggable look and feels. The list is modified with
     * regard to the system requirements concerning F-Secure Administrator.
     *
     * @return A list of installed look and feels.
     *
     * @see javax.swing.UIManager#getInstalledLookAndFeels
     */
    public final UIManager.LookAndFeelInfo[] getInstalledLookAndFeels() {
        // Built lazily on the first call; later calls return the same array.
        if(lookAndFeels == null) {
            UIManager.LookAndFeelInfo[] lf =
                UIManager.getInstalledLookAndFeels();

            int platform = fsa.getSessionManagerPrv().getPlatform();

            FArrayList list = new FArrayList();

            for(int i = 0; i < lf.length; i++) {
                // Platforms 0 and 1 (which initAntialiasing maps to "win32") keep every installed
                // entry; on any other platform an entry named exactly "Windows" is dropped.
                if (platform == 1 ||
                    platform == 0 ||
                    !lf[i].getName().equals("Windows")) {
                    // Windows look and feel is allowed only on Windows platforms
                    list.add(lf[i]);
                }
            }

            // Copies the filtered entries into an array of exactly the right size, which then
            // serves as the cache.
            lookAndFeels = new UIManager.LookAndFeelInfo[list.size()];
            list.toArray(lookAndFeels);
        }

        return lookAndFeels;
    }

    /**
     * Returns the name of the look and feel class to use on the current
     * platform. On Linux and Solaris Metal is preferred if installed.
     *
     * If no match is found the default system class is returned by the
     * UIManager.
     *
     * @return Name of a system look an feel class.
     *
     * @see javax.swing.UIManager#getSystemLookAndFeelClassName
     */
    public final String getSystemLookAndFeelClassName() {
        int plf = fsa.getSessionManagerPrv().getPlatform();
        // Platforms 2 and 3 are the ones initAntialiasing maps to "solaris" and "linux"; on them
        // the first entry named "Metal" (ignoring case) with a non-null class name wins.
        if(plf == 3 || plf == 2) {
            UIManager.LookAndFeelInfo[] lookAndFeels =
                    getInstalledLookAndFeels();

            for(int i = 0; i < lookAndFeels.length; ++i) {
                if(lookAndFeels[i].getName().equalsIgnoreCase("Metal")) {
                    if(lookAndFeels[i].getClassName() != null) {
                        return lookAndFeels[i].getClassName();
                    }
                }
            }
        }

        // Unless Metal was installed, return default
        String systemLF = UIManager.getSystemLookAndFeelClassName();
        // Reached on other platforms, or when no usable Metal entry exists in the filtered list.
        return systemLF;
    }

    /**
     * Chooses the UI font and applies it through UIPatches, using style and size from the session
     * properties.
     */
    public void installUIPatches() {
        // Installs ui-patches
        UIPatches.installUIPatches();

        // Installs hints on good fonts
        String fontName = fsa.getSessionManagerPrv().getProperty
                            ("fsa.ui.font.name");
        // A configured font that is not installed or cannot render the local date text is
        // replaced, and the replacement is written back so later reads of "fsa.ui.font.name" see
        // the font actually used.
        if(!fontPresent(fontName) || !canDisplayLocalChars(fontName)) {
            fontName = getDefaultFontName();
            fsa.getSessionManagerPrv().setProperty("fsa.ui.font.name", fontName);
        }

        // Patches the font
        UIPatches.patchFonts(
            fontName,
            fsa.getSessionManagerPrv().getIntProperty("fsa.ui.font.style"),
            fsa.getSessionManagerPrv().getIntProperty("fsa.ui.font.size")
        );
    }

    /**
     * Turns text antialiasing on, based on a global property and a per-platform property; nothing
     * here ever turns it off.
     */
    private void initAntialiasing() {
        // Get antialiasing for the platform
        final String platformSuffix;
        // Platforms 0 and 1 share the "win32" suffix; any platform code other than 0 to 3 uses
        // "other".
        switch (fsa.getSessionManagerPrv().getPlatform()) {
            case 0:
            case 1:  platformSuffix = "win32";   break;
            case 2:  platformSuffix = "solaris"; break;
            case 3:  platformSuffix = "linux";   break;
            default: platformSuffix = "other";   break;
        }

        // Get global setting: overrides platform-specific setting
        String aaValue = fsa.getSessionManagerPrv().getProperty("fsa.ui.textAntialiasing", "def");

        // Builds keys such as "fsa.ui.textAntialiasing.linux" from the suffix chosen above.
        final boolean defaultAAValue = fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.textAntialiasing"+"."+platformSuffix);

        LookAndFeel lf = UIManager.getLookAndFeel();
        // The hint is put both into UIManager and into the current look and feel's own defaults
        // table, so lookups through either one find it.
        UIDefaults def = lf.getDefaults();
        if (aaValue.equals("true") || (aaValue.equals("def") && defaultAAValue)) {
            UIManager.put("textAntialiasing",RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            def.put("textAntialiasing",RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    /**
     * Creates the UI.
     */
    public final void createUI() {
        // Order matters: the frame and views must exist before listeners attach to the domain
        // tree, menu items and frame, and initMenu runs last so that setting the View check boxes
        // fires the item listeners added by addMenuListeners and applies toolbar and status bar
        // visibility.
        createMainFrame();
        addSelectionListener();
        addFocusListener();
        addMenuListeners();
        addWindowListener();
        addPolicyDataListener();
        addExitListener();
        initMenu();
    }

    /**
     * Must follow createUI, which creates installationView, messageView and fsaUI; updateViews
     * first hands the mode's alert and report views to their managers.
     */
    public void initUI(boolean restart) {
        updateViews();
        installationView.initUI();

        messageView.initUI();

        // The first flag is true here, whereas switchMode initializes a new mode UI with false.
        fsaUI.initUI(true, restart);
    }

    /**
     * Makes the UI visible.
     */
    public final void showUI() {
        // Frame visibility is changed on the event dispatch thread; invokeInEDT is used so callers
        // on any thread can show the UI.
        EventQueueUtilities.invokeInEDT(new Runnable()
        {
            public void run() {
                mainFrame.setVisible(true);
            }
        });
    }

    /**
     * Lookup order: a locale-specific property such as "fsa.ui.font.name.preferred.de" for
     * language "de", then the numbered list "fsa.ui.font.name.preferred0", "...preferred1" and so
     * on, then "fsa.ui.font.name.default".
     */
    public String getDefaultFontName() {
        String language = Locale.getDefault().getLanguage();
        String fontName;
        // Maybe we have precised font name for the locale?
        if (language.length() > 0) {
            String localeFontName = fsa.getSessionManagerPrv().getProperty
                ("fsa.ui.font.name.preferred" + "." + language);
            // The locale font is accepted only if it is installed and can render the local date
            // text; otherwise the numbered list is searched.
            if (localeFontName != null && fontPresent(localeFontName)
                && canDisplayLocalChars(localeFontName)) {
                return localeFontName;
            }
        }

        // Find font from preferred font names
        for (int i = 0;
            (fontName = fsa.getSessionManagerPrv().getProperty
                ("fsa.ui.font.name.preferred" + i)) != null
            && (!fontPresent(fontName) || !canDisplayLocalChars(fontName));
            i++) {
        }

        // Fall back to the default font name
        if (fontName == null) {
            // The default font name is returned as configured, without checking that it is
            // installed.
            fontName = fsa.getSessionManagerPrv().getProperty
                ("fsa.ui.font.name.default");
        }
        return fontName;
    }

     /**
      * Treats null, empty and blank names as absent, then matches installed family names ignoring
      * case.
      */
     private static boolean fontPresent(String fontName) {
        // Check that name is not empty
        if (fontName == null || fontName.trim().length() == 0) {
            return false;
        }

        // See if present
        String[] familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                    .getAvailableFontFamilyNames();
        // i ends at -1 only when the loop checked every family name without a match.
        int i = familyNames.length;
        while (--i >= 0) {
            if (familyNames[i].equalsIgnoreCase(fontName)) {
                break;
            }
        }
        return i != -1;
    }

    /**
     * Uses the current date and time in full format in the default locale as sample text, so
     * localized month and weekday names decide whether the font covers the local script.
     */
    private boolean canDisplayLocalChars(String fontName) {
        // Let's test the font: Normal
        String localCharsString = DateFormat.getDateTimeInstance(DateFormat.FULL,
                                        DateFormat.FULL).format(new Date());
        int fontSize = fsa.getSessionManagerPrv().getIntProperty
                ("fsa.ui.font.size");
        int normalFontStyle = fsa.getSessionManagerPrv().getIntProperty
                ("fsa.ui.font.style");
        Font normalFont = new Font(fontName, normalFontStyle, fontSize);
        // canDisplayUpTo returns -1 only when every character can be shown; any other index means
        // a glyph is missing.
        if (normalFont.canDisplayUpTo(localCharsString) != -1) {
             return false;
        } else { // Test the bold style too
            // The bold variant is tested only when the configured style already has the bold bit
            // set.
            if ((normalFontStyle & Font.BOLD) != 0) {
                int boldFontStyle = normalFontStyle | Font.BOLD;
                Font boldFont = new Font(fontName, boldFontStyle, fontSize);
                 if (boldFont.canDisplayUpTo(localCharsString) != -1) {
                     return false;
                 }
             }
        }
        return true;
    }

    /**
     * Tells which font smoothing is in use.
     *
     * @return <code>true</code> if current font smoothing is set; <code>false</code> otherwise.
     */
    public final boolean getCurrentAntialiasing() {
        // Compares by identity against the constant that initAntialiasing stores, so this is true
        // only when that hint value is in UIManager.
        return (UIManager.get("textAntialiasing") == RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    private void createMainFrame() {
        // GUI mode 1 builds the advanced UI; every other mode value builds the AV UI.
        setMainFrame(new FSAMainFrame(Resources.get("fsa"), false));
        if (getCurrentGUIMode() == 1) {
            fsaUI = new AdvancedUI(fsa, mainFrame);
        } else {
            fsaUI = new AVUI(fsa, mainFrame);
        }

        installationView = new InstallationView(fsa);

        // The mode UI creates its views before the shared views, and fsaUI.createUI runs last,
        // after every shared view and the navigator exist.
        fsaUI.createViews();

        statusbarView = new StatusbarView();
        toolbarView = new ToolbarView(fsa);
        policyDomainView = new PolicyDomainView(fsa);
        messageView = new MessageView(fsa);
        menuView = new MenuView(fsa);
        // The domain tree is initialized here, before addSelectionListener and addFocusListener
        // attach to its component.
        policyDomainView.init();
        navigator = new Navigator(fsa);
        fsaUI.createUI();
    }

    /**
     * The alert and report views belong to the current mode UI, so switchMode calls this again
     * after building a new one.
     */
    private void updateViews() {
        fsa.getAlertManagerPrv().setView(getAlertView());
        fsa.getAVReportManagerPrv().setView(getAVReportView());
    }

    /**
     * The navigator's listeners are detached for the whole operation and a single history entry is
     * added at the end, after the OID has been located.
     */
    public void locateOID(Domain domain, String oid, int rowIndex, boolean forceGUIModeSwitch) {
        navigator.removeListeners();

        // Switches to advanced mode when forced, or when the current UI is not the advanced one
        // and its locateOID returns false; a failure inside the advanced UI leaves the mode
        // unchanged.
        if (forceGUIModeSwitch || (!fsaUI.locateOID(domain,oid,rowIndex) && !(fsaUI instanceof AdvancedUI))) {
            // not found (or not editable in AV GUI mode) -> open in adv ui mode and try again
            fsa.getSessionManagerPrv().setIntProperty
                ("fsa.ui.adv.currentView",
                 0);
            switchMode(1);
            fsaUI.locateOID(domain,oid,rowIndex);
        }

        // Records the state after locating, reading mode, domains, view and item back from the
        // live UI.
        navigator.addToHistory(new HistoryElement(
            getCurrentGUIMode(),
            getCurrentDomains(),
            getCurrentViewID(),
            getCurrentViewItem()));

        navigator.addListeners();
    }

    private void addSelectionListener() {
        // Selection changes may change the state of actions.
        policyDomainView.getUIComponent().getSelectionModel()
            .addTreeSelectionListener(new TreeSelectionListener() {
                // Delays action-state updates by "fsa.ui.selectionUpdateDelay" milliseconds; each
                // selection event restarts the timer, so with a 200 ms delay three selections 50
                // ms apart trigger one update 200 ms after the last.
                private final Timer timer =
                    new Timer(fsa.getSessionManagerPrv().getIntProperty
                        ("fsa.ui.selectionUpdateDelay"),
                              new ActionListener()
                              {
                                  public void actionPerformed(ActionEvent e) {
                                      updateActionStates();
                                  }
                              });
                { timer.setRepeats(false); }

                public void valueChanged(TreeSelectionEvent e) {
                    timer.restart();
                }
            });
    }

    private void addFocusListener() {
        // Focus changes may change the state of actions.
        policyDomainView.getUIComponent().addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent event) {
                    focusChanged();
                }

                public void focusLost(FocusEvent event) {
                    focusChanged();
                }

                private void focusChanged() {
                    // Defers the update until the current focus event has been handled, so it sees
                    // the focus state that follows.
                    EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                updateActionStates();
                            }
                        });
                }
            });
    }

    /**
     * Message groups are unhidden only when the view is shown; hiding it leaves the groups as they
     * are.
     */
    public void setMessageViewVisible(boolean messageViewVisible) {
        fsaUI.setMessageViewVisible(messageViewVisible);
        if(messageViewVisible) {
            fsa.getMessageManagerPrv().unhideGroups();
        }
    }

    private void addMenuListeners() {
        // File
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            getMenuItem("File.New").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    fsa.getPolicyDataManagerPrv().fileNew();
                }
            });
            getMenuItem("File.Open").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    fsa.getPolicyDataManagerPrv().fileOpen();
                }
            });
            getMenuItem("File.SaveAs").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    fsa.getPolicyDataManagerPrv().fileSaveAs();
                }
            });
            // A single listener is shared by the Save menu item and the Save toolbar button, so
            // both run the same save.
            ActionListener fileSaveActionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e)  {
                    fsa.getPolicyDataManagerPrv().saveCurrentPolicyData();
                    }
                };
            getMenuItem("File.Save").addActionListener(fileSaveActionListener);
            getToolbarButton("File.Save").addActionListener(fileSaveActionListener);
        }
        // Exit
        getMenuItem("File.Exit").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                // Exit sends a WINDOW_CLOSING event to the frame, so it goes through the same
                // canExit check in the window listener as the frame's close button.
                getMainFrame().dispatchEvent(new WindowEvent(getMainFrame(), WindowEvent.WINDOW_CLOSING));
            }
        });
        // Preferences
        getMenuItem("Tools.Preferences").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                PreferencesDialog.getInstance(fsa).show();
            }
        });

        // Password change
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            getMenuItem("Tools.ChangePassphrase").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    NewPassphraseDialog.getInstance(fsa).show();
                }
            });
        }
        // View
        getMenuItem("View.StatusBar").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Visibility is read from the menu item's state rather than from the event, so
                // each firing sets the component to match the check box.
                statusbarView.getUIComponent().setVisible(((JCheckBoxMenuItem)menuView.getMenuItem("View.StatusBar")).getState());
            }
        });
        getMenuItem("View.Toolbar").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                toolbarView.getUIComponent().setVisible(((JCheckBoxMenuItem)menuView.getMenuItem("View.Toolbar")).getState());
            }
        });
        getMenuItem("View.Message").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setMessageViewVisible(((JCheckBoxMenuItem)menuView.getMenuItem("View.Message")).getState());
            }
        });
        getMenuItem("View.Tooltips").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                FCheckBoxMenuItem viewToolTipsItem =
                    (FCheckBoxMenuItem) menuView.getMenuItem("View.Tooltips");
                boolean viewToolTips = viewToolTipsItem.getState();
                // Swing tooltips: shows long tooltips
                ToolTipManager.sharedInstance().setEnabled(viewToolTips);
                // FSA tooltips: shows short tooltips
                FToolTipManager.sharedInstance().setEnabled(viewToolTips);
            }
        });

        // Help
        getMenuItem("Help.Contents").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds a file URL from the localized help path; a missing file or a URL that
                // cannot be built is reported in an error dialog instead of opening the browser.
                String path = getHelpIndexPath();
                if(IOUtils.exists(path)) {
                    try {
                        URL url = new URL("file:" + path);
                        startDefaultBrowser(url);
                    } catch(MalformedURLException ex) {
                        showErrorMessage(Resources.get("cannotConstructUrl", ex));
                    }
                } else {
                    showErrorMessage(Resources.get("cannotFindFile", path));
                }
            }
        });
        getMenuItem("Help.WebClub.PM").addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    String webClubArea     = fsa.getProductManagerPrv().getWebClubArea();
                    String fsaWebClub      = fsa.getSessionManagerPrv().getProperty("fsa.product.webclub.urltail");
                    String urlHead         = fsa.getSessionManagerPrv().getProperty("fsa.product.webclub.urlhead");
                    String urlTelteNo      = fsa.getSessionManagerPrv().getProperty("fsa.product.webclub.url");
                    URL url;
                    // The "Other" area leaves the area out of the host; for another area, say
                    // "xx", the URL is head + "xx." + site + tail.
                    if (webClubArea.equalsIgnoreCase("Other"))
                        url = new URL(urlHead + urlTelteNo + fsaWebClub);
                    else
                        url = new URL(urlHead + webClubArea + "." + urlTelteNo + fsaWebClub);
                    fsa.getGUIManagerPrv().startDefaultBrowser(url);
                }
                catch(MalformedURLException ex)
                {
                    fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotConstructUrl", ex));
                }
            }
        });
        getMenuItem("Help.WebClub.AVCS").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    // Both URL parts come from the default values of two MIB leaves in the latest
                    // MIB version; if the MIB, either node, either default or either string is
                    // missing or blank, the item silently does nothing.
                    String webSiteOID = "1.3.6.1.4.1.2213.27.4.3.1";
                    MIB mib = fsa.getMIBManagerPrv().getMIB(webSiteOID);
                    if (mib != null)
                    {
                        MIBLeaf webSiteNode = (MIBLeaf) mib.getNode(webSiteOID, mib.getLatestVersion());
                        String urlTailOID = "1.3.6.1.4.1.2213.27.4.3.2";
                        MIBLeaf webSiteUrlTailNode = (MIBLeaf) mib.getNode(urlTailOID, mib.getLatestVersion());
                        if (webSiteNode != null && webSiteUrlTailNode != null)
                        {
                            SnmpVar webSiteValue = webSiteNode.getDefVal();
                            SnmpVar webSiteUrlTailValue = webSiteUrlTailNode.getDefVal();
                            if (webSiteValue != null && webSiteUrlTailValue != null)
                            {
                                String webSiteName = webSiteValue.getValue();
                                String urlTail = webSiteUrlTailValue.getValue();
                                if (webSiteName != null && webSiteName.trim().length() > 0 && urlTail != null && urlTail.trim().length() > 0)
                                {
                                    String webClubArea = fsa.getProductManagerPrv().getWebClubArea();
                                    // The URL is head, then the area followed by a dot unless the
                                    // area is "Other", then the site name, "/", and the tail.
                                    URL url = new URL(fsa.getSessionManagerPrv().getProperty("fsa.product.webclub.urlhead")
                                            + (webClubArea.equalsIgnoreCase("Other") ? "" : webClubArea+'.')
                                            + webSiteName + '/' + urlTail);
                                    fsa.getGUIManagerPrv().startDefaultBrowser(url);
                                }
                            }
                        }
                    }
                }
                catch(MalformedURLException ex)
                {
                    fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotConstructUrl", ex));
                }
            }
        });
        getMenuItem("Help.ContactInfo").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                // The same dialog class serves both Help items; the boolean is true for contact
                // information and false for the About item.
                new AboutDialog(getMainFrame(), fsa, true);
            }
        });

        getMenuItem("Help.About").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new AboutDialog(getMainFrame(), fsa, false);
            }
        });
    }

    /**
     * Returns the help index path: the plain "doc" folder when the session language is English,
     * otherwise the first existing of "doc_lang_country_variant", "doc_lang_country" and
     * "doc_lang", falling back to "doc". For locale de_DE it tries fsaHome + "doc_de_de" +
     * separator + "index.html", then "doc_de", then "doc".
     */
    private String getHelpIndexPath() {
        SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();

        String lang = sessionManager.getProperty("fsa.session.locale.language");

        // The home path is joined to "doc" with no separator, so getFSAHome has to end with one
        // for these paths to be valid.
        String fsaHome = sessionManager.getFSAHome();

        // The English check uses the session property, while the localized folders are derived
        // from the JVM default locale.
        if(lang != null && lang.equals(Locale.ENGLISH.getLanguage())) {
            // English help
            String path = fsaHome + DOC + File.separator + INDEX_HTML;
            return path;
        } else {
            // Try locale based help first
            Locale locale = Locale.getDefault();
            String locale_language = locale.getLanguage();
            String locale_country = locale.getCountry().toLowerCase();
            String locale_variant = locale.getVariant().toLowerCase();

            // A candidate is tried only when every part it uses is non-empty; a locale without a
            // variant skips straight to language_country.
            if (locale_language != null && locale_language.length() > 0 &&
                locale_country != null && locale_country.length() > 0 &&
                locale_variant != null && locale_variant.length() > 0) {
                // First try language_country_variant
                String path = fsaHome + DOC + "_" + locale_language.toLowerCase() +
                    "_" + locale_country.toLowerCase() +
                    "_" + locale_variant.toLowerCase() +
                    File.separator + INDEX_HTML;
                if (IOUtils.exists(path)) {
                    return path;
                }
            }
            if (locale_language != null && locale_language.length() > 0 &&
                locale_country != null && locale_country.length() > 0) {
                // Then try language_country
                String path = fsaHome + DOC + "_" + locale_language.toLowerCase() +
                    "_" + locale_country.toLowerCase() +
                    File.separator + INDEX_HTML;
                if (IOUtils.exists(path)) {
                    return path;
                }
            }
            if (locale_language != null && locale_language.length() > 0) {
                // And then try language
                String path = fsaHome + DOC + "_" + locale_language.toLowerCase() +
                    File.separator + INDEX_HTML;
                if (IOUtils.exists(path)) {
                    return path;
                }
            }

            // Then English
            return fsaHome + DOC + File.separator + INDEX_HTML;
        }
    }

    private void addWindowListener() {
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // The domain tree's saved state is restored on the first open, and only then is
                // wasOpened set, which later allows settings to be saved at exit.
                getPolicyDomainView().restoreUIState();
                wasOpened = true;
            }

            public void windowClosing(WindowEvent e) {
                // canExit(0) may refuse, in which case the window stays open and nothing else
                // happens.
                if(fsa.getSessionManagerPrv().canExit(0)) {
                    statusbarView.statusBarPanel.showStatus(Resources.get("disconnecting"));
                    fsa.getSessionManagerPrv().exit(0);
                }
            }

            public void windowIconified(WindowEvent e) {
                isIconified = true;
            }

            public void windowDeiconified(WindowEvent e) {
                isIconified = false;
            }
        });
    }


    private void addPolicyDataListener() {
        fsa.getPolicyDataManagerPrv().addPolicyDataListener(new PolicyDataAdapter() {
            public void policyDataNameChanged(PolicyDataEvent event) {
                // The title is built from the policy data name, the read-only flag passed as 1 or
                // 0, and the server location, and is rebuilt on every name change.
                mainFrame.setTitle(Resources.get(
                    "FsaTitle",
                    fsa.getPolicyDataManagerPrv().getCurrentPolicyDataName(),
                    new Integer(fsa.getSessionManagerPrv().isReadOnlyMode() ? 1 : 0),
                    fsa.getSessionManagerPrv().getServerLocation().toString()
                ));
            }
        });
    }

    private void addExitListener() {
        fsa.getSessionManagerPrv().addExitListener(new ExitAdapter() {
            public void exiting(ExitEvent event) {
                // Settings are saved only if the window was opened and isn't iconified
                if(!isIconified && wasOpened) {
                    saveMenuSettings();
                    // Disposes with true here, while switchMode disposes the old mode UI with
                    // false.
                    fsaUI.dispose(true);
                }
            }
        });
    }

    /**
     * Writes six View check box states to session properties, using the same keys that initMenu
     * reads, plus "fsa.ui.viewMessagePanel", which initMenu does not read.
     */
    private void saveMenuSettings() {
        SessionManager sessionManager = fsa.getSessionManagerPrv();

        // Each cast assumes the named menu item is a JCheckBoxMenuItem; a different item type
        // would throw ClassCastException here.
        sessionManager.setBooleanProperty(
            "fsa.ui.viewToolbar",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.Toolbar")).getState()
        );

        sessionManager.setBooleanProperty(
            "fsa.ui.viewTooltips",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.Tooltips")).getState()
        );

        sessionManager.setBooleanProperty(
            "fsa.ui.viewStatusbar",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.StatusBar")).getState()
        );

        sessionManager.setBooleanProperty(
            "fsa.ui.viewMessagePanel",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.Message")).getState()
        );

        sessionManager.setBooleanProperty(
            "fsa.ui.viewRestrictionEditor",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.RestrictionEditor")).getState()
        );
        sessionManager.setBooleanProperty(
            "fsa.ui.viewOpenOnNewMessages",
            ((JCheckBoxMenuItem) menuView.getMenuItem(
                "View.OnNewMessages")).getState()
        );
    }

    /**
     * Restores View check boxes from session properties; since addMenuListeners has already run,
     * any state change fires the item listeners and applies toolbar, status bar and tooltip
     * visibility.
     */
    private void initMenu() {
        SessionManager sessionManager = fsa.getSessionManagerPrv();

        boolean viewToolbar = sessionManager.getBooleanProperty
            ("fsa.ui.viewToolbar");

        boolean viewToolTips = sessionManager.getBooleanProperty
            ("fsa.ui.viewTooltips");

        boolean viewStatusBar = sessionManager.getBooleanProperty
            ("fsa.ui.viewStatusbar");

        boolean viewRestrictionEditor = sessionManager.getBooleanProperty
            ("fsa.ui.viewRestrictionEditor");

        boolean viewOpenOnNewMessages = sessionManager.getBooleanProperty
            ("fsa.ui.viewOpenOnNewMessages");

        ((JCheckBoxMenuItem) menuView.getMenuItem(
            "View.StatusBar")).setState(viewStatusBar);

        ((JCheckBoxMenuItem) menuView.getMenuItem(
            "View.Toolbar")).setState(viewToolbar);

        ((JCheckBoxMenuItem) menuView.getMenuItem(
            "View.Tooltips")).setState(viewToolTips);

        ((JCheckBoxMenuItem) menuView.getMenuItem(
            "View.RestrictionEditor")).setState(viewRestrictionEditor);
        ((JCheckBoxMenuItem) menuView.getMenuItem(
            "View.OnNewMessages")).setState(viewOpenOnNewMessages);
        // The Message item is disabled at startup; this method does not enable it again.
        menuView.getMenuItem(
            "View.Message").setEnabled(false);

        // The message view opens at startup only when there are messages and the
        // open-on-new-messages option is set.
        setMessageViewVisible(fsa.getMessageManagerPrv().hasAnyMessages() &&
                              viewOpenOnNewMessages);

        // Swing tooltips
        ToolTipManager.sharedInstance().setEnabled(viewToolTips);

        // FSA tooltips
        FToolTipManager.sharedInstance().setEnabled(viewToolTips);
    }

    public final PolicyDomainView getPolicyDomainView() {
        return policyDomainView;
    }

    /**
     * Views from here down that delegate to fsaUI come from the current mode UI and are replaced
     * by switchMode; toolbar, status bar, menu, message, domain and installation views are created
     * once in createMainFrame and stay the same.
     */
    public final PolicyView getPolicyView() {
        return fsaUI.getPolicyView();
    }

    public final StatusView getStatusView() {
        return fsaUI.getStatusView();
    }

    public final MessageView getMessageView() {
        return messageView;
    }

    public final AlertView getAlertView() {
        return fsaUI.getAlertView();
    }

    public final AVReportView getAVReportView() {
        return fsaUI.getReportView();
    }
    public final InstallationView getInstallationView() {
        return installationView;
    }

    public AVSummaryView getAVSummaryView() {
        return fsaUI.getAVSummaryView();
    }

    public AVSettingsView getAVSettingsView() {
        return fsaUI.getAVSettingsView();
    }

    public AVStatusView getAVStatusView() {
        return fsaUI.getAVStatusView();
    }

    public AVOperationsView getAVOperationsView() {
        return fsaUI.getAVOperationsView();
    }

    public final ProductPaneView getProductPaneView() {
        return fsaUI.getProductPaneView();
    }

    public final EditorView getEditorView() {
        return fsaUI.getEditorView();
    }

    public final ToolbarView getToolbarView() {
        return toolbarView;
    }

    public final StatusbarView getStatusbarView() {
        return statusbarView;
    }

    public final MenuView getMenuView() {
        return menuView;
    }

    /**
     * Sets the main frame of FSA GUI. If the frame is null, an empty
     * frame centered on the screen is created instead.
     */
    public final void setMainFrame(JFrame frame) {
        // A null frame yields a zero-size frame at the centre of the screen, which is enough to
        // parent dialogs shown before the real frame exists.
        if(frame != null) {
            mainFrame = frame;
        } else {
            mainFrame = new FFrame();
            mainFrame.setSize(0, 0);
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getCenterPoint();
            mainFrame.setLocation(centerPoint);
        }
        // Each frame, placeholder or real, gets the application icon, and the option pane is
        // re-parented and re-titled to match it.
        mainFrame.setIconImage(CommonIcons.TELTENO_ICON_IMAGE);

        optionPane.setParentComponent(mainFrame);
        optionPane.setTitle(Resources.get("fsa"));
    }

    public final JFrame getMainFrame() {
        return mainFrame;
    }

    public final String getMessageBoxTitle() {
        return Resources.get("fsa");
    }

    /**
     * The dialog methods below all forward to the shared option pane, so they use the current main
     * frame as parent and the application title.
     */
    public final int askConfirmation(Object message) {
        return optionPane.askConfirmation(message);
    }

    public final boolean userConfirmed(Object message) {
        return optionPane.userConfirmed(message);
    }

    public final boolean userConfirmed(Object message, int defaultOption) {
        return optionPane.userConfirmed(message, defaultOption);
    }

    public final int askConfirmation(Object message, int optionType) {
        return optionPane.askConfirmation(message, optionType);
    }

    public final int askConfirmation(Object message, int optionType, int defaultOption) {
        return optionPane.askConfirmation(message, optionType, defaultOption);
    }

    public final int showOptionDialog(Object message, int optionType,
                                      int messageType, Icon icon, Object[] options,
                                      Object initialValue) {
        return optionPane.showOptionDialog(message, optionType, messageType, icon,
                                           options, initialValue);
    }

    public final int showOptionDialog(Object message, int optionType,
                                      int messageType, Icon icon, Object[] options,
                                      Object initialValue, boolean inSeparateThread) {
        return optionPane.showOptionDialog(message, optionType, messageType, icon,
                                           options, initialValue, inSeparateThread);
    }

    public final int showOptionDialog(Object message, int optionType, int messageType,
                                      Icon icon, Object[] options, Object initialValue,
                                      boolean inSeparateThread, boolean closable) {
        return optionPane.showOptionDialog(message, optionType, messageType, icon,
                                           options, initialValue, inSeparateThread, closable);
    }

    public final int showOptionDialog(Object message, int optionType, int messageType,
                                      Icon icon, Object[] options, Object initialValue,
                                      boolean inSeparateThread, boolean closable,
                                      Dialog[] createdDialog) {
        return optionPane.showOptionDialog(message, optionType, messageType, icon,
                                           options, initialValue, inSeparateThread,
                                           closable, createdDialog);
    }

    public final void showMessage(Object message) {
        optionPane.showMessage(message);
    }

    public final void showErrorMessage(Object message) {
        optionPane.showErrorMessage(message);
    }

    public final void showWarningMessage(Object message) {
        optionPane.showWarningMessage(message);
    }

    /**
     * Launches the browser on a separate thread so that the process start and any retry dialogs do
     * not block the caller.
     */
    public final void startDefaultBrowser(final URL url) {
        new Thread("startDefaultBrowser thread") {
                public void run() {
                    while(true) {
                        // Re-read the browser path after every attempt so
                        // that changes made in the preferences take effect
                        String browserPath;
                        // Loops until a non-blank browser path is set; each blank path shows a
                        // message and opens the preferences page, and cancelling that page ends
                        // the thread without launching.
                        while(true) {
                            browserPath = fsa.getSessionManagerPrv().
                                getProperty("fsa.ui.browserPath");

                            if(browserPath == null ||
                               browserPath.trim().length() == 0) {
                                showMessage(Resources.get("emptyPathToBrowser"));
                                if(!showHTMLBrowserPage()) {
                                    return;
                                }
                            } else {
                                break;
                            }
                        }

                        try {
                            // Passing an array keeps a browser path with spaces as one argument;
                            // the method returns once the process is started and does not wait for
                            // it.
                            Runtime.getRuntime().exec(new String[] {
                                                          browserPath,
                                                          getURLString(url)
                                                      });
                            return;
                        } catch(IOException e) {
                            // A failed start reports the path, lets the user edit it in
                            // preferences and, if confirmed, the outer loop re-reads the path and
                            // tries again.
                            showMessage(Resources.get("cannotStartBrowser", browserPath));
                            if(!showHTMLBrowserPage()) {
                                return;
                            }
                        }
                    }
                }
            }.start();
    }

    /**
     * Returns the URL string passed to the browser. File URLs get a
     * browser specific prefix and their spaces encoded.
     */
    final String getURLString(URL url) {
        String urlString;

        // Only file URLs are rewritten; every other protocol is passed through unchanged.
        if(url.getProtocol().equalsIgnoreCase("file")) {
            // Strips the "file:" prefix.
            String path = url.toString().substring(5);

            String browserPath = fsa.getSessionManagerPrv().getProperty
                ("fsa.ui.browserPath");

            // Internet Explorer gets "file:///", other browsers "file://".
            String protocol;
            // The prefix choice depends on whether the configured browser path contains
            // "iexplore", compared in lower case.
            if(browserPath != null &&
               browserPath.toLowerCase().indexOf("iexplore") != -1) {
                protocol =  "file:///";
            } else {
                protocol =  "file://";
            }

            urlString = protocol + encodeSpaces(path);
        } else {
            urlString = url.toString();
        }

        return urlString;
    }

    /**
     * Replaces each space with "%20" and leaves every other character unchanged; for example "a b
     * c" becomes "a%20b%20c".
     */
    private static String encodeSpaces(String s) {
        // The extra 10 is only an initial capacity; the buffer grows if there are many spaces.
        StringBuffer sb = new StringBuffer(s.length() + 10);
        int prev = 0;
        int i = s.indexOf(' ');

        while(i != -1) {
            // Copies the text between the previous space and this one, then resumes searching just
            // after the space.
            sb.append(s.substring(prev, i));
            sb.append("%20");
            prev = i + 1;
            i = s.indexOf(' ', prev);
        }
        // Appends whatever follows the last space, or the whole string when there is no space.
        sb.append(s.substring(prev));

        return sb.toString();
    }

    final boolean showHTMLBrowserPage() {
        // Runs on the event dispatch thread and blocks the calling thread for the result, so it
        // can be called from the browser thread.
        boolean ok = EventQueueUtilities.getBooleanValue(new ValueRetriever()
        {
            public boolean booleanValue() {
                // Enable only Location Page so that user can change
                // Browser path.
                PreferencesDialog dialog = PreferencesDialog.getInstance(fsa);
                // Restricts the dialog to the BrowserPath setting on the Locations page before
                // showing it; the result tells the caller whether the user confirmed.
                PreferencesDialog.setOnlyEnabledPage(LocationsPage.class, "BrowserPath");
                dialog.show();
                return dialog.getOK();
            }
        });

        return ok;
    }

    /**
     * TARGETS is a bit mask: 1 menu item, 2 toolbar button, 4 installation screen link; for
     * example 3 adds both a menu item and a button. A missing or non-Integer value keeps the
     * default 1.
     */
    public final void addCustomAction(CustomAction action) {
        int targets = 1;

        // Default is the menu item target
        Object targetsObject = action.getValue("TARGETS");
        if(targetsObject != null) {
            try {
                targets = ((Integer) targetsObject).intValue();
            } catch(ClassCastException e) {
            }
        }

        // Menu item
        if((targets & 1) > 0) {
            JMenuItem menuItem = null;
            // An existing item with the same ActionCommandKey takes over the action; without a key
            // or a match a new custom menu item is added.
            String actionCommand = (String)action.getValue("ActionCommandKey");
            if(actionCommand != null) {
                menuItem = menuView.getMenuItem(actionCommand);
            }

            if(menuItem != null) {
                menuItem.setAction(action);
            } else {
                menuView.addCustomMenuItem(action);
            }
        }

        // Toolbar button
        if((targets & 2) > 0) {
            AbstractButton toolBarButton = null;
            String actionCommand = (String)action.getValue("ActionCommandKey");
            if(actionCommand != null) {
                toolBarButton = toolbarView.getButton(actionCommand);
            }

            if(toolBarButton != null) {
                toolBarButton.setAction(action);
            } else {
                ((JToolBar)toolbarView.getUIComponent()).add(new ToolBarButton(action));
            }
        }

        // Installation screen link
        if((targets & 4) > 0) {
            InstallationView.ActionLinkPanel link = null;
            String actionCommand = (String)action.getValue("ActionCommandKey");
            if(actionCommand != null) {
                link = getInstallationView().getLink(actionCommand);
            }

            if(link != null) {
                link.setAction(action);
            } else {
                (getInstallationView()).addLink(action);
            }
        }

        // The set keeps one entry per action object, whatever targets it was added to.
        customActions.add(action);
    }


    /**
     * Refreshes the enabled state of menus, the domain context menu, the toolbar and every custom
     * action; called from the selection timer and after focus changes.
     */
    public final void updateActionStates() {
        // The menu and context-menu updates run while holding the lock on the menu view's item
        // collection; the toolbar and custom actions are updated outside it.
        synchronized(menuView.menuItems) {
            menuView.update();
            policyDomainView.updateContextMenu();
        }
        toolbarView.update();

        for(Iterator i = customActions.iterator(); i.hasNext();) {
            ((CustomAction)(i.next())).updateState();
        }
    }

    public final JMenuItem getMenuItem(String actionCommand) {
        return menuView.getMenuItem(actionCommand);
    }

    public final AbstractButton getToolbarButton(String actionCommand) {
        return toolbarView.getButton(actionCommand);
    }

    /**
     * Before createMainFrame creates the status bar, every start method returns null, and the
     * other progress methods ignore a null id or return -1 or false.
     */
    public final Object startProgress(int maximum) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(maximum);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum, int priority) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum, priority);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum, int priority, boolean visible) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum, priority, visible);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum, int priority, int chunkCount) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum, priority, chunkCount);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum, int priority, int chunkCount, boolean visible) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum, priority, chunkCount, visible);
        } else {
            return null;
        }
    }

    public final Object startProgress(String msg, int maximum, int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startProgress(msg, maximum, priority, chunkCount, visible, parametrizeWithProgress);
        } else {
            return null;
        }
    }

    public final Object startInfiniteProgress(String msg) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startInfiniteProgress(msg);
        } else {
            return null;
        }
    }

    public final Object startInfiniteProgress(String msg, int priority) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startInfiniteProgress(msg, priority);
        } else {
            return null;
        }
    }

     public final Object startInfiniteProgress(String msg, int priority, int updatePeriod) {
        if(statusbarView != null) {
            return statusbarView.statusBarPanel.startInfiniteProgress(msg, priority, updatePeriod);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for a null id or when there is no status bar yet.
     */
    public final int getProgressMaximum(Object progressID) {
        if(progressID != null && statusbarView != null) {
            return statusbarView.statusBarPanel.getProgressMaximum(progressID);
        } else {
            return -1;
        }
    }

    public final void setProgressMaximum(Object progressID, int maximum) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.setProgressMaximum(progressID, maximum);
        }
    }

    public final void finishProgress(Object progressID) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.finishProgress(progressID);
        }
    }

    public final void cancelProgress(Object progressID) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.cancelProgress(progressID);
        }
    }

    public final int getProgress(Object progressID) {
        if(progressID != null && statusbarView != null) {
            return statusbarView.statusBarPanel.getProgress(progressID);
        } else {
            return -1;
        }
    }

    public final void setProgress(Object progressID, int progress) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.setProgress(progressID, progress);
        }
    }

    public final void setProgress(Object progressID, String message, int progress) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.setProgress(progressID, message, progress);
        }
    }

    public final void incProgress(Object progressID) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.incProgress(progressID);
        }
    }

    public final void incProgress(Object progressID, int delta) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.incProgress(progressID, delta);
        }
    }

    public final void setProgressVisible(Object progressID, boolean visible) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.setProgressVisible(progressID, visible);
        }
    }

    public final void setProgressMessage(Object progressID, String message) {
        if(progressID != null && statusbarView != null) {
            statusbarView.statusBarPanel.setProgressMessage(progressID, message);
        }
    }

    /**
     * Returns false for a null id or when there is no status bar yet.
     */
    public final boolean isInProgress(Object progressID) {
        if(progressID != null && statusbarView != null) {
            return statusbarView.statusBarPanel.isInProgress(progressID);
        } else {
            return false;
        }
    }

    /**
     * Status text sent before the status bar exists is dropped.
     */
    public final void showStatus(String status) {
        if(statusbarView != null) {
            statusbarView.statusBarPanel.showStatus(status);
        }
    }

    public final void updateEditor(boolean updateImmediately) {
        fsaUI.updateEditor(updateImmediately);
    }

    public void addViewChangeListener(ChangeListener listener) {
        viewChangeListeners.add(listener);
    }

    public void removeViewChangeListener(ChangeListener listener) {
        viewChangeListeners.remove(listener);
    }

    /**
     * A new event is created on each call, with the class object as its source; listeners are
     * called from the last array entry to the first.
     */
    public void fireViewChanged() {
        ChangeEvent event = new ChangeEvent(GUIManagerImpl.class);
        Object[] listeners = viewChangeListeners.getListenerList();
        int i = listeners.length;
        while(--i >= 0) {
            ((ChangeListener)listeners[i]).stateChanged(event);
        }
    }

    public void addViewItemChangeListener(ChangeListener listener) {
        viewItemChangeListeners.add(listener);
    }

    public void removeViewItemChangeListener(ChangeListener listener) {
        viewItemChangeListeners.remove(listener);
    }

    /**
     * Works like fireViewChanged, but for the separate list of view item listeners.
     */
    public void fireViewItemChanged() {
        ChangeEvent event = new ChangeEvent(GUIManagerImpl.class);
        Object[] listeners = viewItemChangeListeners.getListenerList();
        int i = listeners.length;

        while(--i >= 0) {
            ((ChangeListener)listeners[i]).stateChanged(event);
        }
    }

    public void setCurrentView(Object view) {
        fsaUI.setCurrentView(view);
    }

    /**
     * The mode is stored only in the session property, so switchMode changes it by writing that
     * property.
     */
    public int getCurrentGUIMode() {
        return fsa.getSessionManagerPrv().getIntProperty
            ("fsa.ui.layoutMode");
    }

    /**
     * Returns a new set sized about 1.5 times the selection count, filled by the domain tree; with
     * no selection it returns the shared immutable empty set.
     */
    public Collection getCurrentDomains() {
        int selectionCount = policyDomainView.getSelectionCount();
        if(selectionCount > 0) {
            FHashSet domains = new FHashSet(selectionCount + (selectionCount / 2));
            policyDomainView.getSelectedDomains(domains);
            return domains;
        } else {
            return Collections.EMPTY_SET;
        }
    }

    public String getCurrentViewID() {
        return fsaUI.getCurrentViewID();
    }

    public String getCurrentViewItem() {
        return fsaUI.getCurrentViewItem();
    }

    /**
     * A guiMode of -1 and null domains, view or item mean "keep the current value". With
     * addToHistory set, the entry takes the given values or the current ones, so navigateTo(-1,
     * null, "x", null, true) records the current mode, domains and item with view "x".
     */
    public void navigateTo(int guiMode, Collection domains,
                           String viewID, String viewItem,
                           boolean addToHistory) {
        // Navigator listeners are off during the change so that only the explicit history entry
        // below is recorded.
        navigator.removeListeners();

        // GUI mode
        if(guiMode != -1) {
            switchMode(guiMode);
        }

        // Domains
        if(domains != null) {
            policyDomainView.setSelectedDomains(domains);
        }

        // View/View item
        fsaUI.navigateTo(viewID, viewItem);

        // Add to history
        if(addToHistory) {
            int historyGuiMode =
                (guiMode != -1) ? guiMode : getCurrentGUIMode();

            Collection historyDomains =
                (domains != null) ? domains : getCurrentDomains();

            String historyViewID =
                (viewID != null) ? viewID : getCurrentViewID();

            String historyViewItem =
                (viewItem != null) ? viewItem : getCurrentViewItem();

            navigator.addToHistory(new HistoryElement(historyGuiMode,
                                                      historyDomains,
                                                      historyViewID,
                                                      historyViewItem));
        }

        navigator.addListeners();
    }

    /**
     * Does nothing when the mode is already current. Otherwise it writes the property first,
     * disposes the old UI, builds the new mode UI and recreates the message view UI, reattaches
     * the alert and report views, refreshes menu items, restores the message view if its item is
     * selected, and selects the mode's menu item.
     */
    private void switchMode(int mode) {
        SessionManagerPrv sessionManager =
            fsa.getSessionManagerPrv();

        if(getCurrentGUIMode() != mode) {
            // Set new mode
            sessionManager.setIntProperty(
                "fsa.ui.layoutMode", mode);

            // Dispose old UI
            if(fsaUI != null) {
                fsaUI.dispose(false);
            }

            // Init new UI
            JMenuItem modeMenuItemToSelect;
            // Mode 1 builds the advanced UI and selects View.AdvMode; any other value builds the
            // AV UI and selects View.AVMode.
            if(mode == 1) {
                fsaUI = new AdvancedUI(fsa, mainFrame);
                modeMenuItemToSelect = getMenuItem(
                    "View.AdvMode");
            } else {
                fsaUI = new AVUI(fsa, mainFrame);
                modeMenuItemToSelect = getMenuItem(
                    "View.AVMode");
            }
            messageView.createUI();
            fsaUI.createViews();
            fsaUI.createUI();

            // Must follow fsaUI.createUI, because the alert and report views handed to the
            // managers come from the new UI.
            updateViews();
            fsaUI.initUI(false, false);

            menuView.updateRefreshItems();

            // Message view
            if(getMenuItem("View.Message").isSelected()) {
                setMessageViewVisible(true);
            }
            modeMenuItemToSelect.setSelected(true);
        }
    }

    /**
     * Both history queries delegate to the navigator, which keeps the entries added by locateOID
     * and navigateTo.
     */
    public boolean isNextHistoryPointAvailable() {
        return navigator.isNextHistoryPointAvailable();
    }

    public boolean isPreviousHistoryPointAvailable() {
        return navigator.isPreviousHistoryPointAvailable();
    }
}
