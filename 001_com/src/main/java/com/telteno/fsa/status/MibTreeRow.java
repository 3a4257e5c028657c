package com.telteno.fsa.status;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *   A MibTreeRow is created only for status table's value.
 *   It represents one row of a status table.
 */ 
final class MibTreeRow extends MibTreeNode {

  // List of column indices that are used as index for the table.
  private int[] indexColumns = null;
  // Name of the row.
  private String name = null;

  /**
   * A constructor for MibTreeRow.
   * @param parent The parent of the table.
   * @param node The MIBNode to which this element represent.
   * @param value The current value for this column & row.
   */
  public MibTreeRow(MibTreeNode parent,MIBNode node,ExtendedVar value,int[] indexColumns,FsaPrivateApi fsa) {
    // The super constructor caches the Row as the value, so construct() reads it without the
    // status manager.
    super(parent,node,value,fsa);
    this.indexColumns = indexColumns;
    construct();
  }
  
  public final String toString() {
    return name;
  }
  
  /**
   * Make this table element's name.
   * @param row The row of this element.
   */
  private void makeRowName(Row row) {
    // First is always included in name.
    SnmpVar field = row.fieldAt(indexColumns[0]);
    // Joins the index-column fields with ", ". For example, fields "disk1" and "42" give "disk1,
    // 42". Missing fields become empty. indexColumns needs at least one entry.
    StringBuffer name = new StringBuffer(field !=null ? field.toString() : "");
    // Append the rest of the column names and values.
    int indexNum = indexColumns.length;
    for (int i=1; i<indexNum; i++) {
      field = row.fieldAt(indexColumns[i]);
      name.append(", ").append(field!=null?field.toString() : "");
    }
    this.name = name.toString();
  }
  
  /**
   * Construct the row node.
   */
  final void construct() {
    // Clear all children.
    removeChildren();
    // If not visible, don't expand the node.
    MIBTableEntry tableEntry = (MIBTableEntry)node;
    // An invisible entry gets no children and no name, so toString() returns null.
    if (!tableEntry.isVisible())
      return;
    // Values for this row.
    Row row = (Row)getValue();
    // Column number.
    int field = 0;
    // Go through columns for this table entry.
    Enumeration mibLeafs = tableEntry.getChildren();
    while (mibLeafs.hasMoreElements()) {
      // Get MIB node.
      MIBLeaf mibleaf = (MIBLeaf)mibLeafs.nextElement();
      // Only visible columns get a node.
      if (mibleaf.isVisible()) {
        // Make a leaf node for this column
        MibTreeNode leafNode = new MibTreeNode(this,mibleaf,
                                               row.fieldAt(field),fsa);
        add(leafNode);
      }
      // Counts hidden columns too, keeping fieldAt() aligned with the MIB column order.
      field++;
    }
    // Make row's name that is displayed in user interface for this row.
    makeRowName(row);
    // A stored column index re-selects that cell. An index out of range selects the row itself.
    Integer selCol = (Integer)row.getProperty("statusView@selection");
    if (selCol != null) {
      MibTreeNode sel = this;
      int fieldIdx = selCol.intValue();
      if (fieldIdx >= 0 && fieldIdx <getChildCount())
        sel = (MibTreeNode)sel.getChildAt(fieldIdx);
      final JTree tree = (JTree)fsa.getGUIManagerPrv().getStatusView().getUIComponent();                
      tree.setSelectionPath(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(sel)));
    }
  }
}
