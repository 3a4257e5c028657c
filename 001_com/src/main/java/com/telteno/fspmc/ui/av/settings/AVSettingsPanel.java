package com.telteno.fspmc.ui.av.settings;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.TextContextMenu;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.GuiModeItem;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.PageHeading;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A JScrollPane which contains a component that displays settings and links.
 * This scroll pane listens also the policy change happenings and update the
 * editors accordingly.
 */
final class AVSettingsPanel
        extends FScrollPane
        implements ActionListener {

    // Hotkeys for the context menu.

    static final KeyStroke clearKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke forceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke showDomainValuesKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    static final KeyStroke locateKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

    private final FspmcApi fspmc;
    private final CommonGuiModeObjectsFactory objectsFactory;
    private final PageHeading pageHeading;
    private final PageLinksPanel linkPanel;
    private final FPanel settingsPanel;

    // Contains AVAbstractEditor instances, which are containers one
    // or possibly more setting editors and label/link.
    private final List<AVAbstractEditor> editors = new ArrayList<AVAbstractEditor>();
    // The editors and the links are similar in handling, so they are
    // listed in this list from where they can be updated and disposed.
    private final List<GuiModeItem> items = new ArrayList<GuiModeItem>();
    // A map which maps the OIDs of the option editor components to the containers of them.
    private final Map<String, AVAbstractEditor> oidsToEditors = new HashMap<String, AVAbstractEditor>();
    private String helpText;

    // This is a reference to the editor whose context menu was most recently opened.
    private AVSettingEditor contextMenuInvoker = null;
    private boolean isReadOnlyMode = false;
    private final MouseListener mouseHelpAdapter;

    // The HelpTextListeners to whom a HelpTextEvent is fired when an editor is clicked.
    private final List<HelpTextListener> helpTextListeners = new CopyOnWriteArrayList<HelpTextListener>();

    AVSettingsPanel(FspmcApi fspmc, final CustomGuiMode ui, CustomGuiModeView view, Element tree) {
        this.fspmc = fspmc;

        objectsFactory = new CommonGuiModeObjectsFactory(fspmc, ui, view);
        isReadOnlyMode = this.fspmc.getSessionManagerPrv().isReadOnlyMode();

        // In read-only mode the link panel is null, so any later use of linkPanel must sit behind
        // a read-only check. The heading is then built with a null link panel.
        if (!isReadOnlyMode) {
            linkPanel = new PageLinksPanel();
            linkPanel.allowHostChangesLink.addActionListener(this);
            linkPanel.disallowHostChangesLink.addActionListener(this);
            linkPanel.clearAllLink.addActionListener(this);
        } else {
            linkPanel = null;
        }

        pageHeading = new PageHeading(linkPanel);
        settingsPanel = new FPanel(new AVSettingsPanelLayout());

        setOpaque(false);
        getViewport().setOpaque(false);
        settingsPanel.setOpaque(false);

        setBorder(BorderFactory.createEmptyBorder());
        setViewportBorder(BorderFactory.createEmptyBorder());
        FPanel contentPanel = new FPanel(new BorderLayout());
        contentPanel.add(pageHeading, BorderLayout.NORTH);
        contentPanel.add(settingsPanel, BorderLayout.CENTER);
        setViewportView(contentPanel);
        // This adapter must be assigned before the settings are created, because the leaf and
        // custom editor builders attach it to every editor component.
        mouseHelpAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                AVSettingEditor editor = findEditor(translateToSettingsPanelCoordinates(e));
                if (editor != null) {
                    fireHelpTextChanged(editor);
                }
            }
        };

        obtainHelpText(tree);
        createSettingsGroupsAndLinks(tree, 0, 1);
        // The context menu listener is attached only to components that exist at this point, so
        // this call must come after all settings, groups and links are built. Anything added to
        // the settings panel later gets no context menu.
        createContextMenu();
    }

    /**
     * Goes up on the parent hierarchy until the component of the settings panel is found.
     * From there, calculates the event coordinates on the settings panel.
     */
    private Point translateToSettingsPanelCoordinates(MouseEvent e) {
        Component comp = e.getComponent();
        Point point = e.getPoint();

        // Adds each ancestor's offset until settingsPanel is reached, e.g. a press at (5,3) in a
        // field at (10,20) inside a row at (0,100) gives (15,123). If the component is not inside
        // settingsPanel, the loop runs to the top and the result is in root coordinates.
        for (; comp != null && comp != settingsPanel; comp = comp.getParent()) {
            point.translate(comp.getX(), comp.getY());
        }
        return point;
    }

    private void obtainHelpText(Element element) {
        helpText = objectsFactory.getResourceStringByAttr(element, "help-id");
    }

    /**
     * Iterates through the child elements of the supplied tree element, and creates
     * settings, groups and links from them.
     */
    private int createSettingsGroupsAndLinks(Element tree, int editorIndex, int nestingLevel) {
        NodeList childNodes = tree.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // Text and comment nodes between the elements are skipped.
            if (!(childNodes.item(i) instanceof Element)) {
                continue;
            }
            Element child = (Element) childNodes.item(i);
            String name = child.getNodeName();
            // Elements other than setting, group and link add nothing. Only settings advance the
            // editor index.
            if (name.equals("setting")) { // NOI18N
                editorIndex = createSetting(child, nestingLevel, editorIndex);
            } else if (name.equals("group")) { // NOI18N
                editorIndex = createGroup(child, nestingLevel, editorIndex);
            } else if (name.equals("link")) { // NOI18N
                createLink(child, nestingLevel);
            }
        }
        return editorIndex;
    }

    /**
     * Creates an editor for a setting if the setting's oid is found in the mib tree.
     */
    private int createSetting(Element settingElement, int nestingLevel, int editorIndex) {
        String oid = DomFacade.getAttrValue(settingElement, "oid");
        MIB mib = fspmc.getMibManagerPrv().getMib(oid);
        if (mib != null) {
            // The node is resolved against the latest MIB version here, while getTableOidIfColumn
            // uses the version the GUI currently shows.
            MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
            if (mibNode != null) {
                // Get the custom editor class registered for this node, if any.
                String customEditorClassName = fspmc.getExtensionManagerPrv().getEditorClassName(mibNode);
                // If no custom editor is defined, a built in lite edit or a table editor
                // is created according to the oid type.
                boolean customEditorClassNameUndefined = customEditorClassName==null || customEditorClassName.trim().length() == 0;
                // Without a custom class, a table gets a TableEditor and a plain leaf gets a leaf
                // editor. Any other node kind gets nothing and does not advance the index. With a
                // custom class, any node kind gets that editor.
                if (customEditorClassNameUndefined && !(mibNode instanceof MIBTable)) {
                    if (mibNode instanceof MIBLeaf) {
                        createLeafEditor(settingElement, (MIBLeaf) mibNode, nestingLevel);
                        editorIndex++;
                    }
                } else {
                    if (customEditorClassNameUndefined) {
                        customEditorClassName = TableEditor.class.getName();
                    }
                    createCustomEditor(settingElement, mibNode, nestingLevel, customEditorClassName);
                    // The index advances even if createCustomEditor only logged a failure and
                    // registered nothing.
                    editorIndex++;
                }
            }
        }
        return editorIndex;
    }

    /**
     * Creates a setting editor for the supplied mib objects and read the corresponding
     * stuff from the configuration
     */
    private void createLeafEditor(Element settingElement, MIBLeaf mibLeaf, int nestingLevel) {
        // Read the attributes from the setting element
        String name = objectsFactory.getResourceStringByAttr(settingElement, "name-id");
        String suffix = objectsFactory.getResourceStringByAttr(settingElement, "suffix-id");
        boolean showFinal = "true".equalsIgnoreCase(DomFacade.getAttrValue(settingElement, "show-final"));
        boolean plainBox = "true".equalsIgnoreCase(DomFacade.getAttrValue(settingElement, "plain-box"));

        // Multiline mode: 0 = as defined in the MIB, 1 = multiline, 2 = single line
        String multilineValue = DomFacade.getAttrValue(settingElement, "multiline");
        int multiline;
        // Matching ignores case. A missing attribute or any value other than "mib" or "true" gives
        // 2, single line.
        if ("mib".equalsIgnoreCase(multilineValue)) {
            multiline = 0;
        } else if ("true".equalsIgnoreCase(multilineValue)) {
            multiline = 1;
        } else {
            multiline = 2;
        }
        // If rows not explicitly specified in the .xml definition, use the value from
        // the MIB's own definition (hence the "-1")
        int rows = DomFacade.getIntAttrValue(settingElement, "rows");
        if (rows == -1) {
            rows = getMibRowCount(mibLeaf);
        }
        int columns = DomFacade.getIntAttrValue(settingElement, "columns");
        String checkbox = DomFacade.getAttrValue(settingElement, "checkbox");
        //Create the setting editor
        AVSettingEditor editor = new AVSettingEditor(fspmc, nestingLevel, mibLeaf, name, suffix, showFinal, plainBox, multiline, rows, columns, checkbox);
        editors.add(editor);
        items.add(editor);
        // A second setting with the same OID replaces this map entry, but both editors stay in the
        // lists. getEditors returns both, while containsSetting and setSelectedSetting see only
        // the last.
        oidsToEditors.put(mibLeaf.getNumberedOidString(), editor);
        // Add the components to the panel and attach the mouse listener to
        // them in order to track clicks for updating the help text.
        JComponent component1 = editor.getComponent1();
        // Component 1 is optional. Components 2 to 4 are always added and assumed non-null here
        // and in both findEditor methods. The editor itself is the layout constraint, which lets
        // the layout place the editor's components together.
        if (component1 != null) {
            settingsPanel.add(component1, editor);
            component1.addMouseListener(mouseHelpAdapter);
        }
        JComponent component2 = editor.getComponent2();
        settingsPanel.add(component2, editor);
        component2.addMouseListener(mouseHelpAdapter);
        JComponent component3 = editor.getComponent3();
        settingsPanel.add(component3, editor);
        component3.addMouseListener(mouseHelpAdapter);
        JComponent component4 = editor.getComponent4();
        settingsPanel.add(component4, editor);
        component4.addMouseListener(mouseHelpAdapter);
    }

    private int getMibRowCount(MIBLeaf mibLeaf) {
        // The result is never below 7, e.g. a row count property of 3 gives 7, and 12 stays 12.
        int rowCount = IntegerUtils.parseIntIfValid(String.valueOf(mibLeaf.getProperty("User.multiline.rowCount")), 7);
        if (rowCount < 7) {
            rowCount = 7;
        }
        return rowCount;
    }

    /**
     * Tries to instantiate the editor class whose name is given as a String.
     * If this fails, no exception is thrown, the error is just logged and
     * no setting editor is created.
     */
    private void createCustomEditor(Element settingElement, MIBNode mibNode, int nestingLevel, String customEditorClassName) {
        try {
            // The raw rows attribute is passed, -1 when absent, without the MIB row count fallback
            // used for leaf editors.
            AVCustomEditor editor = new AVCustomEditor(fspmc, nestingLevel, mibNode, customEditorClassName, DomFacade.getIntAttrValue(settingElement, "rows"));
            editors.add(editor);
            items.add(editor);
            oidsToEditors.put(mibNode.getNumberedOidString(), editor);
            JComponent component = editor.getComponent();
            settingsPanel.add(component, editor);
            component.addMouseListener(mouseHelpAdapter);
        } catch (Exception ex) {
            // A failing custom editor is logged and skipped, so one bad editor class does not stop
            // the page from being built.
            ErrorLog.log(ex);
        }
    }

    /**
     * Creates a header for the settings group and iterates through the
     * settings found inside that group.
     */
    private int createGroup(Element groupElement, int nestingLevel, int editorIndex) {
        String groupName = objectsFactory.getResourceStringByAttr(groupElement, "name-id");
        if (groupName != null) {
            // Layout information
            Integer layoutInfo = nestingLevel;
            // Any preceding sibling node, not only a group, causes the separator. The heading and
            // separator use the nesting level as layout constraint.
            if (groupElement.getPreviousSibling() != null) {
                // A line is added unless this is the first group on this level.
                settingsPanel.add(new GroupSeparator(), layoutInfo);
            }
            settingsPanel.add(UiUtils.createHeading2Label(groupName), layoutInfo);
        }
        // Children are nested one level deeper even when the group has no name and so no heading.
        editorIndex = createSettingsGroupsAndLinks(groupElement, editorIndex, nestingLevel + 1);
        return editorIndex;
    }

    /**
     * Creates a link that is appended to the setting panel if its attributes
     * are valid. Also adds that link to the list of items which are updated
     * and disposed together with the editors.
     */
    private void createLink(Element settingGroupOrLink, int nestingLevel) {
        GuiModeLink link = objectsFactory.createLink(settingGroupOrLink);
        if (link != null) {
            // Layout information
            Integer layoutInfo = nestingLevel;
            // Links are laid out like headings, by nesting level, and join items so they are
            // updated and disposed with the editors.
            settingsPanel.add(link, layoutInfo);
            items.add(link);
        }
    }

    /**
     * Creates the context menu and installs a listener which finds the editor
     * that was right clicked and shows the context menu at that editor.
     */
    private void createContextMenu() {

        // Actions for the context menu items.
        final FPopupMenu contextMenu = new FPopupMenu();

        FMenuItem clear = new FMenuItem(ResourceUtils.getResourceString("clear"));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // contextMenuInvoker is set by the popup listener just before the menu is shown,
                // so every item acts on the editor under the last popup trigger.
                contextMenuInvoker.clearValue();
            }
        });
        clear.setAccelerator(clearKeyStroke);

        FMenuItem force = new FMenuItem(ResourceUtils.getResourceString("force"));
        force.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenuInvoker.forceValue();
            }
        });
        force.setAccelerator(forceKeyStroke);

        FMenuItem showDomainValues = new FMenuItem(ResourceUtils.getResourceString("showDomainValues"));
        showDomainValues.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenuInvoker.showDomainValues(contextMenu.getInvoker());
            }
        });
        showDomainValues.setAccelerator(showDomainValuesKeyStroke);

        FMenuItem locate = new FMenuItem(ResourceUtils.getResourceString("locate"));
        locate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenuInvoker.locateInAdvancedMode();
            }
        });
        locate.setAccelerator(locateKeyStroke);

        // Setup the popup menu.
        if (!isReadOnlyMode) {
            contextMenu.add(clear);
            contextMenu.add(force);
            contextMenu.addSeparator();
        }
        contextMenu.add(showDomainValues);
        contextMenu.addSeparator();
        contextMenu.add(locate);

        // The MouseListener to trigger the context menu on the settings panel components.
        MouseListener contextMenuMouseListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ on which of them is
                // the popup trigger.
                maybeShowContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowContextMenu(e);
            }

            private void maybeShowContextMenu(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    // The original coordinates are relative to the clicked component and are used
                    // to place the menu. The translated point only serves to find the editor.
                    int origX = event.getX();
                    int origY = event.getY();
                    contextMenuInvoker =
                            findEditor(translateToSettingsPanelCoordinates(event));

                    if (contextMenuInvoker != null) {
                        // Text items from the previous invocation are removed first so they do not
                        // pile up. They are re-added only when the click is on a text component.
                        TextContextMenu.removeContextMenuItems(contextMenu);
                        if (event.getComponent() instanceof JTextComponent) {
                            JTextComponent textComponent = (JTextComponent) event.getComponent();
                            // Give focus to the component which now receives the
                            // context menu, to keep focus related stuff consistent.
                            textComponent.requestFocus();
                            TextContextMenu.addContextMenuItems(textComponent, contextMenu);
                        }
                        showContextMenu(event.getComponent(), origX, origY);
                    }
                }
            }

            private void showContextMenu(Component source, int x, int y) {
                Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();
                boolean singleDomainSelected = (selectedDomain != null);
                clear.setEnabled(
                        singleDomainSelected && contextMenuInvoker.isClearAllowed());
                // Force needs a SuperDomain, while clear and showing domain values need only some
                // selected domain.
                boolean domainSelected =
                        singleDomainSelected && selectedDomain instanceof SuperDomain;
                force.setEnabled(domainSelected);
                showDomainValues.setEnabled(singleDomainSelected);

                // Ensure the contextMenu fits on screen.
                // Set the popupMenu's dimensions, such that getPreferredSize()
                // can then be used
                contextMenu.pack();
                Point loc = source.getLocationOnScreen();
                Dimension menuSize = contextMenu.getPreferredSize();
                Dimension scr = source.getToolkit().getScreenSize();
                // E.g. screen width 1920, source at x 1800, click x 50, menu width 200 gives 2050
                // > 1920, so x becomes -80 and the menu ends at the screen edge.
                if (loc.x + x + menuSize.width > scr.width) {
                    x = scr.width - menuSize.width - loc.x;
                }
                if (loc.y + y + menuSize.height > scr.height) {
                    y = scr.height - menuSize.height - loc.y;
                }
                // Also keep the context menu within the bounds of the main window.
                Rectangle mf = fspmc.getGUIManagerPrv().getMainWindow().getBounds();
                // The main window clamp runs after the screen clamp, so where the window edge is
                // tighter it decides the final position.
                if (loc.x + x + menuSize.width > mf.x + mf.width) {
                    x = mf.x + mf.width - menuSize.width - loc.x;
                }
                if (loc.y + y + menuSize.height > mf.y + mf.height) {
                    y = mf.y + mf.height - menuSize.height - loc.y;
                }
                // Now show the context menu
                contextMenu.show(source, x, y);
            }
        };

        // Recursively assign the custom context menu listener.
        addListeners(settingsPanel, contextMenuMouseListener);
    }

    /**
     * Recursively adds the supplied mouse listener on the comp and its children.
     */
    private void addListeners(Component comp, MouseListener ml) {
        comp.addMouseListener(ml);
        if (comp instanceof Container) {
            Container cont = (Container) comp;
            int count = cont.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component child = cont.getComponent(i);
                addListeners(child, ml);
            }
        }
    }

    /**
     * Finds the setting editor where the supplied point is on
     * (this is needed to find the contextMenuInvoker).
     */
    AVSettingEditor findEditor(Point point) {
        // Only AVSettingEditor instances are considered, so custom editors never get the context
        // menu or help text through this lookup. The point must be in settingsPanel coordinates,
        // and the first editor in creation order whose combined bounds contain it wins.
        for (AVAbstractEditor abstractEditor : editors) {
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor) abstractEditor;
                Rectangle bounds = null;
                if (editor.getComponent1() != null) {
                    bounds = editor.getComponent1().getBounds();
                }
                if (bounds == null) {
                    // Component bounds are relative to their parent, so the union is only
                    // meaningful when all four components are direct children of settingsPanel, as
                    // the builders add them.
                    bounds = editor.getComponent2().getBounds();
                } else {
                    bounds.add(editor.getComponent2().getBounds());
                }
                // Components 3 and 4 are always included in the editor's area.
                bounds.add(editor.getComponent3().getBounds());
                bounds.add(editor.getComponent4().getBounds());
                if (bounds.contains(point)) {
                    return editor;
                }
            }
        }
        return null;
    }

    /**
     * Returns the editor for which the supplied component is its subcomponent.
     */
    AVAbstractEditor findEditor(Component comp) {
        // Matches the component itself or any descendant, for both editor kinds. Returns null for
        // components of no editor, such as headings and links.
        for (AVAbstractEditor abstractEditor : editors) {
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor) abstractEditor;
                JComponent component1 = editor.getComponent1();
                JComponent component2 = editor.getComponent2();
                JComponent component3 = editor.getComponent3();
                JComponent component4 = editor.getComponent4();
                if (component1 == comp
                        || (component1 != null && component1.isAncestorOf(comp))
                        || component2 == comp
                        || component2.isAncestorOf(comp)
                        || component3 == comp
                        || component3.isAncestorOf(comp)
                        || component4 == comp
                        || component4.isAncestorOf(comp)) {
                    return editor;
                }
            } else if (abstractEditor instanceof AVCustomEditor) {
                AVCustomEditor avCustomEditor = (AVCustomEditor) abstractEditor;
                JComponent editorComponent = avCustomEditor.getComponent();
                if (editorComponent == comp || editorComponent.isAncestorOf(comp)) {
                    return avCustomEditor;
                }
            }
        }
        return null;
    }

    /**
     * Returns the editors which are bound to a setting with the supplied oid.
     */
    List<AVAbstractEditor> getEditors(String oid) {
        List<AVAbstractEditor> oidEditors = new ArrayList<AVAbstractEditor>();
        for (AVAbstractEditor editor : editors) {
            // The OID must match exactly. Unlike containsSetting, a table column OID is not mapped
            // to its table here.
            if (editor.getOid().equals(oid)) {
                oidEditors.add(editor);
            }
        }
        return oidEditors;
    }

    void updateEditors() {
        // Enable the links only if a single domain is selected, then update the editors and links.
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            // The selected domain is checked on each call, while the read-only check is repeated
            // here and keeps linkPanel non-null.
            boolean singleDomainSelected = fspmc.getGUIManager().getSelectedDomain() != null;
            linkPanel.allowHostChangesLink.setEnabled(singleDomainSelected);
            linkPanel.disallowHostChangesLink.setEnabled(singleDomainSelected);
            linkPanel.clearAllLink.setEnabled(singleDomainSelected);
        }
        // Items hold both editors and links, in creation order.
        for (GuiModeItem item : items) {
            try {
                item.update();
            } catch (RuntimeException ex) {
                // Catch and log exceptions so that one failing item does not
                // prevent the rest from being updated.
                ErrorLog.log(ex);
            }
        }
    }

    void updatePageHeading(String path, String title) {
        // Update the page heading for a given setting page.
        pageHeading.updateBreadcrumbs(fspmc.getGUIManager(), path, title);
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            // Perform additional check for whether the links can be made visible.
            boolean linksVisible = hasFinalizableSettings();
            linkPanel.allowHostChangesLink.setVisible(linksVisible);
            linkPanel.allowDisallowLinkSeparator.setVisible(linksVisible);
            linkPanel.disallowHostChangesLink.setVisible(linksVisible);
            linkPanel.disallowClearAllLinkSeparator.setVisible(linksVisible);
        }
    }

    /**
     * Returns true if this AVSettingPanel contains the supplied setting.
     */
    boolean containsSetting(String oid) {
        return oidsToEditors.containsKey(getTableOidIfColumn(oid));
    }

    /**
     * Tries to find an AV setting with the supplied oid. Just gives focus to the found
     * setting editor. Does nothing if the editor cannot be found.
     */
    void setSelectedSetting(String oid) {
        AVAbstractEditor editor = oidsToEditors.get(getTableOidIfColumn(oid));
        if (editor != null) {
            editor.requestFocus();
        }
    }

    /* Returns either the input oid if it doesn't map to a table column,
     * or the oid of the table which contains the column pointed by the input oid.
     */
    private String getTableOidIfColumn(String oid) {
        MIB mib = fspmc.getMIBManager().getMib(oid);
        if (mib != null) {
            MIBNode mibNode = mib.getNode(oid, fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));
            // A table entry maps to its table, and a leaf whose parent is a table entry, a column,
            // maps to its grandparent table. Anything else, or an unknown MIB, returns the input
            // OID.
            if (mibNode instanceof MIBTableEntry) {
                return mibNode.getParent().getNumberedOidString();
            } else if (mibNode instanceof MIBLeaf && (Object) mibNode.getParent() instanceof MIBTableEntry) {
                return mibNode.getParent().getParent().getNumberedOidString();
            }
        }
        return oid;
    }

    public void actionPerformed(ActionEvent event) {
        // Handle the "allow (disallow) host changes" and "clear all"
        // events of this host settings page.
        if (event.getSource() == linkPanel.allowHostChangesLink) {
            allowHostChanges(true);
        } else if (event.getSource() == linkPanel.disallowHostChangesLink) {
            allowHostChanges(false);
        } else if (event.getSource() == linkPanel.clearAllLink) {
            clearAllIfConfirmed();
        }
    }

    /**
     * This method is called when a setting has changed. If it affects an oid which
     * is under the currently active setting page, the value of the editor is refreshed.
     */
    public void policyChanged(PolicyChangeEvent event) {
        Domain domain = event.getDomain();
        PolicyData policyData = event.getPolicyData();
        Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();
        // Refreshes only when a domain is selected, the event's domain is null, the selected one
        // or its descendant, and its policy data is null or the current one.
        if (selectedDomain != null &&
                (domain == null
                || domain == selectedDomain
                || domain.isDescendant(selectedDomain))
                && (policyData == null
                || policyData == fspmc.getPolicyManager().getCurrentPolicyData())) {
            final String oid = event.getOID();
            // The refresh runs later on the event queue, not within this call. The editors are
            // looked up when it runs.
            EventQueueUtilities.invokeLater(new Runnable() {
                public void run() {
                    List<AVAbstractEditor> editors = getEditors(oid);
                    for (AVAbstractEditor editor : editors) {
                        editor.update();
                    }
                }
            });
        }
    }

    /**
     * Clears all settings after the user has confirmed it.
     */
    private void clearAllIfConfirmed() {
        // Ask if a user really wants to clear all the settings.
        if (fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("clearAll?"), JOptionPane.NO_OPTION)) {
            clearAll();
        }
    }

    /**
     * Sets the final state of all setting editors: final when host changes
     * are disallowed, not final when they are allowed.
     */
    void allowHostChanges(boolean allow) {
        // Custom editors keep their final state. Only setting editors are changed.
        for (AVAbstractEditor abstractEditor : editors) {
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor) abstractEditor;
                editor.setFinal(!allow);
            }
        }
    }

    /**
     * Returns true if this AVSettingPanel contains at least one setting that
     * can be finalized.
     */
    boolean hasFinalizableSettings() {
        for (AVAbstractEditor abstractEditor : editors) {
            if (abstractEditor instanceof AVSettingEditor) {
                AVSettingEditor editor = (AVSettingEditor) abstractEditor;
                if (editor.getShowFinal()) {
                    return true;
                }
            }
        }
        return false;
    }

    void clearAll() {
        // Clear all the editors, starting from the last one.
        for (int i = editors.size(); --i >= 0;) {
            editors.get(i).clearAll();
        }
    }

    String getHelpText() {
        return helpText;
    }

    /**
     * Adds HelpTextListener to the list of HelpTextListeners.
     */
    void addHelpTextListener(HelpTextListener l) {
        helpTextListeners.add(l);
    }

    /**
     * Removes HelpTextListener from the list of HelpTextListeners.
     */
    void removeHelpTextListener(HelpTextListener l) {
        helpTextListeners.remove(l);
    }

    /**
     * Fires the helpTextChanged event to all the listeners in the list.
     */
    private void fireHelpTextChanged(AVSettingEditor editor) {
        // The copy-on-write list lets listeners be added or removed while an event is being fired.
        // A listener's runtime exception is logged so the rest are still notified.
        if (helpTextListeners.size() > 0) {
            HelpTextEvent event = new HelpTextEvent(this, editor);
            for (HelpTextListener listener : helpTextListeners) {
                try {
                    listener.helpTextChanged(event);
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }

    void dispose() {
        // Notify editors and links that this page will not be used
        // any more so they can release any resources they're using.
        for (GuiModeItem item : items) {
            item.dispose();
        }
    }
}
