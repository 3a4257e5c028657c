/*
 * Builds and keeps up to date the per-OID editor and status lines that an XML-described view
 * places on its tabs, for one MIB node in either editor or status mode. Each requested OID is
 * resolved against the MIB version of the domain selected in the GUI. It then becomes either a
 * custom extension editor in a back panel, or a built-in ValueEditor with a title label, optional
 * final and hidden check boxes, a context menu and key shortcuts. The lines are collected in lists
 * and tab panels that initialUpdate and updateAll walk to reload values, restrictions, error flags
 * and visibility, and to start, stop or restart custom editors. The engine and component helper
 * must be set before activation, since the update, suspend and help code use them. It also loads
 * locale-specific properties, images, splash screen names and a web link button for the node.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.Link;
import com.telteno.common.io.IOUtils;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.fsa.policy.editors.DomainValuesDialogManager;
import com.telteno.fsa.policy.editors.EditTableLinkHelper;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.status.StatusView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

final class FSAUtil {
  /**
   * Suffix added to the node's numbered OID to find the leaf whose default value is the tail of
   * the web link.
   */
  private static final String OID_URL_TAIL = "4.3.2";
  /**
   * Suffix added to the node's numbered OID to find the leaf whose default value is the site name
   * used in the web link.
   */
  private static final String OID_WEB_SITE_NAME = "4.3.1";
  /**
   * EDITOR_MODE and STATUS_MODE are appended to a tab title to form the tabPanels key, so one
   * title registers separately in each mode; "General" gives "GeneralEM" and "GeneralSM".
   */
  private static final String EDITOR_MODE = "EM";
  private static final String STATUS_MODE = "SM";

  /**
   * Source of every manager used here: session, MIB, status, policy, GUI and extension managers.
   */
  final FspmcApi fspmc;
  /**
   * The node this view is built for; its OID names the properties file, the splash screen and the
   * web link leaves.
   */
  private final MIBNode currentMIBNode;
  /**
   * Decides which mode initialUpdate passes when it starts the editors on the selected tab.
   */
  private final boolean editorMode;
  /**
   * Must be set through setComponentHelper before setSuspend or the first activation, which use it
   * directly; updateAll and the line builders check it for null.
   */
  private ComponentHelper helper = null;

  // editors and labels for oids in this product that don't have custom editor
  private final List defaultEditors = new Vector();

  // editors and labels for oids that have custom editor
  private final List customEditors = new Vector();

  /**
   * Editor lines created with useFinal; initialUpdate syncs their final check box from the stored
   * restriction.
   */
  private final List finalRestrictionEditors = new Vector();
  /**
   * Editor lines created with useHidden; initialUpdate syncs their hidden check box from the
   * stored restriction.
   */
  private final List hiddenRestrictionEditors = new Vector();
  /**
   * Only its tabbedPane is read, by initialUpdate on a non-restart update, to find the selected
   * tab.
   */
  private XmlEngine engine;
  /**
   * Stays true until the first stop, updateAll or initialUpdate; only while it is true does
   * initialUpdate switch help on by itself.
   */
  private boolean initialActivation = true;
  /**
   * While true, setHelp drops all text.
   */
  private boolean suspended = false;
  /**
   * Gates setHelp; set by the first initialUpdate or by updateAll, cleared by stop.
   */
  private boolean activated = false;
  /**
   * The component last right-clicked; menu actions read it to find their editor line, because one
   * shared menu serves every line of its kind.
   */
  private Component popComponent;
  private FPopupMenu statusPopper;
  private FPopupMenu editorPopper;
  /**
   * Maps every component of a line, children included, to its EditorLine, so popup and key
   * listeners can find the line from the event's component.
   */
  private final Map popComponentTable = new Hashtable();
  private MouseListener editorPopListener;
  private KeyListener editorPopKeyListener;
  private MouseListener statusPopListener;
  private KeyListener statusPopKeyListener;

  /**
   * Only stores the arguments; the engine and the component helper come later through their
   * setters.
   */
  FSAUtil(final MIBNode currentMIBNode, final FspmcApi fspmc, final boolean editorMode) {
    this.fspmc = fspmc;
    this.currentMIBNode = currentMIBNode;
    this.editorMode = editorMode;
  }

  /**
   * Refreshes help at once so the new state takes effect; the helper must already be set.
   */
  public void setSuspend(final boolean suspended) {
    this.suspended = suspended;
    helper.refreshHelp();
  }

  public void setEngine(final XmlEngine engine) {
    this.engine = engine;
  }

  public void setComponentHelper(final ComponentHelper componentHelper) {
    helper = componentHelper;
  }

  /**
   * Joins the FSA home, the configured xmleditor directory and a trailing separator, so a file
   * name can be appended directly.
   */
  private String getPropertiesDirectory() {
    final SessionManagerInt sm = fspmc.getSessionManagerPrv();
    return sm.getFSAHome() + sm.getProperty("fsa.mib.dir.xmleditor") + File.separator;
  }

  /**
   * The node's short numbered OID is the base name for the locale-specific properties files.
   */
  public String getPropertiesName() {
    return this.currentMIBNode.getShortNumberedOIDString();
  }

  /**
   * Same layout as the properties directory, but with the configured image directory.
   */
  public String getImageDirectory() {
    final SessionManagerInt sm = fspmc.getSessionManagerPrv();
    return sm.getFSAHome() + sm.getProperty("fsa.mib.dir.images") + File.separator;
  }

  /**
   * A short numbered OID of "1.2" gives "SplashScreen_1.2.gif".
   */
  public String getSplashScreenName() {
    return "SplashScreen_" + this.currentMIBNode.getShortNumberedOIDString() + ".gif";
  }

  /**
   * Returns null when no web link can be built, so callers must handle a missing button.
   */
  public FButton getWebClubButton() {
    if (getWebClubSite() == null) {
      return null;
    }

    final FButton webButton = new FButton(ResourceUtils.getResourceString("web.club.text"));

    // The site is looked up again on each click rather than kept from the check above.
    webButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        startBrowser(getWebClubSite());
      }
    });

    return webButton;
  }

  /**
   * Builds the link from the default values of two leaves under the current node; a missing MIB,
   * leaf or default value, or a blank value, makes the result null.
   */
  private URI getWebClubSite() {
    // web club only in the FSC customization
    if (ProductCustomization.getCurrentCustomization() != ProductCustomization.Customization.FSC) {
      return null;
    }

    // The site name leaf is addressed as the node's numbered OID, a dot and OID_WEB_SITE_NAME, and
    // read in the MIB's latest version.
    String webSiteOID = currentMIBNode.getNumberedOidString() + '.' + OID_WEB_SITE_NAME;
    MIB mib = fspmc.getMibManagerPrv().getMib(webSiteOID);

    if (mib == null) {
      return null;
    }

    MIBLeaf webSiteNode = (MIBLeaf) mib.getNode(webSiteOID, mib.getLatestVersion()); 

    if (webSiteNode == null) {
      return null;
    }

    final SnmpVar webSiteValue = webSiteNode.getDefVal();
    if (webSiteValue == null) {
      return null;
    }
    String webSiteName = webSiteValue.getValue();
    // Blank names count as missing, so a name of only spaces gives no button.
    if (webSiteName == null || webSiteName.trim().length() == 0) {
      return null;
    }

    String urlTrailOid = currentMIBNode.getNumberedOidString() + '.' + OID_URL_TAIL;
    mib = fspmc.getMibManagerPrv().getMib(urlTrailOid);
    if (mib == null) {
      return null;
    }
    MIBLeaf webSiteUrlTailNode = (MIBLeaf) mib.getNode(urlTrailOid, mib.getLatestVersion());
    if (webSiteUrlTailNode == null) {
      return null;
    }
    final SnmpVar webSiteUrlTailValue = webSiteUrlTailNode.getDefVal();
    if (webSiteUrlTailValue == null) {
      return null;
    }
    final String urlTail = webSiteUrlTailValue.getValue();
    if (urlTail == null || urlTail.trim().length() == 0) {
      return null;
    }

    // Joins the configured head, the site name, a slash and the tail; head "h/", name "n" and tail
    // "t" give "h/n/t". URI.create throws IllegalArgumentException if the joined text is not a
    // valid URI.
    return URI.create(fspmc.getSessionManagerPrv().getProperty("fsa.product.webclub.urlhead")
            + webSiteName + '/' + urlTail);
  }

  public static ImageIcon getImageIcon(final String path) {
    return new ImageIcon(path);
  }

  /**
   * Reads the whole file into memory; a missing or unreadable path throws IOException to the
   * caller.
   */
  public static byte[] getFileBytes(final String path) throws IOException {
    InputStream in = null;

    try {
      in = new FileInputStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Copies through a 1024-byte buffer until the end of the stream.
      IOUtils.copyStream(in, out, 1024);
      // Closed here on success; the finally block closes it again quietly, and that also covers
      // the path where copying throws.
      in.close();
      return out.toByteArray();
    } finally {
      // Make sure streams get closed
      org.apache.commons.io.IOUtils.closeQuietly(in);
    }
  }

  /* Loads the most locale-specific properties file that exists */
  public Properties getResourceProperties(final String name) {
    // The locale is the session's supported locale, not the JVM default.
    final Locale locale = fspmc.getSessionManagerPrv().getSupportedLocale();

    final String country = locale.getCountry();
    final String language = locale.getLanguage();
    final String variant = locale.getVariant();

    // incname grows one suffix at a time, so each candidate extends the one before; for name "x"
    // and locale de_CH the candidates are x_de_CH.properties, x_de.properties and x.properties.
    String incname = getPropertiesDirectory() + name;
    final String basePath = incname + ".properties";
    String languagePath = null;
    String countryPath = null;
    String variantPath = null;

    // A country is tried only when a language exists, and a variant only when both exist.
    if (language != null && language.length() > 0) {
      incname = incname + '_' + language;
      languagePath = incname + ".properties";

      if (country != null && country.length() > 0) {
        incname = incname + '_' + country;
        countryPath = incname + ".properties";

        if (variant != null && variant.length() > 0) {
          incname = incname + '_' + variant;
          variantPath = incname + ".properties";
        }
      }
    }

    String path;

    // Picks the most specific candidate that exists; the base file is chosen without an existence
    // check because a failed load below just leaves the properties empty.
    if (variantPath != null && IOUtils.exists(variantPath)) {
      path = variantPath;
    } else if (countryPath != null && IOUtils.exists(countryPath)) {
      path = countryPath;
    } else if (languagePath != null && IOUtils.exists(languagePath)) {
      path = languagePath;
    } else {
      path = basePath;
    }

    final Properties properties = new Properties();

    // A missing or unreadable file leaves an empty Properties object, so callers get null for
    // every key instead of an error.
    try {
      properties.load(new FileInputStream(path));
    } catch (final IOException e) {
      // ignore, default is to use empty properties when file does not exist
    }

    return properties;
  }

  public void startBrowser(final URI uri) {
    fspmc.getGUIManagerPrv().openInBrowser(uri);
  }

  /**
   * Read-only mode disables editing and the restriction check boxes, and leaves the clear items
   * out of the editor menu.
   */
  private boolean isReadOnly() {
    return fspmc.getSessionManagerPrv().isReadOnlyMode();
  }

  // Note that returned node depends on the domain currently selected on
  // domain selection panel
  public MIBNode getMIBNode(final String oid) {
    // A null MIB, no selected domain, or a version of -1 for that domain each yield null, and
    // callers then create no line.
    MIB mib = fspmc.getMibManagerPrv().getMib(oid);
    if( mib == null ) {
      return null;
    }
    
    Domain selectedDomain = fspmc.getGUIManagerPrv().getSelectedDomain();
    
    if( selectedDomain == null ) {
      return null;
    }

    // The node is taken from the MIB version the selected domain uses, so the same OID can give
    // different nodes for different domains.
    int version = fspmc.getStatusManagerPrv().getDomainMibVersion( mib, selectedDomain);
    if(version == -1) {
      return null;
    }
    return mib.getNode(oid, version);
  }

  /**
   * Default status viewer class for a node type, used when the extension manager names none; the
   * checks run in order, the first match wins, and other types give null.
   */
  private static String getStatusEditorNameByNodeType(final MIBNode node) {
    if (node instanceof MIBLeaf) {
      return "com.telteno.fsa.status.editors.LeafEditor";
    } else if (node instanceof MIBTable) {
      return "com.telteno.fsa.status.editors.TableEditor";
    } else if (node instanceof MIBProduct) {
      return "com.telteno.fspmc.ui.advanced.xmleditor.MainViewer";
    }
    
    else if (node instanceof MIBTree) {
      return "com.telteno.fsa.status.editors.TreeEditor";
    } else {
      return null;
    }
  }

  /**
   * Builds a built-in editor for a leaf: multiline when the leaf asks for it, with at least seven
   * rows, the default flag as given, editable unless read-only, and loaded with the value and the
   * leaf's restriction.
   */
  private ValueEditor getEditor(final int type, final MIBLeaf node, final SnmpVar var, final boolean defVal) {
    final ValueEditor editor = ValueEditor.getEditor(type, node.hasMultilineRepresentation(), false, node
            .getUseUnicode());
    editor.setMultilineOptions(false, getMibRowCount(node), -1, node.hasMultilineRepresentation());
    editor.setDefault(defVal);
    editor.setEditable(!isReadOnly());
    editor.setValue(var, node.getRestriction());

    return editor;
  }

  /**
   * Reads the leaf's row-count property with seven as both fallback and floor: "12" gives 12, "3"
   * gives 7, and a missing or non-numeric value gives 7 through the caught NumberFormatException.
   */
  private int getMibRowCount(final MIBLeaf mibLeaf) {
    int rowCount = 7;
    try {
      // String.valueOf turns a null property into "null", which fails to parse and so keeps the
      // default.
      rowCount = Integer.parseInt(String.valueOf(mibLeaf.getProperty("User.multiline.rowCount")));
      if (rowCount < 7) {
        rowCount = 7;
      }
    } catch (final NumberFormatException ex) {
    }
    return rowCount;
  }

  /* Return domain-effective value of given node */
  private SnmpVar getValue(final MIBNode node) {
    // Non-leaf nodes have no value and give null.
    SnmpVar value = null;

    if (node instanceof MIBLeaf) {
      // Uses the selected domain's explicit policy first and, when there is none, the domain's
      // default policy.
      value = (SnmpVar) fspmc.getPolicyManagerPrv().getPolicy(fspmc.getGUIManager().getSelectedDomain(), node);

      if (value == null) {
        value = (SnmpVar) fspmc.getPolicyManagerPrv().getDefaultPolicy(fspmc.getGUIManager().getSelectedDomain(), node);
      }
    }

    return value;
  }

  /**
   * True when the selected domain has its own policy for the node; the default flag, the clear
   * menu item and the clear shortcut all depend on it.
   */
  private boolean isOverridden(final MIBNode node) {
    return fspmc.getPolicyManagerPrv().isOverridden(fspmc.getGUIManager().getSelectedDomain(), node);
  }

  /**
   * Reads the live status of a leaf on the selected domain, which is cast to Host, so this expects
   * a host to be selected.
   */
  private SnmpVar getStatus(final MIBNode node) {
    SnmpVar value = null;
    if (node instanceof MIBLeaf) {
      final MIBLeaf mibLeaf = (MIBLeaf) node;
      value = (SnmpVar) fspmc.getStatusManagerPrv().getStatus((Host) fspmc.getGUIManager().getSelectedDomain(),
              mibLeaf.getNumberedOidString());
      // The raw status is replaced by its visual representation, wrapped as a new SnmpVar of type
      // 1; a null status stays null.
      final String visualRepresentation = fspmc.getStatusManagerPrv().getValueVisualRepresentation(mibLeaf, value);
      if (value != null) {
        value = SnmpVar.createSnmpVar(1, visualRepresentation);
      }
    }

    return value;
  }

  /**
   * Re-resolves the node in the MIB version of the selected domain and asks that node, so
   * visibility follows the selected domain; a node absent from that version is not showing.
   */
  private boolean isShowing(MIBNode node) {
    if (node == null) {
      return false;
    }
    int version = fspmc.getStatusManagerPrv().getDomainMibVersion(node.getMIB(), fspmc.getGUIManager().getSelectedDomain());
    node = node.getMIB().getNode( node.getNumberedOidString(), version);
    if( node == null ) {
      return false;
    }
    return node.isShowing();
  }

  /**
   * SnmpVar values are stored as they are; any other object is first wrapped by initValue, which
   * keeps the current restriction.
   */
  private void setValue(final MIBLeaf leaf, final Object value) {
    if (value instanceof SnmpVar) {
      fspmc.getPolicyManagerPrv().setPolicy(fspmc.getFspmcGUIManager().getSelectedDomain(), leaf, (SnmpVar) value);
    } else {
      final SnmpVar curValue = getValue(leaf);
      final SnmpVar newValue = initValue(leaf, curValue, value);
      fspmc.getPolicyManagerPrv().setPolicy(fspmc.getFspmcGUIManager().getSelectedDomain(), leaf, newValue);
    }

  }
  /**
   * Change the default help text associated with a component.
   *
   * @param comp comp to change
   * @param text new default help text
   */
  public void setCustomHelp(final Component comp, final String text) {
    this.helper.replaceComponentHelp(comp, text);
  }

  /**
   * Writes help to the GUI only while activated and not suspended, so help raised before the first
   * update or during a suspend is dropped.
   */
  public void setHelp(final String text) {
    if (!this.activated || this.suspended) {
      return;
    }

    this.fspmc.getGUIManager().setEditorHelpText(text, true);
  }

  /**
   * Wraps the editor's value with the current restriction before storing it, so editing the value
   * never changes the final or hidden flags.
   */
  private void setValueFromEditor(final MIBLeaf leaf, final Object value) {
    setValue(leaf, initValue(leaf, getValue(leaf), value));
  }

  /**
   * Builds a stored value for the leaf. An SnmpVar keeps its visible value, any other object is
   * stored through toString, and null becomes an empty string. The old restriction is kept, or a
   * plain one that is neither hidden nor final when there is no old value. Failures are logged and
   * give null.
   */
  private SnmpVar initValue(final MIBLeaf leaf, final SnmpVar old, final Object value) {
    try {
      final PolicyRestriction restr = old != null ? old.getPolicyRestriction() : new PolicyRestriction(false, false);

      if (value != null) {
        if (value instanceof SnmpVar) {
          final SnmpVar snmpVar = (SnmpVar) value;
          return SnmpVar.createSnmpVar(leaf, snmpVar.getValue(), restr, snmpVar.getVisibleValue());
        }

        return SnmpVar.createSnmpVar(leaf, value.toString(), restr, null);
      }

      return SnmpVar.createSnmpVar(leaf, "", restr, null);
    } catch (final Exception err) {
      ErrorLog.log("XmlEngine: init value error: " + err.getMessage());
      ErrorLog.log(err);

      return null;
    }
  }

  /**
   * Builds the final check box when useFinal is true, otherwise the hidden one. Toggling it
   * rewrites the stored value with only that one flag changed, keeping the value, the visible
   * value and any choice list or range. It then clears the editor's default flag, because the
   * domain now has its own policy.
   */
  private FCheckBox getRestrictionEditorComponent(final MIBLeaf mibLeaf, final boolean useFinal, final ValueEditor editor) {
    final FCheckBox box = new FCheckBox(useFinal ? ResourceUtils.getResourceString("text.final")
            : ResourceUtils.getResourceString("text.hidden"));
    box.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // The current effective value supplies everything except the flag being toggled.
        final SnmpVar oldValue = getValue(mibLeaf);
        final String sValue = oldValue.getValue();
        final String visibleValue = oldValue.getVisibleValue();
        PolicyRestriction rest = oldValue.getPolicyRestriction();
        if (rest == null) {
          rest = new PolicyRestriction(false, false);
        }

        final Object restriction;
        // Check if old restriction is PolicyChoice
        if (rest instanceof PolicyChoice) {
          final PolicyChoice choice = (PolicyChoice) rest;

          final SnmpVar[] vars = new SnmpVar[choice.size()];
          for (int x = 0; x < vars.length; x++) {
            vars[x] = choice.choiceAt(x);
          }

          // For the final box, hidden keeps its old state and final takes the box state; the
          // hidden box does the reverse. Ticking final on a value that is hidden and not final
          // gives hidden true and final true.
          restriction = new PolicyChoice(vars, useFinal ? rest.isHidden() : box.isSelected(), useFinal ? box
                  .isSelected() : rest.isFinal());
        }
        // Check if old restriction is PolicyRange
        else if (rest instanceof PolicyRange) {
          // The range bounds are carried over as longs.
          final PolicyRange range = (PolicyRange) rest;
          restriction = new PolicyRange(range.getLongLower(), range.getLongHigher(), useFinal ? rest.isHidden() : box
                  .isSelected(), useFinal ? box.isSelected() : rest.isFinal());
        }
        // No restriction
        else {
          restriction = new PolicyRestriction(useFinal ? rest.isHidden() : box.isSelected(),
                  useFinal ? box.isSelected() : rest.isFinal());
        }
        final SnmpVar newValue = SnmpVar
                .createSnmpVar(mibLeaf, sValue, (PolicyRestriction) restriction, visibleValue);
        setValue(mibLeaf, newValue);
        editor.setDefault(false);
      }
    });

    // In read-only mode the box still shows the stored flag but cannot be toggled.
    if (isReadOnly()) {
      box.setEnabled(false);
    }

    return box;
  }

  /**
   * Sets help to empty before clearing activated, because setHelp ignores calls once inactive and
   * the old text would otherwise stay.
   */
  public void stop(final boolean stopCustomEditors) {
    // After a stop, later updates no longer count as the first activation.
    this.initialActivation = false;
    setHelp(""); // Empty message
    this.activated = false;
    if (stopCustomEditors) {
      stopEditorsOnAllTabs();
    }
  }

  // tab panels that have editors on them, keyed by title and mode
  private final Map<String, XmlEngine.TabPanel> tabPanels = new HashMap();
  
  // registers a tab panel once per mode (editor or status)
  private void addTabPanel(final XmlEngine.TabPanel tabPanel, final boolean isEditorMode) {
    // Keeps the first panel registered for a title and mode; later panels with the same title and
    // mode are ignored.
    String key = tabPanel.title + (isEditorMode ? EDITOR_MODE : STATUS_MODE);
    if (tabPanels.containsKey(key)) {
      return;
    }
    this.tabPanels.put(key, tabPanel);
  }

  private XmlEngine.TabPanel getTabPanel(final String title, final boolean isEditorMode) {
    String key = title + (isEditorMode ? EDITOR_MODE : STATUS_MODE);
    return this.tabPanels.get(key);
  }

  /**
   * The tab whose editors were last started by startEditorsOnTab; stopping or restarting it
   * forgets it again.
   */
  private XmlEngine.TabPanel startedTabPanel = null;

  /**
   * A title not registered in this mode does nothing and leaves the started tab unchanged.
   */
  public void startEditorsOnTab(final String title, final boolean isEditorMode) {
    XmlEngine.TabPanel tabPanel = getTabPanel(title, isEditorMode);
    if (tabPanel != null) {
      tabPanel.startEditors();
      startedTabPanel = tabPanel;
    }
  }

  public void stopEditorsOnStartedTab() {
    if (startedTabPanel != null) {
      startedTabPanel.stopEditors();
      startedTabPanel = null;
    }
  }

  /**
   * Restarts the tab and then forgets it, so a later stop on the started tab does nothing.
   */
  public void restartEditorsOnStartedTab() {
    if (startedTabPanel != null) {
      startedTabPanel.restartEditors();
      startedTabPanel = null;
    }
  }

  /**
   * Stops every registered panel in both modes and forgets the started tab.
   */
  private void stopEditorsOnAllTabs() {
    for (final XmlEngine.TabPanel tabPanel : this.tabPanels.values()) {
      tabPanel.stopEditors();
    }
    startedTabPanel = null;
  }

  /**
   * Leaves the started tab record as it is, unlike stopEditorsOnAllTabs.
   */
  private void restartEditorsOnAllTabs() {
    for (final XmlEngine.TabPanel tabPanel : this.tabPanels.values()) {
      tabPanel.restartEditors();
    }
  }

  private boolean isEditorMode() {
    return this.editorMode;
  }

  /**
   * Reloads every line from the selected domain in this order. Custom editors get their visibility
   * first, then they are restarted on all tabs or started only on the selected tab. Built-in lines
   * then get their values, default and error flags and visibility, and the restriction boxes get
   * their flags. On the first activation it also turns help on.
   */
  private void initialUpdate(final boolean isRestart) {
    // A failure on one custom line is logged and the loop goes on with the rest.
    for (final Object customEditor : this.customEditors) {
      try {
        final EditorLine el = (EditorLine) customEditor;
        el.setCustomEditorVisible(isShowing(el.node));
      } catch (final Exception e) {
        ErrorLog.log(e);
      }
    }

    if (isRestart) {
      restartEditorsOnAllTabs();
    } else {
      // start only the editors on the active tab
      final int selIndex = this.engine.tabbedPane.getSelectedIndex();
      // -1 means the tabbed pane has no selected tab, so nothing is started.
      if (selIndex != -1) {
        startEditorsOnTab(this.engine.tabbedPane.getTitleAt(selIndex), isEditorMode());
      }
    }

    for (int x = 0; x < this.defaultEditors.size(); x++) {

      final EditorLine el = (EditorLine) this.defaultEditors.get(x);

      // Status lines show the live status with no restriction; editor lines show the effective
      // value with the leaf's restriction.
      if (el.isStatus) {
        el.editor.setValue(getStatus(el.node), null);
        el.setDefaultEditorVisible(isShowing(el.node));
      } else {
        final SnmpVar var = getValue(el.node);
        el.editor.setValue(var, (el.node instanceof MIBLeaf) ? ((MIBLeaf) el.node).getRestriction() : null);
        // The default flag is set when the selected domain has no policy of its own for the node.
        el.editor.setDefault(!isOverridden(el.node));

        // The error flag shows whether the value fails the value and restriction check for the
        // selected domain.
        if (el.node instanceof MIBLeaf) {
          el.editor.setError(fspmc.getPolicyManagerPrv().checkValueAndRestrictions(
                  fspmc.getGUIManager().getSelectedDomain(), (MIBLeaf) el.node) != ValueCheckResult.VALID_VALUE);
        }

        el.setDefaultEditorVisible(isShowing(el.node));
      }
    }

    for (int x = 0; x < this.finalRestrictionEditors.size(); x++) {
      final EditorLine ev = (EditorLine) this.finalRestrictionEditors.get(x);
      final SnmpVar nodeValue = getValue(ev.node);
      // A missing value or restriction counts as neither final nor hidden.
      final PolicyRestriction nodeRestriction = (nodeValue == null || nodeValue.getPolicyRestriction() == null) ? new PolicyRestriction(
              false, false)
              : nodeValue.getPolicyRestriction();
      ev.finalComponent.setSelected(nodeRestriction.isFinal());
    }

    for (int x = 0; x < this.hiddenRestrictionEditors.size(); x++) {
      final EditorLine ev = (EditorLine) this.hiddenRestrictionEditors.get(x);
      final SnmpVar nodeValue = getValue(ev.node);
      final PolicyRestriction nodeRestriction = (nodeValue == null || nodeValue.getPolicyRestriction() == null) ? new PolicyRestriction(
              false, false)
              : nodeValue.getPolicyRestriction();
      ev.hiddenComponent.setSelected(nodeRestriction.isHidden());
    }

    // Only the first activation turns help on here; updateAll clears initialActivation first and
    // sets activated itself.
    if (this.initialActivation) {
      this.activated = true;
      this.helper.refreshHelp();
      this.initialActivation = false;
    }

    this.initialUpdateCalled = true;
  }

  /**
   * Set by initialUpdate once it has finished; nothing here resets it.
   */
  boolean initialUpdateCalled;

  /**
   * Forces the active state before updating and refreshes help afterwards when a helper exists, so
   * help comes back after a stop.
   */
  public void updateAll(final boolean isRestart) {
    this.initialActivation = false;
    this.activated = true;
    initialUpdate(isRestart);
    if (this.helper != null) {
      this.helper.refreshHelp();
    }
  }
  /**
   * Removes the selected domain's own policies for the node, then reloads the line so it shows the
   * inherited value as default, with its error flag and restriction boxes recomputed.
   */
  private void clearPolicies(final EditorLine el) {
    fspmc.getPolicyManagerPrv().clearPolicies(fspmc.getGUIManager().getSelectedDomain(), el.node);

    final SnmpVar current = getValue(el.node);
    el.editor.setDefault(true);
    el.editor.setValue(current, (el.node instanceof MIBLeaf) ? ((MIBLeaf) el.node).getRestriction() : null);

    if (el.node instanceof MIBLeaf) {
      el.editor.setError(fspmc.getPolicyManagerPrv().checkValueAndRestrictions(
              fspmc.getGUIManager().getSelectedDomain(), (MIBLeaf) el.node) != ValueCheckResult.VALID_VALUE);
    }

    PolicyRestriction restr = null;
    if (current != null) {
      restr = current.getPolicyRestriction();
    }
    if (restr == null) {
      restr = new PolicyRestriction(false, false);
    }

    if (el.finalComponent != null) {
      el.finalComponent.setSelected(restr.isFinal());
    }
    if (el.hiddenComponent != null) {
      el.hiddenComponent.setSelected(restr.isHidden());
    }
  }

  /**
   * After the user confirms, pushes the node's policy from the selected domain down to its
   * subdomains; the menu and the shortcut allow this only when the selected domain is a
   * SuperDomain.
   */
  private void clearAllPolicies(final EditorLine el) {
    final GUIManagerInt guiManager = fspmc.getGUIManagerPrv();
    // Only YES_OPTION from the confirmation proceeds.
    if (guiManager
            .askConfirmation(ResourceUtils.getResourceString("menu.clearall.question")) == JOptionPane.YES_OPTION) {
      final Domain domain = fspmc.getGUIManager().getSelectedDomain();
      // A fresh list the policy manager can fill with the domains it changes; the manager's
      // current policy data is passed along.
      final java.util.List affectedDomains = new ArrayList();
      fspmc.getPolicyManagerPrv().forcePoliciesToSubdomains(domain, el.node,
              fspmc.getPolicyManager().getCurrentPolicyData(), -1, affectedDomains);
    }
  }

  /**
   * Shows the node in the matching advanced view: status lines in the status view, editor lines in
   * the policy view.
   */
  private void gotoNode(final EditorLine el) {
    final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
    if (el.isStatus) {
      final StatusView statusView = (StatusView) guiManager.getViewById("Adv.StatusView");
      statusView.setSelectedItem(el.node);
    } else {
      final PolicyView policyView = (PolicyView) guiManager.getViewById("Adv.PolicyView");
      policyView.setSelectedItem(el.node);
    }
  }

  /**
   * Shortcut keys used both as menu accelerators and in the key listeners, each together with
   * Ctrl+Shift.
   */
  private static final int KEY_GOTO = KeyEvent.VK_G;
  private static final int KEY_CLEAR = KeyEvent.VK_X;
  private static final int KEY_CLEAR_ALL = KeyEvent.VK_Z;
  private static final int KEY_DOMAIN_VALUES = KeyEvent.VK_S;
  /**
   * The key listeners compare modifiers for equality, so Ctrl+Shift plus any further modifier does
   * not trigger a shortcut.
   */
  private static final int POPMENU_MASK = InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK;
  /**
   * Screen point of the last right-click, used to place the domain values dialog opened from the
   * menu.
   */
  private Point contextMenuOrigin = null;

  /**
   * Builds the editor-line menu and its mouse and key listeners once; every editor line shares
   * them, and each action finds its line through popComponentTable.
   */
  private void initEditorPopper() {
    if (this.editorPopper != null) {
      return;
    }

    final FMenuItem clearItem = new FMenuItem(ResourceUtils.getResourceString("menu.clear"));
    clearItem.setAccelerator(KeyStroke.getKeyStroke(KEY_CLEAR, POPMENU_MASK));

    final FMenuItem gotoItem = new FMenuItem(ResourceUtils.getResourceString("menu.goto"));
    gotoItem.setAccelerator(KeyStroke.getKeyStroke(KEY_GOTO, POPMENU_MASK));

    final FMenuItem clearAllItem = new FMenuItem(ResourceUtils.getResourceString("menu.clearall"));
    clearAllItem.setAccelerator(KeyStroke.getKeyStroke(KEY_CLEAR_ALL, POPMENU_MASK));

    final FMenuItem reportItem = new FMenuItem(ResourceUtils.getResourceString("menu.domain.values"));
    reportItem.setAccelerator(KeyStroke.getKeyStroke(KEY_DOMAIN_VALUES, POPMENU_MASK));

    final FPopupMenu popMenu = new FPopupMenu();

    class MenuActionListener implements ActionListener {
      public void actionPerformed(final ActionEvent e) {

        // popComponent was set by the popup listener just before the menu opened, so this is the
        // line that was clicked.
        final EditorLine el = (EditorLine) popComponentTable.get(popComponent);

        if (e.getSource() == clearItem) {
          clearPolicies(el);
        } else if (e.getSource() == gotoItem) {
          gotoNode(el);
        } else if (e.getSource() == clearAllItem) {
          clearAllPolicies(el);
        } else if (e.getSource() == reportItem) {
          final DomainValuesDialogManager domainValuesDialogManager = (DomainValuesDialogManager) fspmc.getContext()
                  .getModule(DomainValuesDialogManager.MODULE_ID);
          // The node is cast to MIBLeaf because built-in editor lines are only created for leaves.
          domainValuesDialogManager.show((MIBLeaf) el.node, contextMenuOrigin);
        }
      }
    }

    final ActionListener actionListener = new MenuActionListener();
    clearItem.addActionListener(actionListener);
    gotoItem.addActionListener(actionListener);
    clearAllItem.addActionListener(actionListener);
    reportItem.addActionListener(actionListener);

    popMenu.add(gotoItem);
    popMenu.addSeparator();
    // In read-only mode the clear items are never added, so their actions cannot be chosen from
    // the menu.
    if (!isReadOnly()) {
      popMenu.add(clearItem);
      popMenu.add(clearAllItem);
      popMenu.addSeparator();
    }
    popMenu.add(reportItem);
    popMenu.pack();
    this.editorPopper = popMenu;

    class PopupListener extends MouseAdapter {

      private final FPopupMenu pm;

      PopupListener(final FPopupMenu pm) {
        this.pm = pm;
      }

      public void mousePressed(final MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(final MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(final MouseEvent e) {
        // Checked on both press and release because platforms raise the popup trigger on different
        // events.
        if (e.isPopupTrigger()) {
          popComponent = e.getComponent();
          final EditorLine el = (EditorLine) popComponentTable.get(popComponent);
          // Item states are set on each click: clear only for nodes overridden in the selected
          // domain, clear all only for a SuperDomain selection.
          clearItem.setEnabled(isOverridden(el.node));
          final boolean enabled = fspmc.getGUIManager().getSelectedDomain() instanceof SuperDomain;
          clearAllItem.setEnabled(enabled);

          // The click point is relative to the component; adding the component's screen position
          // turns it into a screen point.
          contextMenuOrigin = e.getPoint();
          Point inokerPostion = popComponent.getLocationOnScreen();
          contextMenuOrigin.translate(inokerPostion.x, inokerPostion.y);
          if (popComponent instanceof JComponent) {

            final JComponent jcomp = (JComponent) popComponent;
            int xx = e.getX();
            int yy = e.getY();
            final java.awt.Container cont = jcomp.getTopLevelAncestor();

            // Before the menu has been shown its size can be zero, so the preferred size is used
            // instead.
            java.awt.Dimension dim = popMenu.getSize();
            if (dim.width == 0 || dim.height == 0) {
              dim = popMenu.getPreferredSize();
            }

            // Right and bottom screen edges the menu would reach if shown at the click, compared
            // with the window's edges. A click at x 50 in a component at screen x 900, with a
            // 200-wide menu, reaches 1150; a window ending at 1100 moves the menu left by 55, to x
            // -5.
            final int rx1 = xx + jcomp.getLocationOnScreen().x + dim.width;
            final int ry1 = yy + jcomp.getLocationOnScreen().y + dim.height;
            final int rx2 = cont.getLocationOnScreen().x + cont.getWidth();
            final int ry2 = cont.getLocationOnScreen().y + cont.getHeight();

            if (rx1 > rx2) {
              xx -= rx1 - rx2 + 5;
            }

            if (ry1 > ry2) {
              yy -= ry1 - ry2 + 5;
            }

            pm.show(e.getComponent(), xx, yy);
          } else {
             // Components that are not JComponents get no edge correction.
             pm.show(popComponent, e.getX(), e.getY());
          }
        }
      }
    }
    editorPopListener = new PopupListener(popMenu);

    class PopupKeyListener extends KeyAdapter {

      public void keyPressed(final KeyEvent e) {
        if (e.getModifiers() != POPMENU_MASK) // Key combo must be correct
        {
          return;
        }

        // Key events come from the focused component, which is looked up directly rather than
        // through popComponent.
        final EditorLine el = (EditorLine) popComponentTable.get(e.getComponent());

        if (e.getKeyCode() == KEY_GOTO) {
          gotoNode(el);
          return;
        } else if (e.getKeyCode() == KEY_CLEAR) {
          // The shortcuts repeat the menu's checks, so clear and clear all do nothing where their
          // menu items would be disabled.
          if (isOverridden(el.node)) {
            clearPolicies(el);
          }
          return;
        } else if (e.getKeyCode() == KEY_CLEAR_ALL) {
          if (fspmc.getGUIManager().getSelectedDomain() instanceof SuperDomain) {
            clearAllPolicies(el);
          }
          return;
        } else if (e.getKeyCode() == KEY_DOMAIN_VALUES) {
          final Component invoker = (Component) e.getSource();
          final Point initialPosition = invoker.getLocationOnScreen();
          // The dialog opens at the focused component's lower-left corner on screen.
          initialPosition.y += invoker.getHeight();
          final DomainValuesDialogManager domainValuesDialogManager = (DomainValuesDialogManager) fspmc.getContext()
                  .getModule(DomainValuesDialogManager.MODULE_ID);
          domainValuesDialogManager.show((MIBLeaf) el.node, initialPosition);
          return;
        }
      }
    }
    editorPopKeyListener = new PopupKeyListener();
  }

  /**
   * Status lines only get a goto item; the menu and its listeners are built once and shared by all
   * status lines.
   */
  private void initStatusPopper() {
    if (this.statusPopper != null) {
      return;
    }

    final FMenuItem gotoItem = new FMenuItem(ResourceUtils.getResourceString("menu.goto"));
    gotoItem.setAccelerator(KeyStroke.getKeyStroke(KEY_GOTO, POPMENU_MASK));

    final FPopupMenu popMenu = new FPopupMenu();

    class MenuActionListener implements ActionListener {
      public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == gotoItem) {
          gotoNode((EditorLine) popComponentTable.get(popComponent));
        }
      }
    }

    final ActionListener actionListener = new MenuActionListener();
    gotoItem.addActionListener(actionListener);
    popMenu.add(gotoItem);
    popMenu.pack();
    this.statusPopper = popMenu;

    class PopupListener extends MouseAdapter {

      private final FPopupMenu pm;

      PopupListener(final FPopupMenu pm) {
        this.pm = pm;
      }

      public void mousePressed(final MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(final MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(final MouseEvent e) {
        if (e.isPopupTrigger()) {
          popComponent = e.getComponent();

          // Same edge correction as the editor menu, keeping the menu inside the top-level window.
          if (popComponent instanceof JComponent) {

            final JComponent jcomp = (JComponent) popComponent;
            int xx = e.getX();
            int yy = e.getY();
            final java.awt.Container cont = jcomp.getTopLevelAncestor();

            java.awt.Dimension dim = popMenu.getSize();
            if (dim.width == 0 || dim.height == 0) {
              dim = popMenu.getPreferredSize();
            }

            final int rx1 = xx + jcomp.getLocationOnScreen().x + dim.width;
            final int ry1 = yy + jcomp.getLocationOnScreen().y + dim.height;
            final int rx2 = cont.getLocationOnScreen().x + cont.getWidth();
            final int ry2 = cont.getLocationOnScreen().y + cont.getHeight();

            if (rx1 > rx2) {
              xx -= rx1 - rx2 + 5;
            }

            if (ry1 > ry2) {
              yy -= ry1 - ry2 + 5;
            }

            pm.show(popComponent, xx, yy);
          } else {
             pm.show(popComponent, e.getX(), e.getY());
          }
        }
      }
    }
    statusPopListener = new PopupListener(popMenu);

    class PopupKeyListener extends KeyAdapter {

      public void keyPressed(final KeyEvent e) {
        if (e.getModifiers() != POPMENU_MASK) // Key combo must be correct
        {
          return;
        }

        if (e.getKeyCode() == KEY_GOTO) {
          gotoNode((EditorLine) popComponentTable.get(e.getComponent()));
        }
      }
    }
    statusPopKeyListener = new PopupKeyListener();
  }

  /**
   * Attaches the shared menu and shortcut listeners for the line's kind to the component and,
   * recursively, to every child, and maps each one to the line, so a right-click or key press on
   * any inner part finds the same line.
   */
  private void createPopupMenu(final EditorLine el, final Component comp) {
    if (el.isStatus) {
      initStatusPopper();
      comp.addKeyListener(statusPopKeyListener);
      comp.addMouseListener(statusPopListener);
    } else {
      initEditorPopper();
      comp.addKeyListener(editorPopKeyListener);
      comp.addMouseListener(editorPopListener);
    }
    this.popComponentTable.put(comp, el);

    if (comp instanceof Container) {
      final Container cont = (Container) comp;
      final int count = cont.getComponentCount();
      for (int i = 0; i < count; i++) {
        final Component ch = cont.getComponent(i);
        createPopupMenu(el, ch);
      }
    }
  }

  /**
   * Builds an editor line for an OID placed in a visibility group. It returns null when the node
   * cannot be resolved, the editor cannot be loaded, or the node type is unsupported. Custom
   * extensions go into a back panel that is added to the tab panel's custom editors; plain leaves
   * get a built-in editor, a title label, optional final and hidden boxes, an optional table link
   * and a context menu.
   */
  public EditorLine getEditorLine(final String oid, final String title, final boolean useFinal, final boolean useHidden,
          final XmlEngine.VisibilityGroup visibilityGroup) {
    final EditorLine el = new EditorLine(this);
    el.visibilityGroup = visibilityGroup;
    final XmlEngine.FSeparatorLabel separatorLabel = visibilityGroup instanceof XmlEngine.FSeparatorLabel ? (XmlEngine.FSeparatorLabel) visibilityGroup
            : null;
    XmlEngine.VisibilityGroup group = visibilityGroup;
    XmlEngine.VisibilityGroup owner;
    // Follows owners up to the root group, which must be the tab panel, or the cast below fails.
    while ((owner = group.getOwner() ) != null) {
      group = owner;
    }
    final XmlEngine.TabPanel tabPanel = (XmlEngine.TabPanel) group;
    // The tab is registered before the OID is resolved, so it is registered even when this returns
    // null.
    addTabPanel(tabPanel, true);

    final MIBNode mibnode = getMIBNode(oid);
    if (mibnode == null) {
      return null;
    }

    String possibleEditor = fspmc.getExtensionManagerPrv().getEditorClassName(mibnode);

    // Tables with no configured editor fall back to the policy TableEditor class.
    if ((possibleEditor == null || possibleEditor.length() == 0) && (mibnode instanceof MIBTable)) {
      possibleEditor = "com.telteno.fsa.policy.editors.TableEditor";
    }

    if (possibleEditor != null && possibleEditor.length() != 0) {
      try {
        final Extension extension = loadExtension(possibleEditor, el, mibnode);
        if (!(extension instanceof Editor)) {
          ErrorLog.log("XmlEngine: editor is not an instance of Editor: " + extension + "; class name="
                  + possibleEditor);
          return null;
        }

        final Editor editor = (Editor) extension;
        // Help text and separator grouping go on the empty back panel, not on the extension
        // itself.
        el.backPanel = createBackPanel();

        if (this.helper != null) {
          this.helper.addComponentHelp(el.backPanel, mibnode.getHelpText());
        }

        el.customComponent = el.backPanel;

        if (separatorLabel != null) {
          separatorLabel.addGroupMember(el.backPanel);
        }

        el.custom = editor;
        el.node = mibnode;
        tabPanel.addCustomEditor(el);
        this.customEditors.add(el);

        return el;
      } catch (final Exception ex) {
        ErrorLog.log(ex);

        return null;
      }
    } else if (mibnode instanceof MIBLeaf) {
      final MIBLeaf node = (MIBLeaf) mibnode;
      final SnmpVar var = getValue(node);
      final ValueEditor editor = getEditor(node.getType(), node, var, !isOverridden(node));
      editor.setAlignment(SwingConstants.LEFT);

      // The error flag is computed once here and again after every change.
      editor.setError(fspmc.getPolicyManagerPrv().checkValueAndRestrictions(
              fspmc.getGUIManager().getSelectedDomain(), node) != ValueCheckResult.VALID_VALUE);

      // After each edit the value is stored, the error flag is checked again, and the editor is
      // reloaded, so it shows the value as stored.
      editor.addValueChangeListener(new ValueChangeListener() {
        public void valueChanged(final ValueChangeEvent e) {
          setValueFromEditor(node, e.getValue());
          editor.setError(fspmc.getPolicyManagerPrv().checkValueAndRestrictions(
                  fspmc.getGUIManager().getSelectedDomain(), node) != ValueCheckResult.VALID_VALUE);
          final SnmpVar var = getValue(node);
          editor.setValue(var, (node instanceof MIBLeaf) ? node.getRestriction() : null);
        }
      });

      final FLabel titL = new FLabel(title);
      el.titleComponent = titL;

      if (separatorLabel != null) {
        separatorLabel.addGroupMember(titL);
      }

      final JComponent comp = editor.getComponent();
      el.editorComponent = comp;

      if (separatorLabel != null) {
        separatorLabel.addGroupMember(comp);
      }

      if (this.helper != null) {
        this.helper.addComponentHelp(titL, node.getHelpText());
        this.helper.addComponentHelp(comp, node.getHelpText());
      }

      el.editor = editor;
      el.node = node;
      el.isStatus = false;
      this.defaultEditors.add(el);

      if (useFinal) {
        final FCheckBox rcomp = getRestrictionEditorComponent(node, true, editor);
        this.helper.addComponentHelp(rcomp, ResourceUtils.getResourceString("help.text.final"));
        el.finalComponent = rcomp;

        if (separatorLabel != null) {
          separatorLabel.addGroupMember(rcomp);
        }

        // Listed so initialUpdate can resync the box from the stored restriction.
        this.finalRestrictionEditors.add(el);
      }

      if (useHidden) {
        final FCheckBox rcomp = getRestrictionEditorComponent(node, false, editor);
        this.helper.addComponentHelp(rcomp, ResourceUtils.getResourceString("help.text.hidden"));
        el.hiddenComponent = rcomp;

        if (separatorLabel != null) {
          separatorLabel.addGroupMember(rcomp);
        }

        this.hiddenRestrictionEditors.add(el);
      }

      // This local helper hides the component-helper field for the rest of the branch; it decides
      // whether a link to the leaf's table is shown.
      final EditTableLinkHelper helper = new EditTableLinkHelper(this.fspmc, node, "xmlEditor");
      if (helper.isEditTableLinkVisible()) {
        final String linkName = helper.getEditTableLinkText();
        final String tableOid = helper.getTableOid();
        el.editTableLink = new Link(linkName);
        el.editTableLink.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            // Clicking asks the GUI to locate the table OID.
            fspmc.getGUIManager().locateOid(null, tableOid, -1, false);
          }
        });
      }

      // Only the editor component and its children get the menu, not the title label or the check
      // boxes.
      createPopupMenu(el, comp);
      return el;
    } else {
      ErrorLog.log("XmlEngine: MIBNode type not supported: " + mibnode.toString());
      return null;
    }
  }

  /**
   * Loads the editor class in a context where the public and private GUI manager IDs resolve to
   * the XmlGUIManager classes, and where the EditorLine module ID resolves to this line, so the
   * extension can reach its own line.
   */
  private Extension loadExtension(final String possibleEditor, final EditorLine editorLine, final MIBNode mibNode) {
    final ExtensionManagerPrv extensionManager = fspmc.getExtensionManagerPrv();
    Map<ModuleID, ModuleID> publicIDsToCustomIDs = new HashMap<ModuleID, ModuleID>(2);
    publicIDsToCustomIDs.put(FsaInternalApiImpl.GUI_MANAGER_ID, new ClassNameModuleID(
            "com.telteno.fspmc.ui.advanced.xmleditor.XmlGUIManager"));

    Map<ModuleID, ModuleID> privateIDsToCustomIDs = new HashMap<ModuleID, ModuleID>(4);
    privateIDsToCustomIDs.put(FsaInternalApiImpl.GUI_MANAGER_ID, new ClassNameModuleID(
            "com.telteno.fspmc.ui.advanced.xmleditor.XmlGUIManagerPrv"));
    privateIDsToCustomIDs.put(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, new ClassNameModuleID(
            "com.telteno.fspmc.ui.advanced.xmleditor.XmlGUIManagerPrv"));
    Map customModules = new HashMap(4);
    customModules.put(EditorLine.MODULE_ID, editorLine);
    return extensionManager.loadExtensionInCustomContext(new ClassNameModuleID(possibleEditor),
            mibNode.getMIB(), publicIDsToCustomIDs, privateIDsToCustomIDs, customModules);
  }

  /**
   * Works like getEditorLine but for status mode. Custom viewers go into a back panel, trees as a
   * whole panel and other nodes beside a title label, and leaves without a custom viewer get a
   * read-only built-in editor that shows status. Returns null when the node cannot be resolved or
   * loaded.
   */
  public EditorLine getStatusLine(final String oid, final String title,
          final XmlEngine.VisibilityGroup visibilityGroup) {
    final EditorLine el = new EditorLine(this);
    el.visibilityGroup = visibilityGroup;
    final XmlEngine.FSeparatorLabel separatorLabel = visibilityGroup instanceof XmlEngine.FSeparatorLabel ? (XmlEngine.FSeparatorLabel) visibilityGroup
            : null;
    XmlEngine.VisibilityGroup group = visibilityGroup;
    XmlEngine.VisibilityGroup owner;
    while ((owner = group.getOwner() ) != null) {
      group = owner;
    }
    final XmlEngine.TabPanel tabPanel = (XmlEngine.TabPanel) group;
    addTabPanel(tabPanel, false);

    final MIBNode mibnode = getMIBNode(oid);

    if (mibnode == null) {
      return null;
    }

    // A viewer named by the extension manager comes first; otherwise the default for the node type
    // is used.
    String possibleEditor = fspmc.getExtensionManagerPrv().getViewerClassName(mibnode);

    if (possibleEditor == null) {
      possibleEditor = getStatusEditorNameByNodeType(mibnode);
    }

    // The leaf viewer name is excluded so that leaves take the built-in branch below.
    if ((possibleEditor != null) && !possibleEditor.equals("com.telteno.fsa.status.editors.LeafEditor")) {
      try {
        final Extension extension = loadExtension(possibleEditor, el, mibnode);
        if (!(extension instanceof Editor)) {
          ErrorLog.log("XmlEditor: editor is not an instance of Editor: " + extension + "; class name="
                  + possibleEditor);
          return null;
        }

        final Editor editor = (Editor) extension;
        el.backPanel = createBackPanel();

        // Trees fill a whole panel with no title; other nodes sit next to a title label and use
        // the editor component slot.
        if (mibnode instanceof MIBTree) {
          el.customComponent = el.backPanel;

          if (separatorLabel != null) {
            separatorLabel.addGroupMember(el.backPanel);
          }

          if (this.helper != null) {
            this.helper.addComponentHelp(el.backPanel, mibnode.getHelpText());
          }
        } else {
          final FLabel titL = new FLabel(title);
          el.titleComponent = titL;

          if (separatorLabel != null) {
            separatorLabel.addGroupMember(titL);
          }

          el.editorComponent = el.backPanel;

          if (separatorLabel != null) {
            separatorLabel.addGroupMember(el.backPanel);
          }

          el.customComponent = null;

          if (this.helper != null) {
            this.helper.addComponentHelp(el.backPanel, mibnode.getHelpText());
            this.helper.addComponentHelp(titL, mibnode.getHelpText());
          }
        }

        el.custom = editor;
        el.node = mibnode;
        el.isStatus = true;
        tabPanel.addCustomEditor(el);
        this.customEditors.add(el);
      } catch (final Exception ex) {
        ErrorLog.log(ex);

        return null;
      }
    } else if (mibnode instanceof MIBLeaf) {
      final MIBLeaf node = (MIBLeaf) mibnode;
      // Starts as type 1 with no value; the status arrives later through initialUpdate, which
      // writes its visual representation.
      final ValueEditor editor = getEditor(1, node, null, false);
      // Editing is turned off after getEditor, which had set it from the read-only mode.
      editor.setEditable(false);

      final JComponent comp = editor.getComponent();
      // Adds five pixels of padding on the left and right.
      comp.setBorder(new EmptyBorder(0, 5, 0, 5));

      final FLabel titL = new FLabel(title);
      el.titleComponent = titL;
      el.editorComponent = comp;

      if (separatorLabel != null) {
        separatorLabel.addGroupMember(titL);
      }

      if (separatorLabel != null) {
        separatorLabel.addGroupMember(comp);
      }

      if (this.helper != null) {
        this.helper.addComponentHelp(titL, node.getHelpText());
        this.helper.addComponentHelp(comp, node.getHelpText());
      }

      el.editor = editor;
      el.node = node;
      el.isStatus = true;
      this.defaultEditors.add(el);

      createPopupMenu(el, comp);
      return el;
    } else {
      return null;
    }

    // Reached only after a custom viewer has been set up.
    return el;
  }
  /**
   * One Dimension object shared by all back panels.
   */
  private static final Dimension prefBackPanelSize = new Dimension(100, 100);

  /**
   * Empty border-layout panel that hosts a custom editor, with a 100 by 100 preferred size.
   */
  private static FPanel createBackPanel() {
    final FPanel backPanel = new FPanel(new BorderLayout());
    backPanel.setPreferredSize(prefBackPanelSize);

    return backPanel;
  }
}
