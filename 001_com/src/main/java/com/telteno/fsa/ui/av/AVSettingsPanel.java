/*
 * Builds a settings panel from a DOM element. Each "setting" child becomes an editor bound to a
 * MIB node, each "group" becomes an optional bold heading over its nested children, and each
 * "link" becomes one of three link kinds. The constructor reads the root's help text and walks the
 * tree recursively, filling the editor list, link list and OID map. Only after that does it attach
 * the context menu listener to every component already added. Popup triggers store the editor
 * under the pointer in contextMenuInvoker, and the menu actions then act on that editor. The other
 * methods look editors up by point, component or OID, or pass calls on to every editor and link.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Layout constraints: each editor's components are added with the editor object as the constraint.
 * Separators, group labels and links are added with their nesting level as an Integer.
 */
final class AVSettingsPanel extends FPanel {
    /**
     * Ctrl+Shift shortcuts shown as accelerators on the four context menu items built in
     * createContextMenu. They are package-visible statics, so they are shared by every panel.
     */
    static final KeyStroke clearKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke forceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke showDomainValuesKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke locateKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

    private final FsaPrivateApi fsa;

    /**
     * Returns the attribute parsed as a decimal int, or -1 when the attribute is absent, has no
     * value or does not parse. For example, "12" gives 12 and "abc" gives -1. A literal "-1" also
     * gives -1, so callers cannot tell it apart from a missing value.
     */
    private static int getIntAttr(NamedNodeMap attributes, String attrName) {
        int value = -1;
        Node node = attributes.getNamedItem(attrName);
        if (node != null) {
            String strValue = node.getNodeValue();
            if (strValue != null) {
                try {
                    value = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                    value = -1;
                }
            }
        }
        return value;
    }

    /**
     * Holds both AVSettingEditor and AVCustomEditor instances in document order. The point-based
     * findEditor considers only the former, while the component-based one considers both.
     */
    private final FArrayList editors = new FArrayList();
    /**
     * AVLink instances that were actually created and added; links that were hidden or failed to
     * build never appear here.
     */
    private final FArrayList links = new FArrayList();
    /**
     * Maps a setting's oid attribute to its editor. If an oid is repeated, the later editor
     * replaces the earlier one in this map, while both stay in editors.
     */
    private final HashMap oidsToEditors = new HashMap();
    private String helpText;
    /**
     * The editor under the pointer at the last popup trigger; it is set just before the menu is
     * shown and read by every menu action.
     */
    private AVSettingEditor contextMenuInvoker = null;
    /**
     * Sampled once in the constructor. It decides which links are shown and whether Clear and
     * Force are put in the menu, so later changes to the session mode do not rebuild the panel.
     */
    private boolean isReadOnlyMode = false;
    private final MouseListener mouseHelpAdapter;
    private FEventListenerList helpTextListeners = new FEventListenerList();

    /**
     * Order matters: help text first, then the recursive build starting with no editors at nesting
     * level 1, then the context menu. The menu comes last because addListeners only reaches
     * components that already exist.
     */
    AVSettingsPanel(FsaPrivateApi fsa, AVSettingsView view, Node tree) {
        super( new AVSettingsPanelLayout() );
        this.fsa = fsa;
        
        // Not opaque, so whatever is behind the panel shows through its background.
        setOpaque(false);
        isReadOnlyMode = fsa.getSessionManagerPrv().isReadOnlyMode();
        // Must be assigned before createSettingsAndGroups, which attaches this listener to every
        // editor component as it is added.
        this.mouseHelpAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Component comp = e.getComponent();
                int x = e.getX();
                int y = e.getY();
                // Converts the press point into this panel's coordinates by adding each ancestor's
                // offset. For example, a click at (5,3) inside a component placed at (100,40) in
                // the panel becomes (105,43), which findEditor compares with component bounds.
                while (comp != null && comp != AVSettingsPanel.this) {
                    x += comp.getX();
                    y += comp.getY();
                    comp = comp.getParent();
                }
                AVSettingEditor editor = findEditor(x, y);
                if (editor != null) {
                    fireHelpTextChanged(editor);
                }
            }
        };
        obtainHelpText(view, tree);
        createSettingsAndGroups(view, tree, 0, 1);
        createContextMenu();
    }
    
    /**
     * Sets helpText from the root element's help-id attribute through view.getSettingsString; it
     * stays null when the attribute is absent.
     */
    private void obtainHelpText(AVSettingsView view, Node tree) {
        NamedNodeMap attributes = tree.getAttributes(); 
        Node helpIdAttrNode = attributes.getNamedItem("help-id");
        String helpID = (helpIdAttrNode != null) ? helpIdAttrNode.getNodeValue()
                                                 : null;
        helpText = (helpID != null) ? view.getSettingsString(helpID)
                                    : null;
    }

    /**
     * Handles the "setting", "group" and "link" child elements of tree and ignores every other
     * node. It returns the running count of editors created, passed through the recursion so that
     * a group knows whether any editor came before it anywhere earlier in the document.
     */
    private int createSettingsAndGroups(AVSettingsView view, Node tree, int editorIndex, int nestingLevel) {
        NodeList settingsAndGroups = tree.getChildNodes();
        for (int i = 0; i < settingsAndGroups.getLength(); i++) {
            Node settingGroupOrLink = settingsAndGroups.item(i);
            if (settingGroupOrLink.getNodeName().equals("setting")) {
                NamedNodeMap attributes = settingGroupOrLink.getAttributes();
                // Every setting element must carry oid, show-final, plain-box and multiline
                // attributes, because they are read without null checks.
                String oid = attributes.getNamedItem("oid").getNodeValue();
                MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
                // Settings whose OID has no MIB, or no node in the MIB's latest version, are
                // skipped without an editor and without any log entry.
                if (mib != null) {
                    MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
                    if (mibNode != null) {
                        String customEditorClassName = mibNode.getEditorClassName();
                        boolean customEditorClassNameEmpty =
                            (customEditorClassName == null) ||
                             customEditorClassName.trim().length() == 0;
                        // Without a custom editor class, a non-table node gets the built-in
                        // editor, but only if it is a MIBLeaf; other node kinds produce nothing. A
                        // table, or any node naming a custom class, goes to AVCustomEditor.
                        if (customEditorClassNameEmpty && !(mibNode instanceof MIBTable)) {
                            if (mibNode instanceof MIBLeaf) {
                                Node nameIdAttrNode = attributes.getNamedItem("name-id");
                                String nameID = (nameIdAttrNode != null)
                                                  ? nameIdAttrNode.getNodeValue()
                                                  : null;
                                String name = (nameID != null) ? view.getSettingsString(nameID) : null;
                                Node suffixIdAttrNode = attributes.getNamedItem("suffix-id");
                                String suffixID = (suffixIdAttrNode != null)
                                                    ? suffixIdAttrNode.getNodeValue()
                                                    : null;
                                String suffix = (suffixID != null) ? view.getSettingsString(suffixID) : null;
                                String showFinalValue = attributes.getNamedItem("show-final").getNodeValue();
                                boolean showFinal = "true".equalsIgnoreCase(showFinalValue);  
                                String plainBoxValue = attributes.getNamedItem("plain-box").getNodeValue();
                                boolean plainBox = "true".equalsIgnoreCase(plainBoxValue);  
                                String multilineValue = attributes.getNamedItem("multiline").getNodeValue(); 
                                // multiline mode: 0 = "mib", 1 = "true", 2 = anything else
                                int multiline;
                                if ("mib".equalsIgnoreCase(multilineValue)) {
                                    multiline = 0;
                                } else
                                if ("true".equalsIgnoreCase(multilineValue)) {
                                    multiline = 1;
                                } else {
                                    multiline = 2;
                                }
                                // Rows and columns become -1 when missing or not numeric, as
                                // getIntAttr shows.
                                int rows = getIntAttr(attributes, "rows");
                                int columns = getIntAttr(attributes, "columns");
                                Node checkboxAttrNode = attributes.getNamedItem("checkbox");
                                String checkbox = (checkboxAttrNode != null)
                                                    ? checkboxAttrNode.getNodeValue()
                                                    : null;
                                // The cast is guarded by the instanceof test above.
                                MIBLeaf mibLeaf = (MIBLeaf)mibNode;
                                AVSettingEditor editor =
                                    new AVSettingEditor(fsa, nestingLevel, mibLeaf, name, suffix, showFinal, plainBox, multiline, rows, columns, checkbox);
                                editors.add(editor);
                                oidsToEditors.put(oid, editor);
                                JComponent component1 = editor.getComponent1();
                                // The first component is optional. The other three are added and
                                // listened to without null checks, so the editor must always
                                // supply them.
                                if (component1 != null) {
                                    add(component1, editor);
                                    component1.addMouseListener(mouseHelpAdapter);
                                }
                                JComponent component2 = editor.getComponent2();
                                add(component2, editor);
                                component2.addMouseListener(mouseHelpAdapter);
                                JComponent component3 = editor.getComponent3();
                                add(component3, editor);
                                component3.addMouseListener(mouseHelpAdapter);
                                JComponent component4 = editor.getComponent4();
                                add(component4, editor);
                                component4.addMouseListener(mouseHelpAdapter);
                                // Counts only editors that were built; this count decides whether
                                // a later group gets a separator.
                                editorIndex++;
                            }
                        } else {
                            try {
                                if (customEditorClassNameEmpty) {
                                    // A table with no custom editor class falls back to
                                    // TableEditor.
                                    customEditorClassName = TableEditor.class.getName();
                                }
                                AVCustomEditor editor =
                                    new AVCustomEditor(fsa, nestingLevel, mibNode, customEditorClassName);
                                editors.add(editor);
                                oidsToEditors.put(oid, editor);
                                JComponent component = editor.getComponent();
                                add(component, editor);
                                component.addMouseListener(mouseHelpAdapter);
                                editorIndex++;
                            } catch (Exception ex) {
                                ErrorLog.log(ex);
                            }
                        }
                    }
                }
            } else
            if (settingGroupOrLink.getNodeName().equals("group")) {
                NamedNodeMap attributes = settingGroupOrLink.getAttributes();
                Node nameIdAttrNode = attributes.getNamedItem("name-id");
                String groupNameID = (nameIdAttrNode != null) ? nameIdAttrNode.getNodeValue() : null;
                String groupName = (groupNameID != null) ? view.getSettingsString(groupNameID)
                                                         : null;
                // The heading is drawn only when the group's name-id resolves to a string; the
                // group's children are built either way.
                if (groupName != null) {
                    Integer layoutInfo = new Integer(nestingLevel);
                    // A separator goes above a heading only when some editor came before it. For
                    // example, a first group gets none, but a group after two settings
                    // (editorIndex 2) does.
                    if (editorIndex != 0) {
                        FSeparator separator = new FSeparator(true, AVLF.borderColor, 2);
                        add(separator, layoutInfo);
                    }
                    JLabel groupLabel = new FLabel(groupName);
                    Font origFont = groupLabel.getFont();
                    // Headings are bold, and top-level ones (nesting level 1) are also one point
                    // larger than the default font.
                    groupLabel.setFont(
                        new Font(origFont.getName(), origFont.getStyle() | Font.BOLD,
                                 origFont.getSize() + ((nestingLevel == 1) ? 1 : 0))
                    );
                    add(groupLabel, layoutInfo);
                }
                // Children of the group are built one nesting level deeper, and the returned count
                // replaces the local one.
                editorIndex = createSettingsAndGroups(view, settingGroupOrLink, editorIndex, nestingLevel+1);
            } else
            if (settingGroupOrLink.getNodeName().equals("link")) {
                NamedNodeMap attributes = settingGroupOrLink.getAttributes();
                String roModeHandling = null;
                // The ro-mode attribute is read only in read-only mode; otherwise roModeHandling
                // stays null and the link is always shown under its normal name.
                if (isReadOnlyMode) {
                    Node roModeAttrNode = attributes.getNamedItem("ro-mode");
                    roModeHandling = (roModeAttrNode != null)
                                      ? roModeAttrNode.getNodeValue()
                                      : null;
                }
                // In read-only mode, ro-mode="hide" drops the link entirely.
                if (!"hide".equals(roModeHandling)) {
                    String name;
                    // In read-only mode, ro-mode of the form "name-id=abc" replaces the link's
                    // name with the string looked up for "abc".
                    if ((roModeHandling != null) && roModeHandling.startsWith("name-id=")) {
                        String nameID = roModeHandling.substring("name-id=".length()); 
                        name = view.getSettingsString(nameID);
                    } else {
                        Node nameIdAttrNode = attributes.getNamedItem("name-id");
                        String nameID = (nameIdAttrNode != null)
                                          ? nameIdAttrNode.getNodeValue()
                                          : null;
                        name = (nameID != null) ? view.getSettingsString(nameID) : null;
                    }
                    Node tooltipIdAttrNode = attributes.getNamedItem("tooltip-id");  
                    String tooltipID = (tooltipIdAttrNode != null)
                                        ? tooltipIdAttrNode.getNodeValue()
                                        : null;
                    String tooltip = (tooltipID != null) ? view.getSettingsString(tooltipID) : null;
                    AVLink link = null;
                    Node oidAttrNode = attributes.getNamedItem("oid");
                    String oid = (oidAttrNode != null) ? oidAttrNode.getNodeValue() : null;
                    // Link kind precedence: an oid attribute gives AVOidLink; otherwise class-name
                    // gives a class built by reflection; otherwise a nested settings-dialog
                    // element gives AVSettingsDialogLink.
                    if (oid != null) {
                        link = new AVOidLink(fsa, name, tooltip, oid);
                    } else {
                        Node classNameAttrNode = attributes.getNamedItem("class-name"); 
                        String className = (classNameAttrNode != null)
                                              ? classNameAttrNode.getNodeValue()
                                              : null;
                        if (className != null) {
                            Node classParamAttrNode = attributes.getNamedItem("class-param");
                            String classParam = (classParamAttrNode != null)
                                                  ? classParamAttrNode.getNodeValue()
                                                  : null;
                            Class linkClass = null;
                            try {
                                // The class is loaded and initialized through this class's loader.
                                // It must have a public constructor taking (FsaPrivateApi,
                                // AVSettingsView, name, tooltip, class-param), and the result must
                                // be an AVLink.
                                linkClass = Class.forName(className, true, getClass().getClassLoader());
                                Constructor constructor = null;
                                constructor =
                                    linkClass.getConstructor( 
                                        new Class[] { FsaPrivateApi.class, AVSettingsView.class, String.class, String.class, String.class }
                                    );
                                link =
                                    (AVLink)constructor.newInstance(
                                        new Object[] {fsa, view, name, tooltip, classParam });
                            } catch (Throwable th) {
                                // Any Throwable, such as a missing class, a missing constructor or
                                // a failed cast, is logged and leaves link null, so no link is
                                // added.
                                ErrorLog.log(th);
                            }
                        } else {
                            NodeList childNodes = settingGroupOrLink.getChildNodes();
                            if (childNodes.getLength() > 0) {
                                // Only the first child node is examined, so the settings-dialog
                                // element must be the link's first child node.
                                Node settingsDialogNode = childNodes.item (0);
                                if (settingsDialogNode.getNodeName().equals("settings-dialog")) {
                                    link =
                                        new AVSettingsDialogLink(fsa, view, name, tooltip, settingsDialogNode);
                                }
                            }
                        }
                    }
                    if (link != null) {
                        Integer layoutInfo = new Integer(nestingLevel);
                        add(link, layoutInfo);
                        links.add(link);
                    }
                }
            }
        }
        // The caller uses this count to continue numbering after a nested group.
        return editorIndex;
    }

    /**
     * Builds one popup menu shared by all editors and attaches its mouse listener to the whole
     * component tree that exists at this point.
     */
    private void createContextMenu() {
        final FPopupMenu contextMenu = new FPopupMenu();
        final JMenuItem clear = new FMenuItem(Resources.get("clear"));
        clear.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Safe to dereference here only because the menu is shown only after
                    // contextMenuInvoker was set to a non-null editor.
                    contextMenuInvoker.clearValue();
                }
            }
        );
        clear.setAccelerator(clearKeyStroke);
        final JMenuItem force = new FMenuItem(Resources.get("force"));
        force.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contextMenuInvoker.forceValue();
                }
            }
        );
        force.setAccelerator(forceKeyStroke);
        final JMenuItem showDomainValues = new FMenuItem(Resources.get("showDomainValues"));
        showDomainValues.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contextMenuInvoker.showDomainValues(contextMenu.getInvoker());
                }
            }
        );
        showDomainValues.setAccelerator(showDomainValuesKeyStroke);
        final JMenuItem locate = new FMenuItem(Resources.get("locate"));
        locate.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contextMenuInvoker.locateInAdvancedMode();
                }
            }
        );
        locate.setAccelerator(locateKeyStroke);
        // In read-only mode, Clear and Force are never added, so only Show Domain Values and
        // Locate appear.
        if (!isReadOnlyMode) {
            contextMenu.add(clear);
            contextMenu.add(force);
            contextMenu.addSeparator();
        }
        contextMenu.add(showDomainValues);
        contextMenu.addSeparator();
        contextMenu.add(locate);
        MouseListener contextMenuMouseListener = new MouseAdapter() {
            // Both press and release are checked because the popup trigger arrives on different
            // events on different platforms.
            public void mousePressed(MouseEvent e) {
                maybeShowContextMenu(e);
            }
            public void mouseReleased(MouseEvent e) {
                maybeShowContextMenu(e);
            }
            private void maybeShowContextMenu(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int origX = e.getX(), origY = e.getY();
                    Component comp = e.getComponent();
                    int x = origX, y = origY;
                    while (comp != null && comp != AVSettingsPanel.this) {
                        x += comp.getX();
                        y += comp.getY();
                        comp = comp.getParent();
                    }
                    // The point is translated to panel coordinates as in mouseHelpAdapter. Clicks
                    // that are not on a plain setting editor leave contextMenuInvoker null, and no
                    // menu is shown.
                    contextMenuInvoker = findEditor(x, y);
                    if (contextMenuInvoker != null) {
                        // The original event-relative coordinates are passed on because show
                        // positions the menu relative to the event's source component.
                        showContextMenu(e.getComponent(), origX, origY);
                    }
                }
            }
            private void showContextMenu(Component source, int x, int y) {
                Domain selectedDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
                boolean singleDomainSelected = selectedDomain != null;
                // Clear needs a selected domain and the editor's permission. Force needs a
                // selected domain that is not a host. Show Domain Values only needs a selected
                // domain.
                clear.setEnabled(singleDomainSelected && contextMenuInvoker.isClearAllowed());
                boolean domainSelected = singleDomainSelected && ! selectedDomain.isHost();
                force.setEnabled(domainSelected);
                showDomainValues.setEnabled(singleDomainSelected);
                // Packing first makes getPreferredSize reflect the current items before the menu's
                // position is clamped.
                contextMenu.pack();
                Point loc = source.getLocationOnScreen();
                Dimension menuSize = contextMenu.getPreferredSize();
                Dimension scr = source.getToolkit().getScreenSize();
                // The menu is shifted left or up so its far edge meets the screen edge. For
                // example, a source at screen x=900, a click at x=80 and a menu 150 wide on a
                // 1024-wide screen give 1130 > 1024, so x becomes 1024-150-900 = -26 and the menu
                // starts at screen x 874.
                if (loc.x + x + menuSize.width > scr.width) {
                    x = (scr.width - menuSize.width) - loc.x;
                }
                if (loc.y + y + menuSize.height > scr.height) {
                    y = (scr.height - menuSize.height) - loc.y;
                }
                // The same clamp is then applied to the main frame's bounds. Because it runs
                // second, the frame limit wins over the screen limit.
                Rectangle mf = fsa.getGUIManagerPrv().getMainFrame().getBounds();
                if (loc.x + x + menuSize.width > mf.x+mf.width) {
                    x = ((mf.x+mf.width) - menuSize.width) - loc.x;
                }
                if (loc.y + y + menuSize.height > mf.y+mf.height) {
                    y = ((mf.y+mf.height) - menuSize.height) - loc.y;
                }
                contextMenu.show(source, x, y);
            }
        };
        // Covers the panel itself and every descendant present now, so a right-click anywhere in
        // the panel reaches maybeShowContextMenu.
        addListeners(this, contextMenuMouseListener);
    }

    /**
     * Recursively adds the listener to comp and all of its descendants, depth first.
     */
    private void addListeners(Component comp, MouseListener ml) {
        comp.addMouseListener(ml);
        if (comp instanceof Container) {
            Container cont = (Container)comp;
            int count = cont.getComponentCount();
            for (int i=0; i<count; i++) {
                Component child = cont.getComponent(i);
                addListeners(child, ml);
            }
        }
    }
    
    /**
     * Returns the last built setting editor whose union rectangle, spanning all of its components,
     * contains the panel-relative point, or null if none does. Custom editors are never returned.
     * Because the union is used, gaps between an editor's components still count as hits.
     */
    AVSettingEditor findEditor(int x, int y) {
        for (int i=editors.size()-1; i>=0; i--) {
            Object abstractEditor = editors.get(i); 
            if (!(abstractEditor instanceof AVSettingEditor)) { continue; }
            AVSettingEditor editor = (AVSettingEditor)abstractEditor;
            Rectangle bounds = null;
            if (editor.getComponent1() != null) {
                bounds = editor.getComponent1().getBounds();
            }
            if (bounds == null) {
                bounds = editor.getComponent2().getBounds();
            } else {
                // Rectangle.add grows bounds to the smallest rectangle covering both; getBounds is
                // relative to the parent, which is this panel.
                bounds.add(editor.getComponent2().getBounds());
            }
            bounds.add(editor.getComponent3().getBounds());
            bounds.add(editor.getComponent4().getBounds());
            if (bounds.contains(x, y)) {
                return editor;
            }
        }
        return null;
    }
    
    /**
     * Finds the editor whose components are comp or contain it, checking both editor kinds from
     * the last built to the first; it returns null when none match.
     */
    AVAbstractEditor findEditor(Component comp) {
        for (int i=editors.size()-1; i>=0; i--) {
            Object abstractEditor = editors.get(i);
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor)abstractEditor;
                JComponent component1 = editor.getComponent1();
                JComponent component2 = editor.getComponent2();
                JComponent component3 = editor.getComponent3();
                JComponent component4 = editor.getComponent4();
                if ( (component1 == comp)
                   || ((component1 != null) && component1.isAncestorOf(comp))
                   ||  (component2 == comp) 
                   || component2.isAncestorOf(comp)
                   || (component3 == comp)
                   || component3.isAncestorOf(comp)
                   ||  (component4 == comp)
                   || component4.isAncestorOf(comp)
                  ) {
                    return editor;
                }
            } else {
                if (abstractEditor instanceof AVCustomEditor) {
                    AVCustomEditor avCustomEditor = (AVCustomEditor)abstractEditor;
                    JComponent editorComponent = avCustomEditor.getComponent();
                    if ( ((editorComponent == comp)) 
                           || editorComponent.isAncestorOf(comp) ) {
                        return avCustomEditor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown OID; for a repeated OID, it returns the last editor registered.
     */
    AVAbstractEditor findEditor(String oid) {
        return (AVAbstractEditor) oidsToEditors.get(oid);  
    }
    
    /**
     * Updates every editor and then every link, each in reverse order of creation.
     */
    void updateEditors() {
        for (int i=editors.size()-1; i>=0; i--) {
            AVAbstractEditor editor = (AVAbstractEditor)editors.get(i); 
            editor.update();
        }
        for (int i=links.size()-1; i>=0; i--) {
            AVLink link = (AVLink)links.get(i);
            link.update();  
        }
    }
    
    boolean containsSetting(String oid) {
        return (oidsToEditors.get(oid) != null);
    }

    /**
     * Does nothing when the OID has no editor here.
     */
    void setSelectedSetting(String oid) {
        AVAbstractEditor editor = (AVAbstractEditor)oidsToEditors.get(oid);
        if (editor != null) {
            editor.requestFocus();
        }
    }

    /**
     * Marks plain setting editors as final when host changes are not allowed; custom editors are
     * left unchanged.
     */
    void allowHostChanges(boolean allow) {
        for (int i=editors.size()-1; i>=0; i--) {
            Object abstractEditor = editors.get(i);  
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor)abstractEditor;
                editor.setFinal(!allow);
            }
        }
    }
    
    /**
     * True as soon as any plain setting editor was built with show-final="true"; custom editors
     * are not considered.
     */
    boolean hasFinalizableSettings() {
        for (int i=editors.size()-1; i>=0; i--) {
            Object abstractEditor = editors.get(i);
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor)abstractEditor;
                if (editor.getShowFinal()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Clears every editor of both kinds; links are not touched.
     */
    void clearAll() {
        for (int i=editors.size()-1; i>=0; i--) {
            ((AVAbstractEditor)editors.get(i)).clearAll();
        }
    }
    
    /**
     * Help text from the root's help-id, or null when it was absent.
     */
    String getHelpText() {
        return helpText;
    }
    
    void addHelpTextListener(HelpTextListener l) {
        helpTextListeners.add(l);
    }
    
    void removeHelpTextListener(HelpTextListener l) {
        helpTextListeners.remove(l);
    }
    
    /**
     * One event is shared by all listeners, and it is created only when at least one listener is
     * registered. Listeners are called from last to first.
     */
    private void fireHelpTextChanged(AVSettingEditor editor) {
        Object[] listenerList = helpTextListeners.getListenerList();
        int listenersCount = listenerList.length;
        if (listenersCount > 0) {
            HelpTextEvent event = new HelpTextEvent(this, editor);
            for (int i = listenersCount; --i >= 0; ) {
                try {
                    ((HelpTextListener)listenerList[i]).helpTextChanged(event);
                } catch (ThreadDeath death) {
                    throw death;
                } catch (Throwable th) {
                    ErrorLog.log(th);
                }
            }
        }
    }
    
    /**
     * Disposes every editor and then every link, each in reverse order of creation.
     */
    void dispose() {
        for (int i=editors.size()-1; i>=0; i--) {
            AVAbstractEditor editor = (AVAbstractEditor)editors.get(i); 
            editor.dispose();
        }
        for (int i=links.size()-1; i>=0; i--) {
            AVLink link = (AVLink)links.get(i);
            link.dispose();  
        }
    }

}
