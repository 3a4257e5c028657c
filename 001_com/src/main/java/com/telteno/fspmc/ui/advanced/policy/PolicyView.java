/*
 * Shows a policy tree of companies, products and their MIB nodes in a split pane, and opens an
 * editor on the right chosen by the type of the selected node. The tree is built from the product
 * MIBs at construction. initUi then registers listeners for status loading, new MIBs, policy
 * changes, version changes and product-version status batches, and most of them lead to update()
 * or to node invalidation on the EDT. Each product subtree is built for the MIB version shown for
 * the selected domain, tracked in mibVersionsShowing. A subtree is rebuilt when that version
 * changes or a rebuild is requested, and its expansion and selection are kept. Expansion,
 * selection, scroll position and divider location go to session properties in dispose and come
 * back in initUi.
 */
package com.telteno.fspmc.ui.advanced.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.mib.MIBListener;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.editors.LeafEditor;
import com.telteno.fsa.policy.editors.TableCellLeafEditor;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.TreeEditor;
import com.telteno.fsa.product.editors.InstallationEditor;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.InitialStatusLoadingListener;
import com.telteno.fsa.status.MibVersionEvent;
import com.telteno.fsa.status.MibVersionListener;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.status.StatusParsingEvent;
import com.telteno.fsa.status.StatusParsingListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspmc.ui.advanced.xmleditor.MainEditor;
import com.telteno.fspmc.ui.av.CustomGuiMode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * fspmc, the split pane, the content panel and its layout, and the editor pane are inherited from
 * AdvancedModeView. This class fills the left side with the policy tree.
 */
public final class PolicyView extends AdvancedModeView {

    /**
     * Returned by getId. Views are looked up by ids of this form, as initSync does for
     * "Adv.StatusView".
     */
    public static final String VIEW_ID = "Adv.PolicyView";

    /**
     * Records a table-related selection by value instead of by tree node, so it can be found again
     * after the nodes are refreshed. The table OID is always set. row is null when the table
     * itself was selected, and columnId is -1 unless a cell was selected.
     */
    private static final class TableSelectionState {

        private final String oid;

        private final Row row;

        private final long columnId;

        TableSelectionState(String oid, Row row, long columnId) {
            this.columnId = columnId;
            this.oid = oid;
            this.row = row;
        }
    }

    private final FTree mibTree = new FTree();

    private final FLabel statusLabel = new FLabel();

    private final FScrollPane mibTreeScrollPane = new FScrollPane(mibTree);

    /**
     * Hidden root (setRootVisible(false)) whose direct children are company nodes. It is replaced,
     * along with the model, each time initAndCreateMibTree runs.
     */
    private MibTreeNode mibTreeRoot = null;

    private DefaultTreeModel mibTreeModel = null;

    /**
     * Company tree nodes that already exist, so a second MIB from the same company reuses its
     * node. rebuildMibTree walks these values to reach every product.
     */
    private final Map<String, MibTreeNode> loadedCompanies = new Hashtable<String, MibTreeNode>(2);

    /**
     * Maps a MIB name to the version its subtree was last built for. Every access synchronizes on
     * the map itself. A missing entry means the MIB's latest version.
     */
    private final Map<String, Integer> mibVersionsShowing = new HashMap<String, Integer>(32);

    /**
     * Cleared while a product subtree is swapped out, so the selection events fired by replacing
     * and reselecting nodes do not refresh the editor.
     */
    boolean updateEditorOnSelectionChanged = true;

    /**
     * True only inside locateOid's try block. It makes a selection change call updateEditor
     * directly instead of updateEditorLater.
     */
    private boolean updateEditorOnSelectionChangeImmediately = false;

    /**
     * Short numbered OIDs of products that must be rebuilt even if their version is unchanged.
     * Each entry is removed once its product is rebuilt, so a request acts once.
     */
    private final Set<String> rebuildMibs = new HashSet<String>();

    /**
     * Receives status batches for each product's ".2.1" OID. For the selected domain it finds each
     * reported node in that domain's MIB version and refreshes the tree node two levels above it.
     * The work goes through invokeInEdt because it touches Swing nodes.
     */
    private final BatchStatusChangeListener productsVersionListener = new BatchStatusChangeListener() {

        public void batchStatusChanged(final BatchStatusChangeEvent event) {
            EventQueueUtilities.invokeInEdt(new Runnable() {

                public void run() {
                    Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();

                    // Batches that do not include the selected domain among their hosts are
                    // ignored.
                    if (selectedDomain != null && event.getHosts().contains(selectedDomain)) {
                        for (String oid : event.getOids()) {
                            MIB mib = fspmc.getMibManagerPrv().getMib(oid);

                            if (mib != null) {
                                int mibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib,
                                        selectedDomain);

                                MIBNode node = mib.getNode(oid, mibVersion);

                                if (node != null) {
                                    // The refresh targets the grandparent of the reported node,
                                    // not the node itself. An OID whose node is hidden or absent
                                    // in that version gives a null tree node and is skipped.
                                    MibTreeNode mibTreeNode = PolicyView.this.getMibTreeNode(node.getParent()
                                            .getParent());

                                    if (mibTreeNode != null) {
                                        mibTreeNode.nodeChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * These listener fields hold the exact instances that were registered, so dispose can remove
     * the same objects.
     */
    private InitialStatusLoadingListener ispListener;

    private PolicyDataAdapter policyDataListener;

    private MIBListener mibListener;

    private StatusParsingListener statusParsingListener;

    private PolicyChangeListener policyChangeListener;

    private MibVersionListener mibVersionListener;

    /**
     * Builds the widgets and the initial tree only. Listeners, restored state and the divider
     * location are set up later in initUi.
     */
    public PolicyView(final FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode);

        // Loads the node images before any MibTreeNode is created. update() loads them again each
        // time it rebuilds.
        MibTreeNode.fillImageSet(fspmc.getSessionManagerPrv().getFSAHome());

        createUi();
        initAndCreateMibTree();
    }

    @Override
    public String getId() {
        return VIEW_ID;
    }

    @Override
    public String getCurrentItem() {
        return null;
    }

    @Override
    public void setCurrentItem(String oid) {
    }

    @Override
    public MIBNode getCurrentMIBNode() {
        return this.getSelectedMibNode();
    }

    /**
     * Returns a row's index within its table. A selected row gives its own index, and a cell gives
     * the index of the row above it, so both the third row and any cell in it give 2. Any other
     * selection, or none, gives -1.
     */
    @Override
    public int getCurrentTableRow() {
        MibTreeNode node = (MibTreeNode) mibTree.getLastSelectedPathComponent();

        if (node != null && node.getParent() != null) {
            MibTreeNode parent = node.getParent();

            // Case where the selected node sits directly under a table, so it is a row.
            if (parent.getMibNode() instanceof MIBTable) {
                return parent.getIndex(node);
            } else if (parent.getParent() != null) {
                MibTreeNode table = parent.getParent();

                if (table.getMibNode() instanceof MIBTable) {
                    return table.getIndex(parent);
                }
            }
        }

        return -1;
    }

    /**
     * Returns null unless a node is selected, this view is current and a domain is selected. An
     * editor registered with the extension manager for the node takes precedence over the choice
     * by type.
     */
    @Override
    public String getCurrentEditorClassName() {
        MIBNode mibNode = this.getSelectedMibNode();
        Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();

        if ((mibNode != null) && isCurrentView() && (selectedDomain != null)) {
            String currentEditorClassName = fspmc.getExtensionManagerPrv().getEditorClassName(mibNode);

            if (currentEditorClassName == null) {
                currentEditorClassName = getEditorNameByNodeType(mibNode);
            }

            return currentEditorClassName;
        } else {
            return null;
        }
    }

    /**
     * The order of the instanceof checks matters: tables are tested before the general MIBTree
     * case, and products and companies also come before it. Types that match none of the checks
     * get null.
     */
    private String getEditorNameByNodeType(MIBNode node) {
        String editorClassName;
        if (node instanceof MIBLeaf) {
            // A leaf inside a table entry is a cell and gets the cell editor. Any other leaf gets
            // the plain leaf editor.
            editorClassName = (node.getParent() instanceof MIBTableEntry) ? TableCellLeafEditor.class
                    .getName() : LeafEditor.class.getName();
        } else if (node instanceof MIBTable) {
            editorClassName = TableEditor.class.getName();
        } else if (node instanceof MIBProduct) {
            editorClassName = MainEditor.class.getName();
        } else if (node instanceof MIBCompany) {
            return InstallationEditor.class.getName();
        } else if (node instanceof MIBTree) {
            editorClassName = TreeEditor.class.getName();
        } else {
            editorClassName = null;
        }
        return editorClassName;
    }

    @Override
    public MIB getCurrentEditorMIB() {
        MIBNode mibNode = this.getSelectedMibNode();

        return (mibNode == null) ? null : mibNode.getMIB();
    }

    /**
     * Companies use the "ieTitle" resource text. A table entry is shown as the table name, a colon
     * and the selected row node's text. Everything else uses the node name, and no selection gives
     * null.
     */
    @Override
    public String getCurrentEditorDescription() {
        MIBNode mibNode = this.getSelectedMibNode();

        String description = null;
        if (mibNode == null) {
            description = null;
        } else if (mibNode instanceof MIBCompany) {
            description = ResourceUtils.getResourceString("ieTitle");
        } else if (mibNode instanceof MIBTableEntry) {
            // getSelectedTreeNode is non-null here because mibNode was taken from it a few lines
            // earlier.
            description = (mibNode.getParent().getName() + ": " + this.getSelectedTreeNode().toString());
        } else {
            description = mibNode.getName();
        }

        return description;
    }

    private void createUi() {
        // A row height of -1 lets the cell renderer set each row's height.
        mibTree.setRowHeight(-1);
        mibTree.setRootVisible(false);
        mibTree.setShowsRootHandles(true);
        mibTree.setAutoscrolls(true);
        // Single selection is required: getSelectedTreeNode returns null unless exactly one node
        // is selected.
        mibTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

        statusLabel.setVerticalAlignment(SwingConstants.TOP);

        mibTreeScrollPane.setBorder(BorderFactory.createEmptyBorder());
        mibTreeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        this.getSplitPane().setLeftComponent(mibTreeScrollPane);
        // The status label and the split pane share the content panel. update() switches between
        // them through getContentPanelLayout().
        this.getContentPanel().add(statusLabel);
    }

    /**
     * Restoring state comes first, and the selection listener is added at the end of that step, so
     * restoring the selection does not open an editor. The model listeners are attached only after
     * the tree and state are in place.
     */
    @Override
    public void initUi(Element tabNode) {
        restoreUiState();
        super.initUi(tabNode);

        /*
         * Divider location must be set after initUi() is called when UI is
         * initialized.
         */
        initDividerLocation();

        // initSync registers the status parsing listener separately. dispose removes it together
        // with these.
        addInitialStatusParsingListener();
        addMibListeners();
        addProductsVersionListener();
        addPolicyDataListener();
        addPolicyChangeListener();
        addMibVersionListener();
    }

    /**
     * A stored value of -1 is treated as "nothing saved", and the split pane keeps its own divider
     * position.
     */
    private void initDividerLocation() {
        int dividerLocation = fspmc.getSessionManager().getIntProperty("fsa.ui.policy.dividerLocation", -1);

        if (dividerLocation != -1) {
            this.getSplitPane().setDividerLocation(dividerLocation);
        }
    }

    /**
     * Once the first full status load finishes, update() rebuilds the tree for the selected
     * domain.
     */
    private void addInitialStatusParsingListener() {
        fspmc.getStatusManagerPrv().addInitialParsingListener(
                ispListener = new InitialStatusLoadingAdapter() {

                    @Override
                    public void initialStatusLoadingComplete(
                            InitialStatusLoadingEvent event) {
                        PolicyView.this.update();
                    }
                });
    }

    /**
     * A new MIB is inserted into the existing tree in sorted position. An updated MIB only gets a
     * "new MIB available" comment on its product node; its subtree is not rebuilt.
     */
    private void addMibListeners() {
        fspmc.getMibManagerPrv().addMIBListener(mibListener = new MIBListener() {

            public void newMibAvailable(MIBEvent e) {
                int mibIndex = e.getMibIndex();

                // The event's index is used to look up the MIB in the manager's product MIB list.
                MIB mib = fspmc.getMibManagerPrv().getProductMibs().get(mibIndex);
                insertMibToTree(mib);
            }

            public void mibUpdated(MIBEvent e) {
                MIB mib = fspmc.getMibManagerPrv().getProductMibs().get(e.getMibIndex());

                MIBProduct product = mib.getCompany().getProduct();

                MibTreeNode mibTreeProduct = getMibTreeNode(product);

                if (mibTreeProduct != null) {
                    mibTreeProduct.setComments(ResourceUtils.getResourceString("newMIBAvailable"));
                }
            }
        });
    }

    /**
     * Registers for one OID per product MIB: the product's numbered OID followed by ".2.1". The
     * HashSet removes duplicates.
     */
    private void addProductsVersionListener() {
        Set<String> oids = new HashSet<String>(29); // product-specific oid

        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            oids.add(mib.getCompany().getProduct().getNumberedOidString() + ".2.1");
        }

        fspmc.getStatusManagerPrv().addBatchStatusChangeListener(null, oids, productsVersionListener);
    }

    /**
     * Builds the OID set again from the current product MIBs and removes the listener for that
     * set.
     */
    private void removeProductsVersionListener() {
        Set<String> oids = new HashSet<String>(29); // product-specific oid

        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            oids.add(mib.getCompany().getProduct().getNumberedOidString() + ".2.1");
        }

        fspmc.getStatusManagerPrv().removeBatchStatusChangeListener(null, oids, productsVersionListener);
    }

    private void addPolicyDataListener() {
        fspmc.getPolicyManagerPrv().addPolicyDataListener(
                policyDataListener = new PolicyDataAdapter() {

                    @Override
                    public void currentPolicyDataChanged(PolicyDataEvent event) {
                        PolicyView.this.update();
                    }
                });
    }

    /**
     * Invalidates the tree node of a changed OID when the change concerns the current policy data
     * and a relevant domain. The lookup uses the MIB version currently shown. OIDs, MIBs or nodes
     * that cannot be resolved are ignored.
     */
    private void addPolicyChangeListener() {
        fspmc.getPolicyManagerPrv().addPolicyChangeListener(null, null, null,
                policyChangeListener = new PolicyChangeListener() {

                    public void policyChanged(PolicyChangeEvent event) {
                        PolicyData policyData = event.getPolicyData();

                        // A null policy data is accepted as well as the current one. The reference
                        // comparison is deliberate, because only the same object counts as
                        // current.
                        if (policyData == null || policyData == fspmc.getPolicyManager().getCurrentPolicyData()) {
                            Domain domain = event.getDomain();
                            Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();

                            // Because && binds tighter than ||, this reads: domain is null, or a
                            // domain is selected and the event domain equals it or
                            // domain.isDescendant(selectedDomain) holds.
                            if (domain == null || selectedDomain != null
                                    && (domain == selectedDomain || domain.isDescendant(selectedDomain))) {
                                String oid = event.getOID();

                                if (oid != null) {
                                    MIB mib = fspmc.getMibManagerPrv().getMib(oid);

                                    if (mib != null) {
                                        // Looks the node up in the version the subtree was built
                                        // for, so the node matches what is displayed.
                                        int mibVersion = getShowingMibVersion(mib);

                                        MIBNode mibNode = mib.getNode(oid, mibVersion);

                                        if (mibNode != null) {
                                            MibTreeNode mibTreeNode = getMibTreeNode(mibNode);

                                            if (mibTreeNode != null) {
                                                invalidateMIBTreeNode(mibTreeNode);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, true);
    }

    /**
     * Returns the version recorded for the MIB's name, or getLatestVersion if nothing has been
     * recorded yet. The default matches what addMibToTree builds, so the first rebuildMibTree only
     * rebuilds a product when the domain's version differs from the latest.
     */
    public int getShowingMibVersion(MIB mib) {
        synchronized (mibVersionsShowing) {
            Integer mibVersionInteger = mibVersionsShowing.get(mib.getName());

            int mibVersion;
            if (mibVersionInteger != null) {
                mibVersion = mibVersionInteger;
            } else // null, not yet initialized
            {
                mibVersion = mib.getLatestVersion();
            }

            return mibVersion;
        }
    }

    private void setShowingMibVersion(MIB mib, int newMibVersion) {
        synchronized (mibVersionsShowing) {
            mibVersionsShowing.put(mib.getName(), newMibVersion);
        }
    }

    /**
     * Any change in MIB versions triggers a full update(), and rebuildMibTree inside it compares
     * the versions again.
     */
    private void addMibVersionListener() {
        fspmc.getStatusManagerPrv().addMibVersionistener(mibVersionListener = new MibVersionListener() {

            public void mibVersionsChanged(MibVersionEvent event) {
                PolicyView.this.update();
            }
        });
    }

    /**
     * Creates a new root and model and attaches them to the tree before filling them. Nodes are
     * added without model events, because the model is new and nothing has been shown from it yet.
     */
    private void initAndCreateMibTree() {
        mibTreeRoot = new MibTreeNode(fspmc);
        mibTreeModel = new DefaultTreeModel(mibTreeRoot);
        mibTree.setModel(mibTreeModel);

        // Cleared because companies from an earlier root must not be reused under the new one.
        loadedCompanies.clear();

        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            addMibToTree(mib);
        }
    }

    /**
     * Add MIB to the tree. If the company this mib belongs to is not yet in the
     * tree, it is added.
     */
    private void addMibToTree(MIB mib) {
        // Companies are found by numbered OID and added in the order of the product MIB list. The
        // product subtree is built for the MIB's latest version, and rebuildMibTree later swaps it
        // out if the selected domain uses another version.
        MIBCompany companyMIBNode = mib.getCompany();

        MibTreeNode companyTreeNode = loadedCompanies.get(companyMIBNode.getNumberedOidString());
        if (companyTreeNode == null) {
            companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fspmc);
            loadedCompanies.put(companyMIBNode.getNumberedOidString(), companyTreeNode);
            mibTreeRoot.add(companyTreeNode);
        }

        MIBProduct productMIBNode = companyMIBNode.getProduct();
        boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(mib);
        addMibNodeToTree(companyTreeNode, productMIBNode, excludedProduct, mib.getLatestVersion());
    }

    /**
     * Inserts one newly available MIB into a tree that is already showing, firing model events for
     * each insertion. It then calls update() so the product is fitted to the selected domain.
     */
    private void insertMibToTree(MIB mib) {
        MIBCompany companyMIBNode = mib.getCompany();
        final long newCompanyID = companyMIBNode.getId();
        final long newProductID = companyMIBNode.getProduct().getId();

        int companyIdx = 0;
        MibTreeNode companyTreeNode = null;
        int insertCompanyIndex = 0;

        // Stops at a company with the same id. Otherwise it counts the existing companies with a
        // larger id. With companies 5 and 2 and a new id of 3, the count is 1 and the new company
        // goes between them.
        for (; companyIdx < mibTreeRoot.getChildCount(); companyIdx++) {
            companyTreeNode = mibTreeRoot.getChildAt(companyIdx);

            if (companyTreeNode.getMibNode().getId() == newCompanyID) {
                break;
            } else if (companyTreeNode.getMibNode().getId() > newCompanyID) {
                insertCompanyIndex++;
                continue;
            }
        }

        /* company does not exist in the tree, so we add it */
        if (companyIdx == mibTreeRoot.getChildCount()) {
            // Reached only when the loop found no company with the same id.
            companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fspmc);
            loadedCompanies.put(companyMIBNode.getName(), companyTreeNode);
            mibTreeRoot.insertAt(companyTreeNode, insertCompanyIndex);
            mibTreeModel.nodesWereInserted(mibTreeRoot, new int[] {
                insertCompanyIndex
            });
        }

        int insertAt = 0;

        /* find the position of the new product under its company */
        for (Enumeration products = companyTreeNode.children(); products.hasMoreElements();) {
            MibTreeNode product = (MibTreeNode) products.nextElement();

            // Counts the leading products with a smaller id and stops at the first one that is
            // equal or larger. With products 1, 4 and 7 and a new id of 5, insertAt is 2.
            if (product.getMibNode().getId() < newProductID) {
                insertAt++;
                continue;
            } else {
                break;
            }
        }

        // The product node is created even if its MIB node's visibility flag is off, because
        // isNodeVisible is not checked for it here.
        MibTreeNode productTreeNode = new MibTreeNode(companyTreeNode, companyMIBNode.getProduct(), fspmc);
        companyTreeNode.insertAt(productTreeNode, insertAt);
        mibTreeModel.nodesWereInserted(companyTreeNode, new int[] {
            insertAt
        });

        boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(mib);
        // Children are built for the GUI manager's current version of this MIB, not its latest
        // version.
        int mibVersion = fspmc.getGUIManagerPrv().getCurrentMIBVersion(mib);
        for (Enumeration e = companyMIBNode.getProduct().getChildren(mibVersion); e.hasMoreElements();) {
            addMibNodeToTree(productTreeNode, (MIBNode) e.nextElement(), excludedProduct, mibVersion);
        }
        // The children were added without per-node events, so one structure change tells the view
        // to reload the whole product subtree.
        mibTreeModel.nodeStructureChanged(productTreeNode);

        // Brings the new product into line with the selected domain's MIB version and status.
        update();
    }

    /**
     * Appends mibnode and its visible descendants under parent, marking each with the product's
     * exclusion flag. A hidden node is skipped together with its whole subtree. No model events
     * are fired, so callers that change a displayed tree call nodeStructureChanged afterwards.
     */
    private void addMibNodeToTree(MibTreeNode parent, MIBNode mibnode, boolean excludedProduct, int mibVersion) {
        if (isNodeVisible(mibnode)) {
            MibTreeNode node = (mibnode instanceof MIBTable) ? new MibTreeTable(parent, mibnode, fspmc)
                    : new MibTreeNode(parent, mibnode, fspmc);

            node.setExcluded(excludedProduct);
            parent.add(node);

            // Table children are not added here, so a table's rows are not built by this
            // recursion.
            if (mibnode instanceof MIBTree && !(mibnode instanceof MIBTable)) {
                for (Enumeration e = ((MIBTree) mibnode).getChildren(mibVersion); e.hasMoreElements();) {
                    addMibNodeToTree(node, (MIBNode) e.nextElement(), excludedProduct, mibVersion);
                }
            }
        }
    }

    /**
     * A node must be visible itself. Among a product's direct children, only ids 1 and 3 are
     * shown, so a sibling with id 2 is hidden along with its subtree. Deeper nodes depend only on
     * their own flag.
     */
    private boolean isNodeVisible(MIBNode mibNode) {
        return mibNode.isVisible()
                && (!(mibNode.getParent() instanceof MIBProduct) || mibNode.getId() == 1L || mibNode.getId() == 3L);
    }

    /**
     * Works like addMibNodeToTree, but replaces the child at index instead of appending, so a
     * product keeps its position among its siblings. If the node is not visible, nothing is
     * replaced and the old child stays.
     */
    private void insertMibNodeToTree(MibTreeNode parent, MIBNode mibnode, int index, boolean excludedProduct,
            int mibVersion) {
        if (isNodeVisible(mibnode)) {
            MibTreeNode node = (mibnode instanceof MIBTable) ? new MibTreeTable(parent, mibnode, fspmc)
                    : new MibTreeNode(parent, mibnode, fspmc);

            node.setExcluded(excludedProduct);
            parent.setAt(node, index);

            if (mibnode instanceof MIBTree) {
                MIBTree tree = (MIBTree) mibnode;

                if (!(tree instanceof MIBTable)) {
                    for (Enumeration e = tree.getChildren(mibVersion); e.hasMoreElements();) {
                        addMibNodeToTree(node, (MIBNode) e.nextElement(), excludedProduct, mibVersion);
                    }
                }
            }
        }
    }

    /**
     * Links this tree to the status view's tree when that view exists. Expanding or collapsing a
     * status node expands or collapses the matching node here, and selecting a status node selects
     * it here. The status parsing listener is registered whether or not the status view exists.
     */
    @Override
    protected void initSync() {
        StatusView statusView = (StatusView) fspmc.getFspmcGUIManager().getViewById("Adv.StatusView");

        if (statusView != null) {
            FTree statusTree = statusView.getTree();

            // Tables, table entries and cells are left out because this tree does not show those
            // status nodes as expandable structure.
            statusTree.addTreeExpansionListener(new TreeExpansionListener() {

                public void treeExpanded(TreeExpansionEvent e) {
                    com.telteno.fspmc.ui.advanced.status.MibTreeNode statusTreeNode = (com.telteno.fspmc.ui.advanced.status.MibTreeNode) e
                            .getPath().getLastPathComponent();
                    MIBNode node = statusTreeNode.getMIBNode();

                    // Nodes that do not appear in this tree for the selected domain give a null
                    // tree node and are ignored.
                    if (node != null && !(node instanceof MIBTable) && !(node instanceof MIBTableEntry)
                            && !(node.getParent() instanceof MIBTableEntry)) {
                        MibTreeNode treeNode = getMibTreeNode(node);

                        if (treeNode != null) {
                            mibTree.expandPath(new TreePath(getTreeModel().getPathToRoot(treeNode)));
                        }
                    }
                }

                public void treeCollapsed(TreeExpansionEvent e) {
                    com.telteno.fspmc.ui.advanced.status.MibTreeNode statusTreeNode = (com.telteno.fspmc.ui.advanced.status.MibTreeNode) e
                            .getPath().getLastPathComponent();
                    MIBNode node = statusTreeNode.getMIBNode();

                    if (node != null && !(node instanceof MIBTable) && !(node instanceof MIBTableEntry)
                            && !(node.getParent() instanceof MIBTableEntry)) {
                        MibTreeNode treeNode = getMibTreeNode(node);

                        if (treeNode != null) {
                            mibTree.collapsePath(new TreePath(getTreeModel().getPathToRoot(treeNode)));
                        }
                    }
                }
            });

            // Only added paths are handled, so clearing the status selection leaves this tree's
            // selection alone.
            statusTree.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {
                    if (e.isAddedPath()) {
                        com.telteno.fspmc.ui.advanced.status.MibTreeNode statusTreeNode = (com.telteno.fspmc.ui.advanced.status.MibTreeNode) e
                                .getPath().getLastPathComponent();
                        MIBNode node = statusTreeNode.getMIBNode();

                        if (node != null && !(node instanceof MIBTableEntry)
                                && !(node.getParent() instanceof MIBTableEntry)) {
                            // false means no fallback to a parent: if the node is absent here, the
                            // current selection stays.
                            setSelectedOid(node.getNumberedOidString(), false);
                        }
                    }
                }
            });
        }

        // Rebuilds only when this view is current. The parsed host must be the selected domain, or
        // currentDomain.isDescendant(host) must hold.
        fspmc.getStatusManagerPrv().addStatusParsingListener(
                statusParsingListener = new StatusParsingListener() {

                    public void statusInfoAvailable(StatusParsingEvent event) {
                        if (PolicyView.this.isCurrentView()) {
                            Host host = event.getHost();
                            Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();

                            if (currentDomain != null && (host == currentDomain || currentDomain.isDescendant(host))) {
                                PolicyView.this.rebuildMIBTree(currentDomain);
                            }
                        }
                    }
                });
    }

    /**
     * Looks the tree node up by the MIB node's numbered OID, so a MIB node from any version
     * resolves to the tree node of the version shown for the domain.
     */
    private MibTreeNode getMibTreeNode(MIBNode node) {
        return getMibTreeNode(node.getNumberedOidString());
    }

    /**
     * Returns null when no domain is selected, the OID belongs to no known MIB, the node is absent
     * in the domain's version, or it is not showing. Otherwise it returns the tree node stored on
     * the MIB node under "PolicyViewTreeNode".
     */
    private MibTreeNode getMibTreeNode(String oid) {
        Domain selectedDomain = fspmc.getFspmcGUIManager().getSelectedDomain();

        if (selectedDomain != null) {
            MIB mib = fspmc.getMIBManager().getMib(oid);

            if (mib != null) {
                int mibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, selectedDomain);

                MIBNode mibNode = mib.getNode(oid, mibVersion);

                if (mibNode != null && mibNode.isShowing()) {
                    return (MibTreeNode) mibNode.getProperty("PolicyViewTreeNode");
                }
            }
        }

        return null;
    }

    /**
     * Opens the editor for the new selection only when this view is current and updates are not
     * suspended by a subtree rebuild.
     */
    private void addMibTreeSelectionListeners() {
        mibTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent event) {
                if (updateEditorOnSelectionChanged && PolicyView.this.isCurrentView()) {
                    if (updateEditorOnSelectionChangeImmediately) {
                        updateEditor();
                    } else {
                        updateEditorLater();
                    }
                }
            }
        });
    }

    /**
     * Public entry point that queues the rebuild on the EDT, with invalidation of the rebuilt
     * nodes.
     */
    public void rebuildMIBTree(final Domain domain) {
        // Rebuild on the EDT.
        EventQueueUtilities.invokeInEdt(new Runnable() {

            public void run() {
                rebuildMibTree(domain, true);
            }
        });
    }

    /**
     * Check the MIB versions and rebuild product subtrees if mib versions have
     * changed or a rebuild was requested.
     */
    private void rebuildMibTree(Domain domain, boolean invalidateMibTree) {
        // For every loaded product, compares the version it is shown in with the domain's version.
        // If they differ, or a rebuild was requested, it records the new version and rebuilds the
        // subtree. For example, showing 3 while the domain reports 4 rebuilds with 4, and the next
        // call with 4 skips the product unless a rebuild is requested again.
        for (MibTreeNode mibTreeCompany : loadedCompanies.values()) {
            for (Enumeration products = mibTreeCompany.children(); products.hasMoreElements();) {
                MibTreeNode mibTreeProduct = (MibTreeNode) products.nextElement();
                MIBProduct mibProduct = (MIBProduct) mibTreeProduct.getMibNode();
                MIB mib = mibProduct.getMIB();
                String shortName = mibProduct.getShortNumberedOIDString();

                // The stored version for this MIB, or its latest version if none has been stored
                // yet.
                int oldMibVersion = getShowingMibVersion(mib);
                int newMibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, domain);

                if ((newMibVersion != oldMibVersion) || rebuildMibs.contains(shortName)) {
                    boolean excludedProduct = fspmc.getPolicyManagerPrv().isProductExcluded(mib);

                    mibTreeProduct.setExcluded(excludedProduct);
                    // The version is stored before the rebuild, so lookups during the rebuild
                    // already use the new version.
                    setShowingMibVersion(mib, newMibVersion);
                    rebuildMibTreeImpl(mib, mibTreeCompany, mibTreeProduct, invalidateMibTree, excludedProduct,
                            newMibVersion);
                    // Clearing the request after the rebuild makes it a one-time request.
                    rebuildMibs.remove(shortName);
                }
            }
        }
    }

    /**
     * Rebuild entries for the particular products (if their MIB versions change
     * while some other products may still remain unchanged).
     */
    public void rebuildProducts(Set<String> mibs) {
        // The requests are kept even when no domain is selected, and they are carried out by the
        // next rebuildMibTree call. Here the rebuilt nodes are not invalidated, because
        // invalidateMibTree is passed as false.
        rebuildMibs.addAll(mibs);

        Domain domain = fspmc.getGUIManager().getSelectedDomain();
        if (domain != null) {
            rebuildMibTree(domain, false);
        }
    }

    /**
     * Rebuild product sub tree, retaining expansion and selection.
     */
    private void rebuildMibTreeImpl(MIB mib, MibTreeNode mibTreeCompany, MibTreeNode mibTreeProduct,
            boolean invalidateMibTree, boolean excludedProduct, int mibVersion) {
        // Replaces a product's subtree with a new one for mibVersion. Expanded nodes and the
        // selection are recorded by OID, because the old node objects are discarded. After the
        // swap they are found again by OID and re-expanded and reselected.
        TreePath selPath = mibTree.getSelectionPath();

        String selectedOid = null;
        MIB selectedMib = null;

        if (selPath != null) {
            MibTreeNode selNode = (MibTreeNode) selPath.getLastPathComponent();
            MIBNode selMIBNode = selNode.getMibNode();

            if (selMIBNode != null) {
                selectedOid = selMIBNode.getNumberedOidString();
                selectedMib = selMIBNode.getMIB();
            }
        }

        mibTreeProduct.setExcluded(excludedProduct);

        // OIDs of the expanded nodes under this product, taken before the nodes are replaced.
        List<String> expansionList = new ArrayList<String>(3);

        TreePath productPath = new TreePath(new Object[] {
            mibTreeRoot, mibTreeCompany, mibTreeProduct
        });
        // Returns null when nothing under the product is expanded, and that case is handled just
        // below.
        Enumeration<TreePath> exps = mibTree.getExpandedDescendants(productPath);

        if (exps != null) {
            while (exps.hasMoreElements()) {
                TreePath subPath = exps.nextElement();
                MibTreeNode mibTreeNode = (MibTreeNode) subPath.getLastPathComponent();
                mibTreeNode.setExcluded(excludedProduct);
                expansionList.add(mibTreeNode.getMibNode().getNumberedOidString());
            }
        }

        // Stops the selection listener from opening editors while the tree briefly loses and
        // regains its selection.
        this.updateEditorOnSelectionChanged = false;

        // The position of the old product node, where the new product node is placed.
        int index = mibTreeCompany.indexOf(mibTreeProduct);
        MIBProduct newMibProduct = mib.getCompany().getProduct();
        insertMibNodeToTree(mibTreeCompany, newMibProduct, index, excludedProduct, mibVersion);

        // Reads back the node now at index, which is the new product unless it was hidden and the
        // old node was kept.
        MibTreeNode newMibTreeProduct = mibTreeCompany.getChildAt(index);
        mibTreeModel.nodeStructureChanged(newMibTreeProduct);

        // Refreshes the new nodes' display state when the caller asked for it. update() passes
        // true, and rebuildProducts passes false.
        if (invalidateMibTree) {
            invalidateMibTreeNodeImpl(newMibTreeProduct);
        }

        this.updateEditorOnSelectionChanged = true;

        // OIDs that no longer exist in the new version, or are not showing, resolve to null and
        // are not expanded again.
        for (String oid : expansionList) {
            MIBNode mibNode = mib.getNode(oid, fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));

            if (mibNode != null) {
                MibTreeNode mibTreeNode = getMibTreeNode(mibNode);

                if (mibTreeNode != null) {
                    mibTreeNode.setExcluded(excludedProduct);

                    TreePath tpath = getPathToMibRoot(mibTreeNode);

                    mibTree.expandPath(tpath);
                }
            }
        }

        // Reselects only when the old selection was inside this MIB. Passing true walks up to the
        // nearest ancestor that still exists in the new version.
        if (mib == selectedMib) {
            setSelectedOid(selectedOid, true);
        }
    }

    /**
     * Builds the path by prepending each parent until the root is reached. A cell, for example,
     * gives root, company, product, the intermediate nodes, the table, the row and the cell.
     */
    private TreePath getPathToMibRoot(MibTreeNode mibTreeNode) {
        List<MibTreeNode> pathList = new ArrayList<MibTreeNode>(3);

        pathList.add(mibTreeNode);

        while ((mibTreeNode != mibTreeRoot) && (mibTreeNode != null)) {
            mibTreeNode = mibTreeNode.getParent();
            pathList.add(0, mibTreeNode);
        }

        return new TreePath(pathList.toArray());
    }

    /**
     * Order matters: nodes are expanded before they are selected, the viewport is scrolled after
     * both, and the listener is added last so the restore does not open an editor.
     */
    private void restoreUiState() {
        restoreExpansion();
        restoreSelection();
        restoreViewPosition();
        addMibTreeSelectionListeners();
    }

    /**
     * Company nodes are always expanded. Then each comma-separated OID in the saved property is
     * expanded. OIDs that cannot be resolved for the selected domain are skipped.
     */
    private void restoreExpansion() {
        expandCompanyNodes();

        String expansion = fspmc.getSessionManagerPrv().getProperty("fsa.ui.adv.policy.expansion");

        // A missing or blank property leaves only the companies expanded.
        if ((expansion != null) && (expansion.trim().length() > 0)) {
            StringTokenizer tokenizer = new StringTokenizer(expansion, ",");

            while (tokenizer.hasMoreTokens()) {
                expandMibTree(tokenizer.nextToken());
            }
        }
    }

    /**
     * Expands every company under the root, using the model attached to the tree.
     */
    private void expandCompanyNodes() {
        DefaultTreeModel mibTreeModel = getTreeModel();
        int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());

        for (int i = 0; i < companyCount; i++) {
            MibTreeNode treeNode = (MibTreeNode) mibTreeModel.getChild(mibTreeModel.getRoot(), i);
            TreePath path = new TreePath(mibTreeModel.getPathToRoot(treeNode));
            mibTree.expandPath(path);
        }
    }

    DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) mibTree.getModel();
    }

    private void expandMibTree(String oid) {
        MibTreeNode treeNode = getMibTreeNode(oid);

        if (treeNode != null) {
            TreePath path = new TreePath(getTreeModel().getPathToRoot(treeNode));
            mibTree.expandPath(path);
        }
    }

    /**
     * Does nothing when the tree has no companies. A blank or missing property, or an OID that
     * cannot be resolved, selects row 0, which is the first company because the root is hidden.
     */
    private void restoreSelection() {
        TreeModel mibTreeModel = mibTree.getModel();
        int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());

        if (companyCount > 0) {
            String selectedNodeOID = fspmc.getSessionManagerPrv().getProperty("fsa.ui.adv.policy.selection");

            if ((selectedNodeOID != null) && (selectedNodeOID.trim().length() > 0)) {
                // Check if we have a company saved
                StringTokenizer tokenizer = new StringTokenizer(selectedNodeOID, ".");

                // An OID with fewer than 8 dot-separated parts is treated as a company. For
                // example, "1.2.3.4.5.6.7" has 7 parts and is compared against each company node's
                // OID.
                if (tokenizer.countTokens() < 8) {
                    int i = 0;

                    for (i = 0; i < companyCount; i++) {
                        MibTreeNode node = (MibTreeNode) mibTreeModel.getChild(mibTreeModel.getRoot(), i);
                        MIBNode mibNode = node.getMibNode();

                        if (mibNode.getNumberedOidString().equals(selectedNodeOID)) {
                            setSelectedItem(mibNode);
                            break;
                        }
                    }

                    // The loop finished without a match, so the first row is selected instead.
                    if (i == companyCount) {
                        mibTree.setSelectionRow(0);
                    }
                    return;
                }

                // Longer OIDs are resolved through their MIB in the GUI manager's current version.
                // setSelectedItem then falls back to the nearest ancestor that exists.
                MIB mib = fspmc.getMibManagerPrv().getMib(selectedNodeOID);

                if (mib != null) {
                    MIBNode selectedNode = mib.getNode(selectedNodeOID,
                            fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));

                    if (selectedNode != null) {
                        setSelectedItem(selectedNode);
                    } else {
                        mibTree.setSelectionRow(0);
                    }
                } else // mib == null
                {
                    mibTree.setSelectionRow(0);
                }
            } else // selectedNodeOID == null or blank
            {
                mibTree.setSelectionRow(0);
            }
        }
    }

    /**
     * Scrolls the tree to the viewport position saved by saveViewPosition.
     */
    private void restoreViewPosition() {
        int viewPositionX = fspmc.getSessionManagerPrv().getIntProperty("fsa.ui.adv.policy.viewPosition.x");
        int viewPositionY = fspmc.getSessionManagerPrv().getIntProperty("fsa.ui.adv.policy.viewPosition.y");

        mibTreeScrollPane.getViewport().setViewPosition(new Point(viewPositionX, viewPositionY));
    }

    /**
     * Runs on the EDT. With zero or several selected domains, it shows a "noSelection" or
     * "multipleSelection" message instead of the tree. With exactly one, it rebuilds products
     * whose version changed, refreshes every node from the root, shows the tree and refreshes the
     * editor if this view is current.
     */
    @Override
    public void update() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                List<Domain> selectedDomains = fspmc.getFspmcGUIManager().getSelectedDomains();
                int selectedDomainsCount = selectedDomains.size();

                if (selectedDomainsCount != 1) {
                    statusLabel
                            .setText(ResourceUtils.getResourceString(((selectedDomainsCount > 1) ? "multipleSelection"
                                    : "noSelection")));
                    getContentPanelLayout().show(statusLabel);
                } else {
                    MibTreeNode.fillImageSet(fspmc.getSessionManagerPrv().getFSAHome());
                    // Rebuilds only products whose version differs or whose rebuild was requested.
                    // The root invalidation below still refreshes every product.
                    rebuildMibTree(fspmc.getGUIManager().getSelectedDomain(), true);
                    invalidateMibTreeNodeImpl(mibTreeRoot);

                    getContentPanelLayout().show(getSplitPane());

                    if (isCurrentView()) {
                        updateEditor();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the single node for oid. Nothing happens while the tree is hidden or the OID does
     * not resolve for the selected domain.
     */
    public void update(String oid) {
        if (isEnabled()) {
            MibTreeNode mibTreeNode = getMibTreeNode(oid);
            if (mibTreeNode != null) {
                mibTreeNode.nodeChanged();
            }
        }
    }

    public FTree geTree() {
        return this.mibTree;
    }

    /**
     * Returns the selected node's MIB node, or null when getSelectedTreeNode gives no node.
     */
    public MIBNode getSelectedMibNode() {
        MibTreeNode treeNode = getSelectedTreeNode();

        if (treeNode != null) {
            return treeNode.getMibNode();
        } else {
            return null;
        }
    }

    /**
     * Returns null while the tree is hidden and whenever the selection count is not exactly one.
     */
    public MibTreeNode getSelectedTreeNode() {
        if (isEnabled() && (mibTree.getSelectionCount() == 1)) {
            return (MibTreeNode) mibTree.getLastSelectedPathComponent();
        } else {
            return null;
        }
    }

    public void setSelectedItem(MIBNode mibNode) {
        setSelectedOid((mibNode != null) ? mibNode.getNumberedOidString() : null, true);
    }

    private MibTreeNode setSelectedOid(String oid, boolean selectParentIfAbsent) {
        if (oid != null) {
            MibTreeNode mibTreeNode = getMibTreeNode(oid);

            if (selectParentIfAbsent) {
                while (mibTreeNode == null) {
                    int dotIndex = oid.lastIndexOf('.');

                    if (dotIndex == -1) {
                        break;
                    }
                    oid = oid.substring(0, dotIndex);
                    mibTreeNode = getMibTreeNode(oid);
                }
            }

            if (mibTreeNode != null) {
                selectTreeNode(mibTreeNode);
                return mibTreeNode;
            }
        } else {
            // A null oid clears the selection and returns null.
            mibTree.clearSelection();
        }

        return null;
    }

    /**
     * Also scrolls the path into view. The selection listener may then open the editor for it.
     */
    private void selectTreeNode(TreeNode treeNode) {
        TreePath path = new TreePath(getTreeModel().getPathToRoot(treeNode));
        mibTree.setSelectionPath(path);
        mibTree.scrollPathToVisible(path);
    }

    /**
     * Uses the tree's visibility as the view's enabled state. getSelectedTreeNode and
     * update(String) rely on it.
     */
    public boolean isEnabled() {
        return mibTree.isVisible();
    }

    /**
     * Public form of the invalidation, posted to the EDT so it can be called from listener
     * threads.
     */
    public void invalidateMIBTreeNode(final MibTreeNode currentMibTreeNode) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                invalidateMibTreeNodeImpl(currentMibTreeNode);
            }
        });
    }

    /**
     * Refreshes a node and its subtree. If the selection was a table, row or cell inside that
     * subtree, it is recorded first and selected again afterwards. Other kinds of selection are
     * not recorded.
     */
    private void invalidateMibTreeNodeImpl(MibTreeNode currentMibTreeNode) {
        // Currently, we support just preserving table selection in the tree.

        TableSelectionState selectionState = saveTableSelection(currentMibTreeNode);

        invalidateMibTreeNodeRecursively(currentMibTreeNode);

        if (selectionState != null) {
            restoreTableSelection(selectionState);
        }
    }

    // Save selection on the tree node to be invalidated and its descendants.
    private TableSelectionState saveTableSelection(MibTreeNode currentMibTreeNode) {
        // Returns null when nothing is selected, the selection lies outside the subtree, or the
        // selection is not table-related. For a cell with id 5, it records the table OID, the Row
        // held by the cell's parent node, and 5.
        MibTreeNode selectedTreeNode = this.getSelectedTreeNode();

        if ((selectedTreeNode != null) && (selectedTreeNode == currentMibTreeNode
                || currentMibTreeNode.isMyDescendant(selectedTreeNode))) {
            MIBNode mibNode = selectedTreeNode.getMibNode();

            // A table records only its own OID. A row records the table OID and its Row. A cell
            // records the table OID, the parent row's Row and the cell's id.
            if (mibNode instanceof MIBTable) {
                return new TableSelectionState(mibNode.getNumberedOidString(), null, -1L);
            } else if (mibNode instanceof MIBTableEntry) {
                return new TableSelectionState(mibNode.getParent().getNumberedOidString(), (Row) selectedTreeNode
                        .getValue(), -1L);
            } else if (mibNode.getParent() instanceof MIBTableEntry) {
                Row row = (Row) selectedTreeNode.getParent().getValue();

                return new TableSelectionState(mibNode.getParent().getParent().getNumberedOidString(), row, mibNode
                        .getId());
            }
        }

        return null;
    }

    // Restores MIB's table selection in the tree
    private void restoreTableSelection(TableSelectionState selectionState) {
        // Finds the table again by OID, then the row by value, then the column by id. Each step
        // that fails leaves the selection at the last level found. For example, a row that moved
        // from index 4 to 2 is found at 2. A row that no longer exists leaves the table selected.
        MibTreeNode treeNode = getMibTreeNode(selectionState.oid);

        if ((treeNode != null) && (selectionState.row != null)) {
            RITable table = (RITable) treeNode.getValue();

            // The table's data comes from the table tree node's value. A result of -1 means the
            // row was not found.
            int rowIndex = table.searchRow(selectionState.row);

            if (rowIndex != -1) {
                treeNode = treeNode.getChildAt(rowIndex);

                if (selectionState.columnId != -1L) {
                    MibTreeNode columnMibTreeNode = findChildMibTreeNodeById(treeNode, selectionState.columnId);

                    if (columnMibTreeNode != null) {
                        treeNode = columnMibTreeNode;
                    }
                }
            }
        }

        // The table is selected even when only it could be found. If the table itself cannot be
        // resolved, nothing is selected.
        if (treeNode != null) {
            selectTreeNode(treeNode);
        }
    }

    /**
     * Scans only the direct children and returns the first one whose MIB node has the given id.
     * Children without a MIB node are skipped.
     */
    private MibTreeNode findChildMibTreeNodeById(MibTreeNode treeNode, long id) {
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            MibTreeNode childNode = treeNode.getChildAt(i);
            MIBNode mibNode = childNode.getMibNode();

            if ((mibNode != null) && (mibNode.getId() == id)) {
                return childNode;
            }
        }

        return null;
    }

    // Invalidate this MIBTreeNode and its descendants recursively, skipping
    // table entry nodes.
    private void invalidateMibTreeNodeRecursively(MibTreeNode treeNode) {
        // Visible nodes that have a MIB node are redrawn at once with nodeChanged. Hidden or
        // collapsed nodes are only invalidated. Table entry children are not recursed into, so
        // rows stay as they are while their table is refreshed.
        if (mibTree.isVisible(new TreePath(mibTreeModel.getPathToRoot(treeNode)))
                && (treeNode.getMibNode() != null)) {
            treeNode.nodeChanged();
        } else {
            treeNode.invalidate();
        }

        Enumeration children = treeNode.children();

        while (children.hasMoreElements()) {
            MibTreeNode child = (MibTreeNode) children.nextElement();

            if (!(child.getMibNode() instanceof MIBTableEntry)) {
                invalidateMibTreeNodeRecursively(child);
            }
        }
    }

    /**
     * Shows the node for oid in this view. It switches to this view if needed and selects the node
     * with an immediate editor update. A cell is shown by selecting its table, and a non-table
     * subtree is also expanded. Returns false when the MIB or the node cannot be found in the GUI
     * manager's current version.
     */
    @Override
    public boolean locateOid(String oid, int rowIndex) {
        MIB mib = fspmc.getMibManagerPrv().getMib(oid);

        if (mib != null) {
            MIBNode mibNode = mib.getNode(oid, fspmc.getFspmcGUIManager().getCurrentMIBVersion(mib));

            if (mibNode != null) {
                // TODO: support table row index

                if (!isCurrentView()) {
                    fspmc.getFspmcGUIManager().setCurrentView(this);
                }

                MIBNode mibNodeToSelect;
                if (mibNode.getParent() instanceof MIBTableEntry) {
                    final MIBTable parentTable = (MIBTable) mibNode.getParent().getParent();
                    mibNodeToSelect = parentTable;

                    // The table's tree node is refreshed before it is selected, so its rows
                    // reflect the current data.
                    invalidateMIBTreeNode((MibTreeTable) parentTable.getProperty("PolicyViewTreeNode"));
                } else {
                    mibNodeToSelect = mibNode;

                    if (mibNode instanceof MIBTree && !(mibNode instanceof MIBTable)) {
                        expandMibTree(mibNode.getNumberedOidString());
                    }
                }

                // The flag is reset in finally, so a failed selection cannot leave later
                // selections updating the editor immediately.
                updateEditorOnSelectionChangeImmediately = true;
                try {
                    this.setSelectedItem(mibNodeToSelect);
                } finally {
                    updateEditorOnSelectionChangeImmediately = false;
                }
                getEditorPane().requestFocus();

                return true;
            }
        }

        // Couldn't locate the requested oid in the current product-specific
        // view of this MIB
        return false;
    }

    /**
     * State is always saved, even when exiting. The listeners are removed only when the view is
     * closed without exiting.
     */
    @Override
    public void dispose(boolean exiting) {
        saveState();

        super.dispose(exiting);

        if (!exiting) {
            removeProductsVersionListener();

            StatusManagerPrv statusManager = fspmc.getStatusManagerPrv();

            statusManager.removeInitialParsingListener(ispListener);
            statusManager.removeStatusParsingListener(statusParsingListener);
            fspmc.getPolicyManagerPrv().removePolicyDataListener(policyDataListener);
            fspmc.getMibManagerPrv().removeMIBListener(mibListener);
            fspmc.getPolicyManagerPrv().removePolicyChangeListener(null, null, null, policyChangeListener);
            fspmc.getStatusManagerPrv().removeMibVersionListener(mibVersionListener);
        }
    }

    private void saveState() {
        saveDividerLocation();
        saveExpansion();
        saveSelection();
        saveViewPosition();
    }

    private void saveDividerLocation() {
        fspmc.getSessionManager().setIntProperty("fsa.ui.policy.dividerLocation",
                this.getSplitPane().getDividerLocation());
    }

    /**
     * Saves the OIDs of all expanded nodes except the root, company nodes included, joined by
     * commas. A company and one product expanded give "companyOid,productOid". When nothing is
     * expanded, the property is removed.
     */
    private void saveExpansion() {
        Object mibTreeRoot = mibTree.getModel().getRoot();
        Enumeration<TreePath> expandedDescendants = mibTree.getExpandedDescendants(new TreePath(mibTreeRoot));

        if (expandedDescendants != null) {
            StringBuilder expansionBuilder = new StringBuilder();

            while (expandedDescendants.hasMoreElements()) {
                TreePath descendant = expandedDescendants.nextElement();
                MibTreeNode node = (MibTreeNode) descendant.getLastPathComponent();

                if (node != mibTreeRoot) {
                    if (expansionBuilder.length() > 0) {
                        expansionBuilder.append(',');
                    }

                    expansionBuilder.append(node.getMibNode().getNumberedOidString());
                }
            }

            String expansion = expansionBuilder.toString();
            fspmc.getSessionManagerPrv().setProperty("fsa.ui.adv.policy.expansion", expansion);
        } else {
            fspmc.getSessionManagerPrv().removeProperty("fsa.ui.adv.policy.expansion");
        }
    }

    /**
     * A selected row or cell is saved as its table, so restoreSelection gets an OID it can resolve
     * directly. No selection, or a node without a MIB node, removes the property.
     */
    private void saveSelection() {
        MibTreeNode selectedNode = this.getSelectedTreeNode();

        if (selectedNode != null) {
            if (selectedNode instanceof MibTreeRow) {
                selectedNode = selectedNode.getParent();
            } else if (selectedNode.getParent() instanceof MibTreeRow) {
                selectedNode = selectedNode.getParent().getParent();
            }

            MIBNode mibNode = selectedNode.getMibNode();

            if (mibNode != null) {
                fspmc.getSessionManagerPrv().setProperty("fsa.ui.adv.policy.selection",
                        mibNode.getNumberedOidString());
            } else {
                fspmc.getSessionManagerPrv().removeProperty("fsa.ui.adv.policy.selection");
            }
        } else {
            fspmc.getSessionManagerPrv().removeProperty("fsa.ui.adv.policy.selection");
        }
    }

    /**
     * Saves the top-left corner of the visible area, which restoreViewPosition uses to scroll
     * back.
     */
    private void saveViewPosition() {
        Point viewPosition = mibTreeScrollPane.getViewport().getViewPosition();

        fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.adv.policy.viewPosition.x", viewPosition.x);
        fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.adv.policy.viewPosition.y", viewPosition.y);
    }
}
