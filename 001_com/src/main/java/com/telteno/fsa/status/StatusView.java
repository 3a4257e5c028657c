package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.mib.MIBListener;
import com.telteno.fsa.ui.FSAView;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * Description:
 *      The class will show the status info for the currently selected
 *      host in domain view.
 */

public final class StatusView extends FSAView
        implements StatusConstants, Debug
{

    /** The ID of the status view. */
    public final static String VIEW_ID = "Adv.StatusView";

    /** Used for jtrace tracing */
    static final JTrace T = JTrace.CREATE_TRACE();

    /* Benchmarking constants */
    public static final String BENCHMARK_UPDATE_STATUS_VIEW =
                                                        "fsa.status.view.update";

    /** A constant that defines to set the MIB tree to the jtree */
    public static final int SET_MIB_TREE = 1;

    /** A constant that defines that no-selection label will be set */
    public static final int SET_STATUS_LABEL = 2;

    /** A constant that defines that layer panel will be set */
    public static final int SET_LAYER_PANEL = 3;

    /**
     * Resolved once and reused to restore the button text after a resume.
     */
    private static final String COMMON_REFRESH = Resources.get("refresh");

    /** The TelteNo tree component to show the MIB tree */
    final FTree mibTreeControl = new FTree();

    /** The label showing status messages instead of the mib tree */
    final JLabel statusLabel = new FLabel();

    /** The pane that will jtree included */
    final FScrollPane mibTreeControlPane = new FScrollPane(statusLabel);

    /** The panel that will host the layer tree */
    private HostStatisticsPanel hostStatisticsPanel;

    /** The refresh button in the bottom of the view. */
    final JButton refreshButton = new FButton(COMMON_REFRESH);

    /** The main panel of the view */
    final JPanel mainPanel = new FPanel();

    /** The status arrival time label */
    private JLabel timeLabel = new FLabel(" ");

    /** The last domain we showed status for */
    private Domain lastDomain = null;

    /** The background thread that invalidates the mib tree. */
    Thread invalidateThread = null;

    /** Whether selection changes in the mib tree update the editor */
    private boolean updateEditorOnSelectionChanged = true;

    /** A map to hold all the mib versions that are currently show. */
    private Map mibVersionsShowing = new Hashtable(3);

    /** A map to hold all the loaded companies. */
    private Map loadedCompanies = new Hashtable(1, 1f);

    /**
     * The root of the mib tree. The root is not shown in the tree, but only
     * its children.
     */
    MibTreeNode mibTreeRoot = null;

    /**
     * The tree model for the MIB tree.
     */
    DefaultTreeModel mibTreeModel = null;

    /**
     * A set that stores mibs that should be rebuilt.
     */
    private Set rebuildMibs = new HashSet();

    /**
     * Stays null until the first completed initial parsing. Being non-null means the listeners are
     * registered.
     */
    HostConnectionStatusService hostConnectionStatusService;

    /**
     * Last mode given to setView. It is read when the connection listeners are first registered.
     */
    private int mode;

    /** Set when the domain selection changed while the view was not current */
    private boolean newHost = false;

    /**
     * Registered per domain for the product-version OIDs, and only while this view is current (see
     * addProductsVersionListener). It repaints nodes and never rebuilds the tree.
     */
    private final BatchStatusChangeListener Products_Version_Listener =
        new BatchStatusChangeListener()
        {
            public void batchStatusChanged(BatchStatusChangeEvent e)
            {

                Iterator iterator;
                MIB mib;
                Domain domain;
                MIBNode mibnode;
                MibTreeNode mibTreeNode;
                String OID;

                for (iterator = e.getOIDs().iterator(); iterator.hasNext(); )
                {
                    OID = (String)iterator.next();
                    // The current domain is read again for each OID. A selection change during a
                    // batch applies to the remaining OIDs.
                    domain = fsa.getDomainManagerPrv().getCurrentDomain();
                    mib = fsa.getMIBManagerPrv().getMIB(OID);

                    if (domain != null && mib != null)
                    {
                        int mibVersion = fsa.getStatusManagerPrv()
                                         .obtainMIBVersionForDomain(mib, domain);

                        // Resolves the node at the MIB version this domain uses, so it belongs to
                        // the branch built for that version.
                        mibnode = mib.getNode(OID, mibVersion);

                        /* Try to get the mibTreeNode. */
                        mibTreeNode = (MibTreeNode)mibnode.getParent()
                                                  .getParent()
                                                  .getProperty("StatusViewTreeNode");

                        if (mibTreeNode != null)
                            mibTreeNode.nodeChanged();
                    }
                }
            }
        };

    private HostConnectionStatusListener hostConnectionStatusListener;
    private DomainStructureAdapter domainStructureListener;
    private InitialParsingListener ispListener;
    private ChangeListener viewChangeListner;
    private DomainManagerPrv.DelayedSelectionListener delayedSelectionListener;
    private DomainManagerPrv.InterruptedSelectionListener interruptedSelectionListener;
    private MIBListener mibListener;

    /**
     * A constructor, will create the UI, load the icons to the tree and add
     * the MIB listener.
     * @param fsa ClientManager to access all the other managers
     */
    public StatusView(FsaPrivateApi fsa)
    {
        super(fsa);

        createUI();
        MibTreeNode.fillImageSet(fsa.getSessionManagerPrv().getFSAHome());
        addMIBListeners();
    }

    public String getID()
    {
        return (VIEW_ID);
    }

    /**
     * Returns null. StatusView does not support "current items".
     */
    public String getCurrentItem()
    {
        return null;
    }

    /** Does nothing. */
    public void setCurrentItem(String oid)
    {
    }

    /**
     * Set the view listening to the hostConnectionStatusService
     * by adding the hostConnectionStatusServiceListener to the service.
     */
    public final void addHostConnectionStatusServiceListener()
    {
        // Registration happens once, on the first completed initial parsing. The service field
        // doubles as the guard, so later completions do nothing here.
        if ( hostConnectionStatusService == null )
        {
            hostConnectionStatusService = fsa.getCommManagerPrv()
                                             .getHostConnectionStatusService();

            hostConnectionStatusService.addHostConnectionStatusListener(
              hostConnectionStatusListener = new HostConnectionStatusListener()
            {
                public void hostsDisconnected(final HostConnectionStatusEvent event)
                {
                    // Connection events are applied to the Swing panel on the EDT. The selected
                    // domains are read when the runnable runs, not when the event arrived.
                    EventQueueUtilities.invokeInEDT(new Runnable()
                    {
                        public void run()
                        {
                            PolicyDomainView pdv =
                            fsa.getGUIManagerPrv().getPolicyDomainView();

                            Domain[] domains =
                            pdv.getSelectedDomainsWithoutDescendants();

                            hostStatisticsPanel.addHostsToDisconnectedTree(
                              event.getHosts(domains));
                        }
                    });
                }

                public void hostsConnected(final HostConnectionStatusEvent event)
                {
                    EventQueueUtilities.invokeInEDT(new Runnable()
                    {
                        public void run()
                        {
                            PolicyDomainView pdv =
                            fsa.getGUIManagerPrv().getPolicyDomainView();

                            Domain[] domains =
                            pdv.getSelectedDomainsWithoutDescendants();

                            hostStatisticsPanel.removeHostsFromDisconnectedTree(
                              event.getHosts(domains));
                        }
                    });
                }
            });

            fsa.getDomainManagerPrv().addDomainStructureListener(
              domainStructureListener = new DomainStructureAdapter()
            {
                /**
                 * Domains are inserted. Inserted hosts that lie within the
                 * selection and are disconnected are added to the
                 * disconnected tree.
                 */
                public void domainsInserted(DomainStructureEvent event)
                {
                    insert(event);
                }

                // A move is handled as remove-then-insert. A host moved within the selection ends
                // up in the disconnected tree only if it is still disconnected.
                public void domainsMoved(DomainStructureEvent removeEvent,
                                         DomainStructureEvent insertEvent)
                {
                    remove(removeEvent);
                    insert(insertEvent);
                }

                private void remove(DomainStructureEvent event)
                {
                    PolicyDomainView pdv =
                    fsa.getGUIManagerPrv().getPolicyDomainView();

                    Domain[] domains = pdv.getSelectedDomains();
                    List list = getCrossing(domains, event.getChildren());

                    // An empty result leaves the panel untouched.
                    if (list.size() > 0)
                        hostStatisticsPanel.removeHostsFromDisconnectedTree(list);
                }

                private void insert(DomainStructureEvent event)
                {
                    List list;

                    PolicyDomainView pdv =
                    fsa.getGUIManagerPrv().getPolicyDomainView();

                    Domain[] domains = pdv.getSelectedDomains();

                    // Only inserted hosts inside the selection that are currently disconnected are
                    // added.
                    list = hostConnectionStatusService.getDisconnectedHosts(
                           getCrossing(domains, event.getChildren()));

                    if (list.size() > 0)
                        hostStatisticsPanel.addHostsToDisconnectedTree(list);
                }
            });

            // setView records the mode. If the layer panel was already showing, it is shown again
            // now that the connection and structure listeners exist. It is queued because the
            // caller may not be on the EDT.
            if ( mode == SET_LAYER_PANEL )
            {
                EventQueueUtilities.invokeInEDT(new Runnable()
                {
                    public void run()
                    {
                        setView(SET_LAYER_PANEL);
                    }
                });
            }
        }
    }

    /**
     * Returns the host children that either are a selected host or lie under a selected group. A
     * null selection gives an empty list. A host is added once for every selected domain that
     * contains it, so it can appear twice when both a group and its subgroup are selected.
     */
    private List getCrossing(Domain[] domains, Domain[] children)
    {
        FArrayList list = new FArrayList();

        if (domains == null)
            return list;

        for (int i = 0; i < domains.length; i++)
        {
            for (int k = 0; k < children.length; k++)
            {
                if (children[k].isHost() &&
                    contains(domains[i], children[k]))
                    list.add(children[k]);
            }
        }

        return list;
    }

    /**
     * A host contains only itself. A group contains a domain only if it is a strict ancestor,
     * found by walking the child's parents, so a group never contains itself.
     */
    private boolean contains(Domain parentDomain, Domain childrenDomain)
    {
        if (parentDomain.isHost())
        {
            if (childrenDomain.equals(parentDomain))
                return true;
            else
                return false;
        }

        for (Domain childrenParent = childrenDomain.getParent();
             childrenParent != null;
             childrenParent = childrenParent.getParent())
            if (childrenParent.equals(parentDomain))
                return true;
        return false;
    }

    /**
     * Create the UI.
     */
    private void createUI()
    {

        // A row height of -1 makes the renderer size each row.
        mibTreeControl.setRowHeight(-1);
        // The root is only a container. Companies form the top level and need handles to be
        // expandable.
        mibTreeControl.setRootVisible(false);
        mibTreeControl.setShowsRootHandles(true);
        mibTreeControl.setAutoscrolls(true);
        // Single selection keeps getSelectedItem and the lead-path listeners unambiguous.
        mibTreeControl.getSelectionModel().setSelectionMode(
          TreeSelectionModel.SINGLE_TREE_SELECTION);

        statusLabel.setVerticalAlignment(SwingConstants.TOP);

        /*
         * The viewport of the mibTree pane gets the background of a tree.
         */
        mibTreeControlPane.getViewport().setBackground(
        UIManager.getColor("Tree.background"));
        mibTreeControlPane.setBorderMask(5);

        /*
         * We need a grid bag layout for the main panel to position the
         * treecontrol, time label and refreshButton properly.
         */
        mainPanel.setLayout(new FGridBagLayout());
        // Row 0 holds the tree, which takes all extra space. The time label and the button follow
        // in rows 1 and 2 at their natural size.
        mainPanel.add(mibTreeControlPane, FGridBagLayout.getSharedConstraints(
                      0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
        mainPanel.add(timeLabel, FGridBagLayout.getSharedConstraints(
                      0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                      GridBagConstraints.NONE, 3, 7, 0, 0, 0, 0));
        mainPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(
                      0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                      GridBagConstraints.NONE, 5, 5, 5, 0, 0, 0));
        // Enabled once initial parsing completes or is suspended.
        refreshButton.setEnabled(false);

        // Create layer tree panel
        hostStatisticsPanel = new HostStatisticsPanel(fsa, this);
    }

    public void initUI()
    {
        addISPListener();
        addRefreshListener();
        addProductPaneSelectionListener();
        addDomainSelectionListeners();
    }

    private void addISPListener()
    {
        fsa.getStatusManagerPrv().addInitialParsingListener(
          ispListener = new InitialParsingListener()
        {
            public void initialParsingStart(InitialParsingEvent event)
            {
                refreshButton.setEnabled(false);
            }

            public void initialParsingComplete(InitialParsingEvent event)
            {
                refreshButton.setEnabled(true);
                refreshButton.setText(COMMON_REFRESH);
                // Connection tracking starts only after initial parsing has completed.
                addHostConnectionStatusServiceListener();

                EventQueueUtilities.invokeInEDT(new Runnable()
                {
                    public void run()
                    {
                        // Forced update: lastDomain may equal the current domain while the tree
                        // was built before any status existed, and update(false) would skip it.
                        update(true);
                    }
                });
            }

            // While parsing is suspended the same button resumes it. refreshOrContinueISP handles
            // both cases, and completion restores the refresh text.
            public void initialParsingSuspend(InitialParsingEvent event)
            {
                refreshButton.setEnabled(true);
                refreshButton.setText(Resources.get("resumeISP"));
            }

            public void initialParsingResume(InitialParsingEvent event)
            {
                refreshButton.setEnabled(false);
            }
        });
    }

    private void addRefreshListener()
    {
        refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fsa.getStatusManagerPrv().refreshOrContinueISP();
            }
        });
    }

    private void addProductPaneSelectionListener()
    {
        /*
         * Update the view when the current view is changed
         */
        fsa.getGUIManagerPrv().addViewChangeListener(viewChangeListner =
                                                     new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {

                /* Listen to the product versions only while the status view
                 * is the current view. */
                if (isCurrentView())
                {
                    addProductsVersionListener
                    (fsa.getDomainManagerPrv().getCurrentDomain());

                    // newHost is set when the domain selection changed while another view was
                    // current. The deferred update runs here once and the flag is cleared.
                    if (newHost)
                    {
                        update();

                        newHost = false;
                    }

                }
                else
                { // remove the products version listener.
                    removeProductsVersionListener
                    (fsa.getDomainManagerPrv().getCurrentDomain());
                }
            }
        });
    }

    private void addDomainSelectionListeners()
    {
        fsa.getGUIManagerPrv().getPolicyDomainView().addDelayedSelectionListener(
          delayedSelectionListener = new DomainManagerPrv.DelayedSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // Set first and cleared only after an immediate update. If the view is not
                // current, the flag waits for the view-change listener.
                newHost = true;

                if (isCurrentView())
                {
                    addProductsVersionListener(
                      fsa.getDomainManagerPrv().getCurrentDomain());

                    update();

                    newHost = false;
                }
            }
        });

        fsa.getGUIManagerPrv().getPolicyDomainView().addInterruptedSelectionListener(
            interruptedSelectionListener = new DomainManagerPrv.InterruptedSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // The previous lead path names the domain whose product-version listener is
                // removed. It is null when nothing was selected before.
                TreePath path = e.getOldLeadSelectionPath();

                if (path != null)
                {
                    Domain domain = (Domain)path.getLastPathComponent();

                    removeProductsVersionListener(domain);
                }
            }
        });
    }

    /**
     * A null domain registers nothing. The previous domain's registration is removed by the
     * interrupted-selection listener.
     */
    private void addProductsVersionListener(Domain domain)
    {
        FHashSet list;
        Iterator mibsIterator;
        String pvnOID;

        if (domain != null)
        {
            list = new FHashSet(29);
            mibsIterator = fsa.getMIBManagerPrv().getProductMIBs().iterator();

            while (mibsIterator.hasNext())
            {
                // One OID per product MIB: the product's numbered OID with ".2.1" appended. For
                // example, "1.2.3" becomes "1.2.3.2.1". Duplicates collapse in the set.
                pvnOID =
                ((MIB)(mibsIterator.next()))
                .getCompany().getProduct().getNumberedOIDString() + ".2.1";

                list.add(pvnOID);
            }

            fsa.getStatusManagerPrv().addBatchStatusChangeListener(domain,
                list, Products_Version_Listener);
        }
    }

    /**
     * Must build exactly the same OID set as addProductsVersionListener, so the removal matches
     * the registration.
     */
    private void removeProductsVersionListener(Domain domain)
    {
        FHashSet list;
        Iterator mibsIterator;
        String pvnOID;

        if (domain != null)
        {
            list = new FHashSet(29);
            mibsIterator = fsa.getMIBManagerPrv().getProductMIBs().iterator();

            while (mibsIterator.hasNext())
            {
                pvnOID =
                ((MIB)(mibsIterator.next()))
                .getCompany().getProduct().getNumberedOIDString() + ".2.1";

                list.add(pvnOID);
            }

            fsa.getStatusManagerPrv().removeBatchStatusChangeListener(domain,
                list, Products_Version_Listener);
        }
    }

    /**
     * Add a TreeExpansionListener and TreeSelectionListener to the jtree.
     */
    private void addMIBTreeSelectionListeners()
    {
        mibTreeControl.addTreeExpansionListener(new TreeExpansionListener()
        {
            /* Store the expansion of some nodes
             * (set in ExtendedVar under
             * "statusView@expansion" key)
             * if there's corresponding ExtendedVar
             * instance.
             */
            public final void treeCollapsed(TreeExpansionEvent e)
            {
                Object object;
                ExtendedVar value;

                object = e.getPath().getLastPathComponent();
                // Only tables and rows record expansion. Other node types keep no state in
                // ExtendedVar.
                if (object instanceof MibTreeTable
                    || object instanceof MibTreeRow)
                {
                    value = ((MibTreeNode)object).getValue();
                    if (value != null)
                        value.setTempProperty(
                          "statusView@expansion", new Boolean(false));
                }
            }

            public final void treeExpanded(TreeExpansionEvent e)
            {
                Object object;
                ExtendedVar value;

                object = e.getPath().getLastPathComponent();
                if (object instanceof MibTreeTable
                    || object instanceof MibTreeRow)
                {
                    value = ((MibTreeNode)object).getValue();
                    if (value != null)
                        value.setTempProperty(
                          "statusView@expansion", new Boolean(true));
                }
            }
        }
        );

        mibTreeControl.addTreeSelectionListener(new TreeSelectionListener()
        {
            /* Store the selection
             * (set or clear in ExtendedVar under
             * "statusView@selection" key)
             * if there's corresponding ExtendedVar
             * instance.
             */
            public final void valueChanged(TreeSelectionEvent e)
            {
                // The old marker is cleared before the new one is set, so moving the selection
                // leaves the marker only on the newly selected row.
                TreePath oldPath = e.getOldLeadSelectionPath();
                TreePath newPath = e.getNewLeadSelectionPath();
                MibTreeNode oldNode;
                MibTreeNode newNode;
                ExtendedVar value;
                int col;

                if (oldPath != null)
                {
                    oldNode = (MibTreeNode)oldPath.getLastPathComponent();
                    value = null;
                    if (oldNode instanceof MibTreeRow)
                        value = oldNode.getValue();
                    else
                        value = oldNode.getParentNode().getValue();
                    if (value != null)
                        value.setTempProperty("statusView@selection", null);
                }
                if (newPath != null)
                {
                    newNode = (MibTreeNode)newPath.getLastPathComponent();
                    col = -1;
                    value = null;
                    // A row stores -1. A cell stores its index in the row, so selecting the third
                    // cell stores 2.
                    if (newNode instanceof MibTreeRow)
                    {
                        value = newNode.getValue();
                    }
                    else
                    {
                        value = newNode.getParentNode().getValue();
                        col = newNode.getParentNode().getIndex(newNode);
                    }

                    if (value != null)
                        value.setTempProperty(
                          "statusView@selection", new Integer(col));
                }

                // This is false while the tree is being rebuilt, so rebuild-driven selection
                // changes do not reach the editor.
                if (updateEditorOnSelectionChanged && isCurrentView())
                    fsa.getGUIManagerPrv().updateEditor(false);
            }
        }
        );
    }

    /**
     * Creates a MIBListener to listen for newly added MIBs. This method should
     * be called only one time.
     */
    private void addMIBListeners()
    {
        fsa.getMIBManagerPrv().addMIBListener(mibListener = new MIBListener()
        {
            /**
             * When a new MIB arrives, add it to the MIB tree.
             */
            public final void newMIBAvailable(MIBEvent e)
            {
                int mibIndex = e.getMIBIndex();
                MIB mib = (MIB)(fsa.getMIBManagerPrv()
                               .getProductMIBs()
                               .get(mibIndex));

                // The MIB is inserted into the tree according to the company and product IDs.
                insertMIBAtToTree((MIB)(fsa.getMIBManagerPrv()
                                         .getProductMIBs()
                                         .get(mibIndex)), mibIndex);
            }

            /**
             * When a MIB is updated, mark its product node with a comment
             * that a new MIB is available.
             */
            public final void MIBUpdated(MIBEvent e)
            {
                // The tree is not rebuilt here. The product node only gets a note that a new MIB
                // is available, and nothing is marked when the product is not in the tree.
                MIB mib = (MIB)(fsa.getMIBManagerPrv()
                               .getProductMIBs()
                               .get(e.getMIBIndex()));
                Domain selectedDomain = fsa.getGUIManagerPrv()
                                        .getPolicyDomainView()
                                        .getSelectedDomain();
                fsa.getStatusManagerPrv()
                   .obtainMIBVersionForDomain(mib, selectedDomain);
                /* Get product node */
                MIBProduct product =
                mib.getCompany().getProduct();

                MibTreeNode mibTreeProduct = (MibTreeNode)product.getProperty(
                                             "StatusViewTreeNode");
                if (mibTreeProduct != null)
                    mibTreeProduct.setComments(Resources.get("newMIBAvailable"));
            }
        });
    }

    /**
     * Add some listeners that will synchronize the policy view expansion,
     * selection and status.
     */
    public void initSync()
    {
        ((JTree)fsa.getGUIManagerPrv()
         .getPolicyView()
         .getUIComponent()
        )
        .addTreeExpansionListener(
          new TreeExpansionListener()
            {
                public final void treeExpanded(TreeExpansionEvent e)
                {
                    MIBNode node;

                    node = ((com.telteno.fsa.policy.MibTreeNode)
                           (e.getPath().getLastPathComponent()))
                           .getMIBNode();

                    // Tables, table entries and nodes directly under an entry are not mirrored
                    // from the policy tree's expansion.
                    if (node != null
                        && !(node instanceof MIBTable)
                        && !(node instanceof MIBTableEntry)
                        && !(node.getParent() instanceof MIBTableEntry))
                    {
                        MibTreeNode treeNode =
                        (MibTreeNode)node
                        .getProperty("StatusViewTreeNode");

                        if (treeNode != null)
                        {
                            mibTreeControl.expandPath(new TreePath(
                                                      ((DefaultTreeModel)mibTreeControl.getModel())
                                                      .getPathToRoot(treeNode)));
                        }
                    }
                }

                public final void treeCollapsed(TreeExpansionEvent e)
                {
                    MIBNode node;

                    node = ((com.telteno.fsa.policy.MibTreeNode)
                            (e.getPath().getLastPathComponent()))
                           .getMIBNode();

                    if (node != null
                        && !(node instanceof MIBTable)
                        && !(node instanceof MIBTableEntry)
                        && !(node.getParent() instanceof MIBTableEntry))
                    {
                        MibTreeNode treeNode = (MibTreeNode)node.getProperty(
                                               "StatusViewTreeNode");

                        if (treeNode != null)
                        {
                            mibTreeControl.collapsePath(new TreePath(
                                                        ((DefaultTreeModel)mibTreeControl.getModel())
                                                        .getPathToRoot(treeNode)));
                        }
                    }
                }
            }
        );


        ((JTree)fsa.getGUIManagerPrv()
         .getPolicyView()
         .getUIComponent()
        )
        .addTreeSelectionListener(
          new TreeSelectionListener()
            {
                public final void valueChanged(TreeSelectionEvent e)
                {

                    MIBNode node;

                    if (e.isAddedPath())
                    {
                        node = ((com.telteno.fsa.policy.MibTreeNode)
                                (e.getPath().getLastPathComponent()))
                               .getMIBNode();
                        // Unlike the expansion mirror, table nodes are mirrored for selection.
                        // Only added paths are handled, so deselection in the policy tree leaves
                        // this selection alone.
                        if (node != null
                            && !(node instanceof MIBTableEntry)
                            && !(node.getParent() instanceof MIBTableEntry))
                        {
                            MibTreeNode treeNode = (MibTreeNode)node.getProperty(
                                                   "StatusViewTreeNode");

                            if (treeNode != null)
                            {
                                TreePath path = new TreePath(
                                                ((DefaultTreeModel)mibTreeControl.getModel())
                                                .getPathToRoot(treeNode));

                                mibTreeControl.setSelectionPath(path);
                                mibTreeControl.scrollPathToVisible(path);
                                mibTreeControl.scrollPathToVisible(path);
                            }
                        }
                    }
                }
            }
        );
    }

    /**
     * Update the expansion, view position and selection state of the MIB tree.
     */
    public final void restoreUIState()
    {
        // Expansion is restored before selection and the viewport position last, so the position
        // applies to the expanded tree. Listeners are added after restoring, so restoring neither
        // writes temp properties nor updates the editor. Calling this twice would add the
        // listeners twice.
        restoreExpansion();
        restoreSelection();
        restoreViewPosition();
        addMIBTreeSelectionListeners();
    }

    /**
     * Restore the expansion state of the MIB tree.
     */
    private void restoreExpansion()
    {
        // Companies are always expanded, even when no expansion was saved.
        expandCompanyNodes();

        String expansion = fsa.getSessionManagerPrv()
                           .getProperty("fsa.ui.adv.status.expansion");

        if (expansion != null && expansion.trim().length() > 0)
        {
            // The format is the comma-separated OID list written by saveExpansion. OIDs with no
            // MIB, node or tree node are skipped.
            StringTokenizer tokenizer = new StringTokenizer(expansion, ",");

            while (tokenizer.hasMoreTokens())
                expandMIBTree(tokenizer.nextToken());
        }
    }

    /**
     * Expands all root nodes of the MIB tree.
     */
    private void expandCompanyNodes()
    {
        MibTreeNode treeNode;
        DefaultTreeModel mibTreeModel = (DefaultTreeModel)mibTreeControl
                                        .getModel();
        int companyCount = mibTreeModel.getChildCount(
                           mibTreeModel.getRoot());
        TreePath path;
        for (int i = 0; i < companyCount; i++)
        {
            treeNode = (MibTreeNode)mibTreeModel.getChild(mibTreeModel.getRoot(),
                       i);
            path = new TreePath(mibTreeModel.getPathToRoot(treeNode));
            mibTreeControl.expandPath(path);
        }
    }

    /**
     * Expand the selected MIB node.
     */
    private void expandMIBTree(String oid)
    {
        MIB mib = fsa.getMIBManagerPrv().getMIB(oid);

        if (mib != null)
        {

            MIBNode mibNode = mib.getNode(oid);

            if (mibNode != null)
            {

                MibTreeNode treeNode = (MibTreeNode)mibNode.getProperty(
                                       "StatusViewTreeNode");

                if (treeNode != null)
                {
                    TreePath path = new TreePath(
                                    ((DefaultTreeModel)mibTreeControl.getModel())
                                    .getPathToRoot(treeNode));

                    mibTreeControl.expandPath(path);
                }
            }
        }
    }


    /**
     * Restore the selection state of the MIB tree.
     */
    private void restoreSelection()
    {
        MIBNode selectedNode;
        TreeModel mibTreeModel = mibTreeControl.getModel();
        int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());

        // With no companies in the tree, nothing is selected.
        if (companyCount > 0)
        {
            String selectedNodeOID = fsa.getSessionManagerPrv().getProperty
                                     ("fsa.ui.adv.status.selection");

            if (selectedNodeOID != null && selectedNodeOID.trim().length() > 0)
            {
                // Short OIDs are top level nodes (eg. "1.3.6.1.4.1.2213.10.1"),
                // longer ones are deeper nodes such as tables, rows and cells
                // (eg. "1.3.6.1.4.1.2213.10.1.3.5.1.6.150.2")

                if (new StringTokenizer(selectedNodeOID, ".").countTokens() < 8)
                {
                    int i;
                    MIBNode mibNode;
                    MibTreeNode node;

                    // Select one of the top level nodes
                    for (i = 0; i < companyCount; i++)
                    {
                        node = (MibTreeNode)mibTreeModel.getChild(mibTreeModel.getRoot(),
                                                                  i);
                        mibNode = node.getMIBNode();
                        if (mibNode.getNumberedOIDString().equals(selectedNodeOID))
                        {
                            setSelectedItem(mibNode);

                            break;
                        }
                    }

                    // The loop ends at companyCount only when no company matched, and then the
                    // first row is selected.
                    if (i == companyCount)  // OID doesn't match a top level node
                        mibTreeControl.setSelectionRow(0);
                }
                else
                {
                    MIB mib = fsa.getMIBManagerPrv().getMIB(selectedNodeOID);

                    if (mib != null)
                    {
                        selectedNode = mib.getNode(selectedNodeOID);
                        if (selectedNode != null)
                            setSelectedItem(selectedNode);
                        else
                            mibTreeControl.setSelectionRow(0);
                    }
                    else
                    { // we were unable to find a MIB, use default selection
                        mibTreeControl.setSelectionRow(0);
                    }
                }
            }
            else
                mibTreeControl.setSelectionRow(0);
        }
    }

    /**
     * Restore the view port position.
     */
    private void restoreViewPosition()
    {
        int viewPositionX = fsa.getSessionManagerPrv().getIntProperty
                            ("fsa.ui.adv.status.viewPosition.x");
        int viewPositionY = fsa.getSessionManagerPrv().getIntProperty
                            ("fsa.ui.adv.status.viewPosition.y");

        mibTreeControlPane.getViewport().setViewPosition(
        new Point(viewPositionX, viewPositionY));
    }

    /**
     * Updates the content. Decides if the content needs an update.
     */
    public final void update()
    {
        this.update(false); // don't skip the check
    }

    /**
     * Updates the content. With TRUE the update is forced, with FALSE it is
     * skipped when the current domain has not changed.
     */
    public final void update(boolean update)
    {
        try
        { // for benchmarking purpose
            Benchmark.start(BENCHMARK_UPDATE_STATUS_VIEW);

            Domain currentDomain = fsa.getDomainManagerPrv()
                                   .getCurrentDomain();
            // An unchanged, non-null domain is skipped. A null domain always goes through, so the
            // no-selection label is refreshed.
            if (!update)
            {
                // check if host or group has really changed
                if (
                    lastDomain == currentDomain
                    && lastDomain != null)
                    return;
            }
            lastDomain = currentDomain;
            PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();

            // The branches are: multiple selection shows the layer panel, no selection shows a
            // label, a group shows the layer panel, a host without status info shows a label, and
            // otherwise the tree is refreshed.
            if (pdv.getSelectedDomain() == null)    // no selection
            {
                if (pdv.getUIComponent().getSelectionCount() > 1)
                // multiple selection
                {
                    setTime(null);
                    setView(SET_LAYER_PANEL);
                }
                else    // null selection
                {
                    statusLabel.setText(Resources.get("noSelection"));
                    setTime(null);
                    setView(SET_STATUS_LABEL);
                }

                // Focus goes back to the domain view when the status tree is not shown.
                pdv.requestFocus();

                if (isCurrentView())
                    fsa.getGUIManagerPrv().updateEditor(false);
            }
            else if (!fsa.getGUIManagerPrv()
                         .getPolicyDomainView()
                         .getSelectedDomain()
                         .isHost())
            { // groups in main domain tree

                setTime(null);
                setView(SET_LAYER_PANEL);

                fsa.getGUIManagerPrv().getPolicyDomainView().requestFocus();

                if (isCurrentView())
                    fsa.getGUIManagerPrv().updateEditor(false);
            }
            else if (!fsa.getStatusManagerPrv().isStatusInfoAvailable())
                // single host selected.
            {
                setNoStatusInfo();
            }
            else // update mib tree
                invalidateMibTree();
        }
        finally
        {
            Benchmark.finish(BENCHMARK_UPDATE_STATUS_VIEW);
        }
    }

    /**
     * Invalidates the MIB tree, in the EDT if the status of the selected host
     * is cached, otherwise in the background thread.
     */
    public final void invalidateMibTree()
    {
        // The selected domain must be a host when this is called. update() only reaches this point
        // for a host.
        Host host = (Host)fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();

        // Cached status is applied synchronously on the EDT. Otherwise the background thread does
        // the work.
        if (host != null && fsa.getStatusManagerPrv().inCache(host))
            invalidateMIBTreeInAWTThread(host);
        else
            invalidateMIBTreeInThread();
    }

    /**
     * Notifies the tree that the node of the specified MIB node has changed.
     */
    public final void update(MIBNode mibNode)
    {
        // Only while the tree component is visible.
        if (isEnabled())
        {
            MibTreeNode mibTreeNode = (MibTreeNode)mibNode.getProperty(
                                      "StatusViewTreeNode");

            if (mibTreeNode != null)
                mibTreeNode.nodeChanged();   // notify UI about the change of node.
        }
    }

    /**
     * Set the default no status information case
     */
    void setNoStatusInfo()
    {
        statusLabel.setText(Resources.get("noStatusInfo"));
        setTime(null);
        setView(SET_STATUS_LABEL);

        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

        // Focus is moved only when the status tree had it.
        if (hasFocus())
            guiManager.getPolicyDomainView().requestFocus();

        if (isCurrentView())
            guiManager.updateEditor(false);
    }

    /**
     * Sets the status arrival time of the host to the time label.
     */
    private void setTime(Host host)
    {
        // A blank space rather than empty text keeps the label's height, so the layout does not
        // shift.
        if (host == null)
            timeLabel.setText(" ");

        else
        {
            Date time = fsa.getStatusManagerPrv().getStatusArrivalTime(host);

            if (time == null)
                timeLabel.setText(" ");

            else
            {
                // Short date and time in the default locale.
                String str = DateFormat.getDateTimeInstance(
                             DateFormat.SHORT,
                             DateFormat.SHORT).format(time);

                timeLabel.setText(Resources.get("statusArrivalTime", str));
            }
        }
    }

    // implemented methods:

    /** Returns the ui component of the view, i.e. the jtree without the
     * scroll panel where the tree component is included.
     */
    public final Component getUIComponent()
    {
        return (mibTreeControl);
    }

    /** The method returns the whole container of the status view, i.e. the
     * main panel.
     */
    public final JComponent getContainer()
    {
        return (mainPanel);
    }

    /**
     * Returns the selected MIBNode from the status tree.
     */
    public final MIBNode getSelectedItem()
    {
        // Returns null unless the tree is visible and exactly one node is selected.
        if (!isEnabled())
            return null;

        // Selection count has to be one to be able to return a node
        if (mibTreeControl.getSelectionCount() != 1)
            return null;

        return ((MibTreeNode)(mibTreeControl.getSelectionPath()).getLastPathComponent()).getMIBNode();
    }

    /**
     * Selects the given MIBNode in the status tree, or clears the selection
     * if it is null.
     */
    public final void setSelectedItem(MIBNode item)
    {
        if (item != null)
        {
            MibTreeNode mibTreeNode = (MibTreeNode)item.getProperty(
                                      "StatusViewTreeNode");

            // An item with no tree node leaves the selection unchanged.
            if (mibTreeNode != null)
            {
                mibTreeControl.setSelectionPath(new TreePath(
                                                ((DefaultTreeModel)mibTreeControl.getModel())
                                                .getPathToRoot(mibTreeNode)));
            }
        }
        else
        {
            mibTreeControl.clearSelection();
        }
    }

    /**
     * Sets the update state of the view. When updating, changes the status
     * label text to Updating and sets the status label to the viewport,
     * otherwise shows the mib tree.
     */
    final void setUpdatingMode(boolean updating)
    {
        if (updating)
        {
            statusLabel.setText(Resources.get("updating"));
            setView(SET_STATUS_LABEL);
        }
        else
            setView(SET_MIB_TREE);
    }

    /**
     * Returns whether the UI component (jtree) of the view has focus or not.
     */
    public final boolean hasFocus()
    {
        return (mibTreeControl.hasFocus());
    }

    /**
     * Requests the default focus within the container of the view.
     */
    public final boolean requestFocus()
    {
        getContainer().requestDefaultFocus();

        return true;
    }

    /**
     * Returns whether the status view is enabled or not.
     */
    public final boolean isEnabled()
    {
        return (mibTreeControl.isVisible());
    }

    /**
     * Invalidates the MIB tree starting from the root in the AWT thread,
     * because it changes AWT components.
     */
    void invalidateMIBTreeInAWTThread(final Host host)
    {
        EventQueueUtilities.invokeInEDT(new Runnable()
        {
            public void run()
            {
                // The tree is put back into the viewport before the rebuild, so visibility checks
                // during invalidation see the tree.
                setUpdatingMode(false);

                invalidateMIBTreeImpl(host);
            }
        });
    }

    /**
     * Invalidates the mib tree in a background thread. Some status information
     * for the host has been just obtained, the tree needs an invalidation.
     */
    void invalidateMIBTreeInThread()
    {
        // Only one worker thread exists. The first call starts it and later calls only notify it.
        // notify wakes the thread only if it is already waiting, and each pass reads the current
        // selection again, so several requests can end in a single rebuild of the latest host.
        if (invalidateThread != null)
        {
            synchronized (invalidateThread)
            {
                invalidateThread.notify();
            }
        }
        else
        {
            invalidateThread = new InvalidateThread();

            invalidateThread.start();
        }
    }

    /**
     * Rebuilds and invalidates the mib tree for the host and updates the
     * status arrival time.
     */
    private void invalidateMIBTreeImpl(final Host host)
    {
        try
        {
            // The image set is loaded again before every invalidation.
            MibTreeNode.fillImageSet(
            fsa.getSessionManagerPrv().getFSAHome());
            if (host != null)
            {   // disable editor selection listener
                // Restored in finally, so an exception during the rebuild does not leave editor
                // updates switched off.
                updateEditorOnSelectionChanged = false;
                
                // rebuild tree always on invalidate...
                rebuildMIBTree(host);

                // The rebuild runs first, so the invalidation reaches both new and kept nodes.
                invalidateMIBTreeNode(mibTreeRoot, host);
            }
            if ( isCurrentView() )
                fsa.getGUIManagerPrv().updateEditor(true);
        }
        finally { 
            // Set in finally, so the time label matches the host even after a failed rebuild. A
            // null host blanks it.
            setTime(host);
            updateEditorOnSelectionChanged = true;
        }
    }

    /**
     * Creates and sets up the MIB tree structure from the MIB nodes of the MIBs
     * in the given MIB list. The tree does not contain any status data yet.
     */
    public final void initAndCreateMibTree()
    {
        // Each call creates a new root and model and clears loadedCompanies, so every company and
        // product node is created again.
        mibTreeRoot = new MibTreeNode(fsa);
        mibTreeModel = new DefaultTreeModel(mibTreeRoot);
        ((JTree)getUIComponent()).setModel(mibTreeModel);

        loadedCompanies.clear();
        MIB mib;
        for (Iterator mibsIterator = fsa.getMIBManagerPrv()
                                     .getProductMIBs()
                                     .iterator();
             mibsIterator.hasNext();)
        {
            mib = (MIB)mibsIterator.next();
            addMIBToTree(mib);
        }
    }

    /**
     * This method adds a product to tree under its company node.
     */
    private final void addMIBToTree(MIB mib)
    {
        // Get company node
        MIBCompany companyMIBNode = mib.getCompany();
        // One node per company, keyed by the company's numbered OID. Products are appended in the
        // product-MIB list order.
        MibTreeNode companyTreeNode = (MibTreeNode)loadedCompanies.get(
                                      companyMIBNode.getNumberedOIDString());

        if (companyTreeNode == null)
        {
            companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fsa);

            loadedCompanies.put(companyMIBNode.getNumberedOIDString(),
                                companyTreeNode);
            mibTreeRoot.add(companyTreeNode);
        }

        // Get product node
        MIBProduct productMIBNode = companyMIBNode.getProduct();
        // The product's excluded flag is passed to every node added beneath it.
        boolean excludedProduct =
        fsa.getPolicyManagerPrv().isExcludedProduct(
        productMIBNode.getShortNumberedOIDString());

        addMIBNodeToTree(companyTreeNode, productMIBNode, excludedProduct);
    }

    /**
     * Used to insert MIB at given index in the mib tree.
     */
    private final void insertMIBAtToTree(MIB mib, int index)
    {
        // Get company node
        MIBCompany companyMIBNode = mib.getCompany();
        // ID of the company of this mib
        long newCompanyID = mib.getCompany().getID();
        // ID of the product of this mib
        long newProductID = mib.getCompany().getProduct().getID();

        // Try to get existing company tree node
        int companyIdx = 0;
        MibTreeNode companyTreeNode = null;
        int insertCompanyIndex = 0;
        for (; companyIdx < mibTreeRoot.getChildCount(); companyIdx++)
        {
            companyTreeNode = (MibTreeNode)mibTreeRoot.getChildAt(companyIdx);

            if (companyTreeNode.getMIBNode().getID() == newCompanyID)
                break;

            if (companyTreeNode.getMIBNode().getID() > newCompanyID)
                insertCompanyIndex++;
        }

        // If tree node was not found, we need to create a new one
        if (companyIdx == mibTreeRoot.getChildCount())
        {
            companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fsa);
            loadedCompanies.put(companyMIBNode.getName(), companyTreeNode);

            mibTreeRoot.insertAt(companyTreeNode, insertCompanyIndex);
            // The model is told about each insertion, because the tree may already be displayed.
            mibTreeModel.nodesWereInserted(mibTreeRoot,
                                           new int[] {insertCompanyIndex});
        }

        // A new product tree node needs to be created.
        int insertAt = 0;

        // Count product nodes before needed.
        for (Enumeration products = companyTreeNode.children();
             products.hasMoreElements();)
        {
            // Counts leading products with a smaller ID and stops at the first one that is not
            // smaller. For IDs 2, 5, 9 and a new ID 6, the product goes at index 2.
            if (((MibTreeNode)products.nextElement())
                .getMIBNode().getID() < newProductID)
                insertAt++;
            else
                break;
        }

        // Create a new product node
        MibTreeNode productTreeNode = new MibTreeNode(companyTreeNode,
                                      companyMIBNode.getProduct(), fsa);
        companyTreeNode.insertAt(productTreeNode, insertAt);
        mibTreeModel.nodesWereInserted(companyTreeNode, new int[] {insertAt});

        // Check whether the product is excluded.
        boolean excludedProduct = fsa.getPolicyManagerPrv().isExcludedProduct(
                                  companyMIBNode.getProduct().getShortNumberedOIDString());

        // Iterate through all the children of the product and add them.
        for (Enumeration e = companyMIBNode.getProduct().getChildren();
             e.hasMoreElements();)
            addMIBNodeToTree(productTreeNode,
                             (MIBNode)e.nextElement(),
                             excludedProduct);
        // The children were added without model events, so one structure-change event covers them.
        mibTreeModel.nodeStructureChanged(productTreeNode);
        
        // invalidate policy tree
        fsa.getGUIManagerPrv().getPolicyView().update();
    }

    /**
     * Adds a node to the MIB tree. If the node has children, it addMIBNodeToTree
     * is called recursively for each of its children.
     */
    private void addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode,
                                  boolean excludedProduct)
    {
        addMIBNodeToTree(parent, mibnode, excludedProduct, -1);
    }

    /**
     * Adds a node with a certain version value to the MIB tree. If the node
     * has children, it addMIBNodeToTree is called recursively for each of
     * its children.
     */
    private void addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode,
                                  boolean excludedProduct,
                                  int newMibVersion)
    {
        // First check if this node is visible
        if (!mibnode.isVisible())
            return;

        // Do not add nodes with id>2L directly under a MIBProduct node
        if (parent.getMIBNode() instanceof MIBProduct
            && mibnode.getID() > 2L)
            return;

        // Create a new MibTreeNode
        MibTreeNode node = null;

        // If node is a table create a table status node type
        if (mibnode instanceof MIBTable)
        {
            // Table nodes get their own type. Their MIB children are not added to the tree.
            node = new MibTreeTable((MibTreeNode)parent, mibnode, fsa);
        }
        // Otherwise create a status node with no table type
        else
        {
            node = new MibTreeNode((MibTreeNode)parent, mibnode, fsa);
        }

        node.setExcluded(excludedProduct);
        // Add a new MibTreeNode to the parent
        ((MibTreeNode)parent).add(node);

        // If the node has children call this method recursively for each one.
        // Do not add the children of a table node
        if (mibnode instanceof MIBTree)
            if (!(((MIBNode)mibnode) instanceof MIBTable))
            {
                // -1 means no version was given, and the default children are used.
                if (newMibVersion != -1)
                {
                    for (Enumeration e = ((MIBTree)mibnode)
                                         .getChildren(newMibVersion);
                         e.hasMoreElements();)
                        addMIBNodeToTree(node, (MIBNode)e.nextElement(),
                                         excludedProduct, newMibVersion);
                }
                else
                {
                    for (Enumeration e = ((MIBTree)mibnode).getChildren();
                         e.hasMoreElements();)
                        addMIBNodeToTree(node, (MIBNode)e.nextElement(),
                                         excludedProduct);
                }
            }
    }

    /**
     * Rebuilds the product branches of the MIB tree whose mib version for the
     * given domain differs from the shown one, or which are marked to be
     * rebuilt.
     */
    final void rebuildMIBTree(Domain domain)
    {

        // For each product that this view is showing, check if the mib version
        // of the domain has been changed. If so, replace the branch
        // in the tree for this MIB.

        /* Go through companies in loadedCompanies */
        for (Iterator it = loadedCompanies.values().iterator(); it.hasNext();)
        {
            // Now load products
            MibTreeNode mibTreeCompany = (MibTreeNode)it.next();

            /* Go through product nodes */
            for (Enumeration e = mibTreeCompany.children(); e.hasMoreElements(); )
            {
                // Check product's version
                MibTreeNode mibTreeProduct = (MibTreeNode)e.nextElement();
                MIBProduct mibProduct =
                (MIBProduct)mibTreeProduct.getMIBNode();
                MIB mib = mibProduct.getMIB();
                String shortName = mibProduct.getShortNumberedOIDString();

                // Locking the MIB keeps the shown-version check, the rebuild and the version
                // bookkeeping together against other code that locks the same MIB object.
                synchronized (mib)
                {           // Compare current version with shown one
                    int oldMibVersion = mib.getCurrentVersion();
                    // With no entry in mibVersionsShowing, the MIB's current version is taken as
                    // shown. A product that has never been rebuilt is then rebuilt only if the
                    // domain's version differs from the current one, or if it is listed in
                    // rebuildMibs.
                    Object oldMibVersionObj =  mibVersionsShowing.get(mib.getName());

                    if (oldMibVersionObj instanceof Integer)
                        oldMibVersion = ((Integer)oldMibVersionObj).intValue();
                    int newMibVersion =
                      fsa.getStatusManagerPrv()
                      .obtainMIBVersionForDomain(mib, domain);
                    if (newMibVersion != oldMibVersion || rebuildMibs.contains(shortName))
                    {
                        boolean excludedProduct = fsa.getPolicyManagerPrv()
                                                  .isExcludedProduct(mibProduct.getShortNumberedOIDString());

                        mibTreeProduct.setExcluded(excludedProduct);

                        // Rebuild the tree starting from the product node
                        rebuildMIBTreeImpl(domain, mib, mibTreeCompany,
                                           mibTreeProduct, excludedProduct,
                                           newMibVersion);

                        // rebuildMibs is keyed by the product's short numbered OID. The entry is
                        // cleared once the product has been rebuilt.
                        rebuildMibs.remove(shortName);
                    }
                }
            }
        }
    }

    /**
     * This method is called to make sure that certain products's tree will be
     * rebuilt the next time the tree is rebuilt. This is necessary if the
     * structure of the MIB tree has been modified.
     * 
     * @param mibs
     *            The set of product names (short oids) that need to be rebuilt.
     *            If a domain is current they will be rebuilt immediately.
     */
    public void rebuildProducts(Set mibs)
    {
        // Requests accumulate. Without a current domain, they wait for the next rebuild.
        rebuildMibs.addAll(mibs);
        Domain domain = fsa.getDomainManagerPrv().getCurrentDomain();
        if (domain != null)
            rebuildMIBTree(domain);
    }

    /**
     * Rebuilds <i>one</i> MIB tree. This MIB is removed from the node and a
     * new one is added.
     */
    public void rebuildMIBTreeImpl(Domain domain, MIB mib,
                                   MibTreeNode mibTreeCompany,
                                   MibTreeNode mibTreeProduct,
                                   boolean excludedProduct,
                                   int newVersion)
    {
        JTree mibTree = (JTree)getUIComponent();

        // tmp var to store user's selected node and it's parents, to re-select user's
        // selection after rebuild
        TreePath selPath = mibTree.getSelectionPath();
        MibTreeNode selNode = null;
        MIBNode selMIBNode = null;
        String selOID = null;
        MIB selMIB = null;

        // The selection is captured as an OID and a MIB before the product node is replaced,
        // because the old tree node objects are discarded by setAt.
        if (selPath != null)
        {
            selNode = (MibTreeNode)selPath.getLastPathComponent();
            selMIBNode = selNode.getMIBNode();
        }

        // OID & MIB shown in UI to verify if selection is in same place
        if (selMIBNode != null)
        {
            selOID = selMIBNode.getNumberedOIDString();
            selMIB = selMIBNode.getMIB();
        }

        mibTreeProduct.setExcluded(excludedProduct);

        // Save current expansion
        List expansionList = new ArrayList(3);
        TreePath path = new TreePath(new Object[] {mibTreeRoot,
                                                   mibTreeCompany,
                                                   mibTreeProduct});

        // Expansion is saved as OIDs because the rebuilt nodes are new objects. The result is null
        // when the product path itself is not expanded, and then nothing is restored.
        Enumeration exps = mibTree.getExpandedDescendants(path);

        if (exps != null)
        {
            while (exps.hasMoreElements())
            {
                TreePath l_path= (TreePath)exps.nextElement();
                MibTreeNode temp = (MibTreeNode)l_path.getLastPathComponent();
                temp.setExcluded(excludedProduct);
                expansionList.add(temp.getMIBNode().getNumberedOIDString());
            }
        }

        // Replacing the product node changes the selection. Keeping this false stops the selection
        // listener from pushing each intermediate selection to the editor.
        updateEditorOnSelectionChanged = false;   // important for correct selection update

        int index = mibTreeCompany.indexOf(mibTreeProduct);
        MIBProduct NEW_mibProduct = mib.getCompany().getProduct();
        insertMIBNodeToTree(mibTreeCompany, NEW_mibProduct, index,
                            excludedProduct, newVersion);
        // setAt replaced the child at the same index, so the new product node is read back from
        // that index.
        MibTreeNode NEW_mibTreeProduct = (MibTreeNode)mibTreeCompany.getChildAt(index);
        mibTreeModel.nodeStructureChanged(NEW_mibTreeProduct);

        // -1 means "no specific version". It is resolved to the domain's version before it is
        // stored, so mibVersionsShowing always holds a real version number.
        if (newVersion == -1)
            newVersion = fsa.getStatusManagerPrv()
                            .obtainMIBVersionForDomain(mib, domain);
        mibVersionsShowing.put(mib.getName(), new Integer(newVersion));

        updateEditorOnSelectionChanged = true; // restore mouse selection notifications

        // Set back expanded state
        for (Iterator i = expansionList.iterator(); i.hasNext();)
        {
            // Lookup without a version number. An OID that no longer exists in the rebuilt branch
            // is skipped.
            MIBNode mibNode = mib.getNode((String)i.next());

            if (mibNode != null)
            {
                MibTreeNode mibTreeNode = (MibTreeNode)mibNode.getProperty(
                                          "StatusViewTreeNode");

                if (mibTreeNode != null)
                {
                    mibTreeNode.setExcluded(excludedProduct);
                    TreePath tpath = getPathToMIBRoot(mibTreeNode);
                    mibTree.expandPath(tpath);
                }
            }
        }

        // The selection is restored only when it lay inside the MIB just rebuilt. Selections in
        // other products are not touched by this rebuild.
        if ((mib == selMIB))
        {   // The selection was in the rebuilt MIB:
            // Find the new node and select by correct path
            selMIBNode = mib.getNode(selOID);

            // Use the nearest existing and showing parent node instead of removed nodes
            while (selMIBNode == null || !selMIBNode.isShowing() )
            {
                selOID = selOID.substring( 0, selOID.lastIndexOf('.'));
                selMIBNode = mib.getNode(selOID);
            }

            selNode = (MibTreeNode)selMIBNode.getProperty("StatusViewTreeNode");
            mibTree.setSelectionPath(getPathToMIBRoot(selNode));
        }
    }

    /**
     * Inserts a new MIB node and it's children to the MIB tree.
     */
    private void insertMIBNodeToTree(MibTreeNode parent, MIBNode mibnode,
                                     int index, boolean excludedProduct,
                                     int newMibVersion)
    {
        // First check if this node is visible
        if (!mibnode.isVisible())
            return;

        // Only nodes with id 1L or 3L are added directly under a MIBProduct node
        if (parent.getMIBNode() instanceof MIBProduct)
            if (mibnode.getID() != 1L
                && mibnode.getID() != 3L)
                return;

        // Create a new MibTreeNode
        MibTreeNode node = null;

        // If node is a table create a table status node type
        if (mibnode instanceof MIBTable)
        {
            node = new MibTreeTable((MibTreeNode)parent, mibnode, fsa);
        }
        // Otherwise create a status node with no table type
        else
        {
            node = new MibTreeNode((MibTreeNode)parent, mibnode, fsa);
        }

        node.setExcluded(excludedProduct);
        // Insert a new MibTreeNode to the parent
        ((MibTreeNode)parent).setAt(node, index);

        // If the node has children call this method recursively for each one.
        // Do not add the children of a table node
        if (mibnode instanceof MIBTree)
            if (!(((MIBNode)mibnode) instanceof MIBTable))
            {

                if (newMibVersion != -1)
                {
                    for (Enumeration e = ((MIBTree)mibnode)
                                         .getChildren(newMibVersion);
                         e.hasMoreElements();)
                        addMIBNodeToTree(node,
                                         (MIBNode)e.nextElement(),
                                         excludedProduct, newMibVersion);
                }
                else
                {
                    for (Enumeration e = ((MIBTree)mibnode).getChildren();
                         e.hasMoreElements();)
                        addMIBNodeToTree(node,
                                         (MIBNode)e.nextElement(),
                                         excludedProduct);
                }
            }
    }

    /**
     * Returns a path to a specific MIBNode. The path starts from the mib root
     * node and ends in last node specified in given tree node.
     */
    private final TreePath getPathToMIBRoot(MibTreeNode mibTreeNode)
    {
        // Built by walking parent links up to this view's root.
        List pathList = new ArrayList(3);
        // Add to list first the selected node
        pathList.add(mibTreeNode);

        // Add to list every node from start up to mibtrees root node
        while (mibTreeNode != mibTreeRoot && mibTreeNode != null)
        {
            mibTreeNode = (MibTreeNode)mibTreeNode.getParent();
            pathList.add(0, mibTreeNode);
        }

        // Return the path to selected MIBNode
        return new TreePath(pathList.toArray());
    }

    /**
     * Invalidates a tree node and its children: visible nodes notify the tree
     * model to update the ui, the others are invalidated.
     */
    private void invalidateMIBTreeNode(MibTreeNode currentMibTreeNode,
                                       Domain selectedDomain)
    {
        JTree mibTree = (JTree)getUIComponent();

        // Visible nodes repaint through nodeChanged. Hidden nodes and nodes without a MIB node,
        // such as the root, are only invalidated.
        if (mibTree.isVisible(new TreePath(mibTreeModel.getPathToRoot(
              currentMibTreeNode)))
            && currentMibTreeNode.getMIBNode() != null)
        {
            currentMibTreeNode.nodeChanged();
        }
        else
        {
            currentMibTreeNode.invalidate();
        }

        MibTreeNode child;
        for (Enumeration children = currentMibTreeNode.children();
             children.hasMoreElements();)
        {
            child = (MibTreeNode)children.nextElement();

            // Table entry nodes are skipped.
            if ((child.getMIBNode() instanceof MIBTableEntry))
            {
                continue;
            }

            invalidateMIBTreeNode(child, selectedDomain);
        }
    }

    /**
     * Runs above normal priority. It does one pass, then waits for the next notify.
     */
    class InvalidateThread extends Thread
    {
        InvalidateThread()
        {
            super("StatusView invalidate thread ");
            setPriority(Thread.NORM_PRIORITY + 2);
        }

        /**
         * An infinite loop until this thread is interrupted.
         *
         * Fills the jtree with status for the selected host and then waits
         * for the next notification.
         */
        public final void run()
        {
            for (; ; )
            {
              try
              {
                // Each pass changes Swing components and the tree model, so it runs on the EDT.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                  public void run()
                  {
                // The selection is read again on every pass. It must be a host when not null.
                Host host = (Host)fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();

                if (host != null)
                    setUpdatingMode(true);

                // && binds tighter than ||, so this reads "no host, or parsing complete and no
                // info for this host". While initial parsing is still running, a selected host is
                // always rebuilt, even without status info.
                if (host == null
                    || fsa.getStatusManagerPrv().isInitialStatusParsingComplete()
                       && !fsa.getStatusManagerPrv().isStatusInfoAvailable(host))
                    setNoStatusInfo();
                else
                {
                    if (host != null)
                    {
                        invalidateMIBTreeImpl(host);
                        setUpdatingMode(false);

                        if (isCurrentView())
                            fsa.getGUIManagerPrv().updateEditor(true);
                    }
                }
                  }
                });
              }
              catch (InterruptedException intEx)
              {
                  return;
              }
              catch (InvocationTargetException itEx)
              {
                  Throwable cause = itEx.getCause();
                  if (cause instanceof Error)
                      throw (Error)cause;
                  throw (RuntimeException)cause;
              }

                // An interrupt during a pass is caught here. An interrupt while waiting ends the
                // thread through the exception.
                if (isInterrupted())
                    return;

                try
                {
                    synchronized (this)
                    {
                        this.wait();
                    }
                }
                catch (InterruptedException intEx)
                {
                    return;
                }
            }
        }
    }

    /**
     * Removes the views from the viewport and adds the given constant parameter
     * as a view of the viewport.
     */
    private void setView(final int mode)
    {
        // The mode is stored before the switch, so later code can tell which content was last
        // requested.
        this.mode = mode;
        switch (mode)
        {
            case SET_MIB_TREE:
            {
                mibTreeControlPane.getViewport().setView(mibTreeControl);

                break;
            }
            case SET_STATUS_LABEL:
            {
                mibTreeControlPane.getViewport().setView(statusLabel);

                break;
            }
            case SET_LAYER_PANEL:     // display the host tab panel

                // Until initial parsing completes, only a loading label is shown.
                if (fsa.getStatusManagerPrv().isInitialStatusParsingComplete())
                {
                    PolicyDomainView pdv =
                    fsa.getGUIManagerPrv().getPolicyDomainView();

                    Domain[] domains =
                    pdv.getSelectedDomainsWithoutDescendants();

                    int hostCount =
                    fsa.getDomainManagerPrv().getHostsCount(domains);

                    // With no hosts under the selection, the statistics label shows a count of 0
                    // instead of the panel.
                    if ( hostCount == 0 ) {

                        statusLabel.setText(Resources.get(
                                            HostStatisticsPanel.class,
                                            "statisticsLabel", new Integer(0)));

                        mibTreeControlPane.getViewport().setView(statusLabel);

                    } else {
                        // The updating label is shown while the disconnected tree is rebuilt, then
                        // the panel replaces it.
                        statusLabel.setText(Resources.get("updating"));
                        mibTreeControlPane.getViewport().setView(statusLabel);
                        hostStatisticsPanel.setStatisticsLabel();
                        hostStatisticsPanel.rebuildDisconnectedTree();
                        mibTreeControlPane.getViewport().setView(
                            hostStatisticsPanel.getComponent() );
                    }
                }
                else
                {
                    statusLabel.setText(Resources.get(StatusHandlerImpl.class,
                                        "loadingStatusInfo"));

                    mibTreeControlPane.getViewport().setView(statusLabel);
                }
            default:

                break;
        }
    }

    /** Cleans up the view, and removes all listeners etc. */
    public void dispose(boolean exiting)
    {
        // State is saved on every dispose. Listeners are removed and the worker thread is
        // interrupted only when not exiting.
        saveState();

        if (!exiting)
        {
            removeProductsVersionListener(
              fsa.getDomainManagerPrv().getCurrentDomain());

            if (hostConnectionStatusService != null)
                hostConnectionStatusService
                .removeHostConnectionStatusListener(hostConnectionStatusListener);

            fsa.getDomainManagerPrv().removeDomainStructureListener(domainStructureListener);

            fsa.getStatusManagerPrv().removeInitialParsingListener(ispListener);

            fsa.getGUIManagerPrv().removeViewChangeListener(viewChangeListner);

            PolicyDomainView policyDomainView = fsa.getGUIManagerPrv().getPolicyDomainView();
            policyDomainView.removeDelayedSelectionListener(delayedSelectionListener);
            policyDomainView.removeInterruptedSelectionListener(interruptedSelectionListener);

            fsa.getMIBManagerPrv().removeMIBListener(mibListener);

            if (invalidateThread != null)
                invalidateThread.interrupt();
        }

        hostStatisticsPanel.dispose(exiting);
    }

    /**
     * Saves all client side data like expansion, view position and selections.
     */
    private void saveState()
    {
        saveExpansion();
        saveSelection();
        saveViewPosition();
    }

    /**
     * Saves the status jtree expansion state.
     */
    private void saveExpansion()
    {
        // We want to save only the expanded nodes of the tree
        // in a comma separated list of OIDs.
        Object mibTreeRoot = mibTreeControl.getModel().getRoot();
        // Null when the root is collapsed. The saved property is then removed.
        Enumeration expandedDescendants =
          mibTreeControl.getExpandedDescendants(new TreePath(mibTreeRoot));

        if (expandedDescendants != null)
        {
            StringBuffer expansionBuffer = new StringBuffer();

            // Create a string of expanded nodes
            while (expandedDescendants.hasMoreElements())
            {
                TreePath descendant = (TreePath)expandedDescendants.nextElement();
                MibTreeNode node = (MibTreeNode)descendant.getLastPathComponent();

                // The local variable shadows the field, so the comparison is against the current
                // model's root, which is skipped.
                if (node != mibTreeRoot)
                {
                    if (expansionBuffer.length() > 0)
                    {
                        expansionBuffer.append(',');
                    }

                    expansionBuffer.append(node.getMIBNode().getNumberedOIDString());
                }
            }

            // Save current expansion to the session properties
            String expansion = expansionBuffer.toString();
            fsa.getSessionManagerPrv().setProperty(
              "fsa.ui.adv.status.expansion", expansion);
        }
        else
        {
            fsa.getSessionManagerPrv().removeProperty("fsa.ui.adv.status.expansion");
        }
    }

    /**
     * Saves the status jtree selection state.
     */
    private void saveSelection()
    {
        // The selection is saved only when one node is selected in the visible tree.
        MIBNode selectedNode = getSelectedItem();

        if (selectedNode != null)
        {
            fsa.getSessionManagerPrv().setProperty(
              "fsa.ui.adv.status.selection",
              selectedNode.getNumberedOIDString());
        }
        else
        {
            fsa.getSessionManagerPrv().removeProperty("fsa.ui.adv.status.selection");
        }
    }

    /**
     * Saves the status jtree view position state.
     */
    private void saveViewPosition()
    {
        // Saved in viewport pixel coordinates.
        Point viewPosition = mibTreeControlPane.getViewport().getViewPosition();
        fsa.getSessionManagerPrv().setIntProperty(
          "fsa.ui.adv.status.viewPosition.x", viewPosition.x);
        fsa.getSessionManagerPrv().setIntProperty(
          "fsa.ui.adv.status.viewPosition.y", viewPosition.y);
    }
}
