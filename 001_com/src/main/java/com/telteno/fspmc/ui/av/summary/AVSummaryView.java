/*
 * Shows the summary page as a scrollable area, with a heading above one of two summary panels
 * built from the "domain-summary" and "host-summary" child elements. initUi draws the page once
 * and then registers listeners for autoreg counts, status loading, batch status, host connections,
 * a session property and database updates. Each listener funnels into updateUiInEdt, which runs
 * updateUi on the event dispatch thread. updateUi does nothing unless this page is current;
 * otherwise it refreshes both panels and shows the host panel only when exactly one selected item
 * is a host. dispose removes the same listeners unless the application is exiting.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.autoreg.AutoregEvent;
import com.telteno.fsa.autoreg.AutoregListener;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateEvent;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateListener;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateServicePrv;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.InitialStatusLoadingListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.w3c.dom.Element;

public final class AVSummaryView extends SinglePageView {
    public static final String VIEW_ID = "summary";

    /**
     * Icons shared with AVSummaryRow; OK_ICON is blank but takes its dimensions from the error
     * icon, so rows keep the same indent whichever icon they show.
     */
    static final Icon WARN_ICON = Style.getCommonIcon("status-warning", 16);
    static final Icon ERROR_ICON = Style.getCommonIcon("status-error2", 16);
    static final Icon OK_ICON = new EmptyIcon(ERROR_ICON.getIconHeight(), ERROR_ICON.getIconWidth());
    /**
     * Texts for values that are not available or not known.
     */
    static final String NA = ResourceUtils.getResourceString("NA");
    static final String UNKNOWN = ResourceUtils.getResourceString("unknown");

    private final FPanel mainPanel;
    private final SummaryPanel domainPanel;
    private final SummaryPanel hostPanel;

    private AutoregListener autoregListener;
    private BatchStatusChangeListener batchStatusListener;
    /**
     * OIDs of this view, filled once in the constructor; the same set is passed when
     * batchStatusListener is registered and when it is removed.
     */
    private final Set<String> batchOids = new HashSet<String>();
    private InitialStatusLoadingListener initialParsingListener;
    private HostConnectionStatusListener hostConnectionStatusListener;
    private PropertyChangeListener virusDBOutdatedAgePropertyChangeListener;
    private DbUpdateListener dbUpdateListener;

    public AVSummaryView(final FspmcApi fspmc, final CustomGuiMode ui, final Element summaryElement) {
        super(fspmc, ui, summaryElement);

        // Collects into batchOids the OIDs of every item under this view id before any listener
        // exists.
        final CommonGuiModeObjectsFactory objectsFactory = new CommonGuiModeObjectsFactory(fspmc, ui, this);
        objectsFactory.addAllViewOids(VIEW_ID, batchOids);

        domainPanel = new SummaryPanel(fspmc, ui, this, DomFacade.getChildByName(summaryElement, "domain-summary"));
        hostPanel = new SummaryPanel(fspmc, ui, this, DomFacade.getChildByName(summaryElement, "host-summary"));
        // Both panels start hidden; updateUi decides which one to show.
        hostPanel.setVisible(false);
        domainPanel.setVisible(false);

        final FPanel helpPanel = new FPanel(new FGridBagLayout());
        helpPanel.setOpaque(false);

        final FPanel contentPanel = new FPanel(new FGridBagLayout());
        contentPanel.setOpaque(false);

        // Both panels share grid cell 0,0; only one is visible at a time, so they take the same
        // place on the page.
        contentPanel.add(domainPanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        contentPanel.add(hostPanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // The help panel sits in row 7 with weight 1 on both axes and full fill, taking the spare
        // space so the summary stays at the top.
        contentPanel.add(helpPanel, FGridBagLayout.getSharedConstraints(0, 7, 4, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        // The scroll pane and its viewport are transparent and borderless so the page background
        // shows through.
        final FScrollPane scrollPane = new FScrollPane(contentPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.setOpaque(false);
        // The heading fills the top row horizontally, and the scroll pane below takes all
        // remaining space.
        mainPanel.add(getPageHeading(), FGridBagLayout.getSharedConstraints(0, 0, 0, 1, 1, 0,
            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        mainPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 1, 0, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

    }

    @Override
    public String getId() {

        return VIEW_ID;
    }

    @Override
    public void initUi(final Element tabNode) {

        // Order: base setup, then a first draw, then listeners, so the page is drawn once before
        // any event can trigger a redraw.
        super.initUi(tabNode);
        updateUi();
        addListeners();
    }

    private void addListeners() {
        // Each listener is kept in a field so dispose can hand the same instance to the matching
        // remove call. Every listener only calls updateUiInEdt, which moves the redraw to the
        // event dispatch thread whichever thread reports the event.
        fspmc.getAutoregManagerPrv().addAutoregListener(
            autoregListener = new AutoregListener() {
                public void autoregCountChanged(AutoregEvent event) {
                    updateUiInEdt();
                }
            });

        fspmc.getStatusManagerPrv().addInitialParsingListener(
            initialParsingListener = new InitialStatusLoadingAdapter() {
                @Override
                public void initialStatusLoadingComplete(InitialStatusLoadingEvent event) {
                    updateUiInEdt();
                }
            });

        fspmc.getCommManagerPrv().getHostConnectionStatusService().addHostConnectionStatusListener(
            hostConnectionStatusListener = new HostConnectionStatusListener() {
                public void hostsDisconnected(HostConnectionStatusEvent event) {
                    updateUiInEdt();
                }
                public void hostsConnected(HostConnectionStatusEvent event) {
                    updateUiInEdt();
                }
                public void hostsNew(HostConnectionStatusEvent event) {
                    updateUiInEdt();
                }
            });

        batchStatusListener = new BatchStatusChangeListener() {
            public void batchStatusChanged(BatchStatusChangeEvent event) {
                updateUiInEdt();
            }
        };
        // Registered with batchOids, the same set passed on removal in dispose.
        fspmc.getStatusManagerPrv().addBatchStatusChangeListener(null, batchOids, batchStatusListener);

        virusDBOutdatedAgePropertyChangeListener = new PropertyChangeListener() {
            public final void propertyChange(final PropertyChangeEvent event) {
                updateUiInEdt();
            }
        };
        // This session property sets how old a host's virus database may be before it counts as
        // out of date, so a change redraws the counts.
        fspmc.getSessionManagerPrv().addPropertyChangeListener("fsa.ui.av.virusdb.outdatedAge",
            virusDBOutdatedAgePropertyChangeListener);

        dbUpdateListener = new DbUpdateListener() {
            @Override
            public void someDbUpdated(DbUpdateEvent event) {
                updateUiInEdt();
            }
        };
        fspmc.getCommManagerPrv().getDbUpdateServicePrv().addDbUpdateListener(dbUpdateListener);
    }

    @Override
    public JComponent getComponent() {

        return mainPanel;
    }

    @Override
    public void updateEditor() {

    }

    @Override
    public void dispose(final boolean exiting) {

        // When exiting, only the base class cleanup runs; the panels and listeners are left as
        // they are.
        super.dispose(exiting);

        if (!exiting) {
            domainPanel.dispose();
            hostPanel.dispose();

            fspmc.getAutoregManagerPrv().removeAutoregListener(autoregListener);
            // Removal passes the same null and batchOids as the registration in addListeners.
            fspmc.getStatusManagerPrv().removeBatchStatusChangeListener(null, batchOids, batchStatusListener);
            fspmc.getStatusManagerPrv().removeInitialParsingListener(initialParsingListener);
            fspmc.getSessionManagerPrv().removePropertyChangeListener("fsa.ui.av.virusdb.outdatedAge",
                virusDBOutdatedAgePropertyChangeListener);
            fspmc.getCommManagerPrv().getHostConnectionStatusService().removeHostConnectionStatusListener(hostConnectionStatusListener);
            DbUpdateServicePrv service = fspmc.getCommManagerPrv().getDbUpdateServicePrv();
            // Skipped when initUi never ran and the listener was not created.
            if (dbUpdateListener != null) {
                service.removeDbUpdateListener(dbUpdateListener);
            }
        }
    }

    @Override
    public void subdomainCountChanged() {

        // Domain tree and selection changes call updateUi directly; it still returns early unless
        // this page is current.
        super.subdomainCountChanged();
        updateUi();
    }

    @Override
    protected void domainPropertiesChanged() {

        super.domainPropertiesChanged();
        updateUi();
    }

    @Override
    protected void viewChanged() {

        super.viewChanged();

        // Redraws on switching to this page, catching up on updates skipped while it was hidden.
        if (isCurrentView()) {
            updateUi();
        }
    }

    @Override
    protected void domainSelectionChanged() {

        super.domainSelectionChanged();
        updateUi();
    }

    /**
     * Every event listener ends here; invokeInEdt runs uiUpdater on the event dispatch thread.
     */
    private void updateUiInEdt() {
        EventQueueUtilities.invokeInEdt(uiUpdater);
    }

    /**
     * One shared Runnable, so each scheduled update does the same full redraw.
     */
    private final Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
            updateUi();
        }
    };

    private void updateUi() {
        if (!isCurrentView()) {
            // just return, make it active on tab change then.
            return;
        }

        // Both panels are refreshed on every call, whichever one is then shown.
        domainPanel.update();
        hostPanel.update();
        fspmc.getAlertManagerPrv().refreshAlertSummaryInBackgroundThread();
        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
        // Example: one selected host shows the host panel; one selected domain that is not a host,
        // two hosts, or an empty selection shows the domain panel.
        if ((domains.size() == 1) && (domains.get(0) instanceof Host)) {
            domainPanel.setVisible(false);
            hostPanel.setVisible(true);
        } else {
            domainPanel.setVisible(true);
            hostPanel.setVisible(false);
        }
    }
}
