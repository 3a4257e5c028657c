package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree node of a MIB table. One MIBTable node generates one MibTreeTable,
 * whose children are the MibTreeRow nodes of the policy table rows.
 */
public final class MibTreeTable extends MibTreeNode implements Debug
{
	/** PolicyVariable last selected row. */
	public static Row selectedRow = null;
	/** last selected column; negative when the row itself is selected. */
	public static int selectedColumn;
	final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Constructor of the root node.
     */
	public MibTreeTable(FsaPrivateApi fsa)
	{
		super(fsa);
	}

	/**
	 * Constructor of a table node.
	 * @param parent Parent node.
	 * @param node MIBTree node.
	 * @param fsa FsaPrivateApi
	 */
	public MibTreeTable(MibTreeNode parent, MIBNode node, FsaPrivateApi fsa)
	{
		super(parent, node, fsa);
	}

	/**
	 * In addition to super.invalidate, re-organize children.
	 */
	final void invalidate()
	{
		// Every invalidate rebuilds all row nodes from the current policy table.
		super.invalidate();
		construct();
	}

	/**
	 * In addition to super.invalidate, update the tree and restore selection and expansion.
	 */
	void nodeChanged()
	{
		invalidate();
		// Since the children were rebuilt, the structure is refreshed and the selection and
		// expansion are restored.
		updateMibTreeTable();
	}

	/**
	 * Create nodes of the rows, including the row nodes and their children.
	 */
	public final void construct()
	{
		// One MibTreeRow per policy row, all sharing the table's entry MIB node, each marked
		// inherited per row. Nothing is added with no domain or a hidden entry.
		removeChildren();
		RITable policyTable = (RITable)getValue();
		if (policyTable!=null) {
			MIBTable mibTable = (MIBTable)node;
			MIBTableEntry tableEntry = mibTable.getEntry();
			if (tableEntry!=null && tableEntry.isVisible()) {
				int [] index = mibTable.getIndexColumns();
				int rowCount = policyTable.size();
				for(int irow=0; irow<rowCount; irow++) {
					Row row = policyTable.rowAt(irow);
					MibTreeRow rowNode = new MibTreeRow(this, tableEntry,
						row, index, fsa);
					rowNode.setDefault(policyTable.isRowInheritedAt(irow));
					rowNode.construct();
					add(rowNode);
				}
			}
		}
	}

    /**
     * Selects the same rows that were selected before. (Use after refresh).
     */
	void updateMibTreeTable()
	{
		JTree mibTree = (JTree)fsa.getGUIManagerPrv().getPolicyView().getUIComponent();
		MibTreeNode oldSelection = (MibTreeNode)mibTree.getLastSelectedPathComponent();

		RITable policyTable = (RITable)getValue();
		if (policyTable==null)
			return;
		// Suppresses editor and selection reactions while the structure changes and the selection
		// is reset; both flags end up true again at 776.
		fsa.getGUIManagerPrv().getPolicyView().updateEditorOnSelectionChanged = false;
		fsa.getGUIManagerPrv().getPolicyView().updateSelectionOnSelectionChanged = false;
		((DefaultTreeModel)mibTree.getModel()).nodeStructureChanged(this);
		// Selection is restored only when it was on this table, one of its rows, or a leaf of one
		// of its rows.
		if (oldSelection != null
			&& ((oldSelection.getParent() !=null && (
				((oldSelection.getParent()).getParent() == this)
					|| oldSelection.getParent() == this)) || oldSelection == this)) {
			MibTreeNode selection = this;
			if (selectedRow != null) {
				int iRow = policyTable.searchRow(selectedRow);
				if (iRow >= 0) {
					// Child iRow matches policy row iRow because construct adds rows in table
					// order.
					MibTreeRow mibTreeRow = (MibTreeRow)this.getChildAt(iRow);
					if (selectedColumn >= 0) {
						selection = (MibTreeNode)mibTreeRow.getChildAt(selectedColumn);
					} else {
						selection = mibTreeRow;
					}
				}
			}

			mibTree.clearSelection();
			// Let the editor react when the selection moves onto the table node itself
			if ( oldSelection != this && selection == this )
				fsa.getGUIManagerPrv().getPolicyView().updateEditorOnSelectionChanged = true;
			fsa.getGUIManagerPrv().getPolicyView().updateSelectionOnSelectionChanged = true;
			TreePath newPath = new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(selection));
			mibTree.setSelectionPath(newPath);
		}
		fsa.getGUIManagerPrv().getPolicyView().updateEditorOnSelectionChanged = true;
		fsa.getGUIManagerPrv().getPolicyView().updateSelectionOnSelectionChanged = true;


		// Lets expand only if there were expanded previously ...
		Boolean expanded = (Boolean)policyTable.getProperty("policyView@expansion");
		// The expansion state is stored as a property of the policy table; without it, the current
		// state is left unchanged.
		if ( expanded!=null ) {
			if ( expanded.booleanValue() )
				mibTree.expandPath(new TreePath(
					((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this)));
			else
				mibTree.collapsePath(new TreePath(
					((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this)));
		}

		// Expand or collapse rows, only when the row count matches
		// the number of child nodes.
		if (expanded!=null && expanded.booleanValue() && ( policyTable.size() == this.getChildCount())) {
			// Each row's own stored state is applied; rows without one are left unchanged.
			for (int i=0; i<getChildCount(); i++) {
				expanded = (Boolean)policyTable.rowAt(i).getProperty("policyView@expansion");
				if ( expanded!=null) {
					if ( expanded.booleanValue() )
						mibTree.expandPath(new TreePath(
							((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this.getChildAt(i))));
					else
						mibTree.collapsePath(new TreePath(
							((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this.getChildAt(i))));
				}
			}
		}
	}

	/**
	 * Gets the value of the policy.
	 * @return PolicyVariable linked to this PolicyTree node, or null.
	 */
	final ExtendedVar getValue() {
		// Not cached: every call asks the policy manager for the table of the selected domain.
		Domain currentDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
		if (currentDomain == null)
			return null;
		RITable table = fsa.getPolicyManagerPrv().getPolicyTable(currentDomain, node.getNumberedOIDString(), true);
		return table;
	}
}
