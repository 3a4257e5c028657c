/*
 * Builds and refreshes the policy-editor and status-viewer lines that the XML engine places on its
 * tabs for MIB nodes, and handles the policy values, restriction check boxes, popup menus and help
 * text behind them. getEditorLine and getStatusLine resolve an OID to a MIBNode. They then create
 * either a built-in ValueEditor line, kept in defaultEditors, or an extension Editor loaded in a
 * custom module context, kept in customEditors and registered with its tab panel. Every line's
 * components are mapped to it in popComponentTable, so the shared popup menus and key listeners
 * can find the node they act on. initialUpdate later pushes current values, status, error flags,
 * visibility and restriction flags into all registered lines, and starts the tab editors.
 * setComponentHelper must be called before setSuspend and before lines with final or hidden boxes
 * are built, and setEngine before initialUpdate(false), because those paths use helper and engine
 * without a null check.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.policy.editors.DomainValuesDialogManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.io.FByteArrayOutputStream;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/* package */
final class FSAUtil {

    static final boolean DEBUG = false;
   static JTrace T = JTrace.CREATE_TRACE();

    // used for getting product specific WebClub site address
    static final String OID_urlTail = "4.3.2";

    /**
     * OID suffix appended to the current product node's numbered OID to find the leaf whose
     * default value holds the web site name; it is paired with OID_urlTail in getWebClubSite.
     */
    static final String OID_webSiteName = "4.3.1";

    /**
     * Suffixes appended to a tab title to form the tabPanels key, so the same title can be
     * registered once in editor mode ("EM") and once in status mode ("SM").
     */
    static final String EDITOR_MODE = "EM";

    static final String STATUS_MODE = "SM";

    // used for inital preferred size of default UI compound panel
    private static final Dimension prefBackPanelSize = new Dimension(100, 100);

    /**
     * Shortcut keys are used both as popup menu accelerators and in the popup key listeners,
     * always combined with POPMENU_MASK.
     */
    public static final int keyGoto = KeyEvent.VK_G;

    public static final int keyClear = KeyEvent.VK_X;

    public static final int keyClearAll = KeyEvent.VK_Z;

    public static final int keyForce = KeyEvent.VK_F;

    public static final int keyDomainValues = KeyEvent.VK_S;

    /**
     * Shift+Ctrl; the key listeners compare getModifiers() for equality with this mask, so any
     * extra modifier such as Alt makes the shortcut not fire.
     */
    public static final int POPMENU_MASK = InputEvent.SHIFT_MASK
            | InputEvent.CTRL_MASK;

    // text used in restriction editors' check boxes
    public static final String finalCheckBoxLabel = Resources.get("text.final");

    public static final String hiddenCheckBoxLabel = Resources
            .get("text.hidden");

    // text used in editor component popup menu
    public static final String menuClearLabel = Resources.get("menu.clear");

    public static final String menuClearAllLabel = Resources
            .get("menu.clearall");

    public static final String menuClearAllQuestion = Resources
            .get("menu.clearall.question");

    public static final String menuGotoLabel = Resources.get("menu.goto");

    public static final String reportLabel = Resources
            .get("menu.domain.values");

    // text used for web club area/site title, and the status not available
    public static final String webClubText = Resources.get("web.club.text");

    public static final String statusNotAvailable = Resources
            .get("status.not.available");

    public static final String helpTextFinal = Resources.get("help.text.final");

    public static final String helpTextHidden = Resources
            .get("help.text.hidden");

    /**
     * The localized queue name and the default-language name from the same resource key are both
     * passed to the message manager in showMessage.
     */
    public static final String XMLEngineQueue = Resources.get("xmlEngineQueue");

    public static final String nonLocalizedXMLEngineQueue = Resources
            .getDefaultString("xmlEngineQueue");

    /**
     * Gateway to every manager used here (session, MIB, policy, status, domain, GUI, extension,
     * message).
     */
    final FsaPrivateApi fsa;

    /**
     * Product node whose short OID names the properties file and splash image, and whose numbered
     * OID is the root for the web club leaf lookups.
     */
    private final MIBNode currentMIBNode;

    /**
     * Chooses which key suffix initialUpdate uses when it starts the editors of the selected tab.
     */
    private final boolean editorMode;

    /**
     * Null until setComponentHelper; setSuspend, setCustomHelp, the first activation in
     * initialUpdate and the final/hidden box setup in getEditorLine call it without a null check.
     */
    private ComponentHelper helper = null;

    /**
     * Lines backed by a built-in ValueEditor, both editable policy lines and read-only status
     * lines; initialUpdate refreshes each one's value, error flag and visibility.
     */
    private final Vector defaultEditors = new Vector();

    /**
     * Lines backed by a loaded extension Editor; initialUpdate only toggles their visibility,
     * since the tab panel starts and stops their content.
     */
    private final Vector customEditors = new Vector();

    /**
     * Lines that have a final check box; initialUpdate sets each box from the restriction of the
     * current value.
     */
    private final Vector finalRestrictionEditors = new Vector();

    /**
     * Lines that have a hidden check box, kept in sync the same way as finalRestrictionEditors.
     */
    private final Vector hiddenRestrictionEditors = new Vector();

    /**
     * Needed by initialUpdate(false), which reads the selected tab from its tabbedPane.
     */
    private XmlEngine engine;

    // is this object acceptable in this state of engine?
    private boolean initialActivation = true;

    // is this object acceptable now
    private boolean suspended = false;

    /**
     * Gates setHelp together with suspended; it becomes true on the first initialUpdate or on
     * updateAll, and stop sets it back to false.
     */
    private boolean activated = false;

    // popup attributes
    private Component popComponent;

    private JPopupMenu statusPopper;

    private JPopupMenu editorPopper;

    /**
     * Maps each component registered by createPopupMenu, including nested children, to its
     * EditorLine, so popup and key events can find the node.
     */
    private Hashtable popComponentTable = new Hashtable();

    private MouseListener editorPopListener;

    private KeyListener editorPopKeyListener;

    private MouseListener statusPopListener;

    private KeyListener statusPopKeyListener;

    /**
     * Set true at the end of each initialUpdate call.
     */
    boolean initialUpdateCalled;

    /**
     * Tab whose editors were last started or restarted through a single-tab call; it is cleared
     * when those editors are stopped, or when all tabs are stopped.
     */
    private XmlEngine.TabPanel startedTabPanel = null;
    
    /**
     * Screen position of the last mouse popup trigger, used to place the domain values dialog
     * opened from the menu.
     */
    private Point contextMenuOrigin = null;

    /**
     * Only stores its arguments; components are built later, on each getEditorLine or
     * getStatusLine call.
     */
    FSAUtil(MIBNode currentMIBNode, FsaPrivateApi fsa, boolean editorMode) {
        this.fsa = fsa;
        this.currentMIBNode = currentMIBNode;
        this.editorMode = editorMode;
    }

    /**
     * Refreshes help at once so the change takes effect; helper must already be set.
     */
    public void setSuspend(boolean suspendValue) {
        suspended = suspendValue;
        helper.refreshHelp();
    }

    public void setEngine(XmlEngine engine) {
        this.engine = engine;
    }

    /**
     * Uses the same text for the log entry and the user message.
     */
    public void showMessage(String msg) {
        showMessage(msg, msg);
    }

    /**
     * Posts to the XML engine queue under the "xmlengine" key, with this object as the message
     * source.
     */
    public void showMessage(String logmsg, String usermsg) {
        fsa.getMessageManagerPrv().addMessage("xmlengine", XMLEngineQueue,
                nonLocalizedXMLEngineQueue, this, 2, logmsg, usermsg);
    }

    public void setComponentHelper(ComponentHelper h) {
        this.helper = h;
    }

    /**
     * Concatenates the FSA home and the configured subdirectory directly and then adds a
     * separator, so the property must carry any separator it needs between the two.
     */
    public String getPropertiesDirectory() {
        SessionManager sm = fsa.getSessionManagerPrv();
        return sm.getFSAHome() + sm.getProperty("fsa.mib.dir.xmleditor")
                + File.separator;
    }

    public String getPropertiesName() {
        return currentMIBNode.getShortNumberedOIDString();
    }

    /**
     * Built the same way as getPropertiesDirectory, from the images directory property.
     */
    public String getImageDirectory() {
        SessionManager sm = fsa.getSessionManagerPrv();
        return sm.getFSAHome() + sm.getProperty("fsa.mib.dir.images")
                + File.separator;
    }

    /**
     * For a short OID of "1.2" the name is "SplashScreen_1.2.gif".
     */
    public String getSplashScreenName() {
        return "SplashScreen_" + currentMIBNode.getShortNumberedOIDString()
                + ".gif";
    }

    /**
     * Returns null when no site URL can be built, so callers add no button; the listener builds
     * the URL again when clicked instead of keeping the first result.
     */
    public JButton getWebClubButton() {
        if (getWebClubSite() == null) {
            return null;
        }
        JButton webButton = new FButton(webClubText);
        webButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                startBrowser(getWebClubSite());
            }
        });
        return webButton;
    }

    /**
     * Reads the default values of two leaves under the current node from the latest MIB version:
     * the site name at OID+".4.3.1" and the URL tail at OID+".4.3.2". A missing MIB, leaf, default
     * value, or blank string for either returns null.
     */
    public URL getWebClubSite() {
        try {
            String webClubArea = fsa.getProductManagerPrv().getWebClubArea();
            String webSiteOID = currentMIBNode.getNumberedOIDString() + "."
                    + OID_webSiteName;
            MIB mib = fsa.getMIBManagerPrv().getMIB(webSiteOID);
            if (mib == null) {
                return null;
            }
            MIBLeaf webSiteNode = (MIBLeaf) mib.getNode(webSiteOID, mib
                    .getLatestVersion());
            if (webSiteNode == null) {
                return null;
            }
            SnmpVar webSiteValue = webSiteNode.getDefVal();
            if (webSiteValue == null) {
                return null;
            }

            String webSiteName = webSiteValue.getValue();
            if (webSiteName == null || webSiteName.trim().length() == 0) {
                return null;
            }

            String urlTailOID = currentMIBNode.getNumberedOIDString() + "."
                    + OID_urlTail;
            mib = fsa.getMIBManagerPrv().getMIB(urlTailOID);
            if (mib == null) {
                return null;
            }
            MIBLeaf webSiteUrlTailNode = (MIBLeaf) mib.getNode(urlTailOID, mib
                    .getLatestVersion());
            if (webSiteUrlTailNode == null) {
                return null;
            }
            SnmpVar webSiteUrlTailValue = webSiteUrlTailNode.getDefVal();
            if (webSiteUrlTailValue == null) {
                return null;
            }

            String urlTail = webSiteUrlTailValue.getValue();
            if (urlTail == null || urlTail.trim().length() == 0) {
                return null;
            }
            // The URL is the urlhead property, then the web club area plus '.', unless the area is
            // "Other" (case ignored), then site name, '/', tail; area "A", name "N", tail "T"
            // gives head+"A.N/T", and area "Other" gives head+"N/T".
            URL url = new URL(fsa.getSessionManagerPrv().getProperty(
                    "fsa.product.webclub.urlhead")
                    + ((webClubArea.equalsIgnoreCase("Other")) ? "" : webClubArea
                            + '.') + webSiteName + '/' + urlTail);
            return url;
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    public ImageIcon getImageIcon(String pathName) {
        return new ImageIcon(pathName);
    }

    public final String getResource(Class cl, String name) {
        return Resources.getResourceAsString(cl, name);
    }

    /**
     * Reads the whole file into an in-memory buffer in 1024-byte chunks; open and read failures
     * propagate as IOException, and the finally block closes the input again on every path,
     * ignoring errors from that second close.
     */
    public FByteArrayOutputStream getFile(String propName) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(propName);
            FByteArrayOutputStream out = new FByteArrayOutputStream();
            IOUtils.copyStream(in, out, 1024);
            in.close();
            out.close();
            return out;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public Properties getResourceProperties(String resName) {
        // check available property files according to the priority as follows:
        // resource name_language_country_variant
        // resource name_language_country
        // resource name_language
        // resource name
        // if some file isn't found, try the next one etc.

        // only one property-file is loaded; no chaining is used

        Locale locale = fsa.getSessionManagerPrv().getSupportedLocale();
        // Locale returns empty strings for missing parts, hence the length checks.
        String country = locale.getCountry();
        String language = locale.getLanguage();
        String variant = locale.getVariant();
        // Candidate names build on each other; for resName "p" and locale de_CH they are
        // dir/p.properties, dir/p_de.properties and dir/p_de_CH.properties, with no variant path.
        String incname = getPropertiesDirectory() + resName;
        String path0 = incname + ".properties";
        String path1 = null;
        String path2 = null;
        String path3 = null;
        if (language != null && language.length() > 0) {
            incname += '_' + language;
            path1 = incname + ".properties";
            if (country != null && country.length() > 0) {
                incname += '_' + country;
                path2 = incname + ".properties";
                if (variant != null && variant.length() > 0) {
                    incname += '_' + variant;
                    path3 = incname + ".properties";
                }
            }
        }
        String path;
        // The most specific existing file wins; the base file is chosen even when it does not
        // exist, and the load below then leaves the properties empty.
        if (path3 != null && IOUtils.exists(path3)) {
            path = path3;
        } else if (path2 != null && IOUtils.exists(path2)) {
            path = path2;
        } else if (path1 != null && IOUtils.exists(path1)) {
            path = path1;
        } else {
            path = path0;
        }

        // loading errors are ignored; the properties are then left empty
        Properties properties = new Properties();
        try (InputStream propIn = new FileInputStream(path)) {
            properties.load(propIn);
        } catch (IOException e) {
        }
        return properties;
    }

    /**
     * A malformed string is only logged, and no browser is started.
     */
    public void startBrowser(String url) {
        try {
            startBrowser(new URL(url));
        } catch (MalformedURLException ex) {
            ErrorLog.log(ex);
        }
    }

    public void startBrowser(URL url) {
        fsa.getGUIManagerPrv().startDefaultBrowser(url);
    }

    public boolean isReadOnly() {
        return fsa.getSessionManagerPrv().isReadOnlyMode();
    }

    /**
     * Throws ClassCastException when the OID resolves to a node that is not a leaf.
     */
    public MIBLeaf getMIBLeaf(String OID) {
        return (MIBLeaf) getMIBNode(OID);
    }

    /**
     * Resolves the node in the latest MIB version in which the OID exists; -1 means it exists in
     * no version, so the result is null.
     */
    public MIBNode getMIBNode(String OID) {
        MIB mib = fsa.getMIBManagerPrv().getMIB(OID);
        if (mib == null) {
            return null;
        }
        int version = mib.getLastVersionOfExistence(OID);
        if (version == -1) {
            return null;
        }
        MIBNode node = mib.getNode(OID, version);
        return node;
    }

    /**
     * Picks the default status viewer class for a node, testing leaf, table, product and tree in
     * that order and taking the first match; other types give null, which getStatusLine treats as
     * the built-in leaf view.
     */
    private String getStatusEditorNameByNodeType(MIBNode node) {
        if (node instanceof MIBLeaf)
            return "com.telteno.fsa.status.editors.LeafEditor";
        if (node instanceof MIBTable)
            return "com.telteno.fsa.status.editors.TableEditor";
        if (node instanceof MIBProduct)
            return "com.telteno.fsa.product.xmleditor.MainViewer";
        if (node instanceof MIBTree)
            return "com.telteno.fsa.status.editors.TreeEditor";
        return null;
    }

    /**
     * The editor is editable unless the session is read-only, and defVal tells it whether the
     * value shown is an inherited default rather than an override.
     */
    private ValueEditor getEditor(int nodeType, boolean multiline,
            boolean useUnicode, SnmpVar var, boolean defVal) {
        ValueEditor editor = ValueEditor.getEditor(nodeType, multiline, false,
                useUnicode);
        editor.setDefault(defVal);
        editor.setEditable(!isReadOnly());
        editor.setValue(var);
        return editor;
    }

    /**
     * Only leaves carry policies: the explicit policy is used when set, otherwise the default
     * policy; any other node type gives null.
     */
    public SnmpVar getValue(MIBNode node) {
        ExtendedVar value = null;
        if (node instanceof MIBLeaf) {
            value = fsa.getPolicyManagerPrv().getPolicy(node);
            if (value == null) {
                value = fsa.getPolicyManagerPrv().getDefaultPolicy(node);
            }
        }
        return (SnmpVar) value;
    }

    /**
     * Same lookup as getValue(MIBNode), but for an explicit domain instead of the current one.
     */
    public SnmpVar getValue(Domain d, MIBNode node) {
        SnmpVar value = null;
        if (node instanceof MIBLeaf) {
            PolicyManager pm = fsa.getPolicyManagerPrv();
            value = (SnmpVar) pm.getPolicy(d, node);
            if (value == null) {
                value = (SnmpVar) pm.getDefaultPolicy(d, node);
            }
        }
        return value;
    }

    public boolean isOverridden(MIBNode node) {
        return fsa.getPolicyManagerPrv().isOverridden(node);
    }

    public boolean isOverridden(Domain domain, MIBNode node) {
        return fsa.getPolicyManagerPrv().isOverridden(domain, node);
    }

    /**
     * Status is looked up by numbered OID and exists only for leaves; other node types give null.
     */
    public SnmpVar getStatus(MIBNode node) {
        SnmpVar value = null;
        if (node instanceof MIBLeaf) {
            value = (SnmpVar) fsa.getStatusManagerPrv().getStatus(
                    node.getNumberedOIDString());
        }
        return value;
    }

    /**
     * Re-resolves the node in the MIB version that the status manager assigns to the current
     * domain, so visibility follows that version; a node absent from that version is not showing.
     */
    public boolean isShowing(MIBNode node) {
        if (node == null) {
            return false;
        }
        int version = fsa.getStatusManagerPrv()
                .obtainMIBVersionForDomain(node.getMIB(),
                        fsa.getDomainManagerPrv().getCurrentDomain());
        // The re-resolved node replaces the parameter, so isShowing is asked of the
        // version-specific node.
        node = node.getMIB().getNode(node.getNumberedOIDString(), version);
        if (node == null) {
            return false;
        }
        return node.isShowing();
    }

    /**
     * An SnmpVar is stored as given; any other object is converted through initValue, keeping the
     * restriction of the current value.
     */
    public void setValue(MIBLeaf leaf, Object value) {
        if (value instanceof SnmpVar) {
            fsa.getPolicyManagerPrv().setPolicy(leaf, (SnmpVar)value);
        } else {
            SnmpVar curValue = getValue(leaf);
            SnmpVar newValue = initValue(leaf, curValue, value);
            fsa.getPolicyManagerPrv().setPolicy(leaf, newValue);
        }
    }

    public void setCustomHelp(Component c, String helpText) {
        helper.replaceComponentHelp(c, helpText);
    }

    /**
     * Help reaches the extension manager only while activated and not suspended; otherwise the
     * call is dropped.
     */
    public void setHelp(String helpText) {
        if (activated && !suspended) {
            fsa.getExtensionManagerPrv().setHelp(helpText);
        }
    }

    /**
     * initValue already yields an SnmpVar, so setValue stores it without a second conversion.
     */
    private void setValueFromEditor(MIBLeaf leaf, Object value) {
        setValue(leaf, initValue(leaf, getValue(leaf), value));
    }

    /**
     * Creates an SnmpVar for the leaf from the given value, keeping the
     * restriction of the old value.
     */
    private SnmpVar initValue(MIBLeaf leaf, SnmpVar old, Object value) {
        try {
            // With no old value the restriction is a plain one that is neither hidden nor final;
            // the constructors take the hidden flag first and the final flag second.
            PolicyRestriction restr = old != null ? old
                    .getPolicyRestriction() : new PolicyRestriction(false,
                    false);
            // An SnmpVar argument passes on its string and visible values, other objects their
            // toString with no visible value, and null becomes the empty string; any exception is
            // logged and null returned.
            if (value != null) {
                if (value instanceof SnmpVar) {
                    SnmpVar snmpVar = (SnmpVar)value;
                    return SnmpVar.createSnmpVar(leaf, snmpVar.getValue()
                            .toString(), restr, snmpVar.getVisibleValue());
                }
                return SnmpVar.createSnmpVar(leaf, value.toString(), restr, null);
            } else {
                return SnmpVar.createSnmpVar(leaf, "", restr, null);
            }
        } catch (Exception err) {
            ErrorLog.log("XmlEngine: init value error: " + err.getMessage());
            ErrorLog.log(err);
            return null;
        }
    }

    // creates check boxes for MIBLeaf final/hidden restrictions
    public JCheckBox getRestrictionEditorComponent(final MIBLeaf mibLeaf,
            final boolean useFinal, final ValueEditor editor) {
        // One box edits either the final or the hidden flag of the leaf's restriction, depending
        // on useFinal.
        final JCheckBox box = new FCheckBox(
                (useFinal) ? finalCheckBoxLabel : hiddenCheckBoxLabel);
        // The listener rebuilds the restriction with the same kind and content (choice list or
        // range bounds) and replaces only the flag this box controls; with useFinal, box checked
        // and an old restriction that is hidden but not final, the new one is hidden and final.
        ActionListener boxListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SnmpVar oldValue = getValue(mibLeaf);

                // need to create new restriction for be able to set value with
                // a new restr in editor
                String sValue = oldValue.getValue();
                String visibleValue = oldValue.getVisibleValue();
                PolicyRestriction rest = oldValue.getPolicyRestriction();
                if (rest == null) {
                    rest = new PolicyRestriction(false, false);
                }
                PolicyRestriction newrest = null;
                if (rest instanceof PolicyChoice) {
                    PolicyChoice rest2 = (PolicyChoice) rest;
                    // The choices are copied into a new array so a new PolicyChoice can carry the
                    // changed flags.
                    SnmpVar[] vars = new SnmpVar[rest2.size()];
                    for (int x = 0; x < vars.length; x++) {
                        vars[x] = rest2.choiceAt(x);
                    }
                    newrest = (PolicyRestriction) new PolicyChoice(vars,
                            (useFinal) ? rest.isHidden() : box.isSelected(),
                            (useFinal) ? box.isSelected() : rest.isFinal());
                } else if (rest instanceof PolicyRange) {
                    PolicyRange rest2 = (PolicyRange) rest;
                    newrest = (PolicyRestriction) new PolicyRange(rest2
                            .getLongLower(), rest2.getLongHigher(),
                            (useFinal) ? rest.isHidden() : box.isSelected(),
                            (useFinal) ? box.isSelected() : rest.isFinal());
                } else {
                    newrest = (PolicyRestriction) new PolicyRestriction(
                            (useFinal) ? rest.isHidden() : box.isSelected(),
                            (useFinal) ? box.isSelected() : rest.isFinal());
                }

                // Value and visible value are kept as they were; only the restriction changes.
                SnmpVar newValue = SnmpVar.createSnmpVar(mibLeaf, sValue,
                        newrest, visibleValue);

                setValue(mibLeaf, newValue);
                // The leaf now has its own policy, so the editor stops showing it as a default.
                editor.setDefault(false);
            }
        };
        box.addActionListener(boxListener);
        // In read-only mode the box is still returned, but disabled.
        if (isReadOnly())
            box.setEnabled(false);
        return box;
    }

    /**
     * Help is cleared before activated goes false, because setHelp ignores calls once the object
     * is inactive; initialActivation is cleared so a later initialUpdate does not reactivate,
     * which is left to updateAll.
     */
    public void stop(boolean stopCustomEditors) {
        initialActivation = false;
        setHelp("");
        activated = false;

        if (stopCustomEditors) {
            stopEditorsOnAllTabs();
        }
    }

    /**
     * Keys are tab title plus mode suffix; the first panel registered under a key is kept.
     */
    HashMap tabPanels = new HashMap();

    /**
     * A repeated key such as "General"+"EM" is ignored, so each tab is registered once per mode
     * even though many lines report the same tab.
     */
    public void addTabPanel(XmlEngine.TabPanel tabPanel, boolean isEditorMode) {
        String key = tabPanel.title + ((isEditorMode) ? EDITOR_MODE : STATUS_MODE);
        if (tabPanels.containsKey(key)) {
            return;
        }
        tabPanels.put(key, tabPanel);
    }

    public XmlEngine.TabPanel getTabPanel(String title, boolean isEditorMode) {
        String key = title + ((isEditorMode) ? EDITOR_MODE : STATUS_MODE);
        return (XmlEngine.TabPanel) tabPanels.get(key);
    }

    /**
     * An unknown title does nothing and leaves startedTabPanel unchanged.
     */
    public void startEditorsOnTab(String title, boolean isEditorMode) {
        XmlEngine.TabPanel tabPanel = getTabPanel(title, isEditorMode);
        if (tabPanel != null) {
            tabPanel.startEditors();
            startedTabPanel = tabPanel;
        }
    }

    /**
     * Stops only the tab remembered by the last single-tab start or restart, then forgets it.
     */
    public void stopEditorsOnStartedTab() {
        if (startedTabPanel != null) {
            startedTabPanel.stopEditors();
            startedTabPanel = null;
        }
    }

    /**
     * Unlike restartEditorsOnTab, this forgets the tab after restarting it.
     */
    public void restartEditorsOnStartedTab() {
        if (startedTabPanel != null) {
            startedTabPanel.restartEditors();
            startedTabPanel = null;
        }
    }

    public void restartEditorsOnTab(String title, boolean isEditorMode) {
        XmlEngine.TabPanel tabPanel = getTabPanel(title, isEditorMode);
        if (tabPanel != null) {
            tabPanel.restartEditors();
            startedTabPanel = tabPanel;
        }
    }

    /**
     * Stops every registered tab in both modes and forgets the started tab.
     */
    public void stopEditorsOnAllTabs() {
        Iterator i =tabPanels.values().iterator();
        while (i.hasNext()){
            ((XmlEngine.TabPanel) i.next()).stopEditors();
        }
        startedTabPanel = null;
    }

    /**
     * Restarts every registered tab without changing startedTabPanel.
     */
    public void restartEditorsOnAllTabs() {
        Iterator i =tabPanels.values().iterator();
        while (i.hasNext()){
            ((XmlEngine.TabPanel) i.next()).restartEditors();
        }
    }

    private boolean isEditorMode() {
        return editorMode;
    }

    /**
     * Refresh order: custom line visibility, tab editor start (all tabs restarted on a new domain,
     * otherwise only the selected tab in this object's mode), default editor values and error
     * flags, restriction boxes, then first-time activation.
     */
    public void initialUpdate(boolean newDomain) {
        for (int x = 0; x < customEditors.size(); x++) {
            try {
                EditorLine el = (EditorLine) customEditors.get(x);
                el.setCustomEditorVisible(isShowing(el.node));
            } catch (Exception err) {
                ErrorLog.log(err);
            }
        }

        if (newDomain) {
            restartEditorsOnAllTabs();
        } else {
            int selIndex = engine.tabbedPane.getSelectedIndex();
            // getSelectedIndex returns -1 when no tab is selected, and then no editors are
            // started.
            if (selIndex != -1) {
                startEditorsOnTab(engine.tabbedPane.getTitleAt(selIndex), isEditorMode());
            }
        }

        for (int x = 0; x < defaultEditors.size(); x++) {
            EditorLine el = (EditorLine) defaultEditors.get(x);

            // Status lines show the live status value; policy lines further down show the
            // effective policy and whether it is only a default.
            if (el.isStatus) {
                el.editor.setValue(getStatus(el.node));
                if (el.node instanceof MIBLeaf) {
                    // A non-zero result from the value and restriction check marks the editor as
                    // being in error.
                    el.editor.setError(fsa.getPolicyManagerPrv()
                            .checkValueAndRestrictions((MIBLeaf) el.node) != 0);
                }
                el.setDefaultEditorVisible(isShowing(el.node));
            } else {
                SnmpVar var = getValue(el.node);
                el.editor.setValue(var);
                el.editor.setDefault(!isOverridden(el.node));
                if (el.node instanceof MIBLeaf) {
                    el.editor
                            .setError(fsa.getPolicyManagerPrv()
                                    .checkValueAndRestrictions((MIBLeaf) el.node) != 0);
                }
                el.setDefaultEditorVisible(isShowing(el.node));
            }
        }

        for (int x = 0; x < finalRestrictionEditors.size(); x++) {
            EditorLine ev = (EditorLine) finalRestrictionEditors.get(x);
            SnmpVar nodeValue = getValue(ev.node);
            // A missing value or restriction counts as neither final nor hidden, so the boxes are
            // cleared.
            PolicyRestriction nodeRestriction = (nodeValue != null && nodeValue
                    .getPolicyRestriction() != null) ? nodeValue
                    .getPolicyRestriction() : new PolicyRestriction(false,
                    false);
            ev.finalComponent.setSelected(nodeRestriction.isFinal());
        }
        for (int x = 0; x < hiddenRestrictionEditors.size(); x++) {
            EditorLine ev = (EditorLine) hiddenRestrictionEditors.get(x);
            SnmpVar nodeValue = getValue(ev.node);
            PolicyRestriction nodeRestriction = (nodeValue != null && nodeValue
                    .getPolicyRestriction() != null) ? nodeValue
                    .getPolicyRestriction() : new PolicyRestriction(false,
                    false);
            ev.hiddenComponent.setSelected(nodeRestriction.isHidden());
        }

        // Only the first call after construction activates and refreshes help; after stop,
        // activation comes from updateAll instead.
        if (initialActivation) {
            activated = true;
            helper.refreshHelp();
            initialActivation = false;
        }
        initialUpdateCalled = true;
    }

    /**
     * Sets activated first so the first-activation branch in initialUpdate is skipped, then
     * refreshes help here behind a null check.
     */
    public void updateAll(boolean newDomain) {
        initialActivation = false;
        activated = true;

        initialUpdate(newDomain);

        if (helper != null) {
            helper.refreshHelp();
        }
    }

    /**
     * Clears the policy settings of the node of this editor line and
     * refreshes the editor and its restriction boxes.
     */
    final void clearPolicies(EditorLine el) {
        // After the clear, getValue falls back to the default policy, which is then shown as a
        // default with its error flag and restriction boxes.
        fsa.getPolicyManagerPrv().clearPolicies(el.node);

        // set default editor value
        SnmpVar s = getValue(el.node);
        el.editor.setDefault(true);
        el.editor.setValue(s);
        if (el.node instanceof MIBLeaf)
            el.editor.setError(fsa.getPolicyManagerPrv()
                    .checkValueAndRestrictions((MIBLeaf) el.node) != 0);

        // update final and hidden component boxes
        PolicyRestriction restr = null;
        if (s != null) {
            restr = s.getPolicyRestriction();
        }
        if (restr == null) {
            restr = new PolicyRestriction(false, false);
        }
        // Only lines built with final or hidden boxes have those components; others keep null.
        if (el.finalComponent != null) {
            el.finalComponent.setSelected(restr.isFinal());
        }
        if (el.hiddenComponent != null) {
            el.hiddenComponent.setSelected(restr.isHidden());
        }
    }

    /**
     * Acts only when the confirmation dialog returns 0; it then forces the node's policies from
     * the current domain to its subdomains under the current policy data ID.
     */
    private void clearAllPolicies(EditorLine el) {
        // force the policies of the node to subdomains after confirmation
        GUIManager guiManager = fsa.getGUIManagerPrv();
        if (guiManager.askConfirmation(menuClearAllQuestion) == 0) {
            Domain domain = fsa.getDomainManagerPrv().getCurrentDomain();
            String currentPolicyDataID = fsa.getPolicyDataManagerPrv()
                    .getCurrentPolicyDataID();
            FArrayList affectedDomains = new FArrayList();
            fsa.getPolicyManagerPrv().forcePoliciesToSubdomains(domain,
                    el.node, currentPolicyDataID, -1, affectedDomains);
        }
    }

    /**
     * Status lines select the node in the status view, policy lines in the policy view.
     */
    final void gotoNode(EditorLine el) {
        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        if (el.isStatus) {
            guiManager.getStatusView().setSelectedItem(el.node);
        } else {
            guiManager.getPolicyView().setSelectedItem(el.node);
        }
    }

    /**
     * Built once and shared by all editor lines; the menu items find their line through
     * popComponent when chosen, not when the menu is built.
     */
    private void initEditorPopper() {
        if (editorPopper != null)
            return;

        final JMenuItem clearItem = new JMenuItem(menuClearLabel);
        clearItem.setAccelerator(KeyStroke.getKeyStroke(keyClear, POPMENU_MASK));
        final JMenuItem gotoItem = new JMenuItem(menuGotoLabel);
        gotoItem.setAccelerator(KeyStroke.getKeyStroke(keyGoto, POPMENU_MASK));
        final JMenuItem clearAllItem = new JMenuItem(menuClearAllLabel);
        clearAllItem.setAccelerator(KeyStroke.getKeyStroke(keyClearAll,
                POPMENU_MASK));
		final JMenuItem reportItem = new JMenuItem(reportLabel);
		reportItem.setAccelerator(KeyStroke.getKeyStroke(keyDomainValues,
														POPMENU_MASK));
		

        final JPopupMenu jpm = new FPopupMenu();

        class MenuActionListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                // The line is the one mapped to the component that opened the menu.
                EditorLine el = (EditorLine) popComponentTable
                        .get(popComponent);
                if (e.getSource() == clearItem) {
                    clearPolicies(el);
                } else if (e.getSource() == gotoItem) {
                    gotoNode(el);
                } else if (e.getSource() == clearAllItem) {
                    clearAllPolicies(el);
                } else if (e.getSource() == reportItem) {
                    // The domain values dialog is placed at contextMenuOrigin, computed when the
                    // menu was triggered.
                    DomainValuesDialogManager domainValuesDialogManager =
                        (DomainValuesDialogManager) fsa.getContext().getModule(DomainValuesDialogManager.moduleID);
					domainValuesDialogManager.show((MIBLeaf) el.node, contextMenuOrigin);                
                }
            }
        }

        ActionListener al = new MenuActionListener();
        clearItem.addActionListener(al);
        gotoItem.addActionListener(al);
        clearAllItem.addActionListener(al);
		reportItem.addActionListener(al);

        jpm.add(gotoItem);
        jpm.addSeparator();
        // In read-only sessions the clear items are left out of the menu.
        if (!isReadOnly()) {
            jpm.add(clearItem);
            jpm.add(clearAllItem);
            jpm.addSeparator();
        }
		jpm.add(reportItem);
		jpm.pack();
        editorPopper = jpm;

        class PopupListener extends MouseAdapter {

            private JPopupMenu pm;

            public PopupListener(JPopupMenu pm) {
                this.pm = pm;
            }

            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                // The trigger can come on press or release depending on platform, hence both
                // handlers.
                if (e.isPopupTrigger()) {
                    popComponent = e.getComponent();
                    EditorLine el = (EditorLine) popComponentTable
                            .get(popComponent);
                    // Clear is enabled only when the node is overridden; clear-all is disabled in
                    // the host domain.
                    clearItem.setEnabled(isOverridden(el.node));
                    boolean enabled = !fsa.getDomainManagerPrv()
                            .getCurrentDomain().isHost();
                    clearAllItem.setEnabled(enabled);
                    
                    
                    // The event point is translated to screen coordinates; a click at (10,4) in a
                    // component at screen (200,300) gives (210,304).
                    contextMenuOrigin = e.getPoint();
                    Point inokerPostion = popComponent.getLocationOnScreen();
                   	contextMenuOrigin.translate(inokerPostion.x, inokerPostion.y);

                    if (popComponent instanceof JComponent) {
                        JComponent jcomp = (JComponent) popComponent;
                        int xx = e.getX();
                        int yy = e.getY();
                        Container cont = jcomp.getTopLevelAncestor();
                        Dimension dim = jpm.getSize();
                        // An unshown menu reports zero size, so its preferred size is used
                        // instead.
                        if (dim.width == 0 || dim.height == 0) {
                            dim = jpm.getPreferredSize();
                        }
                        // If the menu would pass the right or bottom edge of the top-level window,
                        // it is shifted left or up by the overflow plus 5 pixels; xx=50, component
                        // at x=700 and width 120 give 870 against a window edge at 800, so xx
                        // becomes 50-75=-25.
                        int rx1 = xx + jcomp.getLocationOnScreen().x
                                + dim.width;
                        int ry1 = yy + jcomp.getLocationOnScreen().y
                                + dim.height;
                        int rx2 = cont.getLocationOnScreen().x + cont.getWidth();
                        int ry2 = cont.getLocationOnScreen().y
                                + cont.getHeight();
                        if (rx1 > rx2)
                            xx -= rx1 - rx2 + 5;
                        if (ry1 > ry2)
                            yy -= ry1 - ry2 + 5;
                        pm.show(e.getComponent(), xx, yy);
                    } else {
                        pm.show(popComponent, e.getX(), e.getY());
                    }
                }
            }
        }

        editorPopListener = new PopupListener(jpm);

        class PopupKeyListener extends KeyAdapter {

            public void keyPressed(KeyEvent e) {
                // Shortcuts apply only when the modifiers equal Shift+Ctrl exactly; clear and
                // clear-all check the same conditions that enable the menu items.
                if (e.getModifiers() == POPMENU_MASK) {
                    EditorLine el = (EditorLine) popComponentTable.get(e
                            .getComponent());
                    if (e.getKeyCode() == keyGoto) {
                        gotoNode(el);
                    } else if (e.getKeyCode() == keyClear) {
                        if (isOverridden(el.node))
                            clearPolicies(el);
                    } else if (e.getKeyCode() == keyClearAll) {
                        if (!fsa.getDomainManagerPrv().getCurrentDomain()
                                .isHost())
                            clearAllPolicies(el);
                    } else if (e.getKeyCode() == keyDomainValues) {
 						// The dialog opens just below the focused component, at its screen
 						// position moved down by its height.
 						Component invoker = (Component)e.getSource();
 						Point initialPosition = invoker.getLocationOnScreen();
 						initialPosition.y += invoker.getHeight();
						DomainValuesDialogManager domainValuesDialogManager =
							(DomainValuesDialogManager) fsa.getContext().getModule(DomainValuesDialogManager.moduleID);
 						domainValuesDialogManager.show((MIBLeaf) el.node, initialPosition);   
                   	}
                }
            }

        }

        editorPopKeyListener = new PopupKeyListener();
    }

    /**
     * Status lines offer only "go to", built once and shared like the editor menu.
     */
    private void initStatusPopper() {
        if (statusPopper != null)
            return;

        final JMenuItem gotoItem = new JMenuItem(menuGotoLabel);
        gotoItem.setAccelerator(KeyStroke.getKeyStroke(keyGoto, POPMENU_MASK));

        final JPopupMenu jpm = new FPopupMenu();

        class MenuActionListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == gotoItem) {
                    EditorLine el = (EditorLine) popComponentTable
                            .get(popComponent);
                    gotoNode(el);
                }
            }
        }

        ActionListener al = new MenuActionListener();
        gotoItem.addActionListener(al);

        jpm.add(gotoItem);

        jpm.pack();
        statusPopper = jpm;

        class PopupListener extends MouseAdapter {

            private JPopupMenu pm;

            public PopupListener(JPopupMenu pm) {
                this.pm = pm;
            }

            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            /**
             * Uses the same edge adjustment as the editor menu, without enabling items or
             * recording a dialog position.
             */
            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popComponent = e.getComponent();
                    if (popComponent instanceof JComponent) {
                        JComponent jcomp = (JComponent) popComponent;
                        int xx = e.getX();
                        int yy = e.getY();
                        Container cont = jcomp.getTopLevelAncestor();
                        Dimension dim = jpm.getSize();
                        if (dim.width == 0 || dim.height == 0) {
                            dim = jpm.getPreferredSize();
                        }
                        int rx1 = xx + jcomp.getLocationOnScreen().x
                                + dim.width;
                        int ry1 = yy + jcomp.getLocationOnScreen().y
                                + dim.height;
                        int rx2 = cont.getLocationOnScreen().x + cont.getWidth();
                        int ry2 = cont.getLocationOnScreen().y
                                + cont.getHeight();
                        if (rx1 > rx2)
                            xx -= rx1 - rx2 + 5;
                        if (ry1 > ry2)
                            yy -= ry1 - ry2 + 5;
                        pm.show(popComponent, xx, yy);
                    } else {
                        pm.show(popComponent, e.getX(), e.getY());
                    }
                }
            }
        }

        statusPopListener = new PopupListener(jpm);

        class PopupKeyListener extends KeyAdapter {

            public void keyPressed(KeyEvent e) {
                if (e.getModifiers() == POPMENU_MASK
                        && e.getKeyCode() == keyGoto) {
                    EditorLine el = (EditorLine) popComponentTable.get(e
                            .getComponent());
                    gotoNode(el);
                }
            }
        }

        statusPopKeyListener = new PopupKeyListener();
    }

    /**
     * Registers the line for the component and, through recursion, for every nested child, so a
     * right-click or shortcut on any inner part resolves to the same line.
     */
    public void createPopupMenu(EditorLine el, Component comp) {
        if (el.isStatus) {
            initStatusPopper();
            comp.addKeyListener(statusPopKeyListener);
            comp.addMouseListener(statusPopListener);
        } else {
            initEditorPopper();
            comp.addKeyListener(editorPopKeyListener);
            comp.addMouseListener(editorPopListener);
        }
        popComponentTable.put(comp, el);

        if (comp instanceof Container) {
            Container cont = (Container) comp;
            int count = cont.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component ch = cont.getComponent(i);
                createPopupMenu(el, ch);
            }
        }
    }

    /**
     * Creates a panel with XmlEngine-spec gif picture and web-club info at
     * bottom. Panel layout is Gridbag.
     */
    JPanel createSplash(String image, String text) {

        FPanel pan = new FPanel(new FGridBagLayout());
        FGridBagConstraints gbc = FGridBagLayout
                .getSharedConstraints(0, 0, 1, 1, 0, 0,
                        GridBagConstraints.SOUTH,
                        GridBagConstraints.BOTH, 15, 15, 15, 15, 0, 0);
        // With an existing image the splash sits in row 0 and the button moves to row 1 with no
        // top inset; without it, only the button is placed, centred.
        if (new File(image).exists()) {
            SplashPane p = new SplashPane(getImageIcon(image));
            p.setContentType("text/html");
            if (text != null && !text.equals("")) {
                p.setText(text);
            }
            p.addHyperlinkListener(new Hyperactive(p, this));
            pan.add(p, gbc);
            gbc.gridy = 1;
            gbc.top = 0;
        } else {
            gbc.anchor = GridBagConstraints.CENTER;
        }

        // No fill keeps the button at its natural size; when no site URL can be built, no button
        // is added.
        gbc.fill = GridBagConstraints.NONE;
        JButton webButton = getWebClubButton();
        if (webButton != null) {
            pan.add(webButton, gbc);
        }

        return pan;
    }

    /**
     * Creates appropriate editor line, which wraps editor/viewer/custom
     * component with its inline components. Title component is used for editor
     * construction, and will be included in returned EditorLine structure. This
     * editor do not use explicit viewer.
     */
    public EditorLine getEditorLine(String oid, String title,
            boolean useFinal, boolean useHidden,
            XmlEngine.VisibilityGroup visibilityGroup) {
        final EditorLine el = new EditorLine();
        el.visibilityGroup = visibilityGroup;
        final XmlEngine.FSeparatorLabel sl = (visibilityGroup instanceof XmlEngine.FSeparatorLabel) ? (XmlEngine.FSeparatorLabel) visibilityGroup
                : null;

        // the topmost owner of the visibility group is the tab panel
        XmlEngine.VisibilityGroup vg = visibilityGroup;
        // Walks the owner chain to its root, which must be the tab panel that will start and stop
        // custom editors; it is registered in editor mode.
        for (XmlEngine.VisibilityGroup owner = null; (owner = vg.getOwner()) != null;) {
            vg = owner;
        }
        final XmlEngine.TabPanel tabPanel = (XmlEngine.TabPanel) vg;
        addTabPanel(tabPanel, true);

        try {
            MIBNode mibnode = getMIBNode(oid);
            // An unknown OID, like every later failure path, returns a line holding only an empty
            // back panel as placeholder.
            if (mibnode == null) {
                el.backPanel = createBackPanel();
                return el;
            }

            String possibleEditor = mibnode.getEditorClassName();
            // A table with no editor class set gets the policy TableEditor.
            if ((possibleEditor == null || possibleEditor.equals(""))
                    && mibnode instanceof MIBTable) {
                    possibleEditor = "com.telteno.fsa.policy.editors.TableEditor";
            }

            // With no class name only leaves are handled, using a built-in editor; other node
            // types are logged as unsupported.
            if (possibleEditor == null || possibleEditor.equals("")) {
                if (mibnode instanceof MIBLeaf) {
                    final MIBLeaf node = (MIBLeaf) mibnode;
                    SnmpVar var = getValue(node);
                    final ValueEditor editor = getEditor(node.getType(), node
                            .hasMultilineRepresentation(),
                            node.getUseUnicode(), var, !isOverridden(node));
                    editor.setAlignment(JLabel.LEFT);
                    editor.addValueChangeListener(new ValueChangeListener() {
                        // Each edit is stored as the leaf's policy first and then checked, so the
                        // error flag reflects the stored value.
                        public void valueChanged(ValueChangeEvent e) {
                            setValueFromEditor(node, e.getValue());
                            // on value change: store the value, then check
                            // it and set editor's appearance
                            editor
                                    .setError(fsa.getPolicyManagerPrv()
                                            .checkValueAndRestrictions(node) != 0);
                        }
                    });
                    FLabel titL = new FLabel(title);
                    el.titleComponent = titL;
                    if (sl != null) {
                        sl.addGroupMember(titL);
                    }

                    JComponent comp = editor.getComponent();
                    comp.setBorder(new EmptyBorder(0, 6, 0, 5));
                    el.editorComponent = comp;
                    if (sl != null) {
                        sl.addGroupMember(comp);
                    }
                    if (helper != null) {
                        helper.addComponentHelp(titL, node.getHelpText());
                        helper.addComponentHelp(comp, node.getHelpText());
                    }

                    el.editor = editor;
                    el.node = node;
                    el.isStatus = false;

                    defaultEditors.add(el);

                    // Restriction boxes are added here, using helper without a null check, and are
                    // recorded so initialUpdate can sync them.
                    if (useFinal) {
                        JCheckBox rcomp = getRestrictionEditorComponent(node,
                                true, editor);
                        helper.addComponentHelp(rcomp, Resources
                                .get("help.text.final"));
                        el.finalComponent = rcomp;
                        if (sl != null) {
                            sl.addGroupMember(rcomp);
                        }
                        finalRestrictionEditors.add(el);
                    }
                    if (useHidden) {
                        JCheckBox rcomp = getRestrictionEditorComponent(node,
                                false, editor);
                        helper.addComponentHelp(rcomp, Resources
                                .get("help.text.hidden"));
                        el.hiddenComponent = rcomp;
                        if (sl != null) {
                            sl.addGroupMember(rcomp);
                        }
                        hiddenRestrictionEditors.add(el);
                    }
                    // Popup menu and shortcuts are attached to the editor component and all of its
                    // children.
                    createPopupMenu(el, comp);

                    return el;
                }
                ErrorLog.log("XmlEngine: MIBNode type not supported: "
                        + mibnode.toString());
                el.backPanel = createBackPanel();
                return el;
            }

            Module module = null;
            try {
                module = loadExtension(mibnode, possibleEditor);
            } catch (Exception ex) {
                ErrorLog.log("XmlEngine: Module "+possibleEditor+ " initialization error: "+ ex.getMessage());
                ErrorLog.log(ex);
                el.backPanel = createBackPanel();
                return el;
            }

            // The loaded module must be an Editor; its empty back panel is the area the custom
            // editor fills, and the tab panel starts and stops it.
            if (module instanceof Editor) {
                Editor customEditor = (Editor) module;
                el.backPanel = createBackPanel();

                if (helper != null) {
                    helper.addComponentHelp(el.backPanel, mibnode.getHelpText());
                }
                el.customComponent = el.backPanel;
                if (sl != null) {
                    sl.addGroupMember(el.backPanel);
                }
                el.custom = customEditor;
                el.node = mibnode;
                tabPanel.addCustomEditor(el);

                customEditors.add(el);

                return el;
            }
            ErrorLog
                    .log("XmlEditor: editor is not an instance of Editor: "
                            + module + "; class name=" + possibleEditor);
            el.backPanel = createBackPanel();
            return el;

        } catch (Exception err) {
            ErrorLog.log("XmlEngine: General error: " + err.getMessage());
            ErrorLog.log(err);
            el.backPanel = createBackPanel();
            return el;
        }

    }
    
    /**
     * Loads the named extension in a context where the standard policy, status and extension
     * managers, both public and private, are replaced by Xml* versions bound to this node. New
     * instances are made for each call, so each extension gets its own node-scoped managers.
     */
    private Module loadExtension(MIBNode mibNode, String possibleEditor) {
        ExtensionManagerPrv extensionManager = fsa.getExtensionManagerPrv();
        // Maps standard public module IDs to the IDs of their replacements, with the replacement
        // instances stored under those IDs in the next map.
        Map publicIDsToCustomIDs = new HashMap(4);
        publicIDsToCustomIDs.put(PolicyManager.moduleID, XmlPolicyManager.moduleID);
        publicIDsToCustomIDs.put(StatusManager.moduleID, XmlStatusManager.moduleID);
        publicIDsToCustomIDs.put(ExtensionManager.moduleID, XmlExtensionManager.moduleID);

        Map customizedPublicInterfaceImplementations = new HashMap(4);
        XmlPolicyManager xmlPolicyManager = new XmlPolicyManager();
        XmlStatusManager xmlStatusManager = new XmlStatusManager();
        XmlExtensionManager xmlExtensionManager = new XmlExtensionManager(this);
        customizedPublicInterfaceImplementations.put(XmlPolicyManager.moduleID, xmlPolicyManager);
        customizedPublicInterfaceImplementations.put(XmlStatusManager.moduleID, xmlStatusManager);
        customizedPublicInterfaceImplementations.put(XmlExtensionManager.moduleID, xmlExtensionManager);
        
        // The private manager interfaces are redirected the same way.
        Map privateIDsToCustomIDs = new HashMap(4);
        privateIDsToCustomIDs.put(PolicyManagerPrv.moduleID, XmlPolicyManagerPrv.moduleID);
        privateIDsToCustomIDs.put(StatusManagerPrv.moduleID, XmlStatusManagerPrv.moduleID);
        privateIDsToCustomIDs.put(ExtensionManagerPrv.moduleID, XmlExtensionManagerPrv.moduleID);
        
        Map customizedPrivateInterfaceImplementations = new HashMap(4);
        XmlPolicyManagerPrv xmlPolicyManagerPrv = new XmlPolicyManagerPrv();
        XmlStatusManagerPrv xmlStatusManagerPrv = new XmlStatusManagerPrv();
        XmlExtensionManagerPrv xmlExtensionManagerPrv = new XmlExtensionManagerPrv(this);
        customizedPrivateInterfaceImplementations.put(XmlPolicyManagerPrv.moduleID, xmlPolicyManagerPrv);
        customizedPrivateInterfaceImplementations.put(XmlStatusManagerPrv.moduleID, xmlStatusManagerPrv);
        customizedPrivateInterfaceImplementations.put(XmlExtensionManagerPrv.moduleID, xmlExtensionManagerPrv);

        // NOTE: setCurrentMIBNode exists only in custom implementations
        xmlPolicyManagerPrv.setCurrentMIBNode(mibNode);
        xmlStatusManagerPrv.setCurrentMIBNode(mibNode);
        xmlPolicyManager.setCurrentMIBNode(mibNode);
        xmlStatusManager.setCurrentMIBNode(mibNode);
        
        Extension extension = extensionManager.loadExtensionInCustomContext(new ClassNameModuleID(possibleEditor),
                                                                                          publicIDsToCustomIDs, customizedPublicInterfaceImplementations,
                                                                                          privateIDsToCustomIDs, customizedPrivateInterfaceImplementations);
        // The extension managers are made before the extension exists, so it is handed to them
        // after loading.
        xmlExtensionManager.setExtension(extension);
        xmlExtensionManagerPrv.setExtension(extension);
        return extension;
    }

    /**
     * Creates appropriate status line, which wraps status info component with
     * some inline components. The returned EditorLine will have component(s),
     * which is added to current view. Note: LeafEditor is created if the
     * viewer is null or is the status LeafEditor.
     */
    public EditorLine getStatusLine(String oid, String title,
            XmlEngine.VisibilityGroup visibilityGroup) {

        final EditorLine el = new EditorLine();
        el.visibilityGroup = visibilityGroup;
        final XmlEngine.FSeparatorLabel sl = (visibilityGroup instanceof XmlEngine.FSeparatorLabel) ? (XmlEngine.FSeparatorLabel) visibilityGroup
                : null;

        // the topmost owner of the visibility group is the tab panel
        XmlEngine.VisibilityGroup vg = visibilityGroup;
        for (XmlEngine.VisibilityGroup owner = null; (owner = vg.getOwner()) != null;) {
            vg = owner;
        }
        final XmlEngine.TabPanel tabPanel = (XmlEngine.TabPanel) vg;
        addTabPanel(tabPanel, false);

        try {
            MIBNode mibnode = getMIBNode(oid);
            if (mibnode == null) {
                el.backPanel = createBackPanel();
                return el;
            }

            // The viewer class comes from the node, falling back to a default chosen by node type.
            String possibleEditor = mibnode.getViewerClassName();
            if (possibleEditor == null) {
                possibleEditor = getStatusEditorNameByNodeType(mibnode);
            }

            // With no viewer or the status LeafEditor, leaves get a built-in read-only editor;
            // other types get only a placeholder.
            if (possibleEditor == null
                    || possibleEditor
                            .equals("com.telteno.fsa.status.editors.LeafEditor")) {
                if (mibnode instanceof MIBLeaf) {
                    final MIBLeaf node = (MIBLeaf) mibnode;
                    SnmpVar var = getValue(node);
                    ValueEditor editor = getEditor(node.getType(), node
                            .hasMultilineRepresentation(),
                            node.getUseUnicode(), var, !isOverridden(node));
                    // Status values are never shown as defaults or made editable, whatever the
                    // session mode.
                    editor.setDefault(false);
                    editor.setEditable(false);
                    JComponent comp = editor.getComponent();
                    comp.setBorder(new EmptyBorder(0, 5, 0, 5));
                    JLabel titL = new FLabel(title);

                    el.titleComponent = titL;
                    el.editorComponent = comp;

                    if (sl != null) {
                        sl.addGroupMember(titL);
                    }
                    if (sl != null) {
                        sl.addGroupMember(comp);
                    }
                    if (helper != null) {
                        helper.addComponentHelp(titL, node.getHelpText());
                        helper.addComponentHelp(comp, node.getHelpText());
                    }

                    el.editor = editor;
                    el.node = node;
                    el.isStatus = true;
                    defaultEditors.add(el);

                    createPopupMenu(el, comp);

                    return el;
                }
                el.backPanel = createBackPanel();
                return el;
            }

            Module module = null;
            try {
                module = loadExtension(mibnode, possibleEditor);
            } catch (Exception ex) {
                ErrorLog.log("XmlEngine: internal status component generation error: "+ ex.getMessage());
                ErrorLog.log(ex);
                el.backPanel = createBackPanel();
                return el;
            }

            if (module instanceof Editor) {
                Editor customEditor = (Editor) module;
                el.backPanel = createBackPanel();
                // Trees use the back panel as a custom component with no title; other types get a
                // title label and use the back panel as their editor component.
                if (mibnode instanceof MIBTree) {
                    el.customComponent = el.backPanel;
                    if (sl != null) {
                        sl.addGroupMember(el.backPanel);
                    }
                    if (helper != null) {
                        helper.addComponentHelp(el.backPanel, mibnode
                                .getHelpText());
                    }
                } else {
                    JLabel titL = new FLabel(title);
                    el.titleComponent = titL;

                    if (sl != null) {
                        sl.addGroupMember(titL);
                    }
                    el.editorComponent = el.backPanel;
                    if (sl != null) {
                        sl.addGroupMember(el.backPanel);
                    }
                    el.customComponent = null;
                    if (helper != null) {
                        helper.addComponentHelp(el.backPanel, mibnode
                                .getHelpText());
                        helper.addComponentHelp(titL, mibnode.getHelpText());
                    }
                }

                el.custom = customEditor;
                el.node = mibnode;
                el.isStatus = true;
                tabPanel.addCustomEditor(el);

                customEditors.add(el);

                return el;
            }
            ErrorLog
                    .log("XmlEditor: editor is not an instance of Editor: "
                            + module + "; class name=" + possibleEditor);
            el.backPanel = createBackPanel();
            return el;

        } catch (Exception err) {
            ErrorLog
                    .log("XmlEditor: internal status component generation error: "
                            + err.getMessage());
            ErrorLog.log(err);
            el.backPanel = createBackPanel();
            return el;
        }
    }

    /**
     * Gives each call a new empty panel with the shared 100x100 preferred size, used both as a
     * placeholder and as the host area of custom editors.
     */
    private static JPanel createBackPanel() {
        FPanel backPanel = new FPanel(new BorderLayout());
        backPanel.setPreferredSize(prefBackPanelSize);
        return backPanel;
    }
}
