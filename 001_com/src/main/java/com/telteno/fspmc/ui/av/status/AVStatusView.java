/*
 * Shows one AVStatusPanel tab for each element child of the view's settings XML, with the tabs on
 * the left side. initUi builds the tabs, turns the OIDs their columns need into numbered strings
 * in valueOids, fills every panel, and only then registers three listeners. Domain, selection and
 * status-change callbacks refill all panels, but only while this view is current. Connection and
 * alert events refill just the tab whose id is CENTRAL_MANAGEMENT_ID. Each callback moves to the
 * Swing event thread before touching components. dispose saves the selected tab index and each
 * panel's table state, and removes the listeners unless the application is exiting.
 */
package com.telteno.fspmc.ui.av.status;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.util.Oid;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertSummaryListener;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AVStatusView extends CustomGuiModeView {
    public static final String VIEW_ID = "status";
    /**
     * The page id of the one tab that is refreshed on host-connection and alert-summary events.
     */
    public static final String CENTRAL_MANAGEMENT_ID = "fsma";

    private final List<AVStatusPanel> statusPanels = new ArrayList<>();
    private final FTabbedPane tabbedPane = new FTabbedPane(SwingConstants.LEFT);
    private HostConnectionStatusListener hostConnectionStatusListener;
    private AlertSummaryListener alertSummaryListener;
    private BatchStatusChangeListener batchStatusChangeListener;
    /**
     * Set in initUi before addListeners. The same set is passed again when removing the batch
     * listener, so it matches the registration.
     */
    private Set<String> valueOids;

    public AVStatusView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode);
        
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // API specific methods
    /////////////////////////////////////////////////////////////////////////////////////
    public String getId() {
        return VIEW_ID;
    }

    /**
     * Returns the selected panel's name, which createTabs sets to the page id rather than the
     * displayed title. Returns null when no tab is selected.
     */
    public String getCurrentItem() {
        int selectedIndex = tabbedPane.getSelectedIndex();
        if (selectedIndex!=-1)
            return tabbedPane.getTabAt(selectedIndex).getName();
        else
            return null;
    }

    public void setCurrentItem(String pageId) {
        // An id that matches no tab is ignored.
        setSelectedPage(pageId);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // GUI related methods
    /////////////////////////////////////////////////////////////////////////////////////
    public void initUi(Element tabNode) {
        super.initUi(tabNode);

        // Filled by each AVStatusPanel constructor during createTabs. Being a set, an OID shown by
        // several columns is kept once.
        final Set<Oid> cachedOids = new HashSet<>(64);
        createTabs(tabNode, cachedOids);
        valueOids = new HashSet<>(64);
        for (Iterator iterator = cachedOids.iterator(); iterator.hasNext();) {
            Oid oid = (Oid) iterator.next();
            valueOids.add(oid.getNumberedString());
        }
        // Tables are filled once before any listener can fire.
        updateAndResortTabs();

        addListeners();
    }

    private void addListeners() {
        // Each listener is stored in its field as it is registered, so removeListeners can pass
        // the identical instance.
        fspmc.getCommManagerPrv().getHostConnectionStatusService().addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener() {
            public void hostsDisconnected(HostConnectionStatusEvent event) {
                EventQueueUtilities.invokeInEdt(new CentralManagementTabUpdater());
            }

            public void hostsConnected(HostConnectionStatusEvent event) {
                EventQueueUtilities.invokeInEdt(new CentralManagementTabUpdater());
            }

            public void hostsNew(HostConnectionStatusEvent event) {
                EventQueueUtilities.invokeInEdt(new CentralManagementTabUpdater());
            }

        });

        fspmc.getAlertManagerPrv().addAlertSummaryListener(alertSummaryListener = new AlertSummaryListener() {
            public void alertSummaryInfoUpdated() {
                EventQueueUtilities.invokeInEdt(new CentralManagementTabUpdater());
            }
        });

       final BatchStatusChangeListener listener = batchStatusChangeListener = new BatchStatusChangeListener() {
            public void batchStatusChanged(final BatchStatusChangeEvent event) {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        // A batch event triggers a full refill only when this view is showing and
                        // the event's hosts concern the selected domains.
                        if (isCurrentView() && someHostsAreUnderSelectedDomains(event.getHosts())) {
                            updateAndResortTabs();
                        }
                    }
                });
            }
        };

        // Subscribes only for the OIDs the tab columns display.
        fspmc.getStatusManagerPrv().addBatchStatusChangeListener(null, valueOids, listener);
    }

    private void createTabs(Node settingsTree, Collection<Oid> cachedOids) {
        final NodeList tabNodes = settingsTree.getChildNodes();
        for (int i=0; i<tabNodes.getLength(); i++) {
            // Text and comment nodes are skipped; each element needs "name-id" and "id"
            // attributes or this throws.
            if (!(tabNodes.item(i) instanceof Element)) {
                continue;
            }
            final Element tabElement = (Element) tabNodes.item(i);
            // The panel is built before the "name-id" and "id" lookups, so its construction
            // already adds this tab's OIDs to cachedOids.
            final AVStatusPanel panel = new AVStatusPanel(fspmc, ui, this, ui.getPropertiesStore(), tabElement, cachedOids);
            // Tab titles come from the GUI mode definition under the key "status." plus the
            // name-id value, through getStatusString.
            final String tabName = getStatusString(tabElement.getAttributes().getNamedItem("name-id").getNodeValue());
            final Icon tabIcon = getGuiModeIcon(tabElement);
            final Node idNode = tabElement.getAttributes().getNamedItem("id");
            final String idNodeValue = idNode.getNodeValue();
            // The page id stored as the component name is what getPageIndexById and
            // CentralManagementTabUpdater match against.
            panel.setName(idNodeValue);
            tabbedPane.addTab(tabName, tabIcon, panel);
            statusPanels.add(panel);
        }

        // A saved index outside the current tab count, such as 4 with only 3 tabs or -1 from a
        // dispose with nothing selected, is ignored.
        final int selectedPageIndex = ui.getPropertiesStore().getIntProperty("fsa.ui.av.status.currentPage");
        if (selectedPageIndex>=0 && selectedPageIndex<tabbedPane.getTabCount())
            tabbedPane.setSelectedIndex(selectedPageIndex);

        // Added after the saved selection is restored, so that restoring fires no
        // view-item-changed event; the heading is set explicitly below instead.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updatePageHeading();

                fspmc.getFspmcGUIManager().fireViewItemChanged();
            }
        });

        // Update initial title of page heading
        updatePageHeading();
    }
    
    String getStatusString(String resourceId) {
        return ui.getGuiModeDefinition().getResourceString("status." + resourceId);
    }
    
    protected void viewChanged() {
        super.viewChanged();

        if (isCurrentView()) {
            updateAndResortTabs();
        }
    }
    
    public void updateEditor() {
    }
    
    /**
     * Refills every panel, not just the visible one, then requests an alert summary refresh on a
     * background thread.
     */
    private void updateAndResortTabs() {
        for (Iterator it=statusPanels.iterator(); it.hasNext();) {
            AVStatusPanel statusPanel = (AVStatusPanel) it.next();
            statusPanel.updateAndResort();
        }

        fspmc.getAlertManagerPrv().refreshAlertSummaryInBackgroundThread();
    }

    protected void updatePageHeading() {
        final AVStatusPanel panel = getSelectedTab();
        if (panel != null) {
            panel.updatePageHeading(getPath(), getSelectedTabName());
        }
    }
    
    public String getPath() {
        // Yields "view tab > selected tab", with newlines in the tab title turned into spaces;
        // with no tab selected the second part is "null".
        return getTabName() + " > " + getSelectedTabName();
    }

    private AVStatusPanel getSelectedTab() {
        final int i = tabbedPane.getSelectedIndex();
        if (i != -1) {
            return (AVStatusPanel) tabbedPane.getTabAt(i);
        }
        return null;
    }

    public void sortBy(String pageId, String columnId) {
        final AVStatusPanel page = getPageById(pageId);
        if (page!=null)
            page.sortBy(columnId);
    }

    private void setSelectedPage(String id) {
        final int pageIndex = getPageIndexById(id);
        if (pageIndex!=-1)
            selectPage(pageIndex);
    }

    private AVStatusPanel getPageById(String pageId) {
        final int pageIndex = getPageIndexById(pageId);
        if (pageIndex != -1)
            return (AVStatusPanel) tabbedPane.getTabAt(pageIndex);
        else
            return null;
    }

    /**
     * Searches from the last tab down, so with duplicate ids the highest index wins. A null pageId
     * throws NullPointerException.
     */
    private int getPageIndexById(String pageId) {
        int i = tabbedPane.getTabCount();
        while (--i >= 0) {
            final AVStatusPanel panel = (AVStatusPanel) tabbedPane.getTabAt(i);
            if (pageId.equals(panel.getName())) {
                return i;
            }
        }

        return -1;
    }

    private void selectPage(int i) {
        // Switches the application to this view first, so the requested tab is actually shown.
        if (!isCurrentView()) {
            fspmc.getFspmcGUIManager().setCurrentView(this);
        }
        tabbedPane.setSelectedIndex(i);
    }

    private String getSelectedTabName() {
        String selectedTabName = tabbedPane.getSelectedTabName();
        if (selectedTabName!=null)
            return selectedTabName.replace('\n', ' ');
        else
            return null;
    }

    public JComponent getComponent() {
        return tabbedPane;
    }

    protected void subdomainCountChanged() {
        super.subdomainCountChanged();

        if (isCurrentView()) {
            updateAndResortTabs();
        }
    }

    protected void domainSelectionChanged() {
        super.domainSelectionChanged();

        if (isCurrentView()) {
            updateAndResortTabs();
        }
    }

    protected boolean maybeDomainsPropertiesChanged(List<Domain> selectedDomains, List<Domain> changedDomains) {
        if (super.maybeDomainsPropertiesChanged(selectedDomains, changedDomains))
            return true;

        // Stops at the first selected domain that is the same object as a changed domain or
        // related to it by isDescendant. It then refreshes all tabs through
        // domainPropertiesChanged and reports true.
        if (isCurrentView()) {
            for (int i = selectedDomains.size(); --i >= 0;) {
                Domain selectedDomain = selectedDomains.get(i);

                for (Iterator iterator = changedDomains.iterator(); iterator.hasNext();) {
                    Domain changedDomain = (Domain) iterator.next();

                    if (selectedDomain == changedDomain || selectedDomain.isDescendant(changedDomain)) {
                        domainPropertiesChanged();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    protected void domainPropertiesChanged() {
        super.domainPropertiesChanged();

        if (isCurrentView()) {
            updateAndResortTabs();
        }
    }

	public void dispose(boolean exiting) {
        // Stored before the panels save their table state. It is -1 when no tab is selected, which
        // createTabs rejects on the next start.
        ui.getPropertiesStore().setIntProperty("fsa.ui.av.status.currentPage", tabbedPane.getSelectedIndex());

        for (Iterator it = statusPanels.iterator(); it.hasNext();) {
            AVStatusPanel p = (AVStatusPanel) it.next();
            p.saveUIState(ui.getPropertiesStore());
        }

		super.dispose(exiting);
        // Listeners are left registered when the whole application is exiting.
        if (!exiting) {
            removeListeners();
        }
	}

    private void removeListeners() {
        fspmc.getCommManagerPrv().getHostConnectionStatusService().removeHostConnectionStatusListener(hostConnectionStatusListener);
        fspmc.getAlertManagerPrv().removeAlertSummaryListener(alertSummaryListener);
        fspmc.getStatusManagerPrv().removeBatchStatusChangeListener(null, valueOids, batchStatusChangeListener);
    }

    /**
     * Runs on the event thread. It scans the panels from the end and refreshes the first one named
     * CENTRAL_MANAGEMENT_ID, then stops. It does nothing when the view is not current or no such
     * tab exists.
     */
    private final class CentralManagementTabUpdater implements Runnable {
        public void run() {
            updateCentralManagementTab();
        }

        private void updateCentralManagementTab() {
            if (isCurrentView()) {
                for (int i=statusPanels.size(); --i>=0; ) {
                    final AVStatusPanel statusPanel = statusPanels.get(i);

                    if (CENTRAL_MANAGEMENT_ID.equals(statusPanel.getName())) {
                        statusPanel.updateAndResort();
                        break;
                    }
                }
            }
        }
    }
}
