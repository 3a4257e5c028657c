/*
 * A table node in the status tree whose row children are rebuilt from the table's status value.
 * Invalidating clears the cache and at once reconstructs the rows, which refetches the value;
 * nodeChanged then reports a structure change so the tree reloads the new children. A node built
 * by the two-argument constructor has no rows until construct or invalidate runs.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.awt.FTree;
import com.telteno.fspmc.FspmcApi;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

final class MibTreeTable extends MibTreeNode
{
    MibTreeTable(FspmcApi fspmc)
    {
        super(fspmc);
    }

    MibTreeTable(MibTreeNode parent, MIBNode node, FspmcApi fspmc)
    {
        super(parent, node, fspmc);
    }

    /**
     * Every invalidation, including through nodeChanged, replaces all row children with new
     * objects.
     */
    void invalidate()
    {
        super.invalidate();
        construct();
    }

    void nodeChanged()
    {
        invalidate();
        StatusView statusView = (StatusView)fspmc.getFspmcGUIManager().
                getViewById("Adv.StatusView");
        FTree mibTree = statusView.getTree();
        ((DefaultTreeModel)mibTree.getModel()).nodeStructureChanged(this);
    }

    /**
     * No table value, a missing entry or a hidden entry leaves the node with no children.
     */
    public void construct()
    {
        removeChildren();

        Table policyTable = (Table)getValue();

        if (policyTable != null)
        {
            MIBTable mibTable = (MIBTable)node;
            int mibVersion = fspmc.getGUIManagerPrv().getCurrentMIBVersion
                    (mibTable.getMIB());
            MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);

            if (tableEntry == null || !tableEntry.isVisible())
            {
                return;
            }

            // All rows share these index columns to build their names.
            int[] index = mibTable.getIndexColumns(mibVersion);

            Enumeration rows = policyTable.rows();
            while (rows.hasMoreElements())
            {
                Row row = (Row)rows.nextElement();
                MibTreeNode rowNode = new MibTreeRow(this, tableEntry, row,
                        index, fspmc);
                add(rowNode);
            }
        }
    }

    /**
     * Columns count only the leaf nodes the row created, so hidden MIB columns are skipped; both
     * indexes must be in range.
     */
    public MibTreeNode getTableCell(int rowNumber, int columnNumber)
    {
        MibTreeRow row = (MibTreeRow)getChildAt(rowNumber);
        return (MibTreeNode)row.getChildAt(columnNumber);
    }
  
}
