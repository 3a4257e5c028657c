/*
 * Builds and runs the settings view: a title panel with optional host-change and clear-all links
 * above a split tabbed pane that holds one settings panel per child of the settings element in the
 * view's XML. The constructor only builds the frame and title. initUI must then be called to build
 * the tabs from the XML and register the policy and focus listeners. dispose saves the selected
 * tab index and releases those listeners. Panels are kept in two parallel lists that include
 * hidden panels, while help text and link state follow the pane's selected tab.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AVSettingsView extends AVView implements PolicyChangeListener, ActionListener, HelpTextListener, PropertyChangeListener {

    public static final String VIEW_ID = "AV.SettingsView";
    static final String REAL_TIME_SCANNING_ID = "rtScan";
    static final String ALERTS_FORWARDNIGS_OID = "1.3.6.1.4.1.2213.11.1.18.20";

    /**
     * Holds only the visible settings panels and also shows the help text. It is created in
     * createUI, so it is non-null once the constructor returns.
     */
    private FLeftSplitToggleTabbedPane tabbedPane = null;

    private FPanel mainPanel;
    private AVViewTitlePanel titlePanel;
    /**
     * The three links and two separators exist only outside read-only mode. In read-only mode they
     * stay null, so every use of them is guarded by isReadOnlyMode.
     */
    private Link allowHostChangesLink;
    private FSeparator allowDisallowLinkSeparator;
    private Link disallowHostChangesLink;
    private FSeparator disallowClearAllLinkSeparator;
    private Link clearAllLink;

    /**
     * These are parallel lists indexed alike: entry i of settingsPanelNames is the localized tab
     * label of panel i. Both also include panels whose visible attribute is not "true".
     */
    private FArrayList settingsPanels = new FArrayList();
    private FArrayList settingsPanelNames = new FArrayList();

    AVSettingsView(final FsaPrivateApi fsa) {
        super(fsa);
        createUI();
    }

    @Override
    public String getID() {
        return VIEW_ID;
    }

    @Override
    public String getCurrentItem() {
        // Returns the selected panel's id attribute, which createTabs set as its component name,
        // or null when no tab is selected.
        final int selectedIndex = tabbedPane.getSelectedIndex();
        if (selectedIndex != -1) {
            return tabbedPane.getTabAt(selectedIndex).getName();
        }
        return null;
    }

    @Override
    public void setCurrentItem(final String pageID) {
        setSelectedPage(pageID);
    }

    private void createUI() {
        tabbedPane = new FLeftSplitToggleTabbedPane(true);
        mainPanel = new FPanel(new BorderLayout(0, 5));
        mainPanel.setBorder(new FancyBorder(1, null, null, null, true));
        mainPanel.setOpaque(false);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        final FPanel linkPanel;
        // Read-only sessions get no links, so linkPanel is null and the title panel is built
        // without it.
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            allowHostChangesLink = new Link(Resources.get("allowHostChanges"));
            allowHostChangesLink.setToolTipText(Resources.get("allowHostChanges.tooltip"));
            allowHostChangesLink.setForeground(AVLF.titleLinkForeground);
            allowHostChangesLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            allowHostChangesLink.setFont(AVLF.titleLinkFont);
            disallowHostChangesLink = new Link(Resources.get("disallowHostChanges"));
            disallowHostChangesLink.setToolTipText(Resources.get("disallowHostChanges.tooltip"));
            disallowHostChangesLink.setForeground(AVLF.titleLinkForeground);
            disallowHostChangesLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            disallowHostChangesLink.setFont(AVLF.titleLinkFont);
            clearAllLink = new Link(Resources.get("clearAll"));
            clearAllLink.setToolTipText(Resources.get("clearAll.tooltip"));
            clearAllLink.setForeground(AVLF.titleLinkForeground);
            clearAllLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            clearAllLink.setFont(AVLF.titleLinkFont);
            linkPanel = new FPanel(new FGridBagLayout());
            linkPanel.setOpaque(false);
            // The links and separators sit in grid columns 0 to 4 of a single row, each with a
            // 5-pixel right inset.
            linkPanel.add(allowHostChangesLink, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
            // The separator height matches the allow link's preferred height so that it lines up
            // with the link text.
            allowDisallowLinkSeparator = new FSeparator(false, AVLF.titleLinkForeground, 2, allowHostChangesLink.getPreferredSize().height);
            linkPanel.add(allowDisallowLinkSeparator, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
            linkPanel.add(disallowHostChangesLink, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
            disallowClearAllLinkSeparator = new FSeparator(false, AVLF.titleLinkForeground, 2, allowHostChangesLink.getPreferredSize().height);
            linkPanel.add(disallowClearAllLinkSeparator, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
            linkPanel.add(clearAllLink, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
            // All three links report to this view's actionPerformed, which tells them apart by
            // event source and acts only on the selected tab.
            allowHostChangesLink.addActionListener(this);
            disallowHostChangesLink.addActionListener(this);
            clearAllLink.addActionListener(this);
        } else {
            linkPanel = null;
        }
        // The initial title uses empty strings; updateTitleLabel later fills in the domains text
        // and the tab name.
        titlePanel = new AVViewTitlePanel(Resources.get("title", "", ""), linkPanel);
        mainPanel.add(titlePanel, BorderLayout.NORTH);
    }

    public void actionPerformed(final ActionEvent event) {
        if (event.getSource() == allowHostChangesLink) {
            allowHostChanges(true);
        } else if (event.getSource() == disallowHostChangesLink) {
            allowHostChanges(false);
        } else if (event.getSource() == clearAllLink) {
            clearAll();
        }
    }

    @Override
    void initUI(final Element rootNode) {
        super.initUI(rootNode);
        // Only the first settings element is used, and each of its child nodes becomes a panel.
        createTabs(rootNode.getElementsByTagName("settings").item(0));
        // Registered after the tabs exist so that policyChanged can find editors. dispose removes
        // both listeners unless the application is exiting.
        fsa.getPolicyManagerPrv().addPolicyChangeListener(null, null, null, this, true);
        // Watching the permanent focus owner lets propertyChange show the help for whichever
        // editor takes focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
    }

    private void createTabs(final Node settingsTree) {
        final NodeList tabNodes = settingsTree.getChildNodes();
        for (int i = 0; i < tabNodes.getLength(); i++) {
            final Node tabNode = tabNodes.item(i);
            final NamedNodeMap attributes = tabNode.getAttributes();
            // Each child of the settings node is expected to be an element carrying visible,
            // name-id and id attributes; icon-name is optional. Only the exact text "true" makes a
            // tab visible.
            final boolean visible = "true".equals(attributes.getNamedItem("visible").getNodeValue());
            final AVSettingsPanel panel = new AVSettingsPanel(fsa, this, tabNode);
            final String tabName = getSettingsString(attributes.getNamedItem("name-id").getNodeValue());
            final Node iconNameAttrNode = attributes.getNamedItem("icon-name");
            final Icon tabIcon = iconNameAttrNode != null ? getSettingsIcon(iconNameAttrNode.getNodeValue()) : null;
            final String id = attributes.getNamedItem("id").getNodeValue();
            panel.setName(id);
            // Hidden panels are still built and stored below, so getSettingsPanel and updateEditor
            // reach them. They get no tab and no help listener, and setSelectedPage and locateOID
            // cannot select them.
            if (visible) {
                tabbedPane.addTab(tabName, tabIcon, panel);
                panel.addHelpTextListener(this);
            }
            settingsPanels.add(panel);
            settingsPanelNames.add(tabName);
        }
        // Restores the tab index saved by dispose. An out-of-range value, such as the -1 saved
        // when no tab was selected or an index beyond a smaller tab count, is ignored and the pane
        // keeps its default selection.
        final int selectedPageIndex = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.av.settings.currentPage");
        if (selectedPageIndex >= 0 && selectedPageIndex < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(selectedPageIndex);
        }
        // The listener is added after the selection is restored, so the restore triggers none of
        // these updates. The two calls that follow do the initial link and help update instead.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                updateTitle();
                updateTitleLinkVisibility();
                showPageHelp();
                fsa.getGUIManagerPrv().fireViewItemChanged();
            }
        });
        updateTitleLinkVisibility();
        showPageHelp();
    }

    public void helpTextChanged(final HelpTextEvent event) {
        final AVSettingEditor editor = event.getEditor();
        // Editors in visible panels report help changes here, and their text replaces whatever
        // page or focus help was shown.
        tabbedPane.setHelp(editor.getHelp());
    }

    public void propertyChange(final PropertyChangeEvent event) {
        final AVSettingsPanel selectedTab = getSelectedTab();
        if (selectedTab != null) {
            // isAncestorOf returns false for a null owner. Focus that is lost, lies outside the
            // selected tab, or rests on a component with no editor therefore leaves the current
            // help unchanged.
            final Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (selectedTab.isAncestorOf(permanentFocusOwner)) {
                final AVAbstractEditor editor = selectedTab.findEditor(permanentFocusOwner);
                if (editor != null) {
                    tabbedPane.setHelp(editor.getHelp());
                }
            }
        }
    }

    @Override
    void viewChanged() {
        // Editors are refreshed only while this view is the current one.
        if (isCurrentView()) {
            updateEditor();
        }
    }

    @Override
    void domainSelectionChanged() {
        super.domainSelectionChanged();
        if (isCurrentView()) {
            updateEditor();
        }
    }

    public void policyChanged(final PolicyChangeEvent event) {
        final Domain domain = event.getDomain();
        final String policyDataID = event.getPolicyDataID();
        final Domain selectedDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
        // Reacts only when a domain is selected and the change concerns it. The event must have no
        // domain, name the selected domain itself, or name a non-host domain of which the selected
        // domain is a descendant. Its policy data id must also be null or equal to the current
        // one. Host domains are excluded before the cast to SuperDomain.
        if (selectedDomain != null && (domain == null || domain == selectedDomain || !domain.isHost() && ((SuperDomain)domain).isDescendant(selectedDomain)) && (policyDataID == null || policyDataID.equals(fsa.getPolicyDataManagerPrv().getCurrentPolicyDataID()))) {
            final String oid = event.getOID();
            // Searches panels from last to first, hidden ones included, and updates only the first
            // editor found for the OID.
            int i = settingsPanels.size();
            while (--i >= 0) {
                final AVSettingsPanel settingsPanel = (AVSettingsPanel)settingsPanels.get(i);
                final AVAbstractEditor editor = settingsPanel.findEditor(oid);
                if (editor != null) {
                    editor.update();
                    break;
                }
            }
        }
    }

    /**
     * The bundle name comes from this class's package with dots turned into underscores, e.g.
     * "com.telteno.fsa.ui.av" becomes "com_telteno_fsa_ui_av". The key is "settings." plus the id.
     * A missing bundle or key is logged and gives "".
     */
    String getSettingsString(final String resourceID) {
        try {
            final String className = getClass().getName();
            final int pointIndex = className.lastIndexOf('.');
            final String packageName = className.substring(0, pointIndex);
            final ResourceBundle resources = ResourceBundle.getBundle(packageName.replace('.', '_'));
            final String stringResourceID = "settings." + resourceID;
            return resources.getString(stringResourceID);
        } catch (MissingResourceException e) {
            ErrorLog.log(e);
        }
        return "";
    }

    private Icon getSettingsIcon(final String resourceID) {
        if (resourceID != null) {
            return Resources.createIcon(resourceID);
        }
        return null;
    }

    private void updateTitleLinkVisibility() {
        // The links exist only outside read-only mode. They show only when a tab is selected and
        // its panel has finalizable settings; the clear-all link is left as it is.
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            final AVSettingsPanel selectedTab = getSelectedTab();
            final boolean linksVisible = selectedTab != null && selectedTab.hasFinalizableSettings();
            allowHostChangesLink.setVisible(linksVisible);
            allowDisallowLinkSeparator.setVisible(linksVisible);
            disallowHostChangesLink.setVisible(linksVisible);
            disallowClearAllLinkSeparator.setVisible(linksVisible);
        }
    }

    private void showPageHelp() {
        final AVSettingsPanel settingsPanel = getSelectedTab();
        if (settingsPanel != null) {
            // Shows the page's general help, which focus and editor events may replace later.
            tabbedPane.setHelp(settingsPanel.getHelpText());
        }
    }

    String getSelectedTabName() {
        final String selectedTabName = tabbedPane.getSelectedTabName();
        if (selectedTabName != null) {
            // Newlines in a tab label become spaces so the title stays on one line, e.g.
            // "Mail\nscanning" becomes "Mail scanning".
            return selectedTabName.replace('\n', ' ');
        }
        return null;
    }

    private AVSettingsPanel getSelectedTab() {
        final int i = tabbedPane.getSelectedIndex();
        if (i != -1) {
            // The cast holds because only AVSettingsPanel instances are added as tabs.
            return (AVSettingsPanel)tabbedPane.getTabAt(i);
        }
        return null;
    }

    AVSettingsPanel getSettingsPanel(final String id) {
        // Looks in all panels, hidden ones included. The id must not be null.
        final int settingsPanelIndex = getSettingsPanelIndex(id);
        if (settingsPanelIndex != -1) {
            return (AVSettingsPanel)settingsPanels.get(settingsPanelIndex);
        }
        return null;
    }

    String getSettingsPanelName(final String id) {
        final int settingsPanelIndex = getSettingsPanelIndex(id);
        if (settingsPanelIndex != -1) {
            // The name has the same index as the panel because createTabs fills both lists
            // together.
            return (String)settingsPanelNames.get(settingsPanelIndex);
        }
        return null;
    }

    private int getSettingsPanelIndex(final String id) {
        int i = settingsPanels.size();
        // Scans from the end, so when ids are duplicated the last matching panel wins.
        while (--i >= 0) {
            final AVSettingsPanel settingsPanel = (AVSettingsPanel)settingsPanels.get(i);
            if (id.equals(settingsPanel.getName())) {
                return i;
            }
        }
        return -1;
    }

    void setSelectedPage(final String id) {
        // Only visible tabs are searched, and an unknown id leaves the selection alone. A match
        // also makes this view current if another view is shown.
        int i = tabbedPane.getTabCount();
        while (--i >= 0) {
            final AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(i);
            if (id.equals(panel.getName())) {
                tabbedPane.setSelectedIndex(i);
                if (!isCurrentView()) {
                    fsa.getGUIManagerPrv().setCurrentView(this);
                }
                break;
            }
        }
    }

    /**
     * Selects the last visible tab that contains the OID, makes this view current, selects that
     * setting and returns true. Returns false if no visible tab contains the OID.
     */
    boolean locateOID(final String oid) {
        int i = tabbedPane.getTabCount();
        while (--i >= 0) {
            final AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(i);
            if (panel.containsSetting(oid)) {
                tabbedPane.setSelectedIndex(i);
                if (!isCurrentView()) {
                    fsa.getGUIManagerPrv().setCurrentView(this);
                }
                panel.setSelectedSetting(oid);
                return true;
            }
        }
        return false;
    }

    private void allowHostChanges(final boolean allow) {
        final AVSettingsPanel selectedTab = getSelectedTab();
        if (selectedTab != null) {
            selectedTab.allowHostChanges(allow);
        }
    }

    private void clearAll() {
        // Nothing is cleared unless the user confirms, and then only the selected tab is cleared.
        if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("clearAll?"), 1)) {
            final AVSettingsPanel selectedTab = getSelectedTab();
            if (selectedTab != null) {
                selectedTab.clearAll();
            }
        }
    }

    @Override
    JComponent getContainer() {
        return mainPanel;
    }

    @Override
    void updateEditor() {
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // The links are enabled only when the domain view has a selected domain.
            final boolean singleDomainSelected = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain() != null;
            allowHostChangesLink.setEnabled(singleDomainSelected);
            disallowHostChangesLink.setEnabled(singleDomainSelected);
            clearAllLink.setEnabled(singleDomainSelected);
        }
        // Every panel is refreshed, hidden ones included.
        int i = settingsPanels.size();
        while (--i >= 0) {
            final AVSettingsPanel settingsPanel = (AVSettingsPanel)settingsPanels.get(i);
            settingsPanel.updateEditors();
        }
    }

    @Override
    void updateTitleLabel(final String selectedDomainsString) {
        // Combines the selected-domains text with the tab name after its newlines are turned into
        // spaces. The name is null when no tab is selected.
        titlePanel.setTitle(Resources.get("title", selectedDomainsString, getSelectedTabName()));
    }

    @Override
    boolean supportsMultipleSelection() {
        return false;
    }

    @Override
    void dispose(final boolean exiting) {
        // The index is saved before any tab is disposed. A value of -1 is stored when nothing is
        // selected, and createTabs ignores it on restore.
        fsa.getSessionManagerPrv().setIntProperty("fsa.ui.av.settings.currentPage", tabbedPane.getSelectedIndex());
        int i = tabbedPane.getTabCount();
        while (--i >= 0) {
            final AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(i);
            panel.dispose();
        }
        super.dispose(exiting);
        // When the application is exiting the listeners stay registered; otherwise both listeners
        // added in initUI are removed.
        if (!exiting) {
            fsa.getPolicyManagerPrv().removePolicyChangeListener(null, null, null, this);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this);
        }
    }
}
