/*
 * Builds the main window: a toolbar on top, a status bar at the bottom, and a vertical split whose
 * upper half nests horizontal splits (domain tree | product tab pane | editor). The lower half
 * holds the message panel, which is shown or hidden on request. Calls must run in order:
 * createViews, then createUI (its panel building reads productPaneView and editorView), then
 * initUI, which wires listeners and restores divider positions from session properties; dispose
 * writes them back. Editor refreshes go through a one-shot Swing timer, or bypass it while policy
 * data is saving. The navigation methods map between view objects, their tab containers and their
 * IDs.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.extension.EditorView;
import com.telteno.fsa.policy.MibTreeTable;
import com.telteno.fsa.policy.PolicyView;
import com.telteno.fsa.policydata.PolicyDataAdapter;
import com.telteno.fsa.policydata.PolicyDataEvent;
import com.telteno.fsa.report.AVReportView;
import com.telteno.fsa.status.StatusView;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.util.FUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The views array and the individual view fields point to the same objects. The fifth slot holds
 * the installation view, which the GUI manager owns and this class only fetches.
 */
final class AdvancedUI extends FSAUI {

    // Constants

    private static final int dividerSize = 6;

    // Instance variables

    private final FSAView[] views = new FSAView[5];

    private PolicyView policyView = null;
    private StatusView statusView = null;
    private AlertView alertView = null;
    private AVReportView reportView = null;
    private ProductPaneView productPaneView = null;
    private EditorView editorView = null;

    private FPanel mainPanel = null;

    private JSplitPane splitPanel1 = null;
    private JSplitPane splitPanel2 = null;
    private JSplitPane verticalSplitPanel = null;
    private JScrollPane domainTreeSP = null;
    private JComponent productPanel = null;
    private JComponent editorPanel = null;
    private JComponent messagePanel = null;
    /**
     * Pixel location of the message divider; -1 means none recorded yet. It is computed the first
     * time the panel is shown and saved each time it is hidden.
     */
    private int messageDividerLocation = -1;
    /**
     * Set to false while the View.Message check box is being synced, so any call back into
     * setMessageViewVisible during that sync does nothing.
     */
    private boolean enableMessageViewMenuAction = true;

    /**
     * One-shot timer that updateEditor(false) restarts on every call, so a burst of changes leads
     * to a single editor refresh.
     */
    private Timer editorViewTimer;
    /**
     * Kept so dispose can unregister the same listener instance.
     */
    private PolicyDataAdapter policyDataListener;

    // Constructor

    AdvancedUI(FsaPrivateApi fsa, JFrame mainFrame) {
        super(fsa, mainFrame);
    }

    // FSAUI

    public void createViews() {
        // The editor is not put in the views array because it is not one of the product pane tabs.
        editorView = new EditorView(fsa);
        views[0] = policyView = new PolicyView(fsa);
        views[1] = statusView = new StatusView(fsa);
        views[2] = alertView = new AlertView(fsa, "adv");
        views[3] = reportView = new AVReportView(fsa, "adv");
        // The same installation view instance is passed to the product pane below, so the identity
        // checks in setCurrentView and getCurrentFSAView match it.
        views[4] = fsa.getGUIManagerPrv().getInstallationView();


        productPaneView = new ProductPaneView(fsa, policyView, statusView,
                                              alertView, reportView, fsa.getGUIManagerPrv().getInstallationView());
        // Restores which tab was selected last time.
        productPaneView.restoreCurrentViewSelection();
    }

    public void createUI() {
        // Relies on createViews having run; productPaneView and editorView are read here.
        createMainPanel();
        mainFrame.setContentPane(mainPanel);
        mainFrame.setJMenuBar(this.fsa.getGUIManagerPrv().getMenuView().getMenuBar());
    }

    /**
     * Order matters: the timer must exist before the change listeners are added, because they call
     * updateEditor(false), which restarts editorViewTimer. The final immediate update fills the
     * editor once every listener and view is ready.
     */
    public void initUI(boolean starting, boolean restart) {
        // Create the editor view update timer.
        createEditorViewTimer();

        // Update the editor when product pane selection changes.
        initEditorUpdateOnProductPaneSelectionChange();

        // Update the editor when policy data changes.
        initEditorUpdateOnPolicyDataChange();

        // Fire view change event when product pane tab selection changes.
        initViewChangeNotification();

        // Initialize and create policy and status views.
        initPolicyAndStatusViews();

        // Initialize the UI.
        productPaneView.initUI();
        // Runs only after the product pane has built its UI.
        super.initUI(starting, restart);

        // Update the UI.
        restoreDividerLocations();
        this.fsa.getGUIManagerPrv().updateEditor(true);
    }

    private void initPolicyAndStatusViews() {

        // Each view builds its MIB tree, restores its saved state and builds its UI. Syncing of
        // both views waits until both are fully initialized.
        policyView.initAndCreateMibTree();
        policyView.restoreUIState();
        policyView.initUI();

        statusView.initAndCreateMibTree();
        statusView.restoreUIState();
        statusView.initUI();

        // Defer sync

        policyView.initSync();
        statusView.initSync();
    }


    /**
     * Builds the components and split panes only; visibility of the message panel is handled later
     * by setMessageViewVisible.
     */
    private void createMainPanel() {
        // Create components.

        domainTreeSP = this.fsa.getGUIManagerPrv().getPolicyDomainView().getContainer();
        // The domain tree component becomes the viewport view of the domain scroll pane below.
        final JComponent domainTree =
            this.fsa.getGUIManagerPrv().getPolicyDomainView().getUIComponent();
        messagePanel = this.fsa.getGUIManagerPrv().getMessageView().getContainer();
        productPanel = productPaneView.getContainer();
        editorPanel = editorView.getContainer();
        final JPanel toolbarPanel = new FPanel(new BorderLayout());
        toolbarPanel.add(this.fsa.getGUIManagerPrv().getToolbarView().getContainer(), BorderLayout.
                         CENTER);
        toolbarPanel.add(new FSeparator(), BorderLayout.SOUTH);

        // Configure components.

        domainTreeSP.getViewport().setView(domainTree);

        // Initialize split panels.

        splitPanel2 = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT, productPanel, editorPanel);
        // Nesting gives three columns: the domain tree on the left, then the product pane and the
        // editor sharing splitPanel2.
        splitPanel1 = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT, domainTreeSP, splitPanel2);
        // Starts with no bottom component; setMessageViewVisible attaches the message panel the
        // first time it is shown.
        verticalSplitPanel = new FSplitPane(JSplitPane.VERTICAL_SPLIT, splitPanel1, null);
        // A weight of 1.0 sends all extra height to the top, so window resizes leave the message
        // panel's height unchanged.
        verticalSplitPanel.setResizeWeight(1.0);

        // Extra width is shared half and half between product and editor. In the outer split, a
        // third goes to the domain tree and the rest to the inner split.
        splitPanel2.setResizeWeight(0.5);
        splitPanel1.setResizeWeight(0.33);

        // Set minimum sizes.

        final Dimension d = new Dimension(0, 0);

        // Zero minimum sizes let each divider be dragged to the very edge, collapsing a pane
        // completely.
        domainTreeSP.setMinimumSize(d);
        editorPanel.setMinimumSize(d);
        productPanel.setMinimumSize(d);
        messagePanel.setMinimumSize(d);

        // Set border of the split panels to reveal the background of the
        // main content panel.

        splitPanel1.setBorder(BorderFactory.createEmptyBorder());
        splitPanel1.setDividerSize(dividerSize);

        splitPanel2.setBorder(BorderFactory.createEmptyBorder());
        splitPanel2.setDividerSize(dividerSize);
        verticalSplitPanel.setBorder(BorderFactory.createEmptyBorder());
        // A zero divider size hides the vertical divider while the message panel is hidden.
        verticalSplitPanel.setDividerSize(0);

        // Hide message panel.

        messagePanel.setVisible(false);

        // -----------------
        // Assemble content.
        // -----------------

        mainPanel = new FPanel(new BorderLayout());
        mainPanel.add(toolbarPanel, BorderLayout.NORTH);
        mainPanel.add(verticalSplitPanel, BorderLayout.CENTER);
        mainPanel.add(this.fsa.getGUIManagerPrv().getStatusbarView().getContainer(),
                      BorderLayout.SOUTH);
    }

    /**
     * Session properties hold pixel divider locations, not proportions. The listeners are added
     * only after the saved locations are applied, so the restore itself does not trigger them.
     */
    private void restoreDividerLocations() {
        final SessionManager sessionManager = fsa.getSessionManagerPrv();
        final int userDivider1Location = sessionManager.
            getIntProperty("fsa.ui.domainProportion");
        final int userDivider2Location = sessionManager.getIntProperty("fsa.ui.editorProportion");

        splitPanel1.setDividerLocation(userDivider1Location);
        splitPanel2.setDividerLocation(userDivider2Location);

        // Sizes the installation view to the saved product/editor divider location.
        fsa.getGUIManagerPrv().getInstallationView().getUIComponent().resizeAll(userDivider2Location);

        // When the domain divider moves, the inner split's weight becomes 1.0, so the width change
        // that follows falls entirely on the product panel and the editor keeps its width.
        splitPanel1.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                              new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                splitPanel2.setResizeWeight(1.0);
            }
        });

        // Once the product panel has been resized, the even split of extra width is restored.
        productPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent e) {
                splitPanel2.setResizeWeight(0.5);
            }
        });
    }

    /**
     * The delay comes from a session property and is re-read on each delayed updateEditor call.
     * Because setRepeats(false) is set, the timer fires only once per restart.
     */
    private void createEditorViewTimer() {
        editorViewTimer = new Timer(
            fsa.getSessionManagerPrv().getIntProperty("fsa.ui.selectionUpdateDelay"),
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fsa.getGUIManagerPrv().getEditorView().updateEditorImpl();
                }
            });
        editorViewTimer.setRepeats(false);
    }

    /**
     * Switching tabs schedules a delayed editor refresh rather than an immediate one.
     */
    private void initEditorUpdateOnProductPaneSelectionChange() {
        final ChangeListener tabChangeListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {

                // Update editor from current policy data.

                updateEditor(false);
            }
        };
        // The same tab component also gets the view-change listener added in
        // initViewChangeNotification.
        productPaneView.getUIComponent().addChangeListener(tabChangeListener);
    }

    /**
     * Updates editor on policy data change and, immediately, on policy data
     * saving.
     */
    private void initEditorUpdateOnPolicyDataChange() {
        // Stored in policyDataListener so dispose can remove it.
        fsa.getPolicyDataManagerPrv().addPolicyDataListener(policyDataListener =
            new PolicyDataAdapter() {

            public void currentPolicyDataChanged(final PolicyDataEvent event) {
                // Update editor from current policy data.


                updateEditor(false);
            }

            // Saving skips the timer delay so the editor is refreshed without waiting.
            public void currentPolicyDataSaving(final PolicyDataEvent event) {
                // Update editor from current policy data.


                updateEditor(true);
            }
        });
    }

    private void initViewChangeNotification() {
        productPaneView.getUIComponent().addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                fsa.getGUIManagerPrv().fireViewChanged();
            }
        });
    }

    // FSAUI

    public void updateEditor(final boolean updateImmediately) {
        // If true, the refresh is handed to EventQueueUtilities.invokeInEDT and skips the timer.
        // If false, it is debounced.
        if (updateImmediately) {
            // Update editor from current policy data in the event
            // dispatch thread (EDT).
            EventQueueUtilities.invokeInEDT(new Runnable() {
                public void run() {
                    fsa.getGUIManagerPrv().getEditorView().updateEditorImpl();
                }
            });
        } else {
            // Delay the update; each call restarts the delay.
            editorViewTimer.setDelay(
                fsa.getSessionManagerPrv().getIntProperty("fsa.ui.selectionUpdateDelay"));
            // restart resets the countdown. For example, with a 300 ms delay and three calls 100
            // ms apart, one update runs 300 ms after the last call.
            editorViewTimer.restart();
        }
    }

    // FSAUI

    public PolicyView getPolicyView() {
        return policyView;
    }

    public StatusView getStatusView() {
        return statusView;
    }

    public AlertView getAlertView() {
        return alertView;
    }

    public AVReportView getReportView() {
        return reportView;
    }

    /**
     * Matches by object identity against the known views. Any other object, including null, leaves
     * the selection unchanged.
     */
    public void setCurrentView(final Object view) {
        Object tab = null;
        if (view == policyView) {
            tab = policyView.getContainer();
        } else if (view == statusView) {
            tab = statusView.getContainer();
        } else if (view == alertView) {
            tab = alertView.getContainer();
        } else if (view == reportView) {
            tab = reportView.getContainer();
        } else if (view == this.fsa.getGUIManagerPrv().getInstallationView()) {
            tab = fsa.getGUIManagerPrv().getInstallationView().getContainer();
        }
        if (tab != null) {
            productPaneView.setSelectedItem(tab);
        }
    }

    public ProductPaneView getProductPaneView() {
        return productPaneView;
    }

    public EditorView getEditorView() {
        return editorView;
    }

    /**
     * Returns null when the selected tab matches none of the known views.
     */
    public String getCurrentViewID() {
        final FSAView view = getCurrentFSAView();
        return view != null ? view.getID() : null;
    }

    public String getCurrentViewItem() {
        final FSAView view = getCurrentFSAView();
        return view != null ? view.getCurrentItem() : null;
    }

    /**
     * Maps the selected tab container back to its view by identity, in the reverse direction from
     * setCurrentView.
     */
    private FSAView getCurrentFSAView() {
        FSAView view = null;
        final Object viewContainer = productPaneView.getSelectedItem();
        if (viewContainer == policyView.getContainer()) {
            view = policyView;
        } else if (viewContainer == statusView.getContainer()) {
            view = statusView;
        } else if (viewContainer == alertView.getContainer()) {
            view = alertView;
        } else if (viewContainer == reportView.getContainer()) {
            view = reportView;
        } else if (viewContainer == fsa.getGUIManagerPrv().getInstallationView().getContainer()) {
            view = fsa.getGUIManagerPrv().getInstallationView();
        }
        return view;
    }

    /**
     * Returns true only when the OID resolves to a MIB and a node. The domain switch and the move
     * to the policy view happen even when it then returns false.
     */
    public boolean locateOID(final Domain domain,
                             final String oid,
                             final int rowIndex) {
        final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        final PolicyDomainView policyDomainView = guiManager.getPolicyDomainView();

        // Change domain if a different one is given.

        final boolean domainChanged = domain != null &&
            !FUtils.equal(policyDomainView.getSelectedDomain(), domain);

        // A null domain, or one equal to the current one, keeps the current domain.
        if (domainChanged) {
            policyDomainView.setSelectedDomain(domain);
        }

        // Select policy view.

        if (!policyView.isCurrentView()) {
            // Goes through the GUI manager rather than productPaneView directly.
            guiManager.setCurrentView(policyView);
        }

        // Select MIB node.

        final MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
        if (mib != null) {
            final MIBNode mibNode = mib.getNode(oid);
            // A node whose parent is a MIBTableEntry is treated as a table column. Its grandparent
            // is cast to MIBTable, and the matching policy is cast to Table.
            if (mibNode != null) {
                boolean mibNodeChanged;

                // Make a local table row selection.
                if (mibNode.getParent() instanceof MIBTableEntry) {
                    // 0. Get current domain and the parent table.
                    final Domain currentDomain = fsa.getDomainManagerPrv().getCurrentDomain();

                    final MIBTable parentTable = (MIBTable)mibNode.getParent().getParent();

                    final Table policyTable = (Table)fsa.getPolicyManagerPrv().
                        getPolicy(currentDomain, parentTable);

                    // 1. Clean all of previously selected rows.
                    int i = policyTable.size();
                    // Counts down from size - 1 to 0, clearing the selection marker from every row
                    // so that at most one row is marked afterwards.
                    while (--i >= 0) {
                        final Row row = policyTable.rowAt(i);
                        row.removeProperty("policyView@selection");
                    }

                    // 2. Select a row and a row item.
                    Row row = policyTable.rowAt(rowIndex);
                    // When rowAt returns null, no row is marked. The stored value is the column's
                    // index within its entry; for example, the entry's third child stores 2.
                    if (row != null) {
                        row.setProperty("policyView@selection",
                                        new Integer(mibNode.getParent().indexOf(mibNode)));
                    }

                    // 3. Select a parent table.
                    mibNodeChanged = !FUtils.equal(policyView.getSelectedItem(), parentTable);
                    // mibNodeChanged is computed before the selection is set, so it reflects
                    // whether the selection actually changes.
                    policyView.setSelectedItem(parentTable);

                    // 4. Invalidate parent table.
                    policyView.invalidateMIBTreeNode(
                        (MibTreeTable)parentTable.getProperty("PolicyViewTreeNode"), currentDomain);
                } else {
                    // Select MIB node.
                    mibNodeChanged = !FUtils.equal(policyView.getSelectedItem(), mibNode);
                    // Non-table nodes are selected directly, with no row marker involved.
                    policyView.setSelectedItem(mibNode);
                }

                final EditorView editorView = guiManager.getEditorView();
                // Focus is requested at once when neither the domain nor the node changed.
                // Otherwise requestFocusLater is used, and it is called a second time when both
                // changed.
                if (!domainChanged && !mibNodeChanged) {
                    editorView.requestFocus();
                } else {
                    editorView.requestFocusLater();
                    if (domainChanged && mibNodeChanged) {
                        editorView.requestFocusLater();
                    }
                }

                // True means the node was found and selected, whatever happened with focus.
                return true;
            }
        }

        // Reached when the OID has no MIB or no node in it.
        return false;
    }

    /**
     * Views are matched by ID in a fixed order. An unknown ID does nothing, and a null viewItem
     * keeps the view's current item.
     */
    public void navigateTo(final String viewID,
                           final String viewItem) {

        // Find the tab and FSAView.

        Object tab = null;
        FSAView view = null;
        if (policyView.getID().equals(viewID)) {
            view = policyView;
            tab = policyView.getContainer();
        } else if (statusView.getID().equals(viewID)) {
            view = statusView;
            tab = statusView.getContainer();
        } else if (alertView.getID().equals(viewID)) {
            view = alertView;
            tab = alertView.getContainer();
        } else if (reportView.getID().equals(viewID)) {
            view = reportView;
            tab = reportView.getContainer();
        } else if (this.fsa.getGUIManagerPrv().getInstallationView().getID().equals(viewID)) {
            view =  this.fsa.getGUIManagerPrv().getInstallationView();
            tab = fsa.getGUIManagerPrv().getInstallationView().getContainer();
        }

        // Select a tab and a sub view item.

        if (view != null) {
            productPaneView.setSelectedItem(tab);
            if (viewItem != null) {
                view.setCurrentItem(viewItem);
            }
        }
    }

    /**
     * Returns early before createUI has built mainPanel, when the requested state equals the
     * current one, or while the check box is being synced.
     */
    public void setMessageViewVisible(final boolean messageViewVisible) {
        if (enableMessageViewMenuAction) {
            if (mainPanel == null || messageViewVisible == messagePanel.isVisible()) {
                return;
            }

            if (policyView != null)
                policyView.adjustBorderMask(messageViewVisible);

            PolicyDomainView policyDomainView = fsa.getGUIManagerPrv().getPolicyDomainView();
            if (policyDomainView != null)
                policyDomainView.adjustBorderMask(messageViewVisible);

            fsa.getGUIManagerPrv().getInstallationView().adjustBorderMask(messageViewVisible);


            // Showing the panel reattaches it and restores the divider width, then clamps the
            // divider location so each part keeps at least 50 pixels when the height allows it.
            if (messageViewVisible) {
                messagePanel.setVisible(true);
                verticalSplitPanel.setDividerSize(dividerSize);

                int verticalSplitHeight = verticalSplitPanel.getHeight();

                // Check previous height.
                if (verticalSplitHeight <= 0) {
                    // The height is 0 or less before the split has been laid out, so the saved
                    // total height is used instead.
                    verticalSplitHeight = fsa.getSessionManagerPrv().
                        getIntProperty("fsa.ui.verticalSplit.height");
                }

                // Check fallback location.
                if (messageDividerLocation == -1) {
                    // On the first show, the location is derived from the saved panel height. For
                    // example, a height of 600 with a saved panel height of 200 gives 400.
                    messageDividerLocation = verticalSplitHeight - fsa.getSessionManagerPrv().
                        getIntProperty("fsa.ui.messageView.height");
                }

                // Check location.
                if (verticalSplitHeight >= 50 && messageDividerLocation < 50) {
                    // Keeps at least 50 pixels above the divider when the split is 50 or more
                    // pixels tall.
                    messageDividerLocation = 50;
                }

                if (verticalSplitHeight > messageDividerLocation &&
                        (verticalSplitHeight - messageDividerLocation) < 50) {

                    // Keeps at least 50 pixels for the message panel. For example, a height of 600
                    // with a location of 580 becomes 550.
                    messageDividerLocation = verticalSplitHeight - 50;
                }

                if (messageDividerLocation < 50) {
                    // The last fallback is the middle. For example, a height of 40 with a derived
                    // location of -160 gives 20.
                    messageDividerLocation = verticalSplitHeight / 2;
                }


                // The message panel is set as the bottom component each time it is shown.
                verticalSplitPanel.setBottomComponent(messagePanel);
                verticalSplitPanel.setDividerLocation(messageDividerLocation);
            } else {
                // Hiding remembers the divider location for the next show. The panel stays
                // attached as the bottom component, but it is invisible and the divider width is
                // zero.
                messageDividerLocation = verticalSplitPanel.getDividerLocation();
                verticalSplitPanel.setDividerSize(0);
                messagePanel.setVisible(false);
            }

            // The flag is cleared around the check box update so any call back into this method
            // during it is ignored.
            enableMessageViewMenuAction = false;
            ((JCheckBoxMenuItem)this.fsa.getGUIManagerPrv().
             getMenuItem("View.Message")).setState(messageViewVisible);
            enableMessageViewMenuAction = true;
        }
    }

    /**
     * Saves the divider positions before disposing the views, so the next restoreDividerLocations
     * and setMessageViewVisible can reuse them.
     */
    public void dispose(final boolean exiting) {

        // Store current divider locations.

        final SessionManager sessionManager = fsa.getSessionManagerPrv();
        sessionManager.setIntProperty("fsa.ui.domainProportion",
                                      splitPanel1.getDividerLocation());
        sessionManager.setIntProperty("fsa.ui.editorProportion",
                                      splitPanel2.getDividerLocation());
        // Panel height is stored as total height minus divider location. For example, 600 - 420
        // stores 180.
        if (messagePanel.isVisible()) {
            // Current height.
            sessionManager.setIntProperty("fsa.ui.messageView.height",
                                          verticalSplitPanel.getHeight() -
                                          verticalSplitPanel.getDividerLocation());
            // Current total height.
            sessionManager.setIntProperty("fsa.ui.verticalSplit.height",
                                          verticalSplitPanel.getHeight());
        } else if (messageDividerLocation != -1) {
            // Height from the last known divider location.
            sessionManager.setIntProperty("fsa.ui.messageView.height",
                                          verticalSplitPanel.getHeight() - messageDividerLocation);
            // Current total height.
            sessionManager.setIntProperty("fsa.ui.verticalSplit.height",
                                          verticalSplitPanel.getHeight());
        }

        // Dispose views.

        policyView.dispose(exiting);
        statusView.dispose(exiting);
        alertView.dispose(exiting);
        reportView.dispose(exiting);
        productPaneView.dispose(exiting);
        editorView.dispose(exiting);

        // Remove listeners and stop the timer.

        if (!exiting) {
            // The listener is removed and the timer stopped only when not exiting.
            fsa.getPolicyDataManagerPrv().removePolicyDataListener(policyDataListener);
            editorViewTimer.stop();
        }

        // The superclass is disposed last, after every view and listener handled here.
        super.dispose(exiting);
    }
}
