/*
 * Builds a status view from a left-side toggle tabbed pane holding one AVStatusPanel per child of
 * the first "status" element, with a title panel above it that may carry a refresh-alerts link.
 * The constructor lays out the empty shell through createUI. initUI then creates the tabs and
 * registers three listeners, for host connection, alert summary and status parsing, which refresh
 * panels when their conditions hold. statusPanelList and the tabbed pane are filled in the same
 * order, so a tab index also indexes the list. On dispose, the selected tab index and each panel's
 * state are saved to the session, and that index is restored the next time tabs are created.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.alert.AlertSummaryListener;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.status.StatusParsingEvent;
import com.telteno.fsa.status.StatusParsingListener;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AVStatusView extends AVView {

    public static final String VIEW_ID = "AV.StatusView";

    /**
     * Tab ids compared against panel names, which createTabs takes from each tab element's "id"
     * attribute.
     */
    static final String CENTRAL_MANAGEMENT_ID = "fsma";
    static final String OVERALL_PROTECTION_ID = "overall_protection";
    static final String VIRUS_PROTECTION_ID = "virusProtection";
    static final String INTERNET_SHIELD_ID = "inetShield";
    static final String INSTALLED_SOFT_ID = "installedSoft";
    static final String HOST_PROPERTIES_ID = "hostProperties";

    private FPanel            mainPanel;
    private AVViewTitlePanel  titlePanel;

    /**
     * Kept in the same order as the tabs, because getSelectedTab looks a panel up here by tab
     * index.
     */
    private FArrayList statusPanelList = new FArrayList();
    private FLeftSplitToggleTabbedPane toggleTabbedPane = null;

    /**
     * Null until initUI runs.
     */
    DomainPropertiesHandler   domainPropertiesHandler;
    private Link refreshAlertsLink;

    private HostConnectionStatusListener hostConnectionStatusListener;
    private AlertSummaryListener alertSummaryListener;
    private StatusParsingListener statusParsingListener;

    AVStatusView(FsaPrivateApi fsa) {
        super(fsa);
        createUI();
    }

    /**
     * View ID
     */
    public String getID() {
        return VIEW_ID;
    }

    /**
     * Returns the selected tab's id, or null when no tab is selected.
     */
    public String getCurrentItem() {
        int index = toggleTabbedPane.getSelectedIndex();
        if (index != -1) {
            return toggleTabbedPane.getTabAt(index).getName();
        }
        return null;
    }

    public void setCurrentItem(String pageID) {
        setSelectedPage(pageID);
    }

    private void createUI() {
        toggleTabbedPane = new FLeftSplitToggleTabbedPane(false);

        mainPanel = new FPanel(new BorderLayout(0, 5));
        mainPanel.setBorder(new FancyBorder(1, null, null, null, true));
        mainPanel.setOpaque(false);
        mainPanel.add(toggleTabbedPane, BorderLayout.CENTER);

        // The link is created only when fast alert summary info is not available; otherwise it
        // stays null, and updateTitleLinkVisibility and the title panel go without it.
        if (!fsa.getAlertManagerPrv().isFastAlertSummaryInfoAvailable()) {
            refreshAlertsLink = new Link(Resources.get(AVSummaryView.class, "refreshAlertsLink"));
            refreshAlertsLink.setToolTipText(Resources.get(
                    AVSummaryView.class, "refreshAlertsLink.tooltip"));
            refreshAlertsLink.setForeground(AVLF.titleLinkForeground);
            refreshAlertsLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            refreshAlertsLink.setFont(AVLF.titleLinkFont);
            refreshAlertsLink.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshAlertSummary();
                }
            });
        }
        else {
            refreshAlertsLink = null;
        }

        // Starts with empty domain and tab strings; updateTitleLabel fills them in later.
        titlePanel = new AVViewTitlePanel(Resources.get("title", "", ""), refreshAlertsLink);
        mainPanel.add(titlePanel, BorderLayout.NORTH);

        toggleTabbedPane.setHelp(Resources.get("staticHelp"));
        // Also called from the tab change listener and from viewChanged, so the link is shown only
        // while the central management tab is selected.
        updateTitleLinkVisibility();
    }

    /**
     * Initializes view with given status tree
     */
    void initUI(Element rootNode) {
        super.initUI(rootNode);

        // Fetched before createTabs, which builds the panels and calls updateAndResort on each.
        this.domainPropertiesHandler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

        // The tree must hold a "status" element; only the first one is used.
        createTabs(rootNode.getElementsByTagName("status").item(0));
        // Registered after the tabs exist, because every callback reads the selected tab.
        addListeners();
    }

    private void addListeners() {
        fsa.getCommManagerPrv().getHostConnectionStatusService().
            addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener() {
                public void hostsDisconnected(HostConnectionStatusEvent e) {
                    updateCentralManagement();
                }
                public void hostsConnected(HostConnectionStatusEvent e) {
                    updateCentralManagement();
                }
            });

        // Skipped in read-only mode, and it refreshes only the central management tab; unlike the
        // other two listeners, it does not check isCurrentView.
        fsa.getAlertManagerPrv().addAlertSummaryListener(alertSummaryListener = new AlertSummaryListener() {
                public void alertSummaryInfoUpdated() {

                    if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
                        AVStatusPanel selectedTab = getSelectedTab();

                        if (selectedTab != null && CENTRAL_MANAGEMENT_ID.equals(selectedTab.getName())) {
                            selectedTab.updateAndResort();
                        }
                    }
                }
            });

        fsa.getStatusManagerPrv().addStatusParsingListener(
                statusParsingListener = new StatusParsingListener() {
                    // Updates all panels only when this view is current and some reported host
                    // lies under the selected domains.
                    public void statusInfoAvailable(StatusParsingEvent e) {
                        if (isCurrentView()
                                && domainsContainHost(e.getHosts())) {
                            update();
                            resortCurrentPanel();
                        }
                    }
                });
    }

    /**
     * An empty host list returns false without reading the selection. Otherwise each top-level
     * selected domain is checked: hosts are matched directly and other domains are searched
     * recursively, stopping at the first match. Example: with one selected group whose subgroup
     * holds host H and hosts = [H], the recursion reaches H and returns true.
     */
    private boolean domainsContainHost(List hosts) {
        if (hosts.size() == 0) {
            return false;
        }

        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain domains[] = pdv.getSelectedDomainsWithoutDescendants();

        for (int i = 0; i < domains.length; i++) {
            if (domains[i].isHost()) {
                if (hosts.contains(domains[i])) {
                    return true;
                }
            }
            else {
                // Any non-host domain is treated as a SuperDomain, and the cast relies on that.
                if (domainsContainHost((SuperDomain) domains[i], hosts)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Depth-first walk over the children, using the same host-or-recurse rule as the caller.
     */
    private boolean domainsContainHost(SuperDomain domain, List hosts) {
        for (int i = 0; i < domain.getChildCount(); i++) {
            Domain d = domain.getChildAt(i);

            if (d.isHost()) {
                if (hosts.contains(d)) {
                    return true;
                }
            }
            else {
                if (domainsContainHost((SuperDomain) d, hosts)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes the exact instances stored by addListeners, so it is only meaningful after initUI.
     */
    private void removeListeners() {
        fsa.getCommManagerPrv().getHostConnectionStatusService().
            removeHostConnectionStatusListener(hostConnectionStatusListener);

        fsa.getAlertManagerPrv().removeAlertSummaryListener(alertSummaryListener);

        fsa.getStatusManagerPrv().removeStatusParsingListener(statusParsingListener);
    }

    /**
     * Each child node becomes one tab and must carry "name-id", "icon-name" and "id" attributes.
     */
    private void createTabs(Node settingsTree) {
        NodeList tabNodes = settingsTree.getChildNodes();

        for (int i=0; i<tabNodes.getLength(); ++i) {
            Node tabNode = tabNodes.item(i);
            AVStatusPanel panel = new AVStatusPanel(fsa, this, tabNode);

            String tabName = getStatusString(tabNode.getAttributes().getNamedItem("name-id").getNodeValue());
            Icon tabIcon = getStatusIcon(tabNode.getAttributes().getNamedItem("icon-name").getNodeValue());

            Node idNode = tabNode.getAttributes().getNamedItem("id");
            String idNodeValue = idNode.getNodeValue();
            // The panel name is the id that getCurrentItem, setSelectedPage and the central
            // management checks compare against.
            panel.setName(idNodeValue);
            toggleTabbedPane.addTab(tabName, tabIcon, panel);
            statusPanelList.add(panel);

            // Each panel is filled and sorted as soon as it is added, before any tab is restored
            // or selected.
            panel.updateAndResort();
        }

        // Restores the page saved by dispose. Values outside 0 to tabCount-1 are ignored; for
        // example, 3 with three tabs leaves the default selection.
        int sp = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.av.status.currentPage");
        if (sp >= 0 && sp < toggleTabbedPane.getTabCount()) {
            toggleTabbedPane.setSelectedIndex(sp);
        }

        // Registered after the restore, so restoring the index does not reach this listener or
        // fire fireViewItemChanged.
        toggleTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateTitle();
                updateTitleLinkVisibility();
                fsa.getGUIManagerPrv().fireViewItemChanged();
            }
        });

        // Needed because the restore above happened before the change listener existed.
        updateTitle();
    }

    /**
     * Does nothing unless this view is the current one.
     */
    void viewChanged() {
        if (isCurrentView()) {
            update();
            resortCurrentPanel();
            updateTitleLinkVisibility();
        }
    }

    /**
     * The bundle name is this class's package with dots turned into underscores, for example
     * "com_telteno_fsa_ui_av". Keys are "status." plus the id. A missing bundle or key is logged
     * and gives "".
     */
    String getStatusString(String resourceID) {
        try {
            // The class is final, so getClass() always yields this class and its package.
            String className = getClass().getName();
            int pointIndex = className.lastIndexOf('.');
            String packageName = className.substring(0, pointIndex);

            ResourceBundle resources = ResourceBundle.getBundle(packageName.replace('.', '_'));

            String stringResourceID = "status."+resourceID;
            return resources.getString(stringResourceID);

        } catch (MissingResourceException e) {
            ErrorLog.log(e);
        }

        return "";
    }

    /**
     * A null id gives no icon, and the tab is added without one.
     */
    private Icon getStatusIcon(String resourceID) {
        if (resourceID != null) {
            return Resources.createIcon(resourceID);
        }

        return null;
    }

    void updateEditor() {
        // NOTE: does nothing by purpose
    }

    /**
     * Updates every panel, not just the selected one, walking the list from the end; callers then
     * re-sort only the visible panel through resortCurrentPanel.
     */
    void update() {
        int i = statusPanelList.size();
        while (--i >= 0) {
            AVStatusPanel statusPanel = (AVStatusPanel)statusPanelList.get(i);
            statusPanel.update();
        }
    }

    void updateTitleLabel(String selectedDomainsString) {
        // Fills the title resource with the selected domains and the selected tab's single-line
        // name.
        titlePanel.setTitle(Resources.get("title",
                                          selectedDomainsString,
                                          getSelectedTabName()));
    }

    void setDisconnectedTab() {
        // Switches to the central management tab and sorts it by disconnected hosts; does nothing
        // if no tab has that id.
        AVStatusPanel p = setSelectedPage(CENTRAL_MANAGEMENT_ID);
        if (p != null) {
            p.resortByDisconnected();
        }
    }

    void setPolicyFileTimestampTab() {
        // Same as setDisconnectedTab, but sorts by policy file timestamp.
        AVStatusPanel p = setSelectedPage(CENTRAL_MANAGEMENT_ID);
        if (p != null) {
            p.resortByPolicyFileTimestamp();
        }
    }

    /**
     * Scans tabs from the last one and selects the first whose name equals id, making this the
     * current view if it is not already. Returns that panel, or null when no tab matches. The cast
     * holds because createTabs only adds AVStatusPanel tabs.
     */
    AVStatusPanel setSelectedPage(String id) {
        int i = toggleTabbedPane.getTabCount();

        while (--i >= 0) {
            AVStatusPanel p = (AVStatusPanel) toggleTabbedPane.getTabAt(i);
            if (id.equals(p.getName())) {
                toggleTabbedPane.setSelectedIndex(i);

                if (!isCurrentView()) {
                    fsa.getGUIManagerPrv().setCurrentView(this);
                }
                return p;
            }
        }

        return null;
    }

    /**
     * Tab names may span lines; newlines become spaces so the title stays on one line, so
     * "Virus\nProtection" becomes "Virus Protection".
     */
    private String getSelectedTabName() {
        String str = toggleTabbedPane.getSelectedTabName();

        if (str != null) {
            return str.replace('\n', ' ');
        }

        return null;
    }

    JComponent getContainer() {
        return mainPanel;
    }

    void dispose(boolean exiting) {
        // Saved before super.dispose, and restored by createTabs on the next build.
        fsa.getSessionManagerPrv().setIntProperty("fsa.ui.av.status.currentPage", toggleTabbedPane.getSelectedIndex());

        for(int i = 0; i < statusPanelList.size(); i++) {
            AVStatusPanel panel = (AVStatusPanel)statusPanelList.get(i);
            panel.saveUIState(fsa.getSessionManagerPrv());
        }

        super.dispose(exiting);

        // Listeners are left registered when the application is exiting.
        if (!exiting) {
            removeListeners();
        }
    }

    /**
     * Only the top-level selected domains are passed; descendants are left out.
     */
    private void refreshAlertSummary() {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain domains[] = pdv.getSelectedDomainsWithoutDescendants();
        fsa.getAlertManagerPrv().refreshAlertSummary(domains);
    }

    private void updateTitleLinkVisibility() {
        if (refreshAlertsLink != null) {
            AVStatusPanel selectedTab = getSelectedTab();

            boolean linksVisible = selectedTab != null &&
                                   CENTRAL_MANAGEMENT_ID.equals(selectedTab.getName());
            refreshAlertsLink.setVisible(linksVisible);
        }
    }

    /**
     * Relies on statusPanelList sharing the tab order.
     */
    private AVStatusPanel getSelectedTab() {
        int index = toggleTabbedPane.getSelectedIndex();
        if (index != -1) {
            return (AVStatusPanel) statusPanelList.get(index);
        }
        return null;
    }

    void domainSelectionChanged() {
        super.domainSelectionChanged();

        if (isCurrentView()) {
            update();
            resortCurrentPanel();
        }
    }

    /**
     * Unlike domainSelectionChanged, this runs whether or not the view is current.
     */
    void subdomainCountChanged() {
        update();
        resortCurrentPanel();
    }

    void resortCurrentPanel() {
        AVStatusPanel panel = getSelectedTab();

        if (panel != null) {
            panel.resort();
        }
    }

    /**
     * Refreshes only the central management tab, and only while this view is current.
     */
    private void updateCentralManagement() {
        if (isCurrentView()) {
            AVStatusPanel selectedTab = getSelectedTab();

            if (selectedTab != null && CENTRAL_MANAGEMENT_ID.equals(selectedTab.getName())) {
                selectedTab.update();
            }
        }
    }

    /**
     * Returns false only when exactly one non-null domain is selected and it is a host; a null
     * array, no selection, or several domains all give true.
     */
    boolean canSelectHost() {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain domains[] = pdv.getSelectedDomainsWithoutDescendants();

        if (domains == null) {
            return true;
        }

        if (domains.length == 1 && domains[0] != null && domains[0].isHost()) {
            return false;
        }

        return true;
    }

    void selectHost(List hosts) {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        pdv.setSelectedDomains(hosts);
    }
}
