/*
 * Shows the MIB tree of each loaded product MIB, grouped under company nodes, in a
 * single-selection Swing tree, and keeps that tree in step with the selected policy domain and the
 * status view. Listeners registered by initUI and initSync react to parsing completion, domain
 * selection, view switching, policy data changes, new or updated MIBs and status parsing by
 * calling update or rebuildMIBTree. update either shows a status label or refreshes the tree, on
 * the event dispatch thread when the domain's policy data is loaded and otherwise on a background
 * InvalidateThread. A rebuild swaps a product branch for one built at the MIB version the status
 * manager reports for the domain, then restores expansion and selection by numbered OID. Tree
 * nodes are reached from MIB nodes through the "PolicyViewTreeNode" property, and dispose saves
 * expansion, selection and scroll position to session properties that restoreUIState reads back.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.mib.MIBListener;
import com.telteno.fsa.policydata.PolicyDataAdapter;
import com.telteno.fsa.policydata.PolicyDataEvent;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fsa.status.InitialParsingAdapter;
import com.telteno.fsa.status.InitialParsingEvent;
import com.telteno.fsa.status.InitialParsingListener;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.status.StatusParsingEvent;
import com.telteno.fsa.status.StatusParsingListener;
import com.telteno.fsa.ui.FSAView;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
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

/**
 * Swing view that builds company, product and MIB node branches as MibTreeNode objects and shows
 * them in mibTreeControl inside mibTreeControlPane.
 */
public final class PolicyView extends FSAView implements PolicyViewConsts, Debug
{
	/** Identifier for this view */
	public static final String VIEW_ID="Adv.PolicyView";
	
	/** Trace */
	static final JTrace T = JTrace.CREATE_TRACE();
	
	/**
	* The mib tree control shown in the tree view.
	*/
	final FTree mibTreeControl = new FTree();
	
	/**
	 * Shown in the scroll pane instead of the tree when no domain is selected, when several are
	 * selected, or while the background thread updates; the pane is built with this label as its
	 * first view.
	 */
	final JLabel statusLabel = new FLabel();
	
	/**
	* The scroll pane containing the mibTreeControl.
	*/
	final FScrollPane mibTreeControlPane = new FScrollPane(statusLabel);
	
	/**
	* The thread used for validating the tree node status values.
	*/
	Thread invalidateThread = null;
	
	/**
	* The root of the MibTreeNode tree.
	*/
	MibTreeNode mibTreeRoot = null;
	
	/**
	* The model of the MIB tree JTree.
	*/
	DefaultTreeModel mibTreeModel = null;
	
	/**
	 * Company tree nodes keyed by the company's numbered OID string when added through
	 * addMIBToTree, so that the products of one company share a node; rebuildMIBTree walks its
	 * values to reach every product node.
	 */
	private Map loadedCompanies = new Hashtable(1, 1.0f);
	/**
	 * MIB name mapped to the Integer MIB version the tree branch was last built with; when a MIB
	 * has no entry, rebuildMIBTree takes the MIB's latest version as the one showing.
	 */
	private Map mibVersionsShowing = new Hashtable(3);

	/**
	 * Cleared by rebuildMIBTreeImpl while a product branch is swapped and refreshed, so that
	 * selection events fired during the swap do not push an editor update.
	 */
	boolean updateEditorOnSelectionChanged = true;
	/**
	 * Gates the update of the static MibTreeTable.selectedRow and selectedColumn in the tree
	 * selection listener.
	 */
	boolean updateSelectionOnSelectionChanged = true;

	/**
	 * Short numbered OID strings of products that must be rebuilt even if their MIB version is
	 * unchanged; filled by rebuildProducts and emptied product by product as rebuildMIBTree
	 * handles each one.
	 */
	private Set rebuildMibs = new HashSet();
	
	/**
	* The listener checks if status for any of the displayed Products_Version
	* is changed and, in this case, updates the MIB Tree accordingly.
	*/
	private final BatchStatusChangeListener Products_Version_Listener = new BatchStatusChangeListener()
	{
		// The OIDs are the product ".2.1" nodes registered in addProductsVersionListener, so two
		// getParent steps reach the product node: for product P the event OID is P.2.1, its parent
		// is P.2 and its grandparent is P, whose tree node is repainted.
		public final void batchStatusChanged(BatchStatusChangeEvent e)
		{
			Set oidSet = e.getOIDs();
			Iterator iterator = oidSet.iterator();
			while (iterator.hasNext())
			{
				String oid = (String)iterator.next();
				
				// The domain and the MIB are looked up again for each OID; with no current domain,
				// or an OID whose MIB is not known, that OID is skipped.
				Domain domain = fsa.getDomainManagerPrv().getCurrentDomain();
				MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
				if (domain != null && mib != null)
				{
					int mibVersion = fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, domain);
					MibTreeNode mibTreeNode = (MibTreeNode)mib.getNode(oid, mibVersion)
						.getParent().getParent().getProperty("PolicyViewTreeNode");
					if (mibTreeNode != null) mibTreeNode.nodeChanged();
				}
			}
		}
	};

	/**
	 * These listener references are kept only so that dispose can unregister exactly the instances
	 * that initUI and initSync registered.
	 */
	private InitialParsingListener ispListener;
	private DomainManagerPrv.DelayedSelectionListener delayedSelectionListener;
	private DomainManagerPrv.InterruptedSelectionListener interruptedSelectionListener;
	private ChangeListener viewChangeListener;
	private PolicyDataAdapter policyDataListener;
	private MIBListener mibListener;
	private StatusParsingListener statusParsingListener;

	/**
	 * Loads the node image set before building the UI; no listeners are registered here, so initUI
	 * must be called before the view reacts to any event.
	 */
	public PolicyView(FsaPrivateApi fsa)
	{
		super(fsa);
		MibTreeNode.fillImageSet(fsa.getSessionManagerPrv().getFSAHome());
		createUI();
	}


	public String getID()
	{
		return VIEW_ID;
	}

	/**
	 * The view tracks no current item by OID: getCurrentItem always returns null and
	 * setCurrentItem ignores its argument.
	 */
	public String getCurrentItem()
	{
		return null;
	}

	public void setCurrentItem(String oid)
	{
	}

	/**
	 * Row height -1 lets the cell renderer size each row; the hidden root with root handles makes
	 * the company nodes appear as top-level rows, and single selection is what getSelectedItem
	 * relies on when it checks for exactly one selected row.
	 */
	private void createUI()
	{
		mibTreeControl.setRowHeight(-1);
		mibTreeControl.setRootVisible(false);
		mibTreeControl.setShowsRootHandles(true);
		mibTreeControl.setAutoscrolls(true);
		mibTreeControl.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		statusLabel.setVerticalAlignment(SwingConstants.TOP);
		mibTreeControlPane.getViewport().setBackground(UIManager.getColor("Tree.background"));
		// Mask 5 matches what adjustBorderMask sets when the message view is hidden.
		mibTreeControlPane.setBorderMask(5);
	}
	
	/**
	 * Registers the parsing, MIB, domain selection, view change and policy data listeners; the
	 * status view listeners are added separately in initSync.
	 */
	public void initUI()
	{
		addISPListener();
		addMIBListeners();
		addDomainSelectionListeners();
		addProductPaneSelectionListener();
		addPolicyDataListener();
	}

	private void addISPListener()
	{
		// Parsing completion may be reported on any thread, so update is routed through
		// EventQueueUtilities.invokeInEDT to touch the Swing tree on the event dispatch thread.
		fsa.getStatusManagerPrv().addInitialParsingListener(ispListener = new InitialParsingAdapter()
		{
			public void initialParsingComplete(InitialParsingEvent event)
			{
				EventQueueUtilities.invokeInEDT(new Runnable() {
					public void run() {
						update();
					}
				});
			}
		});
	}

	private void addDomainSelectionListeners()
	{
		fsa.getGUIManagerPrv().getPolicyDomainView()
			.addDelayedSelectionListener(delayedSelectionListener = new DomainManagerPrv.DelayedSelectionListener()
		{
			// Reacts only while this view is the current one: it starts batch status listening for
			// the newly selected domain and refreshes the tree for it.
			public void valueChanged(TreeSelectionEvent e)
			{
				if (isCurrentView())
				{
					addProductsVersionListener(fsa.getDomainManagerPrv().getCurrentDomain());
					update();
				}
			}
		});

		fsa.getGUIManagerPrv().getPolicyDomainView()
			.addInterruptedSelectionListener(interruptedSelectionListener = new DomainManagerPrv.InterruptedSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				// The last component of the old lead path is the domain that was selected before,
				// so its batch listener is removed and only the active domain keeps notifying this
				// view.
				TreePath path = e.getOldLeadSelectionPath();
				if (path != null)
				{
					Domain domain = (Domain)path.getLastPathComponent();
					removeProductsVersionListener(domain);
				}
			}
		});
	}

	private void addProductPaneSelectionListener()
	{
		fsa.getGUIManagerPrv().addViewChangeListener(viewChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// On becoming the current view the tree is refreshed and product version listening
				// starts; on leaving, listening for the current domain stops, so hidden views get
				// no batch events.
				if (isCurrentView())
				{
					update();
					addProductsVersionListener(fsa.getDomainManagerPrv().getCurrentDomain());
				}
				else
				{
					removeProductsVersionListener(fsa.getDomainManagerPrv().getCurrentDomain());
				}
			}
		});
	}

	/**
	 * Collects, for each product MIB, the product OID plus ".2.1" (product P gives P.2.1) and
	 * registers Products_Version_Listener for those OIDs on the domain; a null domain registers
	 * nothing.
	 */
	private void addProductsVersionListener(Domain domain)
	{
		if (domain != null)
		{
			FHashSet list = new FHashSet(29);
			Iterator mibsIterator = fsa.getMIBManagerPrv().getProductMIBs().iterator();
			while (mibsIterator.hasNext())
			{
				String pvnOID = ((MIB)mibsIterator.next()).getCompany()
							.getProduct().getNumberedOIDString() + ".2.1";
				list.add(pvnOID);
			}
			fsa.getStatusManagerPrv().addBatchStatusChangeListener(
				domain, list, Products_Version_Listener);
		}
	} // addProductsVersionListener(Domain domain)


	/**
	 * Builds the same OID set as addProductsVersionListener so that the status manager receives
	 * the same domain, OIDs and listener it was registered with.
	 */
	private void removeProductsVersionListener(Domain domain)
	{
		if (domain != null)
		{
			FHashSet list = new FHashSet(29);
			Iterator mibsIterator = fsa.getMIBManagerPrv().getProductMIBs().iterator();
			while (mibsIterator.hasNext())
			{
				String pvnOID = ((MIB)mibsIterator.next()).getCompany()
					.getProduct().getNumberedOIDString() + ".2.1";
				list.add(pvnOID);
			}
			fsa.getStatusManagerPrv().removeBatchStatusChangeListener(
				domain, list, Products_Version_Listener);
		}
	} // removeProductsVersionListener(Domain domain)

	private void addPolicyDataListener()
	{
		// Any change of the current policy data triggers a full update, which either shows the
		// status label or refreshes the tree.
		fsa.getPolicyDataManagerPrv().addPolicyDataListener(policyDataListener = new PolicyDataAdapter()
		{
			public void currentPolicyDataChanged(PolicyDataEvent event)
			{
				update();
			}
		});
	}

	/**
	* Adds a MIBListener listening to changes in the MIB list.
	*/
	private void addMIBListeners()
	{
		fsa.getMIBManagerPrv().addMIBListener(mibListener = new MIBListener()
		{
			/**
			* When a new MIB is received, add the new MIB to the MIB tree.
			*/
			public final void newMIBAvailable(MIBEvent e)
			{
				// The event index points into the product MIB list; insertMIBAtToTree places the
				// MIB by company and product ID and does not use this index.
				int mibIndex = e.getMIBIndex();
				MIB mib = (MIB)fsa.getMIBManagerPrv().getProductMIBs().get(mibIndex);
				insertMIBAtToTree(mib, mibIndex);
			}
			
			/**
			* When an existing MIB is updated, mark the product node with a comment.
			*/
			public final void MIBUpdated(MIBEvent e)
			{
				// An updated MIB does not rebuild the tree here; only its product node, if it has
				// one, gets the "newMIBAvailable" resource text as its comment.
				MIB mib = (MIB)fsa.getMIBManagerPrv().getProductMIBs().get(e.getMIBIndex());
				Domain selectedDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
				fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, selectedDomain);
				MIBProduct product = mib.getCompany().getProduct();
				MibTreeNode mibTreeProduct = (MibTreeNode)product
					.getProperty("PolicyViewTreeNode");
				if (mibTreeProduct != null)
				{
					mibTreeProduct.setComments(Resources.get("newMIBAvailable"));
				}
			}
		});
	}
	
	/**
	* Initializes the MIB Tree in PolicyView.
	*/
	public final void initAndCreateMibTree()
	{
		// A new root and model replace any previous tree, and loadedCompanies is cleared so each
		// company node is created again for the new root.
		mibTreeRoot = new MibTreeNode(fsa);
		mibTreeModel = new DefaultTreeModel(mibTreeRoot);
		((JTree)getUIComponent()).setModel(mibTreeModel);

		loadedCompanies.clear();
		Iterator mibsIterator = fsa.getMIBManagerPrv().getProductMIBs().iterator();
		while(mibsIterator.hasNext())
		{
			addMIBToTree((MIB)mibsIterator.next());
		}
	}
	
	/**
	 * Adds a company/product branch to the tree.
	 */
	private void addMIBToTree(MIB mib)
	{
	    // Retrieve company branch in the tree.
		MIBCompany companyMIBNode = mib.getCompany();
		// New companies are appended at the end of the root in MIB list order; a company already
		// present reuses its node.
		MibTreeNode companyTreeNode = (MibTreeNode)loadedCompanies.get(companyMIBNode.getNumberedOIDString());
		if(companyTreeNode == null)
		{
			// Company branch not found! Create the node.
			companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fsa);
			loadedCompanies.put(companyMIBNode.getNumberedOIDString(), companyTreeNode);
			mibTreeRoot.add(companyTreeNode);
		}

		MIBProduct productMIBNode = companyMIBNode.getProduct();
		
		// The excluded flag comes from the policy manager by the product's short numbered OID and
		// is passed down to every node of the product branch.
		boolean excludedProduct = fsa.getPolicyManagerPrv()
				.isExcludedProduct(productMIBNode.getShortNumberedOIDString());
		addMIBNodeToTree(companyTreeNode, productMIBNode, excludedProduct);
	} // addMIBToTree(MIB mib)
	
	/**
	 * Adds an incoming MIB to the tree at the correct place by MIB id
	 * @param mib - new MIB
	 * @param index - OBSOLETE
	 */
	private void insertMIBAtToTree(MIB mib, int index)
	{
		// Retrieve company branch in the tree.
		MIBCompany companyMIBNode = mib.getCompany();
		// Companies and products are matched by numeric MIB node ID rather than by OID string.
		long newCompanyID = companyMIBNode.getID(),
			newProductID = companyMIBNode.getProduct().getID();
		// find the corresponding company node
		int companyIdx = 0, insertCompanyIndex = 0;
		MibTreeNode companyTreeNode = null;
		// The loop breaks at the first company whose ID equals the new one; if none does,
		// companyIdx ends equal to the child count, which the next test uses as "not found".
		for(; companyIdx<mibTreeRoot.getChildCount(); companyIdx++)
		{
			companyTreeNode = (MibTreeNode)mibTreeRoot.getChildAt(companyIdx);
			if((companyTreeNode.getMIBNode().getID()) == newCompanyID)
			{
				break;
			} // company IDs match
			else
			if((companyTreeNode.getMIBNode().getID()) > newCompanyID)
			{
				insertCompanyIndex++;
			} // company IDs do NOT match
		} // for(companyIdx)
		// Inserting through insertAt bypasses the model, so nodesWereInserted is needed for the
		// JTree to show the new company row.
		if(companyIdx == mibTreeRoot.getChildCount())
		{ // company was not found: add it
			companyTreeNode = new MibTreeNode(mibTreeRoot, companyMIBNode, fsa);
			loadedCompanies.put(companyMIBNode.getName(), companyTreeNode);
			mibTreeRoot.insertAt(companyTreeNode, insertCompanyIndex);
	        mibTreeModel.nodesWereInserted(mibTreeRoot, new int[] { insertCompanyIndex });
		} // if company not found
		// product node must not be in the tree yet. Find the right place
		int insertAt = 0;
		// Counts the leading products whose ID is below the new product ID, stopping at the first
		// that is not; nextElement is consumed in the condition. With product IDs 2, 5, 9 and a
		// new ID 7, insertAt ends as 2, keeping ascending order.
		Enumeration products = companyTreeNode.children();
		while(products.hasMoreElements()
			&& ((MibTreeNode)products.nextElement()).getMIBNode().getID() < newProductID)
		{
			insertAt++;
		} // before the new MIB

		// insert the new MIB here
		MibTreeNode productTreeNode = new MibTreeNode(companyTreeNode, companyMIBNode.getProduct(), fsa);
		companyTreeNode.insertAt(productTreeNode, insertAt);
        mibTreeModel.nodesWereInserted(companyTreeNode, new int[] { insertAt });
		
		boolean excludedProduct = fsa.getPolicyManagerPrv()
				.isExcludedProduct(companyMIBNode.getProduct().getShortNumberedOIDString());
		Enumeration e = companyMIBNode.getProduct().getChildren();
		while (e.hasMoreElements())
		{				
			// add the product's children
			addMIBNodeToTree(productTreeNode, (MIBNode)e.nextElement(), excludedProduct);
		} // while
		// The children were added without per-node events, so the whole product branch is reported
		// as changed before update refreshes the values.
		mibTreeModel.nodeStructureChanged(productTreeNode);
		update();
	} // insertMIBAtToTree

	/**
	* Adds a MIBNode to the tree.
	* Parameter parent is the MibTreeNode for the MIBNode that
	* contains the MIBNode mibnode.
	* If mibnode is a MIBTree, all the descendants of mibnode are
	* added as well, except when mibnode is a MIBTable.
	* @param excludedProduct if the product is excluded
	*/
	private void addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode, boolean excludedProduct)
	{
		// A version of -1 means no specific MIB version, so the plain getChildren enumeration is
		// used all the way down.
		addMIBNodeToTree(parent, mibnode, excludedProduct, -1);
	} // addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode)

	/**
	 * Skips invisible nodes and, directly under a product, every child except IDs 1 and 3; tables
	 * become MibTreeTable nodes whose MIB children are not added here, while other MIBTree nodes
	 * are added recursively with the same excluded flag and version. Nodes are added with
	 * parent.add, which raises no model event, so callers must report the structure change.
	 */
	private void addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode, boolean excludedProduct, int newMibVersion)
	{
		try
		{
			if (!mibnode.isVisible())
			{
				return;
			}
			// Under a product node only the children with ids 1 and 3 are shown
			if (parent.getMIBNode() instanceof MIBProduct
				&& mibnode.getID() != 1L
				&& mibnode.getID() != 3L)
			{
				return;
			}
			final MibTreeNode node = mibnode instanceof MIBTable ?
				(MibTreeNode)new MibTreeTable(parent, mibnode, fsa) :
				new MibTreeNode(parent, mibnode, fsa);
			node.setExcluded(excludedProduct);
			parent.add(node);

			if (mibnode instanceof MIBTree &&
				!(mibnode instanceof MIBTable)
				)
			{
				Enumeration e;
				// With a specific version the children are taken for that version and the version
				// is passed on, so the whole branch matches one MIB version.
				if (newMibVersion != -1)
				{
					e = ((MIBTree)mibnode).getChildren(newMibVersion);
					while (e.hasMoreElements())
					{
						addMIBNodeToTree(node, (MIBNode)e.nextElement(),
																			excludedProduct, newMibVersion);
					}
				} else
				{
					e = ((MIBTree)mibnode).getChildren();
					while (e.hasMoreElements())
					{
						addMIBNodeToTree(node, (MIBNode)e.nextElement(), excludedProduct);
					}
				}

			} // if mibnode is a MIBTree and not a MIBTable
		} // try
		catch(Throwable e)
		{
			throw e;
		} // catch
	} // addMIBNodeToTree(MibTreeNode parent, MIBNode mibnode)

	/**
	 * Same filters and node types as addMIBNodeToTree, but the new node replaces the child at
	 * index through setAt instead of being appended; rebuildMIBTreeImpl uses it to swap a product
	 * branch in place, keeping its position among the company's products.
	 */
	private void insertMIBNodeToTree(MibTreeNode parent, MIBNode mibnode,
																	 int index, boolean excludedProduct,
																	 int newMibVersion
																	 )
	{
		try
		{
			if(!mibnode.isVisible())
				return;
			if(parent.getMIBNode() instanceof MIBProduct
					&& mibnode.getID() != 1L
					&& mibnode.getID() != 3L)
				return;
			MibTreeNode node = mibnode instanceof MIBTable ?
				(MibTreeNode)new MibTreeTable(parent, mibnode, fsa) :
				new MibTreeNode(parent, mibnode, fsa);
			node.setExcluded(excludedProduct);
			// Replacing at the same index keeps the product's position; the caller reads the new
			// node back with getChildAt(index).
			parent.setAt(node, index); // replacing existing
			if(mibnode instanceof MIBTree)
			{
				MIBTree tree = (MIBTree)mibnode;
				// A table replaces the old node but gets no MIB children here, as in
				// addMIBNodeToTree.
				if(tree instanceof MIBTable)
					return;
				Enumeration e;
				if(newMibVersion != -1)
					e = tree.getChildren(newMibVersion);
				else
					e = tree.getChildren();
				while(e.hasMoreElements())
				{
					if(newMibVersion != -1)
						addMIBNodeToTree(node, (MIBNode)e.nextElement(), excludedProduct, newMibVersion);
					else
						addMIBNodeToTree(node, (MIBNode)e.nextElement(), excludedProduct);
				} // while
			} // mibnode is tree
		} // try
		catch(Throwable e)
		{
			throw e;
		} // catch
	}
	
	/**
	* Adds the following listeners
	* 1. A listener listening to item expansions in the status view in order to
	*    keep the expansion in the same place in PolicyView and the status view.
	* 2. A listener listening to selection changes in the status view in order to
	*    keep the selection in the same place in PolicyView and the status view.
	*/
	public final void initSync()
	{
		((JTree)fsa.getGUIManagerPrv().getStatusView().getUIComponent()).addTreeExpansionListener(new TreeExpansionListener()
		{
			public final void treeExpanded(TreeExpansionEvent e)
			{
				// Tables, table entries and the children of entries are not mirrored for expansion
				// or collapse.
				MIBNode node = ((com.telteno.fsa.status.MibTreeNode)e.getPath().getLastPathComponent()).getMIBNode();
				if(node != null &&
				!(node instanceof MIBTable) &&
				!(node instanceof MIBTableEntry) &&
				!(node.getParent() instanceof MIBTableEntry)
				)
				{
					MibTreeNode treeNode = (MibTreeNode)node.getProperty("PolicyViewTreeNode");
					if (treeNode != null)
					{
						mibTreeControl.expandPath(new TreePath(((DefaultTreeModel)mibTreeControl.getModel()).
						getPathToRoot(treeNode)));
					}
				}
			}
			public final void treeCollapsed(TreeExpansionEvent e)
			{
				MIBNode node = ((com.telteno.fsa.status.MibTreeNode)e.getPath().getLastPathComponent()).getMIBNode();
				if(node != null &&
				!(node instanceof MIBTable) &&
				!(node instanceof MIBTableEntry) &&
				!(node.getParent() instanceof MIBTableEntry)
				)
				{
					MibTreeNode treeNode = (MibTreeNode)node.getProperty("PolicyViewTreeNode");
					if (treeNode != null)
					{
						mibTreeControl.collapsePath(new TreePath(((DefaultTreeModel)mibTreeControl.getModel())
							.getPathToRoot(treeNode)));
					}
				}
			}
		});
		((JTree)fsa.getGUIManagerPrv().getStatusView().getUIComponent()).addTreeSelectionListener
			(new TreeSelectionListener()
		{
			public final void valueChanged(TreeSelectionEvent e)
			{
				// Only added paths are mirrored, so a deselection in the status view leaves this
				// tree's selection as it is; unlike expansion, a table node is mirrored here.
				if(e.isAddedPath())
				{
					MIBNode node = ((com.telteno.fsa.status.MibTreeNode)e.getPath().getLastPathComponent()).getMIBNode();
					if(node != null &&
					!(node instanceof MIBTableEntry) &&
					!(node.getParent() instanceof MIBTableEntry)
					)
					{
						MibTreeNode treeNode = (MibTreeNode)node.getProperty("PolicyViewTreeNode");
						if (treeNode != null)
						{
							TreePath path = new TreePath(((DefaultTreeModel)mibTreeControl
								.getModel()).getPathToRoot(treeNode));
							mibTreeControl.setSelectionPath(path);
							mibTreeControl.scrollPathToVisible(path);
							mibTreeControl.scrollPathToVisible(path);
						}
					}
				}
			}
		});

		// Listener rebuilds the policy tree when status tree changes
		fsa.getStatusManagerPrv().addStatusParsingListener(statusParsingListener = new StatusParsingListener()
		{
			// Rebuilds once if any reported host is the current domain or, for a SuperDomain, a
			// descendant of it; the loop runs from the last host down and breaks on the first
			// match.
			public void statusInfoAvailable(StatusParsingEvent event)
			{
				if (isCurrentView())
				{
					List hosts = event.getHosts();
					Domain currentDomain = fsa.getDomainManagerPrv().getCurrentDomain();
					for (int i = hosts.size(); --i>=0; )
					{
						Host host = (Host)hosts.get(i);
						if (host == currentDomain || (currentDomain instanceof SuperDomain
							&& ((SuperDomain)currentDomain).isDescendant(host)))
						{
							// Rebuild
							rebuildMIBTree(currentDomain);
							break;
						}
					}
				}
			}
		});
	}

	/**
	* Adds selection and expansion listeners to the control showing
	* the MIB tree.
	*/

	private void addMIBTreeSelectionListeners()
	{
		// Records the expansion state of table and row nodes as the temporary
		// "policyView@expansion" property on their ExtendedVar value; other node types and nodes
		// without a value are ignored.
		mibTreeControl.addTreeExpansionListener(new TreeExpansionListener()
		{
			public final void treeCollapsed(final TreeExpansionEvent e)
			{
				Object object = e.getPath().getLastPathComponent();
				if (object instanceof MibTreeTable
					|| object instanceof MibTreeRow)
					{
					ExtendedVar value = ((MibTreeNode)object).getValue();
					if (value != null)
					{
						value.setTempProperty("policyView@expansion", Boolean.FALSE);
					}
				}
			}
			public final void treeExpanded(final TreeExpansionEvent e)
			{
				Object object = e.getPath().getLastPathComponent();
				if (object instanceof MibTreeTable
					|| object instanceof MibTreeRow)
					{
					ExtendedVar value = ((MibTreeNode)object).getValue();
					if (value != null)
					{
						value.setTempProperty("policyView@expansion", Boolean.TRUE);
					}
				}
			}
		});

		mibTreeControl.addTreeSelectionListener(new TreeSelectionListener()
		{
			// Updates the static table selection shared with MibTreeTable: a table node clears the
			// row and sets column -1, a row node sets that row with column -1, and a node under a
			// row sets the row plus its index as column, so the third child of a row gives column
			// 2. The editor is then refreshed if this view is current and the flag allows it.
			public final void valueChanged(final TreeSelectionEvent e)
			{
				if (updateSelectionOnSelectionChanged)
				{
					final TreePath path = e.getNewLeadSelectionPath();
					if (path != null)
					{
						final MibTreeNode node = (MibTreeNode)path.getLastPathComponent();
						if (node instanceof MibTreeTable)
						{
							MibTreeTable.selectedRow = null;
							MibTreeTable.selectedColumn = -1;
						} else
						if (node instanceof MibTreeRow)
						{
							MibTreeTable.selectedRow = (Row)node.getValue();
							MibTreeTable.selectedColumn = -1;
						} else
						if (node.getParent() instanceof MibTreeRow)
						{
							MibTreeTable.selectedRow = (Row)node.getParentNode().getValue();
							MibTreeTable.selectedColumn = node.getParentNode().
								getIndex(node);
						}
					} // if path!= null
				} // if updateSelectionOnSelectionChanged
				if (updateEditorOnSelectionChanged)
				{
					if (isCurrentView())
					{
						fsa.getGUIManagerPrv().updateEditor(false);
					}
				} // if updateEditorOnSelectionChanged
			}
		});
	} // addSelectionListeners

	/**
	* Rebuilds the tree using the MIB version from the status tree. Updates the product nodes with
	* the domain info by calling rebuildMIBTreeImpl
	*/
	public final void rebuildMIBTree(final Domain domain)
	{
		// Queues the rebuild on the event dispatch thread and always asks for the changed branches
		// to be refreshed afterwards.
		EventQueueUtilities.invokeInEDT(new Runnable() {
			public void run()
			{
				rebuildMIBTree(domain, true);				
			}
		});
		
	} // rebuildMIBTree

	/**
	* Updates the MIB versions in the tree with the ones on the status tree.
	* @param domain to be used for checking status tree
	* @param invalidateMibTree if <code>false</code>, the MIB tree is not refreshed even if the MIB
	*        version changes. In this case invalidateMibTree should be called explicitly
	*/
	private void rebuildMIBTree(final Domain domain, final boolean invalidateMibTree)
	{
		// Visits every product node of every loaded company and rebuilds it when the version the
		// status manager reports for the domain differs from the one showing, or when the product
		// is in rebuildMibs. With no recorded version, latest 4 and reported 3, the branch is
		// rebuilt at 3 and 3 is recorded; a later call reporting 3 skips it unless forced.
		Iterator companies = loadedCompanies.values().iterator();
		while(companies.hasNext())
		{
			MibTreeNode mibTreeCompany = (MibTreeNode)companies.next();
			Enumeration products = mibTreeCompany.children();
			while(products.hasMoreElements())
			{
				MibTreeNode mibTreeProduct = (MibTreeNode)products.nextElement();
				MIBProduct mibProduct = (MIBProduct)mibTreeProduct.getMIBNode();
				MIB mib = mibProduct.getMIB();
				String shortName = mibProduct.getShortNumberedOIDString();
				// The MIB's monitor is held while the versions are compared and the branch is
				// replaced, so other code locking the same MIB cannot interleave with the rebuild.
				synchronized (mib)
				{
					int oldMibVersion = mib.getLatestVersion(); // old version
					Object oldMibVersionObj = mibVersionsShowing.get(mib.getName());
					if(oldMibVersionObj instanceof Integer)
						oldMibVersion = ((Integer)oldMibVersionObj).intValue();
					// MIB version from the status tree
					int newMibVersion = fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, domain);
					if(newMibVersion != oldMibVersion || rebuildMibs.contains(shortName))
					{
						boolean excludedProduct = fsa
							.getPolicyManagerPrv().isExcludedProduct(mibProduct.getShortNumberedOIDString());
						mibTreeProduct.setExcluded(excludedProduct);
						mibVersionsShowing.put(mib.getName(), new Integer(newMibVersion));

						rebuildMIBTreeImpl(domain, mib, mibTreeCompany, mibTreeProduct, invalidateMibTree, excludedProduct, newMibVersion);
						rebuildMibs.remove(shortName);
					}
				} // synchronized
			} // while anotherproducts
		} // while companies
	} // rebuildMIBTree

	/**
	 * Rebuilds only the given products for the current policy domain.
	 */
	public void rebuildProducts(Set mibs)
	{
		// Adds the forced products and rebuilds without refreshing values, so the caller is left
		// to refresh them; if there is no current domain they stay in rebuildMibs until the next
		// rebuild.
		rebuildMibs.addAll(mibs);
		// Rebuild MIB tree only if necessary
		Domain domain = fsa.getDomainManagerPrv().getCurrentDomain();
		if (domain != null)
		{
			rebuildMIBTree(domain, false);
		}
	}

	private void rebuildMIBTreeImpl(
		Domain domain, MIB mib,
		MibTreeNode mibTreeCompany, MibTreeNode mibTreeProduct,
		boolean invalidateMibTree,
		boolean excludedProduct,
		int newMibVersion
		) 
	{
		// Saves the selection as an OID and MIB, saves the product's expanded descendants as OIDs,
		// swaps the product node for a branch built at newMibVersion, reports the structure
		// change, optionally refreshes values, then re-expands and re-selects by OID because the
		// old node objects are gone.
		JTree mibTree = (JTree)getUIComponent();
		TreePath selPath = mibTree.getSelectionPath();
		
		// Selected node. May be null.
		MibTreeNode selNode = null;
		MIBNode    selMIBNode = null;
		String    selOID = null;
		MIB      selMIB = null;
		
		if(selPath != null) 
		{
			selNode = (MibTreeNode)selPath.getLastPathComponent();
			selMIBNode = selNode.getMIBNode();
			if(selMIBNode != null) 
			{
				selOID = selMIBNode.getNumberedOIDString();
				selMIB = selMIBNode.getMIB();
			}
		}
		
		// Destroy the branch in the tree corresponding to the product 
		// whose policy version changed.
		// Keep the path to the outer node in order to expand the path
		// in the new branch.
		// 
		// Some product has been updated, so update the
		// MIB tree.
		mibTreeProduct.setExcluded(excludedProduct);
		
		// Get the expanded paths.
		List                                             expansionList = new FArrayList(3);
		// The path is built by hand as root, company, product, which matches the tree's layout of
		// products directly under companies under the root.
		TreePath path = new TreePath(new Object[]{mibTreeRoot, mibTreeCompany, mibTreeProduct});
		Enumeration exps = mibTree.getExpandedDescendants(path);
		
		if(exps != null)
		{
			while(exps.hasMoreElements())
			{
				TreePath l_path = (TreePath)exps.nextElement();
				MibTreeNode temp = (MibTreeNode)l_path.getLastPathComponent();
				temp.setExcluded(excludedProduct);
				// Expanded nodes are stored by OID rather than by node, since the nodes are
				// replaced below; each one also gets the product's excluded flag.
				expansionList.add(temp.getMIBNode().getNumberedOIDString());
			} // while exps.hasMoreElements
		} // if exps != null
		
		// The swap and refresh below may change the selection; editor updates stay off until the
		// value refresh is done.
		updateEditorOnSelectionChanged = false;
		
		// Find the index of the product node in the company node.
		int index = mibTreeCompany.indexOf(mibTreeProduct);
		MIBProduct NEW_mibProduct = mib.getCompany().getProduct();

		insertMIBNodeToTree(mibTreeCompany, NEW_mibProduct, index, excludedProduct, newMibVersion);
		
		MibTreeNode NEW_mibTreeProduct = (MibTreeNode)mibTreeCompany.getChildAt(index);
		mibTreeModel.nodeStructureChanged(NEW_mibTreeProduct);
		
		// Update the policy values in the MIBNode tree
		if(invalidateMibTree)
		{
			invalidateMIBTreeNodeImpl(NEW_mibTreeProduct, domain, newMibVersion);
		}
		updateEditorOnSelectionChanged = true;

		// Expand the expanded sub-nodes of the outer parent.
		Iterator i = expansionList.iterator();
		while (i.hasNext())
		{
			String OID = (String)i.next();
			// Each stored OID is resolved again in the same MIB, and the path is built from
			// whatever tree node that MIB node's property now holds.
			MIBNode mibNode = mib.getNode(OID);
			if (mibNode != null)
			{
				MibTreeNode mibTreeNode =
					(MibTreeNode)mibNode.getProperty("PolicyViewTreeNode");
				if (mibTreeNode != null)
				{
					mibTreeNode.setExcluded(excludedProduct);
					TreePath tpath = getPathToMIBRoot(mibTreeNode);
					mibTree.expandPath(tpath);
				}
			}
		}
		
		// Selection is restored only when it was inside this MIB; the OID is shortened one
		// component at a time until a showing node exists, so a selected P.1.4.2 that is gone
		// falls back to P.1.4, then P.1.
		if(mib == selMIB)
		{
			selMIBNode = mib.getNode(selOID);
			while(selMIBNode == null  || !selMIBNode.isShowing()) 
			{
				selOID = selOID.substring(0, selOID.lastIndexOf('.'));
				selMIBNode = mib.getNode(selOID);
			}
			
			selNode = (MibTreeNode)selMIBNode.getProperty("PolicyViewTreeNode");
			
			mibTree.setSelectionPath(getPathToMIBRoot(selNode));
		}
	}
	
	/**
	 * Builds a path by climbing parents and inserting each one at the front until mibTreeRoot is
	 * reached, so a node under product P under company C gives [root, C, P, node].
	 */
	private final TreePath getPathToMIBRoot(MibTreeNode mibTreeNode)
	{
		List pathList = new ArrayList(3);
		pathList.add(mibTreeNode);
		while(mibTreeNode != mibTreeRoot && mibTreeNode != null)
		{
			mibTreeNode = (MibTreeNode)mibTreeNode.getParent();
			pathList.add(0, mibTreeNode);
		}
		TreePath toReturn = new TreePath(pathList.toArray());
		return  toReturn;
	}
	
	/**
	 * Expansion, selection and scroll position are restored before the tree's own selection and
	 * expansion listeners are added, so the restored selection neither changes the static table
	 * selection nor triggers an editor update from those listeners.
	 */
	public final void restoreUIState()
	{
		restoreExpansion();
		restoreSelection();
		restoreViewPosition();
		addMIBTreeSelectionListeners();
	}
	
	/**
	 * Companies are always expanded first; the saved value is a comma-separated OID list, so
	 * "C.1,C.1.3" expands both nodes in that order.
	 */
	private void restoreExpansion()
	{
		expandCompanyNodes();
		
		String expansion = fsa.getSessionManagerPrv().getProperty("fsa.ui.adv.policy.expansion");
		if (expansion != null && expansion.trim().length() > 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(expansion, ",");
			while (tokenizer.hasMoreTokens())
			{
				String OID = tokenizer.nextToken();
				expandMIBTree(OID);
			}
		}
	}
	
	private void expandCompanyNodes()
	{
		DefaultTreeModel mibTreeModel = (DefaultTreeModel)mibTreeControl.getModel();
		int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());
		for (int i=0; i<companyCount; i++)
		{
			MibTreeNode treeNode = (MibTreeNode)mibTreeModel.getChild(mibTreeModel.getRoot(), i);
			TreePath path = new TreePath(mibTreeModel.getPathToRoot(treeNode));
			mibTreeControl.expandPath(path);
		}
	}
	
	/**
	 * The OID is resolved to its MIB through the MIB manager; an unknown MIB, node or tree node
	 * leaves the tree unchanged.
	 */
	private void expandMIBTree(String OID)
	{
		MIB mib = fsa.getMIBManagerPrv().getMIB(OID);
		if (mib != null)
		{
			MIBNode mibNode = mib.getNode(OID);
			if (mibNode != null)
			{
				MibTreeNode treeNode = (MibTreeNode)mibNode.getProperty
						("PolicyViewTreeNode");
				if (treeNode != null)
				{
					TreePath path = new TreePath(((DefaultTreeModel)
							mibTreeControl.getModel()).getPathToRoot(treeNode));
					mibTreeControl.expandPath(path);
				}
			}
		}
	}
	
	/**
	 * A saved OID with fewer than 8 dot-separated parts, such as "a.b.c.d.e.f.g" with 7, is
	 * compared with the company nodes; a longer one is looked up in its MIB. Any failure, and a
	 * missing or blank saved value, selects the first row.
	 */
	private void restoreSelection()
	{
		TreeModel mibTreeModel = mibTreeControl.getModel();
		int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());
		if (companyCount > 0)
		{
			// First priority: Use saved selection
			String selectedNodeOID = fsa.getSessionManagerPrv().getProperty
				("fsa.ui.adv.policy.selection");
			if (selectedNodeOID != null
				&& selectedNodeOID.trim().length() > 0)
			{
				// Short OIDs are matched against the company nodes
				if(new StringTokenizer(selectedNodeOID, ".").countTokens() < 8)
				{
					int i = 0;
					for (; i<companyCount; i++)
					{
						MibTreeNode node = (MibTreeNode)mibTreeModel.getChild(mibTreeModel.getRoot(), i);
						MIBNode mibNode = node.getMIBNode();
						if(mibNode.getNumberedOIDString().equals(selectedNodeOID))
						{
							setSelectedItem(mibNode);
							break;
						}
					} // for i
					if(i == companyCount)
					{
						mibTreeControl.setSelectionRow(0);
					}
					return;
				} // MIB node is a company node
				
				// Otherwise look the saved node up in its MIB; fall back to the first row.
				MIB mib = fsa.getMIBManagerPrv().getMIB(selectedNodeOID);
				if (mib != null)
				{
					MIBNode selectedNode = mib.getNode(selectedNodeOID);
					if (selectedNode != null)
					{
						setSelectedItem(selectedNode);
					} else
					{
						mibTreeControl.setSelectionRow(0);
					}
				} else
				{
					mibTreeControl.setSelectionRow(0);
				}
			} else
			{
				mibTreeControl.setSelectionRow(0);
			}
		}
	}
	
	/**
	 * Puts the viewport back at the x and y read from the session properties.
	 */
	private void restoreViewPosition()
	{
		int viewPositionX = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.adv.policy.viewPosition.x");
		int viewPositionY = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.adv.policy.viewPosition.y");
		mibTreeControlPane.getViewport().setViewPosition(new Point(viewPositionX, viewPositionY));
	}
	
	/**
	 * With no selected domain the label explains whether nothing or several domains are selected
	 * and replaces the tree; focus moves to the domain view if the tree had it, and the editor is
	 * refreshed when this view is current. Otherwise the tree is refreshed.
	 */
	public final void update()
	{
		GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
		PolicyDomainView pdv = guiManager.getPolicyDomainView();
		if (pdv.getSelectedDomain() == null)
		{
			if (pdv.getUIComponent().getSelectionCount() > 1)
			{
				statusLabel.setText(Resources.get("multipleSelection"));
			} else
			{
				statusLabel.setText(Resources.get("noSelection"));
			}
			mibTreeControlPane.getViewport().setView(statusLabel);
			if (hasFocus())
			{
				pdv.requestFocus();
			}

			if (isCurrentView())
			{
				guiManager.updateEditor(false);
			}
		} else
		{
			invalidateMibTree();
		}
	}

	/**
	 * When the domain's policy data is already loaded the refresh runs on the event dispatch
	 * thread; otherwise it is handed to the background InvalidateThread, which shows the updating
	 * label while it works.
	 */
	public final void invalidateMibTree()
	{
		Domain host = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
		boolean loaded = fsa.getPolicyDataManagerPrv().isCurrentPolicyDataLoaded(host);
		if (loaded)
		{
			invalidateMIBTreeInAWTThread(host);
		} else
		{
			invalidateMIBTreeInThread();
		}
	}

	/**
	 * Repaints the tree node of one MIB node while the tree is visible; MIB nodes without a tree
	 * node are ignored.
	 */
	public final void update(MIBNode mibNode)
	{
		if(isEnabled())
		{
			MibTreeNode mibTreeNode = (MibTreeNode)mibNode
				.getProperty("PolicyViewTreeNode");
			if(mibTreeNode != null)
				mibTreeNode.nodeChanged();
		}
	}


	public final Component getUIComponent()
	{
		return mibTreeControl;
	}

	public final JComponent getContainer()
	{
		return mibTreeControlPane;
	}

	/**
	 * Returns null while the tree is hidden or unless exactly one row is selected.
	 */
	public final MIBNode getSelectedItem()
	{
		if (isEnabled())
		{
			if (mibTreeControl.getSelectionCount() == 1)
			{
				return ((MibTreeNode)mibTreeControl.getLastSelectedPathComponent()).getMIBNode();
			}
		}
		return null;
	}
	
	/**
	 * Climbs MIB parents until one has a tree node, so a node that the tree does not show directly
	 * selects its nearest shown ancestor; a null item clears the selection, and if no ancestor has
	 * a tree node nothing changes.
	 */
	public final void setSelectedItem(MIBNode item)
	{
		if (item != null)
		{
			MibTreeNode mibTreeNode = (MibTreeNode)item.getProperty("PolicyViewTreeNode");
			while(mibTreeNode == null)
			{
				item = item.getParent();
				if(item == null)
					break;
				mibTreeNode = (MibTreeNode)item.getProperty("PolicyViewTreeNode");
			}
			if(mibTreeNode != null)
			{
				TreePath path = new TreePath(((DefaultTreeModel)
						mibTreeControl.getModel()).getPathToRoot(mibTreeNode));
				mibTreeControl.setSelectionPath(path);
			}
		} else
		{
			mibTreeControl.clearSelection();
		}
	}

	/**
	 * Mask 1 is used while the message view is visible and 5 otherwise, the same value createUI
	 * starts with.
	 */
	public final void adjustBorderMask(boolean messageViewVisible)
	{
		mibTreeControlPane.setBorderMask(messageViewVisible ? 1 : 5);
	}

	/**
	 * Swaps the viewport between the "updating" label and the tree.
	 */
	final void setUpdatingMode(boolean updating)
	{
		if (updating)
		{
			statusLabel.setText(Resources.get("updating"));
			mibTreeControlPane.getViewport().setView(statusLabel);
		} else
		{
			mibTreeControlPane.getViewport().setView(mibTreeControl);
		}
	}

	public final boolean hasFocus()
	{
		return mibTreeControl.hasFocus();
	}

	public final boolean requestFocus()
	{
		// Always reports success after asking the scroll pane to focus its default component.
		getContainer().requestDefaultFocus();
		return true;
	}

	/**
	 * The tree's visibility is what counts as enabled for update(MIBNode) and getSelectedItem.
	 */
	public final boolean isEnabled()
	{
		return mibTreeControl.isVisible();
	}

	/**
	 * The background thread waits on its own monitor, so notify under that monitor wakes it for
	 * another pass; if no thread exists yet one is started, which runs a pass at once.
	 */
	private void interruptInvalidateThread()
	{
		if (invalidateThread != null)
		{
			synchronized(invalidateThread)
			{
				invalidateThread.notify();
			}
		} else {
			invalidateThread = new InvalidateThread();
			invalidateThread.start();
		}
	}

	/**
	 * Reloads images, rebuilds the product branches whose version changed, refreshes every node
	 * from the root, and then asks for a full editor update if this view is current.
	 */
	private void invalidateMIBTreeImpl(Domain host)
	{
		MibTreeNode.fillImageSet(fsa.getSessionManagerPrv().getFSAHome());
		rebuildMIBTree(host, true);
		invalidateMIBTreeNodeImpl(mibTreeRoot, host);
		if (isCurrentView())
		{
			fsa.getGUIManagerPrv().updateEditor(true);
		}
	}

	/**
	 * Runs on the event dispatch thread, hides the updating label and refreshes the given node and
	 * its descendants.
	 */
	public final void invalidateMIBTreeNode(
		final MibTreeNode currentMibTreeNode,
		final Domain selectedDomain
		)
	{
		EventQueueUtilities.invokeInEDT(new Runnable() {
			public void run() {
				setUpdatingMode(false);
				invalidateMIBTreeNodeImpl(currentMibTreeNode, selectedDomain);
			}
		});
	}

	private void invalidateMIBTreeNodeImpl(
		MibTreeNode currentMibTreeNode, final Domain selectedDomain)
	{
		invalidateMIBTreeNodeImpl(currentMibTreeNode, selectedDomain, -1);
	}

	/**
	 * Nodes whose path is visible are repainted through nodeChanged; hidden nodes, and nodes
	 * without a MIB node, are only marked invalid. Children whose MIB node is a MIBTableEntry are
	 * not visited.
	 */
	private void invalidateMIBTreeNodeImpl(
		MibTreeNode currentMibTreeNode, final Domain selectedDomain, int newMIBVersion)
	{
		boolean isInterrupted = Thread.currentThread().isInterrupted();
		if (isInterrupted)
		{
			Thread.currentThread().stop();
		}
		if (((JTree)getUIComponent()).isVisible(new TreePath(
			mibTreeModel.getPathToRoot(currentMibTreeNode)))
			&& currentMibTreeNode.getMIBNode() != null)
		{
			currentMibTreeNode.nodeChanged();
		} // if currentMibTreeNode
		else
		{
			currentMibTreeNode.invalidate();
		}

		Enumeration children = currentMibTreeNode.children();
		while(children.hasMoreElements())
		{
			MibTreeNode child = (MibTreeNode)children.nextElement();
			if(!(child.getMIBNode() instanceof MIBTableEntry))
			{
				invalidateMIBTreeNodeImpl(child, selectedDomain, newMIBVersion);
			}
		} // while(children)
	}
	
	/**
	 * Runs one refresh for the selected domain as soon as it starts, showing the updating label
	 * meanwhile, then waits on itself until woken for the next pass; the loop never ends.
	 */
	final class InvalidateThread extends Thread
	{
		InvalidateThread()
		{
			super("PolicyView invalidate thread ");
			setPriority(Thread.NORM_PRIORITY + 2);
		}
		
		public final void run()
		{
			while(true)
			{
				Domain selectedDomain = fsa.getGUIManagerPrv()
					.getPolicyDomainView().getSelectedDomain();
				if (selectedDomain != null)
				{
					setUpdatingMode(true);
					invalidateMIBTreeImpl(selectedDomain);
					setUpdatingMode(false);
				}
				try
				{
					synchronized(this)
					{
						wait();
					}
				} catch(InterruptedException intEx) {
				}
			}
		}
	}
	
	/**
	 * Used when policy data is loaded, so the refresh can run directly on the event dispatch
	 * thread without the updating label.
	 */
	final void invalidateMIBTreeInAWTThread(final Domain host)
	{
		EventQueueUtilities.invokeInEDT(new Runnable() {
			public void run() {
				setUpdatingMode(false);
				invalidateMIBTreeImpl(host);
			}
		});
	}
	
	/**
	 * Starts the background thread on first use; later calls wake it for another pass.
	 */
	final void invalidateMIBTreeInThread()
	{
		if (invalidateThread == null)
		{
			invalidateThread = new InvalidateThread();
			invalidateThread.start();
		} else
		{
			interruptInvalidateThread();
		}
	}

	/**
	 * State is saved in every case; listeners are removed only when the application is not
	 * exiting.
	 */
	public void dispose(boolean exiting)
	{
		saveState();
		if (!exiting)
		{
			removeProductsVersionListener(fsa.getDomainManagerPrv().getCurrentDomain());
			StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
			statusManager.removeInitialParsingListener(ispListener);
			statusManager.removeStatusParsingListener(statusParsingListener);
			PolicyDomainView policyDomainView = fsa.getGUIManagerPrv().getPolicyDomainView();
			policyDomainView.removeDelayedSelectionListener(delayedSelectionListener);
			policyDomainView.removeInterruptedSelectionListener(interruptedSelectionListener);
			fsa.getGUIManagerPrv().removeViewChangeListener(viewChangeListener);
			fsa.getPolicyDataManagerPrv().removePolicyDataListener(policyDataListener);
			fsa.getMIBManagerPrv().removeMIBListener(mibListener);
		}
	}
	
	private void saveState()
	{
		saveExpansion();
		saveSelection();
		saveViewPosition();
	}

	/**
	 * Saves the OIDs of all expanded nodes except the model root, joined by commas, so an expanded
	 * company C and product C.P give "C,C.P"; if the tree reports no expanded descendants the
	 * property is removed.
	 */
	private void saveExpansion()
	{
		Object mibTreeRoot = mibTreeControl.getModel().getRoot();
		Enumeration expandedDescendants = mibTreeControl.getExpandedDescendants(new TreePath(mibTreeRoot));
		if (expandedDescendants != null)
		{
			StringBuffer expansionBuffer = new StringBuffer();
			while (expandedDescendants.hasMoreElements())
			{
				TreePath descendant = (TreePath)expandedDescendants.nextElement();
				MibTreeNode node = (MibTreeNode)descendant.getLastPathComponent();
				if (node != mibTreeRoot)
				{
					if (expansionBuffer.length() > 0)
					{
						expansionBuffer.append(',');
					}
					expansionBuffer.append(node.getMIBNode().getNumberedOIDString());
				}
			}

			String expansion = expansionBuffer.toString();
			fsa.getSessionManagerPrv().setProperty("fsa.ui.adv.policy.expansion", expansion);
		} else
		{
			fsa.getSessionManagerPrv().removeProperty("fsa.ui.adv.policy.expansion");
		}
	}

	/**
	 * Saves the numbered OID of the single selected node, or removes the property when nothing is
	 * selected or the tree is hidden.
	 */
	private void saveSelection()
	{
		MIBNode selectedNode = getSelectedItem();
		if (selectedNode != null)
		{
			fsa.getSessionManagerPrv().setProperty("fsa.ui.adv.policy.selection", selectedNode.getNumberedOIDString());
		} else
		{
			fsa.getSessionManagerPrv().removeProperty("fsa.ui.adv.policy.selection");
		}
	}

	/**
	 * Saves the viewport's scroll position as two integer properties read back by
	 * restoreViewPosition.
	 */
	private void saveViewPosition()
	{
		Point viewPosition = mibTreeControlPane.getViewport().getViewPosition();
		fsa.getSessionManagerPrv().setIntProperty("fsa.ui.adv.policy.viewPosition.x", viewPosition.x);
		fsa.getSessionManagerPrv().setIntProperty("fsa.ui.adv.policy.viewPosition.y", viewPosition.y);
	}
}
