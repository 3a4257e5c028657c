package com.telteno.fsa.status;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaPrivateApi;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree node for a status table. Its children are MibTreeRow nodes rebuilt from the table value.
 */
final class MibTreeTable extends MibTreeNode {
  
  /**
   * A constructor for MibTreeTable.
   */
  public MibTreeTable(FsaPrivateApi fsa) {
    super(fsa);
  }
  
  /**
   * A constructor for MibTreeTable.
   */
  public MibTreeTable(MibTreeNode parent,MIBNode node,FsaPrivateApi fsa) {
    super(parent,node,fsa);
  }
  
  /**
   * Invalidates the value and rebuilds the row nodes.
   */
  final void invalidate() {
    super.invalidate();
    // Every invalidate discards and recreates all row nodes. Expansion is restored afterwards in
    // nodeChanged(), selection by each row.
    construct();
  }
  
  void nodeChanged() {
    invalidate();
    JTree mibTree = (JTree)fsa.getGUIManagerPrv().getStatusView().getUIComponent();
    // The table was already refetched and cached by construct().
    Table statusTable = (Table)getValue();
    // Selection restored by the rows is kept across the structure-changed event.
    TreePath[] selected = mibTree.getSelectionPaths();
    ((DefaultTreeModel)mibTree.getModel()).nodeStructureChanged(this);
    if (selected != null) {
      for (int i=0; i<selected.length; i++) {
        TreeNode n = (TreeNode)selected[i].getLastPathComponent();
        while (n != null && n != this)
          n = n.getParent();
        if (n == this)
          mibTree.addSelectionPath(selected[i]);
      }
    }
    if (statusTable==null)
      return;
    // Row expansion is restored only when the counts match, since rowAt(i) pairs with child i by
    // position.
    if (statusTable.size() == getChildCount()) {
      for (int i=0; i<getChildCount(); i++) {
        Boolean expanded = (Boolean)statusTable.rowAt(i).getProperty("statusView@expansion");
        if (expanded == null)
          continue;
        if (expanded.booleanValue())
          mibTree.expandPath(new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(getChildAt(i))));
        else
          mibTree.collapsePath(new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(getChildAt(i))));
      }
    }
    // The table's own expansion state is applied after its rows.
    Boolean expanded = (Boolean)statusTable.getProperty("statusView@expansion");
    if (expanded == null)
      return;
    if (expanded.booleanValue())
      mibTree.expandPath(new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this)));
    else
      mibTree.collapsePath(new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this)));
  }
  
  /**
   * Makes the row nodes.
   */
  public final void construct() {
    // Remove all rows.
    removeChildren();
    // Get policy table.
    Table policyTable = (Table)getValue();
    // No need to update if there is no table.
    if (policyTable == null)
      return;
    // Get MIB node of table.
    MIBTable mibTable = (MIBTable)node;
    // Get entry of the table.
    MIBTableEntry tableEntry = mibTable.getEntry();
    // If table doesn't exist or is invisible, don't expand the node.
    if (tableEntry == null || !tableEntry.isVisible())
      return;

    // Column numbers used to index table rows and make row names.
    int[] index = mibTable.getIndexColumns();
    
    // For each row make a node.
    Enumeration rows = policyTable.rows();
    // Every row wraps the same table-entry MIB node. Identity equality keeps the rows distinct.
    while (rows.hasMoreElements()) {
      // Current row.
      Row row = (Row)rows.nextElement();
      // Make a node for the row.
      MibTreeNode rowNode = new MibTreeRow(this,tableEntry,row,index,fsa);
      // Add the row to rows list.
      add(rowNode);
    }
  }
  
  /**
   * Returns the cell in chosen column and row.
   * @param rowNumber Index of the row to query for value.
   * @param columnNumber Index of the column to query for value.
   * @return Cell in chosen column and row.
   */
  public final MibTreeNode getTableCell(int rowNumber, int columnNumber)
  {
      // Both indices are child positions. Hidden columns have no child, so columnNumber counts
      // only visible columns.
      MibTreeRow row = (MibTreeRow) getChildAt(rowNumber);
      MibTreeNode cell = (MibTreeNode) row.getChildAt(columnNumber);
      return cell;
  }
}
