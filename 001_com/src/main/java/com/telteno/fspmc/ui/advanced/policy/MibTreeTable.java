package com.telteno.fspmc.ui.advanced.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fspmc.FspmcApi;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class MibTreeTable extends MibTreeNode
{
    public MibTreeTable(FspmcApi fspmc)
    {
        super(fspmc);
    }

    public MibTreeTable(MibTreeNode parent, MIBNode node, FspmcApi fspmc)
    {
        super(parent, node, fspmc);
    }
    
    /**
     * Invalidating a table node also rebuilds all of its rows.
     */
    void invalidate()
    {
        // Rebuilds the rows at once, so invalidating reads the selected domain's policy table
        // again.
        super.invalidate();
        construct();
    }

    /**
     * Mark this node as changed and then notify anyone who should care that it
     * did so.
     */
    void nodeChanged()
    {
        invalidate();
        // invalidate has already rebuilt the rows before the tree is told its structure changed.
        updateMibTreeTable();
    }

    /**
     * Rebuild the row nodes of this table from the policy table of the
     * selected domain.
     */
    public void construct()
    {
        removeChildren();
        // getValue creates the table if needed. It is null only when no domain is selected.
        RITable table = (RITable)getValue();
        if (table != null) {
            MIBTable mibTable = (MIBTable)node;
            PolicyView policyView = (PolicyView)fspmc.getFspmcGUIManager().
                getViewById("Adv.PolicyView");
            int mibVersion = policyView.getShowingMibVersion(mibTable.getMIB());
            MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);
            if (tableEntry != null && tableEntry.isVisible()) {
                int[] index = mibTable.getIndexColumns(mibVersion);
                for (int irow = 0, rowCount = table.size(); irow < rowCount; ++irow)
                {
                    Row row = table.rowAt(irow);
                    MibTreeRow rowNode = new MibTreeRow(this, tableEntry, 
                            row, index, fspmc);
                    // Rows inherited from a parent domain are drawn in the inherited colors.
                    rowNode.setDefault(table.isRowInheritedAt(irow));
                    rowNode.construct(mibVersion);
                    add(rowNode);
                }
            }
        }
    }

    /**
     * If the context is right, keeps a MibTreeTable selected.
     */
    void updateMibTreeTable()
    {
        PolicyView policyView = (PolicyView)fspmc.getFspmcGUIManager().
            getViewById("Adv.PolicyView");
        JTree mibTree = policyView.geTree();
        // Read before nodeStructureChanged, which drops the row and cell nodes the old selection
        // may refer to.
        MibTreeNode oldSelection = 
            (MibTreeNode) mibTree.getLastSelectedPathComponent();
        RITable policyTable = (RITable)getValue();
        if (policyTable == null) {
            return;
        }
        // Stops editor updates while the structure changes and the selection is reset. The finally
        // block turns them back on.
        policyView.updateEditorOnSelectionChanged = false;
        try
        {
            ((DefaultTreeModel)mibTree.getModel()).
                nodeStructureChanged(this);
            // Matches a selected cell, a selected row or the table itself. The selection moves to
            // the table because the old row and cell nodes are discarded.
            if (oldSelection != null &&
                    (oldSelection.getParent() != null &&
                    // is old selection a cell of the table
                    (oldSelection.getParent().getParent() == this ||
                    // is old selection a row of the table?
                    oldSelection.getParent() == this) ||
                    // is old selection the table itself?
                    oldSelection == this))
            {
                mibTree.clearSelection();
                // Re-enabled only when a row or cell was selected, so the table's editor opens.
                // Reselecting the table itself leaves the editor as it is.
                if (oldSelection != this)
                    policyView.updateEditorOnSelectionChanged = true;
                TreePath newPath = new TreePath(((DefaultTreeModel)
                        mibTree.getModel()).getPathToRoot(this));
                mibTree.setSelectionPath(newPath);
            }
        }
        finally
        {
            policyView.updateEditorOnSelectionChanged = true;
        }
    }
    
    /**
     * Return the policy table of the selected domain, creating it if needed.
     */
    @Override
    public ExtendedVar getValue()
    {
        // Not cached, unlike MibTreeNode.getValue, so each call asks the policy manager again.
        Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
        if (currentDomain == null)
            return null;
        return fspmc.getPolicyManagerPrv().getPolicyTable(currentDomain, 
                    node.getNumberedOidString(), PolicyManager.CreateTable.CREATE_TABLE);
    }
}
