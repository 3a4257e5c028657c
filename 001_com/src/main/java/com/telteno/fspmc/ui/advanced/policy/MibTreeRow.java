/*
 * Represents one MIB table row in the policy tree: the row is passed to the parent constructor as
 * the node's cached value, and construct adds one child per visible leaf column holding that row's
 * field, then names the row from its index columns.
 */
package com.telteno.fspmc.ui.advanced.policy;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.commons.mib.MibUtils;
import com.telteno.fspmc.FspmcApi;

public final class MibTreeRow extends MibTreeNode
{
    private int[] indexColumns = null;

    private String name = null;

    public MibTreeRow(MibTreeNode parent, MIBTableEntry node, Row row, int[] indexColumns, FspmcApi fspmc)
    {
        super(parent, node, row, fspmc);
        this.indexColumns = indexColumns;
    }

    /**
     * Null until construct runs on a visible table entry.
     */
    public String toString()
    {
        return this.name;
    }

    /**
     * Builds the visible leaf nodes of this row and the row's display name
     * for the given MIB version.
     */
    void construct(int mibVersion)
    {
        removeChildren();
        MIBTableEntry tableEntry = (MIBTableEntry)node;
        if (tableEntry.isVisible()) {
            Row row = (Row)getValue();
            // The same field index picks both the MIB column and the row field, so hidden columns
            // are skipped but still advance it.
            for (int field = 0, childCount = tableEntry.getChildrenNumber(mibVersion); 
                field < childCount; ++field)
            {
                MIBLeaf mibleaf = (MIBLeaf) tableEntry.getChildAt(field, mibVersion);
                if (mibleaf.isVisible()) {
                    MibTreeNode leafNode = new MibTreeNode(this, mibleaf, 
                            row.fieldAt(field),
                            fspmc);
                    add(leafNode);
                }
            }
            name = MibUtils.createRowName(row, indexColumns);
        }
    }
    
    public void updateRow(Row newRow) {
        this.value = newRow;
    }
}
