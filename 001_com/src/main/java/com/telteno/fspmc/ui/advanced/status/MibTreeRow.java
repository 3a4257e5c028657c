/*
 * A table row in the status tree whose children are leaf nodes built from the row's fields,
 * labelled with a name made from its index columns. The row value is handed to the superclass
 * constructor, which marks it cached, so construct reads it back through getValue without
 * fetching.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.commons.mib.MibUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.Enumeration;

final class MibTreeRow extends MibTreeNode
{
    /**
     * Index column positions, used only to build the row name.
     */
    private int[] indexColumns = null;
    private String name = null;

    MibTreeRow(MibTreeNode parent, MIBNode node, ExtendedVar value,
                int[] indexColumns, FspmcApi fspmc)
    {
        super(parent, node, value, fspmc);
        this.indexColumns = indexColumns;
        construct();
    }

    public String toString()
    {
        // Null when the table entry is hidden, since construct then sets no name.
        return name;
    }

    void construct()
    {
        removeChildren();

        MIBTableEntry tableEntry = (MIBTableEntry)node;

        if (tableEntry.isVisible())
        {
            Row row = (Row)getValue();
            int mibVersion = fspmc.getGUIManagerPrv().getCurrentMIBVersion
                    (tableEntry.getMIB());

            int field = 0;
            Enumeration mibLeafs = tableEntry.getChildren(mibVersion);
            while (mibLeafs.hasMoreElements())
            {
                MIBLeaf mibleaf = (MIBLeaf)mibLeafs.nextElement();
                // field counts every MIB leaf, hidden or not, so each visible leaf takes the field
                // at its own column; with the second leaf hidden, the third takes field 2. Leaves
                // past the row size get no node.
                if (mibleaf.isVisible() && field < row.size())
                {
                    MibTreeNode leafNode = new MibTreeNode(this, mibleaf,
                            row.fieldAt(field), fspmc);
                    add(leafNode);
                    field += 1;
                }
                else
                {
                    field += 1;
                    continue;
                }
            }

            name = MibUtils.createRowName(row, indexColumns);
        }
    }
    
}
