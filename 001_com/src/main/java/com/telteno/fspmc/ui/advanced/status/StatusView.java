/*
 * Shows a Swing tree of MIB companies, products and nodes for the selected host, and switches the
 * content panel between that tree with its editor, an information label, and a panel of
 * disconnected hosts. Which one shows depends on how many domains are selected and on whether
 * status information has been loaded. The constructor builds the tree from the product MIBs, and
 * initUi restores the saved expansion, selection and scroll position before it registers the
 * status, refresh and version listeners. The connection and domain-structure listeners are added
 * only once, when initial status loading completes. For a single host, update() rebuilds on the
 * EDT each product subtree whose MIB version for that host differs from the version last shown,
 * keeping expansion and selection, and dispose saves that state back to session properties.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.mib.MIBListener;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.InitialStatusLoadingListener;
import com.telteno.fsa.status.MibVersionEvent;
import com.telteno.fsa.status.MibVersionListener;
import com.telteno.fsa.status.StatusParsingEvent;
import com.telteno.fsa.status.StatusParsingListener;
import com.telteno.fsa.status.editors.LeafEditor;
import com.telteno.fsa.status.editors.TableEditor;
import com.telteno.fsa.status.editors.TreeEditor;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.xmleditor.MainViewer;
import com.telteno.fspmc.ui.av.CustomGuiMode;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

/**
 * View used to display {@link com.telteno.fsa.status.editors.Editor editors}
 * depending on the selected MIB Tree item.
 */
public final class StatusView extends AdvancedModeView {

    // Identificator of this view.
    public static final String VIEW_ID = "Adv.StatusView";
    /**
     * Tree whose model is replaced in initAndCreateMibTree; createUi hides its root and allows
     * only one selected node.
     */
    private final FTree mibTree = new FTree();
    private final FLabel statusLabel = new FLabel();
    /**
     * Wraps the MIB tree; the viewport position is saved in saveViewPosition and restored in
     * restoreViewPosition.
     */
    private final FScrollPane mibTreeControlPane = new FScrollPane(mibTree);
    /**
     * Created in createUi rather than at declaration; the connection and domain-structure
     * listeners push disconnected hosts into it, and setViewMode shows it for multi-domain or
     * super-domain selections.
     */
    private HostStatisticsPanel hostStatisticsPanel;
    /**
     * Disabled until initial status loading completes or is suspended; its text switches between
     * the refresh and resume resource strings.
     */
    private final FButton refreshButton =new FButton(ResourceUtils.getResourceString("refresh"));
    /**
     * Left component of the split pane, holding the tree, the arrival-time label and the refresh
     * button stacked in a grid.
     */
    private final FPanel statusTreePanel = new FPanel();

    // displays the arrival time of the selected host's status
    private final FLabel timeLabel = new FLabel(" ");
    /**
     * Set to false while the tree is being rebuilt, so that the many selection events caused by
     * replacing nodes do not each schedule an editor update; callers set it back to true when they
     * finish.
     */
    private boolean updateEditorOnSelectionChanged = true; // used during updating mib tree
    /**
     * Keyed by MIB name, holding the version whose nodes are currently built into the tree; a
     * missing entry makes rebuildMibTree assume the latest version.
     */
    private final Map<String, Integer> mibVersionsShowing = new Hashtable<String, Integer>(3); // name, version
    /**
     * Keyed by the company's numbered OID in addMibToTree; rebuildMibTree walks these values to
     * find every product node.
     */
    private final Map<String, MibTreeNode> loadedCompanies = new Hashtable<String, MibTreeNode>(2); // oid, node
    /**
     * Root node with no MIB node; companies are its direct children and products are their
     * children.
     */
    private MibTreeNode mibTreeRoot = null;
    private DefaultTreeModel mibTreeModel = null;
    /**
     * Holds short numbered product OIDs; an entry forces a rebuild of that product even when its
     * version is unchanged, and it is removed once rebuilt.
     */
    private final Set<String> rebuildMibs = new HashSet<String>(); // MIBs to rebuild on the next status update
    /**
     * Stays null until addHostConnectionStatusServiceListener runs; the null check there makes
     * registration happen only once, and dispose uses it to skip removal when nothing was
     * registered.
     */
    HostConnectionStatusService hostConnectionStatusService;
    /**
     * State of this view.
     */

    private ViewMode mode;

    /**
     * MIB_TREE shows the split pane, INFO_LABEL shows statusLabel, and DISCONNECTED_HOSTS_TREE
     * shows the host statistics panel or a label when it has nothing to list.
     */
    private enum ViewMode { MIB_TREE, INFO_LABEL, DISCONNECTED_HOSTS_TREE };

    // listeners
    private final BatchStatusChangeListener productsVersionListener = new BatchStatusChangeListener() {
        // Registered in addProductsVersionListener for one OID per product. Work is moved onto the
        // EDT and happens only when the event's hosts include the selected domain; each reported
        // OID is resolved at that domain's MIB version and the tree node two levels above it is
        // repainted.
        public void batchStatusChanged(final BatchStatusChangeEvent event) {
            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    Domain domain = fspmc.getGUIManager().getSelectedDomain();
                    if (domain != null && event.getHosts().contains(domain)) {
                        for (String oid : event.getOids()) {
                            MIB mib = fspmc.getMibManagerPrv().getMib(oid);
                            if (mib != null) {
                                // The version is taken per domain because a node may exist in one
                                // MIB version and not another.
                                int version = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, domain);
                                MIBNode node = mib.getNode(oid, version);
                                // can be null
                                if (node != null && node.getParent() != null &&
                                        node.getParent().getParent() != null) {
                                    // getMibTreeNode returns null when the ancestor is not showing
                                    // in the tree, so nothing is repainted then.
                                    MibTreeNode mibTreeNode = getMibTreeNode(node.getParent().getParent());
                                    if (mibTreeNode != null) mibTreeNode.nodeChanged();
                                }
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * Listener references are kept in fields so dispose can detach exactly the instances that were
     * registered.
     */
    private HostConnectionStatusListener hostConnectionStatusListener;
    private DomainStructureAdapter domainStructureListener;
    private InitialStatusLoadingListener ispListener;
    private StatusParsingListener statusParsingListener;
    private MIBListener mibListener;
    private MibVersionListener mibVersionListener;

    // benchmarks
    public static final String BENCHMARK_UPDATE_STATUS_VIEW = "fsa.status.view.update";

    /**
     * Creates a new instance of the StatusView class.
     */
    public StatusView(final FspmcApi fspmc, final CustomGuiMode ui, final Element tabNode) {
        // The order matters: the UI components and the host panel exist before the tree images are
        // filled, and the MIB listener is registered before the tree model is built from the
        // current product MIBs.
        super(fspmc, ui, tabNode);
        createUi();
        MibTreeNode.fillImageSet(fspmc.getSessionManagerPrv().getFSAHome());
        addMibListeners();
        initAndCreateMibTree();
    }

    /**
     * Id used by the GUI manager's getViewById lookups, as this view does for the policy view.
     */
    public String getId() {
        return VIEW_ID;
    }

    /**
     * This view keeps no item string; its selection is exposed through getSelectedItem instead, so
     * this always returns null.
     */
    public String getCurrentItem() {
        return null;
    }

    public void setCurrentItem(final String item) {
        // nothing to do
    }

    /**
     * Runs from initialStatusLoadingComplete, and the null check makes every later call do
     * nothing. Disconnect events add hosts to the disconnected tree; connect and new-host events
     * remove them. Both kinds of change are moved onto the EDT and use the currently selected
     * domains without descendants.
     */
    public void addHostConnectionStatusServiceListener() {
        // only once - after the initial ISP is complete
        if (hostConnectionStatusService == null) {
            hostConnectionStatusService = fspmc.getCommManagerPrv().
                    getHostConnectionStatusService();
            hostConnectionStatusService.addHostConnectionStatusListener(
                    hostConnectionStatusListener = new HostConnectionStatusListener() {
                        public void hostsDisconnected(final HostConnectionStatusEvent event) {
                            EventQueueUtilities.invokeInEdt(new Runnable() {
                                public void run() {
                                    List<Domain> selectedDomains = fspmc.getGUIManagerPrv().
                                            getSelectedDomainsWithoutDescendants();
                                    // getHosts receives the selected domains without descendants
                                    // so the panel receives hosts related to the current
                                    // selection.
                                    hostStatisticsPanel.addHostsToDisconnectedTree(event.getHosts(selectedDomains));
                                }
                            });
                        }

                        public void hostsConnected(final HostConnectionStatusEvent event) {
                            removeConnectedHosts(event);
                        }


                        // A newly appeared host is handled like a connected one and removed from
                        // the disconnected tree.
                        public void hostsNew(final HostConnectionStatusEvent event) {
                            removeConnectedHosts(event);
                        }

                        private void removeConnectedHosts(final HostConnectionStatusEvent event) {
                            EventQueueUtilities.invokeInEdt(new Runnable() {
                                public void run() {
                                    List<Domain> selectedDomains = fspmc.getGUIManagerPrv().
                                            getSelectedDomainsWithoutDescendants();
                                    hostStatisticsPanel.removeHostsFromDisconnectedTree(event.getHosts(selectedDomains));
                                }
                            });
                        }

                    });

            // Keeps the disconnected tree in step with structure changes: inserted hosts inside
            // the selection are added if the service reports them disconnected, and moved hosts
            // are first removed from their old place and then inserted again.
            fspmc.getDomainManager().addDomainStructureListener(
                    domainStructureListener = new DomainStructureAdapter() {
                        public void domainsInserted(final DomainStructureEvent event) {
                            insert(event);
                        }

                        public void domainsMoved(final DomainStructureEvent removeEvent,
                                                 final DomainStructureEvent insertEvent) {

                            // Removing before inserting means a host moved within the selection is
                            // dropped and then re-added only if it is still disconnected.
                            remove(removeEvent);
                            insert(insertEvent);
                        }

                        private void remove(final DomainStructureEvent event) {
                            List<Domain> currentDomains = fspmc.getGUIManager().getSelectedDomains();
                            // Only hosts from the event's children that lie inside a selected
                            // domain are considered; other children are ignored.
                            List<Host> crossing = getCrossing(currentDomains, event.getChildren());
                            if (crossing.size() > 0) {
                                hostStatisticsPanel.
                                        removeHostsFromDisconnectedTree(crossing);
                            }
                        }

                        private void insert(final DomainStructureEvent event) {
                            List<Domain> currentDomains = fspmc.getGUIManager().getSelectedDomains();
                            List<Host> crossing = getCrossing(currentDomains, event.getChildren());
                            // The connection service narrows the crossing hosts to those currently
                            // disconnected, so connected hosts are never added.
                            List<Host> disconnected = hostConnectionStatusService.
                                    getDisconnectedHosts(crossing);
                            if (disconnected.size() > 0) {
                                hostStatisticsPanel.addHostsToDisconnectedTree(disconnected);
                            }
                        }
                    });

            // If the disconnected view was already showing before the service existed, it is
            // redrawn on the EDT so it reflects the now-registered data.
            if (mode == ViewMode.DISCONNECTED_HOSTS_TREE) { // are displayed right now
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        setViewMode(ViewMode.DISCONNECTED_HOSTS_TREE);
                    }
                });
            }
        }
    }

    /**
     * Pairs every selected domain with every child that is a Host and collects the hosts that
     * contains() accepts; non-host children are skipped. A host inside two selected domains
     * appears twice, for example when A and its subdomain B are both selected and host h lies
     * under B.
     */
    private List<Host> getCrossing(final List<Domain> parentDomain,
                                   final List<Domain> childrenDomain) {

        List<Host> crossing = new ArrayList<Host>();
        for (Domain parRecord : parentDomain) {
            for (Domain chRecord : childrenDomain) {
                if (!(chRecord instanceof Host)) {
                    continue;
                }
                if (contains(parRecord, chRecord)) {
                    crossing.add((Host) chRecord);
                }
            }
        }
        return crossing;
    }

    /**
     * For a host as parent, only equality counts. Otherwise the child's ancestors are walked up to
     * the null root, so for h with parents B then A, asking with A compares B, then A, and returns
     * true. The child itself is not compared with a non-host parent.
     */
    private boolean contains(final Domain parentDomain, final Domain childrenDomain) {
        if (parentDomain instanceof Host) {
            return childrenDomain.equals(parentDomain);
        } else {
            // get the parent domain of children
            Domain childrenParent = childrenDomain.getParent();
            while (childrenParent != null) {
                if (childrenParent.equals(parentDomain)) {
                    return true;
                }
                childrenParent = childrenParent.getParent();
            }
        }
        return false;
    }

    private void createUi() {
        // A row height of -1 lets the renderer size each row on its own.
        mibTree.setRowHeight(-1);
        // With the root hidden and root handles shown, companies appear as the top level and
        // expandCompanyNodes can expand them.
        mibTree.setRootVisible(false);
        mibTree.setShowsRootHandles(true);
        mibTree.setAutoscrolls(true);
        // Single selection is what getSelectedItem and getCurrentTableRow rely on when they read
        // the last selected component.
        mibTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);


        // label properties
        statusLabel.setVerticalAlignment(FLabel.TOP);

        // scroll properties
        mibTreeControlPane.setBorder(BorderFactory.createEmptyBorder());
        // Empty borders on both the pane and its viewport remove the frames around the tree.
        mibTreeControlPane.setViewportBorder(BorderFactory.createEmptyBorder());

        // panel
        statusTreePanel.setLayout(new FGridBagLayout());

        // Row 0 holds the tree, which takes all extra space; row 1 holds the arrival time and row
        // 2 the refresh button, both at their preferred size.
        statusTreePanel.add(mibTreeControlPane,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        statusTreePanel.add(timeLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 3, 7, 0, 0));

        statusTreePanel.add(refreshButton,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 0));
        // Enabled again only by the initial status loading listener.
        refreshButton.setEnabled(false);

        // panel to display information on disconnected hosts
        hostStatisticsPanel = new HostStatisticsPanel(fspmc, this);

        // add status tree panel by default
        getSplitPane().setLeftComponent(statusTreePanel);

        // add components for different modes
        for (JComponent c : hostStatisticsPanel.getAllComponents()) {
            // All host-panel components and the status label are added to the content panel, and
            // setViewMode picks which one the content panel layout shows.
            getContentPanel().add(c);
        }
        getContentPanel().add(statusLabel);
    }

    /**
     * restoreUiState runs before the superclass initialisation; it adds the tree selection
     * listener only after selection is restored, so restoring does not schedule editor updates.
     * Status, refresh, product-version and MIB-version listeners are registered afterwards.
     */
    public void initUi(final Element tabNode) {
        restoreUiState();
        super.initUi(tabNode);
        initDividerLocation();
        addStatusListeners();
        addRefreshListener();
        addProductsVersionListener();
        addMibVersionListener();
    }

    private void initDividerLocation() {
        // -1 marks a missing saved value and leaves the split pane's default divider in place.
        int location = fspmc.getSessionManager().getIntProperty("fsa.ui.status.dividerLocation", -1);
        if (location != -1) {
            getSplitPane().setDividerLocation(location);
        }
    }

    private void addStatusListeners() {
        // The button follows loading: disabled while loading runs or resumes, enabled with the
        // resume text when suspended, and enabled with the refresh text on completion. Completion
        // also registers the connection listeners once and calls update.
        fspmc.getStatusManagerPrv().addInitialParsingListener(ispListener =
                new InitialStatusLoadingListener() {
                    public void initialStatusLoadingStarted(final InitialStatusLoadingEvent event) {
                        refreshButton.setEnabled(false);
                    }

                    public void initialStatusLoadingComplete(final InitialStatusLoadingEvent event) {
                        refreshButton.setEnabled(true);
                        refreshButton.setText(ResourceUtils.getResourceString("refresh"));
                        addHostConnectionStatusServiceListener();
                        update();
                    }

                    public void initialStatusLoadingSuspended(final InitialStatusLoadingEvent event) {
                        refreshButton.setEnabled(true);
                        refreshButton.setText(ResourceUtils.getResourceString("resumeISP"));
                    }

                    public void initialStatusLoadingResumed(final InitialStatusLoadingEvent event) {
                        refreshButton.setEnabled(false);
                    }
                });

        fspmc.getStatusManagerPrv().addStatusParsingListener(statusParsingListener =
                new StatusParsingListener() {

                    // Only the view that is current and a status for the exact selected domain
                    // (compared by identity) trigger an update; other hosts' statuses are ignored.
                    public void statusInfoAvailable(final StatusParsingEvent event) {
                        if (isCurrentView() &&
                                event.getHost() == fspmc.getFspmcGUIManager().getSelectedDomain()) {
                            update();
                        }
                    }
                });
    }

    private void addRefreshListener() {
        // The button fires the "Refresh.Status" menu item's action so that both run the same
        // handler; a missing item fails on the cast or the fire call.
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                FMenuItem refreshItem = (FMenuItem) fspmc.getFspmcGUIManager().getMenuItem("Refresh.Status");
                ActionEvent refreshEvent = new ActionEvent(refreshItem, ActionEvent.ACTION_PERFORMED,
                        "Refresh.Status");

                refreshItem.fireActionPerformed(refreshEvent);
            }
        });
    }

    // listen to changes in products version numbers
    private void addProductsVersionListener() {
        // One OID per product MIB, made from the product's numbered OID plus the fixed suffix; the
        // listener is registered with null as the first argument.
        Set<String> products = new HashSet<String>(32);
        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            products.add(mib.getCompany().getProduct().getNumberedOidString() + ".2.1");
        }
        fspmc.getStatusManagerPrv().addBatchStatusChangeListener(null,
                products, productsVersionListener);
    }

    /**
     * Rebuilds the same OID set as addProductsVersionListener so the removal matches the
     * registration.
     */
    private void removeProductsVersionListener() {
        Set<String> products = new HashSet<String>(29);
        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            products.add(mib.getCompany().getProduct().getNumberedOidString() + ".2.1");
        }
        fspmc.getStatusManagerPrv().removeBatchStatusChangeListener(
                null, products, productsVersionListener);
    }

    /**
     * Initializes listener which processes MIB version new status change.
     */
    private void addMibVersionListener() {
        // Any MIB version change triggers a full update, which rebuilds product subtrees whose
        // version differs from the one shown.
        fspmc.getStatusManagerPrv().
                addMibVersionistener(mibVersionListener = new MibVersionListener() {
                    public void mibVersionsChanged(final MibVersionEvent event) {
                        update();
                    }
                });
    }

    /**
     * Initializes tree selection listeners.
     */
    private void addMIBTreeSelectionListeners() {
        // Selection changes schedule an editor update only while no rebuild is under way and this
        // view is current.
        mibTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                if (updateEditorOnSelectionChanged && isCurrentView()) {
                    updateEditorLater();
                }
            }
        });
    }

    /**
     * Registered in the constructor. A new MIB is located by its index in the product MIB list and
     * inserted in order; an updated MIB is not rebuilt, only its product node gets the new-MIB
     * comment.
     */
    private void addMibListeners() {
        fspmc.getMibManagerPrv().addMIBListener(mibListener =
                new MIBListener() {
                    public void newMibAvailable(final MIBEvent e) {
                        int mibIndex = e.getMibIndex();

                        insertMibToTree(fspmc.getMibManagerPrv().getProductMibs().get(mibIndex));
                    }

                    public void mibUpdated(final MIBEvent e) {
                        MIB mib = fspmc.getMibManagerPrv().getProductMibs().get(e.getMibIndex());
                        MIBProduct product = mib.getCompany().getProduct();
                        // Null when no domain is selected or the product is not showing, and then
                        // no comment is set.
                        MibTreeNode mibTreeProduct = getMibTreeNode(product);
                        if (mibTreeProduct != null) {
                            mibTreeProduct.setComments(ResourceUtils.getResourceString("newMIBAvailable"));
                        }
                    }
                });
    }

    // called after all the views have been initialized
    protected void initSync() {
        // Mirrors the policy view's tree: expansion, collapse and selection there are applied to
        // the same OID here. Tables, table entries and children of entries are skipped, because
        // addMibNodeToTree never adds the children of tables to this tree.
        PolicyView policyView = (PolicyView) fspmc.getFspmcGUIManager().getViewById("Adv.PolicyView");
        if (policyView != null) {
            FTree policyTree = policyView.geTree();
            policyTree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(final TreeExpansionEvent e) {
                    // The path holds the policy package's MibTreeNode, a class separate from this
                    // package's MibTreeNode.
                    MIBNode mibNode = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)
                            e.getPath().getLastPathComponent()).getMibNode();
                    if (mibNode == null || mibNode instanceof MIBTable ||
                            mibNode instanceof MIBTableEntry || (Object) mibNode.getParent() instanceof MIBTableEntry) {
                        return;
                    }

                    MibTreeNode mibTreeNode = getMibTreeNode(mibNode);
                    if (mibTreeNode != null) {
                        // The path comes from this tree's model, so the matching node here is
                        // expanded even though the event came from the other tree.
                        mibTree.expandPath(new TreePath(getTreeModel().getPathToRoot(mibTreeNode)));
                    }
                }

                public void treeCollapsed(final TreeExpansionEvent e) {
                    MIBNode mibNode = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)
                            e.getPath().getLastPathComponent()).getMibNode();
                    if (mibNode == null || mibNode instanceof MIBTable ||
                            mibNode instanceof MIBTableEntry || (Object) mibNode.getParent() instanceof MIBTableEntry) {
                        return;
                    }

                    MibTreeNode mibTreeNode = getMibTreeNode(mibNode);
                    if (mibTreeNode != null) {
                        mibTree.collapsePath(new TreePath(getTreeModel().getPathToRoot(mibTreeNode)));
                    }
                }
            });
            policyTree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(final TreeSelectionEvent e) {
                    // Only newly added paths are followed; deselecting in the policy tree leaves
                    // this tree's selection alone.
                    if (e.isAddedPath()) {
                        MIBNode mibNode = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)e.getPath().getLastPathComponent()).getMibNode();
                        if (mibNode != null) {
                            if (!(mibNode instanceof MIBTableEntry || (Object) mibNode.getParent() instanceof MIBTableEntry)) {
                                // With selectParentIfAbsent false, a node missing here leaves the
                                // current selection unchanged instead of jumping to an ancestor.
                                setSelectedOid(mibNode.getNumberedOidString(), false);
                            }
                        }
                    }
                }
            });
        }
    }

    private DefaultTreeModel getTreeModel() {
        // The cast holds because initAndCreateMibTree always installs a DefaultTreeModel.
        return (DefaultTreeModel)mibTree.getModel();
    }

    private MibTreeNode getMibTreeNode(final MIBNode node) {
        return getMibTreeNode(node.getNumberedOidString());
    }

    /**
     * Resolves the OID's MIB, takes the node at the selected domain's version and returns the tree
     * node stored in its "StatusViewTreeNode" property. The result is null when no domain is
     * selected, no MIB owns the OID, the node does not exist in that version or it is not showing,
     * so the same OID can give different results for different hosts.
     */
    private MibTreeNode getMibTreeNode(final String oid) {
        Domain domain = fspmc.getFspmcGUIManager().getSelectedDomain();
        if (domain != null) {
            MIB mib = fspmc.getMIBManager().getMib(oid);
            if (mib != null) {
                int version = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, domain);
                MIBNode mibNode = mib.getNode(oid, version);
                if (mibNode != null && mibNode.isShowing()) {
                    return (MibTreeNode) mibNode.getProperty("StatusViewTreeNode");
                }
            }
        }
        return null;
    }

    /**
     * Expansion is restored before selection so the selected node's ancestors are already open,
     * and the selection listener is added last so none of this triggers editor updates.
     */
    private void restoreUiState() {
        restoreExpansion();
        restoreSelection();
        restoreViewPosition();

        addMIBTreeSelectionListeners();
    }

    /** Expands node from the mib tree, set in the properties file.
     */
    private void restoreExpansion() {
        // all companies are expanded by default
        expandCompanyNodes();

        // retrieve expansions for other paths
        String expansion = fspmc.getSessionManagerPrv().
                getProperty("fsa.ui.adv.status.expansion");
        // The property holds comma-separated numbered OIDs as written by saveExpansion; OIDs that
        // no longer resolve to a showing node are skipped by expandMIBTree.
        if (expansion != null && expansion.trim().length() > 0) {
            StringTokenizer paths = new StringTokenizer(expansion, ",");
            while (paths.hasMoreTokens()) {
                expandMIBTree(paths.nextToken());
            }
        }
    }

    /**
     * Expands nodes for all companies and their products.
     */
    private void expandCompanyNodes() {
        // Expands each top-level company node so its products are visible even without saved
        // expansion.
        DefaultTreeModel treeModel = getTreeModel();
        int counter = treeModel.getChildCount(treeModel.getRoot());
        for(int i = 0; i < counter; i++) {
            MibTreeNode companyTreeNode = (MibTreeNode)treeModel.
                    getChild(treeModel.getRoot(), i);

            TreePath path =
                    new TreePath(treeModel.getPathToRoot(companyTreeNode));

            mibTree.expandPath(path);
        }
    }

    /**
     * Expands tree where a node with oid is a leaf.
     */
    private void expandMIBTree(final String oid) {
        // Expands the path ending at the node itself; a null result leaves the tree unchanged.
        MibTreeNode node = getMibTreeNode(oid);
        if (node != null) {
            TreePath path =
                    new TreePath(getTreeModel().getPathToRoot(node));

            mibTree.expandPath(path);
        }
    }

    /**
     * Restores selected node in the mib tree. If oid of the selected node
     * was saved on exit then restores its selection on the next time
     * fspmc is run. In case there is no oid saved then selects the first
     * available node.
     */
    private void restoreSelection() {
        // Nothing is selected when the tree has no companies. A saved OID with fewer than 8
        // dot-separated parts, such as "a.b.c" with 3, is matched only against top-level nodes;
        // longer OIDs are resolved through their MIB at the GUI's current version.
        TreeModel model = mibTree.getModel();
        int counter = model.getChildCount(model.getRoot());
        if (counter > 0) {
            String selectedNodeOID = fspmc.getSessionManagerPrv().
                    getProperty("fsa.ui.adv.status.selection");

            if (selectedNodeOID != null &&
                    selectedNodeOID.trim().length() > 0) {
                // short oids are looked up among the top level nodes
                if (new StringTokenizer(selectedNodeOID, ".").countTokens() < 8) {
                    int i = 0;
                    // The loop exits with i below counter only after a match, so i equal to
                    // counter means no top-level node matched.
                    while (i < counter) {
                        MibTreeNode node = (MibTreeNode)model.getChild(model.getRoot(), i);
                        MIBNode mibNode = node.getMIBNode();
                        if (mibNode.getNumberedOidString().equals(selectedNodeOID)) {
                            setSelectedItem(mibNode);
                            break;
                        }
                        i++;
                    }
                    // Row 0 is the first visible row, which is the first company node because the
                    // root is hidden.
                    if (i == counter) {
                        // oid of previously selected node was not found -
                        // select the first node
                        mibTree.setSelectionRow(0);
                    } //end if
                } else {
                    // A saved OID whose MIB is no longer loaded, or whose node is absent in the
                    // current version, falls back to row 0.
                    MIB mib = fspmc.getMibManagerPrv().getMib(selectedNodeOID);
                    if (mib != null) {
                        MIBNode selectedNode = mib.getNode(selectedNodeOID,
                                fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));
                        if (selectedNode != null) {
                            // setSelectedItem selects the nearest existing ancestor when the node
                            // itself is not in the tree.
                            setSelectedItem(selectedNode);
                        } else {
                            mibTree.setSelectionRow(0);
                        }
                    } else {
                        mibTree.setSelectionRow(0);
                    }
                }
            } else { // oid of the last selected item is not saved
                mibTree.setSelectionRow(0);
            }
        }
    }

    private void restoreViewPosition() {
        int viewPositionX = fspmc.getSessionManagerPrv().getIntProperty(
                "fsa.ui.adv.status.viewPosition.x");
        int viewPositionY = fspmc.getSessionManagerPrv().getIntProperty(
                "fsa.ui.adv.status.viewPosition.y");
        // Both coordinates come from session properties written by saveViewPosition on dispose.
        mibTreeControlPane.getViewport().setViewPosition(new Point(
                viewPositionX, viewPositionY));
    }

    /**
     * Updates view according to the state of ui, selected domain and fspmc
     * status information availability
     */
    public void update() {
        // With more than one domain selected, the disconnected hosts of all of them are shown;
        // with none, the no-selection label is shown. One super domain shows its disconnected
        // hosts; one host shows the no-status label or a rebuilt MIB tree. Benchmark.finish runs
        // in finally so the timing closes even when a step throws.
        try {
            Benchmark.start(BENCHMARK_UPDATE_STATUS_VIEW);

            FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
            List<Domain> domains = guiManager.getSelectedDomains();
            int count = domains.size();

            if (count != 1) {
                if (count > 1) {
                    // display information on the hosts disconnected anywhere in the selected
                    // domains
                    setTime(null);
                    setViewMode(ViewMode.DISCONNECTED_HOSTS_TREE);
                } else { // no domains selected
                    statusLabel.setText(ResourceUtils.getResourceString("noSelection"));
                    setTime(null);
                    setViewMode(ViewMode.INFO_LABEL);
                }
                // The editor is refreshed only while this view is current; the host path refreshes
                // it inside invalidateMibTreeImpl instead.
                if (isCurrentView()) {
                    updateEditor();
                }
            } else { // single domain selected
                // display information on hosts disconnected in the super domain
                if (domains.get(0) instanceof SuperDomain) {
                    setTime(null);
                    setViewMode(ViewMode.DISCONNECTED_HOSTS_TREE);
                    if (isCurrentView()) {
                        updateEditor();
                    }
                } else { // single host is selected - display editors for it
                    // check if status info is available at all
                    if (!fspmc.getStatusManagerPrv().isStatusInfoAvailable()) {
                        setNoStatusInfo();
                    } else {
                        invalidateMibTree();
                    }
                }
            }
        } finally {
            Benchmark.finish(BENCHMARK_UPDATE_STATUS_VIEW);
        }
    }

    /**
     * Reads the selected domain again; when it is not a Host, including when it is null, nothing
     * happens. The mode switch and rebuild run on the EDT.
     */
    private void invalidateMibTree() {
        final Domain domain = fspmc.getGUIManager().getSelectedDomain();
        if (domain instanceof Host) {

            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    setViewMode(ViewMode.MIB_TREE);
                    invalidateMibTreeImpl((Host) domain);
                }
            });
        }
    }

    /**
     * Sets 'no status' information message and updates the editor.
     */
    private void setNoStatusInfo() {
        // Shows the no-status message in place of the tree and clears the arrival time.
        statusLabel.setText(ResourceUtils.getResourceString("noStatusInfo"));
        setTime(null);
        setViewMode(ViewMode.INFO_LABEL);
        if (isCurrentView()) {
            updateEditor();
        }
    }

    // sets the time the status of the host has arrived
    private void setTime(final Host host) {
        // A null host, or a host with no recorded arrival time, blanks the label with a single
        // space, the same text the label starts with.
        if (host == null) {
            timeLabel.setText(" ");
        } else {
            Date arrivalTime = fspmc.getStatusManagerPrv().getStatusArrivalTime(host);
            if (arrivalTime == null) {
                timeLabel.setText(" ");
            } else {
                // The arrival time is formatted in short date and time style for the default
                // locale and inserted into the "statusArrivalTime" resource string.
                String formattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.SHORT).format(arrivalTime);
                timeLabel.setText(ResourceUtils.getResourceString("statusArrivalTime", new Object[]{formattedDate}));
            }
        }
    }

    /**
     * Gets the mib tree.
     *
     * @return the mib tree.
     */
    public FTree getTree() {
        return mibTree;
    }

    /**
     * Gets current item which is a {@link NortaZo.TelteNo.mib.MIBNode
     * MIBNode} instance, if it is selected.
     */
    public MIBNode getSelectedItem() {
        // selectedItem will be null if tab is not enabled
        if (isEnabled() && mibTree.getSelectionCount() == 1) {
            // Every node in the model is a MibTreeNode, so the last selected component can be
            // cast; the result is null while the tree is hidden or when nothing is selected.
            return ((MibTreeNode) mibTree.getLastSelectedPathComponent()).getMIBNode();
        } else {
            return null;
        }
    }

    /**
     * Sets current selected item.
     *
     * @param mibNode the node to select, or <code>null</code> to clear the selection.
     */
    public void setSelectedItem(final MIBNode mibNode) {
        // A null node clears the selection; otherwise the node, or its nearest existing ancestor,
        // is selected and scrolled into view.
        setSelectedOid(mibNode != null ? mibNode.getNumberedOidString() : null, true);
    }

    /**
     * When the OID has no tree node and selectParentIfAbsent is true, trailing parts are stripped
     * one at a time: "a.b.c" fails, then "a.b", then "a", and the loop stops once no dot remains.
     * If nothing matches, the selection is left unchanged.
     */
    private void setSelectedOid(String oid, final boolean selectParentIfAbsent) {
        if (oid != null) {
            // oid can be invalid, try to find parent one
            MibTreeNode mibTreeNode = getMibTreeNode(oid);

            if (selectParentIfAbsent) {
                while (mibTreeNode == null) {
                    int pos = oid.lastIndexOf('.');
                    if (pos == -1) {
                        break;
                    }
                    oid = oid.substring(0, pos);
                    mibTreeNode = getMibTreeNode(oid);
                }
            }
            if (mibTreeNode != null) {
                TreePath treePath = new TreePath(getTreeModel().getPathToRoot(mibTreeNode));
                // Selecting before scrolling makes scrollPathToVisible bring the new selection
                // into view.
                mibTree.setSelectionPath(treePath);
                // bring selected item into view
                mibTree.scrollPathToVisible(treePath);
            }
        } else {
            mibTree.clearSelection();
        }
    }

    /**
     * Gets the current {@link NortaZo.TelteNo.mib.MIBNode MIBNode} instance.
     *
     * @return the selected node, or <code>null</code> if selected node
     *         is not an instance of MIBNode.
     */
    public MIBNode getCurrentMIBNode() {
        return getSelectedItem();
    }

    /**
     * Gets row of current selected {@link TableEntryEditor}.
     * If current selected item is not a node instance of {@link NortaZo.TelteNo.mib.MIBTable MIBTable}
     * or is not a node instance of {@link NortaZo.TelteNo.mib.MIBTableEntry MIBTableEntry} then -1
     * value is returned.
     *
     * @see com.telteno.fsa.status.editors.TableEntryEditor
     */
    public int getCurrentTableRow() {
        // Returns the row of the selection within the nearest table node. If the parent is a
        // table, this is the selected node's index; if the grandparent is a table, it is the
        // parent's index. With a table T holding e0, e1 and e2, selecting e1 gives 1 and selecting
        // a child of e2 gives 2; anything else gives -1.
        MibTreeNode mibTreeNode = null;
        TreePath path = mibTree.getSelectionPath();
        if(path != null) {
            mibTreeNode = (MibTreeNode)path.getLastPathComponent();
        }

        // null check is necessary for first time start up
        if (mibTreeNode != null && mibTreeNode.getParent() != null) {
            MibTreeNode parent = (MibTreeNode) mibTreeNode.getParent();
            // enable editor only if the node is a child of MIBTable node.
            if (parent.getMIBNode() instanceof MIBTable) {
                return parent.getIndex(mibTreeNode);
            } else {
                // check if first parent is not a TableEntryEditor
                if (parent.getParent() != null) {
                    parent = (MibTreeNode)parent.getParent();
                    if (parent.getMIBNode() instanceof MIBTable) {
                        return parent.getIndex(mibTreeNode.getParent());
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Returns null unless a node is selected, this view is current, a single non-super domain is
     * selected and status information is available. A viewer class registered with the extension
     * manager takes precedence over the type-based default.
     */
    public String getCurrentEditorClassName() {
        MIBNode selectedNode = getSelectedItem();
        Domain domain = fspmc.getGUIManagerPrv().getSelectedDomain();

        // only if MIB tree view is selected and status info is available
        if (selectedNode == null || !isCurrentView() ||
                domain == null || domain instanceof SuperDomain ||
                !fspmc.getStatusManagerPrv().isStatusInfoAvailable()) {
            
            return null;
        }

        String className = fspmc.getExtensionManagerPrv().getViewerClassName(selectedNode);
        if (className == null) {
            className = getEditorNameByNodeType(selectedNode);
        }

        return className;
    }

    /**
     * Gets name of editor by type of {@link NortaZo.TelteNo.mib.MIBNode}.
     *
     * @param mibNode the selected node.
     * @return name of editor.
     */
    private String getEditorNameByNodeType(final MIBNode mibNode) {
        // set view according to the type of mib node
        String className;
        // Earlier branches win, so tables and products never fall through to the general MIBTree
        // case, and companies and unknown node types get no editor.
        if (mibNode instanceof MIBLeaf) {
            className = LeafEditor.class.getName();

        } else if (mibNode instanceof MIBTable) {
            className = TableEditor.class.getName();

        } else if (mibNode instanceof MIBProduct) {
            className = MainViewer.class.getName();

        } else if (mibNode instanceof MIBCompany) {
            className = null;

        } else if (mibNode instanceof MIBTree) {
            className = TreeEditor.class.getName();

        } else {
            className = null;
        }

        return className;
    }

    public MIB getCurrentEditorMIB() {
        MIBNode mibNode = getSelectedItem();
        // Null without a selection, including while the tree is hidden.
        if (mibNode == null) {
            return null;
        } else {
            return mibNode.getMIB();
        }
    }

    public String getCurrentEditorDescription() {
        MIBNode mibNode = getSelectedItem();
        if (mibNode == null) {
            return null;
        }
        else {
            return  mibNode.getName();
        }
    }

    /** 
     * Returns true if the mib tree of this view is visible.
     * 
     * @return true if the mib tree is visible.
     */
    public boolean isEnabled() {
        // Visibility of the tree is what getSelectedItem uses to decide whether a selection may be
        // reported.
        return mibTree.isVisible();
    }

    /**
     * Reloads the images, suppresses selection-driven updates, rebuilds each product whose version
     * for this host changed, then walks the whole tree to repaint or invalidate nodes before a
     * single editor update. The finally block always sets the host's arrival time and re-enables
     * selection-driven updates, even if a step throws.
     */
    private void invalidateMibTreeImpl(final Host host) {
        try {
            MibTreeNode.fillImageSet(fspmc.getSessionManagerPrv().getFSAHome());

            // calls to updateEditor() in tree listeners are unnecessary now:
            // do updateEditor() at the end for better performance
            updateEditorOnSelectionChanged = false;

            // MUST PRESERVE the expanded state of nodes.
            rebuildMibTree(host);

            // invalidate mib tree nodes with the entire tree 
            invalidateMIBTreeNode(mibTreeRoot);
            
            if (isCurrentView()) {
                updateEditor();
            }
        } finally {
            setTime(host);
            updateEditorOnSelectionChanged = true;
        }
    }

    private void initAndCreateMibTree() {
        // Builds a fresh root and model, so any earlier tree content and company map entries are
        // discarded.
        mibTreeRoot = new MibTreeNode(fspmc);
        mibTreeModel = new DefaultTreeModel(mibTreeRoot);
        mibTree.setModel(mibTreeModel);

        loadedCompanies.clear();
        // Every product MIB is added at its latest version, in the order the MIB manager returns
        // them.
        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            addMibToTree(mib);
        }
    }

    /**
     * Adds new company or product as necessary to the MIB Tree.
     */
    private void addMibToTree(final MIB newMib) {
        // Finds the company node by numbered OID or creates it and appends it to the root, then
        // builds the product subtree at the latest version, flagged as excluded when the policy
        // excludes the product. Nodes are added without model events, which suits the construction
        // path where the model has just been installed.
        MIBCompany companyMIBNode = newMib.getCompany();

        // add company node
        MibTreeNode mibTreeCompany = loadedCompanies.
                get(companyMIBNode.getNumberedOidString());

        if (mibTreeCompany == null) {
            mibTreeCompany = new MibTreeNode(mibTreeRoot, companyMIBNode, fspmc);
            loadedCompanies.put(companyMIBNode.getNumberedOidString(), mibTreeCompany);
            mibTreeRoot.add(mibTreeCompany);
        }

        // add product node to company, either a new one or existing one
        MIBProduct mibProduct = companyMIBNode.getProduct();

        boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(newMib);
        addMibNodeToTree(mibTreeCompany, mibProduct, excludedProduct, newMib.getLatestVersion());
    }

    /**
     * Inserts new company or product.
     */
    private void insertMibToTree(final MIB newMib) {
        // Used for MIBs that arrive while the view is live. It keeps company and product order by
        // id and fires model events so the displayed tree updates, then refreshes the policy view.
        MIBCompany companyMIBNode = newMib.getCompany();

        long newCompanyID = newMib.getCompany().getId();
        long newProductID = newMib.getCompany().getProduct().getId();

        // add company node
        // companyIdx is either equal to number of childs or company node in the tree
        MibTreeNode companyNode = null;

        // build company node in the tree if none exists.
        int idx = 0;
        int insertIdx = 0; // where to insert company node in the tree for correct ordering of company nodes
        // The scan stops at a company with the same id; otherwise insertIdx counts companies whose
        // id is greater. For existing ids 5, 3, 1 and a new id 4, only 5 is counted, so the new
        // company goes to index 1, between 5 and 3.
        for (; idx < mibTreeRoot.getChildCount(); idx++) {
            companyNode = (MibTreeNode) mibTreeRoot.getChildAt(idx);

            if (companyNode.getMIBNode().getId() == newCompanyID) {
                break;
            } else if (companyNode.getMIBNode().getId() > newCompanyID) {
                insertIdx++;
            }
        }

        // make new node ourselves, since no company id are available for new
        // companies.
        if (idx == mibTreeRoot.getChildCount()) {
            // Only reached when no company with the same id exists; the new node is put into
            // loadedCompanies and inserted at insertIdx.
            companyNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fspmc);
            loadedCompanies.put(companyMIBNode.getName(), companyNode);
            mibTreeRoot.insertAt(companyNode, insertIdx);
            // The model is told about the insertion so the JTree shows the new company.
            mibTreeModel.nodesWereInserted(mibTreeRoot, new int[]{insertIdx});
        }

        //
        // add product
        //
        int insertAt = 0;
        // insertAt grows until the first product whose id is at least the new one. With product
        // ids 2, 5, 9 and a new id 6, the scan passes 2 and 5 and stops at 9, giving index 2; if
        // none is larger, the product is appended.
        for (Enumeration products = companyNode.children();
             products.hasMoreElements();
             insertAt++) {
            MibTreeNode productNode = (MibTreeNode) products.nextElement();
            if (productNode.getMIBNode().getId() >= newProductID) {
                break;
            }
        }

        // A new product node is always created here, even when the company already lists a product
        // with the same id.
        MibTreeNode productNode = new MibTreeNode(companyNode, companyMIBNode.getProduct(), fspmc);
        companyNode.insertAt(productNode, insertAt);
        mibTreeModel.nodesWereInserted(companyNode, new int[]{insertAt});

        boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(newMib);
        // Children are built at the GUI's current version of the MIB rather than its latest
        // version as in addMibToTree.
        int newMibVersion = fspmc.getGUIManagerPrv().getCurrentMIBVersion(newMib);
        // we have to add all nodes of MIB to the node product
        for (Enumeration e = companyMIBNode.getProduct().getChildren(newMibVersion); e.hasMoreElements(); ) {
            addMibNodeToTree(productNode, (MIBNode)e.nextElement(), excludedProduct, newMibVersion);
        }

        // Children were added directly to the product node, so a structure change tells the model
        // to reread the whole subtree.
        mibTreeModel.nodeStructureChanged(productNode);

        PolicyView policyView = (PolicyView) fspmc.getFspmcGUIManager().
                getViewById("Adv.PolicyView");
        // The policy view is updated so it can reflect the newly inserted MIB.
        if (policyView != null) {
            policyView.update();
        }
    }

    /**
     * Adds nodes depth-first at the given version. A node that fails isNodeVisible is skipped
     * together with its whole subtree; tables get a MibTreeTable node and their children are not
     * descended into, so entries never come from here.
     */
    private void addMibNodeToTree(final MibTreeNode parent, final MIBNode mibnode,
                                  final boolean excludedProduct, final int newMibVersion) {

        if (isNodeVisible(mibnode)) {
            MibTreeNode node;
            if (mibnode instanceof MIBTable) {
                node = new MibTreeTable(parent, mibnode, fspmc);
            } else {
                node = new MibTreeNode(parent, mibnode, fspmc);
            }
            node.setExcluded(excludedProduct);
            parent.add(node);

            if (mibnode instanceof MIBTree) {
                MIBTree tree = (MIBTree)mibnode;
                // exclude tables from full processing
                if (!((Object) tree instanceof MIBTable)) {
                    for (Enumeration e = tree.getChildren(newMibVersion); e.hasMoreElements(); ) {
                        addMibNodeToTree(node, (MIBNode)e.nextElement(), excludedProduct, newMibVersion);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds a product when the version its MIB has for this domain differs from the version
     * shown, or when the product is flagged in rebuildMibs. If 3 is shown and the domain reports
     * 4, the product is rebuilt and 4 is recorded. The MIB object is locked for the comparison and
     * the rebuild.
     */
    void rebuildMibTree(final Domain domain) {
        for (MibTreeNode mibTreeCompany : loadedCompanies.values()) {
            for (Enumeration products = mibTreeCompany.children(); products.hasMoreElements(); ) {
                MibTreeNode mibTreeProduct = (MibTreeNode)products.nextElement();

                MIBProduct mibProduct = (MIBProduct) mibTreeProduct.getMIBNode();
                MIB mib = mibProduct.getMIB();
                // The short numbered OID is the key for rebuildMibs, so callers of rebuildProducts
                // must pass OIDs in this same form.
                String shortName = mibProduct.getShortNumberedOIDString();
                synchronized (mib) {
                    // falls back to the latest version if no version is showing yet
                    int oldMibVersion = mib.getLatestVersion();
                    Object oldMibVersionObj = mibVersionsShowing.get(mib.getName());
                    if (oldMibVersionObj instanceof Integer) {
                        oldMibVersion = ((Integer)oldMibVersionObj).intValue();
                    }
                    int newMibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, domain);
                    if (newMibVersion != oldMibVersion || rebuildMibs.contains(shortName)) {
                        boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(mib);
                        mibTreeProduct.setExcluded(excludedProduct);
                        rebuildMIBTreeImpl(domain, mib, mibTreeCompany, mibTreeProduct, excludedProduct, newMibVersion);
                        rebuildMibs.remove(shortName);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds MIB Tree
     */
    public void rebuildProducts(final Set<String> products) {
        // Flags are added first; with no selected domain they stay pending until the next
        // rebuildMibTree. The rebuild runs on the calling thread.
        rebuildMibs.addAll(products);
        final Domain domain = fspmc.getGUIManager().getSelectedDomain();
        if (domain != null) {
            rebuildMibTree(domain);
        }
    }

    /**
     * Rebuilds MIB tree and tries to restore original state.
     */
    public void rebuildMIBTreeImpl(final Domain domain, final MIB mib,
                                   final MibTreeNode mibTreeCompany,
                                   final MibTreeNode mibTreeProduct,
                                   final boolean excludedProduct,
                                   int newVersion) {
        // Local variable holding the same tree as the field, returned by getTree.
        JTree mibTree = getTree();

        // Remember selected node
        TreePath selPath = mibTree.getSelectionPath();
        String selOID = null;
        MIB selMIB = null;
        MIBNode selMIBNode = null;
        // The selected OID and its MIB are captured before the subtree is replaced, because the
        // old tree nodes are discarded.
        if (selPath != null) {
            MibTreeNode selNode = (MibTreeNode)selPath.getLastPathComponent();
            selMIBNode = selNode.getMIBNode();
        }
        if (selMIBNode != null) {
            selOID = selMIBNode.getNumberedOidString();
            selMIB = selMIBNode.getMIB();
        }

        // Remember expanded nodes
        mibTreeProduct.setExcluded(excludedProduct);
        List<String> expandedOids = new ArrayList<String>(3);
        // The path assumes the product sits directly under its company, which sits directly under
        // the root.
        TreePath path = new TreePath(new Object[]{mibTreeRoot, mibTreeCompany, mibTreeProduct});
        // getExpandedDescendants returns null when the product path is not expanded, and then
        // there is nothing to restore.
        Enumeration expandedPaths = mibTree.getExpandedDescendants(path);
        if (expandedPaths != null) {
            for (; expandedPaths.hasMoreElements(); ) {
                TreePath expandedPath = (TreePath) expandedPaths.nextElement();
                
                MibTreeNode temp = (MibTreeNode) expandedPath.getLastPathComponent();
                temp.setExcluded(excludedProduct);
                expandedOids.add(temp.getMIBNode().getNumberedOidString());
            }
        }

        // Delete version specific nodes from the tree and then create them again
        // keep the index!!!
        updateEditorOnSelectionChanged = false;
        // The product is replaced in place at the same index so the order among the company's
        // products is kept.
        int index = mibTreeCompany.indexOf(mibTreeProduct);
        MIBProduct newMibProduct = mib.getCompany().getProduct();
        insertMIBNodeToTree(mibTreeCompany, newMibProduct, index, excludedProduct, newVersion);

        // The node at that index is read back; when isNodeVisible rejects the product, nothing was
        // replaced and the old node is read back.
        MibTreeNode newMibTreeProduct = (MibTreeNode)mibTreeCompany.getChildAt(index);

        // A structure change makes the JTree drop the old subtree's state and reread it, which is
        // why expansion is restored below.
        mibTreeModel.nodeStructureChanged(newMibTreeProduct);

        // -1 means the caller passed no version, so it is resolved from the domain before being
        // recorded under the MIB's name.
        if (newVersion == -1) {
            newVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, domain);
        }
        mibVersionsShowing.put(mib.getName(), newVersion);

        // After this line the flag is true even when invalidateMibTreeImpl is the caller, so the
        // selection restored below can schedule an editor update.
        updateEditorOnSelectionChanged = true;

        // Restore expanded nodes
        for(String oid : expandedOids) {
            // Saved OIDs are resolved at the GUI's current version; nodes that no longer exist or
            // are not showing are skipped.
            MIBNode mibNode = mib.getNode(oid, fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));
            if (mibNode != null) {
                MibTreeNode mibTreeNode = getMibTreeNode(mibNode);
                if (mibTreeNode != null) {
                    mibTreeNode.setExcluded(excludedProduct);
                    // The path is built by walking parent links up from the new node to the root.
                    TreePath tpath = getPathToMIBRoot(mibTreeNode);
                    mibTree.expandPath(tpath);
                }
            }
        } //end for

        // Restore selected node
        if (mib == selMIB) {
            setSelectedOid(selOID, true);
        }
    }

    /**
     * Inserts new company, product or node.
     */
    private void insertMIBNodeToTree(final MibTreeNode parent, final MIBNode mibnode,
                                     final int index, final boolean excludedProduct,
                                     final int newMibVersion) {

        // Like addMibNodeToTree, but the top node replaces whatever sits at the given index; its
        // descendants are appended through addMibNodeToTree.
        if (isNodeVisible(mibnode)) {
            MibTreeNode node;
            if (mibnode instanceof MIBTable) {
                node = new MibTreeTable(parent, mibnode, fspmc);
            } else {
                node = new MibTreeNode(parent, mibnode, fspmc);
            }

            node.setExcluded(excludedProduct);
            parent.setAt(node, index);
            if (mibnode instanceof MIBTree) {
                MIBTree tree = (MIBTree)mibnode;
                // children of tables are not added
                if (!((Object) tree instanceof MIBTable)) {
                    for (Enumeration e = tree.getChildren(newMibVersion); e.hasMoreElements(); ) {
                        addMibNodeToTree(node, (MIBNode) e.nextElement(), excludedProduct, newMibVersion);
                    }
                }
            }
        }
    }

    /**
     * Requires the node's own visible flag; direct children of a product are kept only when their
     * id is 1 or 2, so a visible product child with id 3 is left out, while deeper nodes need just
     * the flag.
     */
    private boolean isNodeVisible(final MIBNode mibnode) {
        return mibnode.isVisible() &&
                (!(mibnode.getParent() instanceof MIBProduct) ||
                        mibnode.getId() == 1 || mibnode.getId() == 2);
    }

    /**
     * Builds the path by prepending each parent, starting from the node, until the root is
     * reached.
     */
    private TreePath getPathToMIBRoot(MibTreeNode mibTreeNode) {
        java.util.List<MibTreeNode> pathList = new ArrayList<MibTreeNode>(3);
        pathList.add(mibTreeNode);
        while (mibTreeNode != mibTreeRoot && mibTreeNode != null) {
            mibTreeNode = (MibTreeNode) mibTreeNode.getParent();
            pathList.add(0, mibTreeNode);
        }
        return new TreePath(pathList.toArray());
    }

    /**
     * Invalidates mibTreeNode and recursively all of its children.
     * @param currentMibTreeNode the mib tree node to invalidate.
     */
    private void invalidateMIBTreeNode(MibTreeNode currentMibTreeNode) {
        // invalidate and its children
        // if node is visible then repaint, otherwise invalidate
        if (!getTree().isVisible(new TreePath(mibTreeModel.getPathToRoot(currentMibTreeNode))) ||
                currentMibTreeNode.getMIBNode() == null) {
            
            // A node on a collapsed branch, or one without an MIB node such as the root, is only
            // invalidated; a node the tree currently shows is repainted through nodeChanged.
            currentMibTreeNode.invalidate();
        } else {
            currentMibTreeNode.nodeChanged();
        }

        // Recurses into every child except table entries, whose subtrees are not revisited here.
        for (Enumeration children = currentMibTreeNode.children(); children.hasMoreElements(); ) {
            MibTreeNode child = (MibTreeNode)children.nextElement();
            // we skip rebuilding table entries in order to preserve performance
            if (child.getMIBNode() instanceof MIBTableEntry) {
                // do nothing
            } else {
                invalidateMIBTreeNode(child);
            }
        }
    }

    /**
     * Sets proper view.
     * @param mode the mode to go into.
     */
    private void setViewMode(final ViewMode mode) {
        // The mode is stored before anything is shown so addHostConnectionStatusServiceListener
        // can tell whether the disconnected view is on screen.
        this.mode = mode;

        switch (mode) {
            case MIB_TREE: {
                // The split pane holds the tree on the left and the editor area.
                getContentPanelLayout().show(getSplitPane());
                break;
            }
            case INFO_LABEL: {
                getContentPanelLayout().show(statusLabel);
                break;
            }    
            case DISCONNECTED_HOSTS_TREE: {
                // Until initial loading completes, a loading message is shown instead of the
                // panel. With zero hosts in the selection, the statistics label is shown with a
                // count of 0 rather than an empty tree.
                if (fspmc.getStatusManagerPrv().isInitialStatusLoadingComplete()) {
                    List<Domain> selectedDomains = fspmc.
                            getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
                    int hostsCount = fspmc.getDomainManagerPrv().getHostsCount(selectedDomains);
                    if (hostsCount == 0) {
                        statusLabel.setText(ResourceUtils.getResourceString(HostStatisticsPanel.class,
                                "statisticsLabel", new Object[]{0}));
                        getContentPanelLayout().show(statusLabel);
                    } else {
                        hostStatisticsPanel.setStatisticsLabel();
                        hostStatisticsPanel.rebuildDisconnectedTree();
                        getContentPanelLayout().show(hostStatisticsPanel.getComponent());
                    }
                } else {
                    statusLabel.setText(ResourceUtils.getResourceString("loadingStatusInfo"));
                    getContentPanelLayout().show(statusLabel);
                }
                break;
            }
            default: {
                // Reached only for a ViewMode constant without a case above.
                throw new RuntimeException("unknown mode: " + mode);
            }
        }
    }

    /** 
     * Disposes this view and saves its current state.
     * 
     * @param exiting true if fspmc is exiting, false otherwise.
     */
    public void dispose(final boolean exiting) {
        // State is saved before the superclass disposes anything. Listeners are detached only when
        // the application keeps running, and the host statistics panel is always disposed.
        saveState();
        super.dispose(exiting);
        if (!exiting) {
            removeProductsVersionListener();
            // remove listeners
            if (hostConnectionStatusService != null) {
                // The connection listener exists only if initial loading completed, hence the null
                // check.
                hostConnectionStatusService.
                        removeHostConnectionStatusListener(hostConnectionStatusListener);
            }
            fspmc.getDomainManagerPrv().removeDomainStructureListener(domainStructureListener);
            fspmc.getStatusManagerPrv().removeInitialParsingListener(ispListener);
            fspmc.getStatusManagerPrv().removeStatusParsingListener(statusParsingListener);
            fspmc.getMibManagerPrv().removeMIBListener(mibListener);
            fspmc.getStatusManagerPrv().removeMibVersionListener(mibVersionListener);
        }
        hostStatisticsPanel.dispose(exiting);
    }

    /**
     * Saves state of the MIB Tree. This includes hierarchical structure of the tree,
     * view position on the last seen node and its selection.
     */
    private void saveState() {
        // Divider, expansion, selection and viewport are each stored under their own session
        // property for the next start.
        saveDividerLocation();
        saveExpansion();
        saveSelection();
        saveViewPosition();
    }

    private void saveDividerLocation() {
        fspmc.getSessionManager().setIntProperty("fsa.ui.status.dividerLocation",
                getSplitPane().getDividerLocation());
    }

    /**
     * Saves expanded paths in the mib tree. Iterates from the root node of the
     * mib tree and saves numbered oid of the expanded nodes.
     */
    private void saveExpansion() {
        // Collects every expanded node below the root and stores their numbered OIDs joined by
        // commas, for example "a.b,a.b.c"; when nothing is expanded the property is removed.
        Object root = mibTree.getModel().getRoot();
        Enumeration expandedDescendants = mibTree.getExpandedDescendants(new TreePath(root));
        if (expandedDescendants != null) {
            StringBuilder expansionBuffer = new StringBuilder();
            while (expandedDescendants.hasMoreElements()) {
                TreePath descendant = (TreePath) expandedDescendants.nextElement();
                MibTreeNode node = (MibTreeNode) descendant.getLastPathComponent();
                // The root is skipped because it is not an MIB node and restoreExpansion expands
                // only OIDs.
                if(node != root) {
                    if(expansionBuffer.length() > 0) {
                        expansionBuffer.append(',');
                    }
                    expansionBuffer.append(node.getMIBNode().getNumberedOidString());
                }
            }

            String expansion = expansionBuffer.toString();
            fspmc.getSessionManagerPrv().setProperty("fsa.ui.adv.status.expansion", expansion);
        } else {
            fspmc.getSessionManagerPrv().removeProperty("fsa.ui.adv.status.expansion");
        }
    }

    /**
     * Saves selected node in the mib tree. If there is a tree node selected,
     * saves its numbered oid, so it can be selected on the next time fspmc is run.
     */
    private void saveSelection() {
        // getSelectedItem returns null while the tree is hidden, so in that case the saved
        // selection is removed.
        MIBNode selectedNode = getSelectedItem();
        if (selectedNode != null) {
            fspmc.getSessionManagerPrv().setProperty("fsa.ui.adv.status.selection",
                    selectedNode.getNumberedOidString());
        } else { // nothing is selected
            fspmc.getSessionManagerPrv().removeProperty("fsa.ui.adv.status.selection");
        }
    }

    /**
     * Saves view position for the mib tree.
     */
    private void saveViewPosition() {
        // Stores the viewport's top-left corner so restoreViewPosition can scroll back to it.
        Point viewPosition = mibTreeControlPane.getViewport().getViewPosition();
        fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.adv.status.viewPosition.x",
                viewPosition.x);

        fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.adv.status.viewPosition.y",
                viewPosition.y);
    }
}
