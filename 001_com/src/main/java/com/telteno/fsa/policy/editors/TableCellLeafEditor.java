/*
 * Edits one cell of a policy table. The column is the leaf's position in its table entry, and the
 * row is the GUI manager's current table row. Values are read from and written to the RITable that
 * the policy manager returns for the selected domain and the leaf's table node. A copy of the
 * current row and its inherited flag are kept, so restart() runs only when the domain, MIB
 * version, leaf, row contents or inheritance changed. Outside read-only mode, start() takes an
 * undo mark that undo resets to and stop() releases. After a write, the row node selected in the
 * advanced policy view, when present, receives the updated row.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.PolicyManager;

/**
 * The TableCellLeafEditor displays and allows user to modify
 * value of the cursored table leaf.
 */

public class TableCellLeafEditor extends LeafEditor
{
    // Currently edited leafs row index. 
    protected int rowIndex = -1;
    /**
     * Position of the leaf among its entry's children for the current MIB version; it is the field
     * index in every row.
     */
    protected int fieldIndex = -1;

    /**
     * Set by markPolicy in start(); stays null in read-only mode, where stop() does not unmark it.
     */
    protected Object undoMark = null;
    /**
     * Baseline for somethingChanged(). After an edit it is a table-made copy of the row holding
     * the new value.
     */
    private Row currentRow=null;
    private boolean currentRowInherited;
    
    /**
     * {@inheritDoc}
     */
    public void start() throws StartRejectedException, StartException
    {
        super.start();
        // The mark is taken on the leaf's grandparent, the same node whose numbered OID names the
        // policy table in getPolicyTable.
        if (!fsa.getSessionManager().isReadOnlyMode())
            undoMark = fsa.getPolicyManager().markPolicy( 
                        fsa.getGUIManager().getSelectedDomain(), 
                        mibLeaf.getParent().getParent() );
        
        component.setComponentVisible(0, false);
        
        // Record the row and its inherited flag after super.start(), giving later restarts a
        // baseline to compare against.
        currentRow = getCurrentRow();
        currentRowInherited = isCurrentRowInherited();
    }
    
    public void restart() throws com.telteno.fsa.extension.StartException, StartRejectedException {
       if (somethingChanged())
          super.restart();
    }
    
    private boolean somethingChanged() {
       MIBLeaf newCurrentMIBNode = (MIBLeaf) fsa.getGUIManager().getCurrentMIBNode();
       int newCurrentMIBVersion = fsa.getGUIManager().getCurrentMIBVersion( newCurrentMIBNode.getMIB() );
       Domain newCurrentDomain = fsa.getGUIManager().getSelectedDomain();
       int newRowIndex = fsa.getGUIManager().getCurrentTableRow();
       // The table for the new selection is looked up directly, because getCurrentTable() would
       // still use the old mibLeaf.
       RITable table=getPolicyTable(newCurrentDomain, newCurrentMIBNode);
       Row newRow = table.rowAt(newRowIndex);
       
       boolean newCurrentRowInherited = table.isRowInheritedAt(newRowIndex);
       // Domain and leaf are compared by identity, while rows go through ObjectUtils.equal rather
       // than identity.
       return currentDomain != newCurrentDomain ||
             mibVersion != newCurrentMIBVersion ||
             mibLeaf != newCurrentMIBNode ||
             !ObjectUtils.equal(newRow, currentRow) ||
             currentRowInherited != newCurrentRowInherited;            
    } 
    
    /**
     * {@inheritDoc}
     */
    public void stop()
    {
        super.stop();
        if (!fsa.getSessionManager().isReadOnlyMode())
            fsa.getPolicyManager().unmarkPolicy(undoMark);
    }
  
    protected void initComponent(PolicyEditorComponent component) {
       super.initComponent(component);
       component.setComponentVisible(10, false);
       component.setComponentVisible(14, false);
    }
    
    protected boolean setCurrentMIBNode(MIBNode node, int mibVersion) {
        // Only a leaf whose parent is a table entry is accepted; for other nodes this returns
        // false even when the superclass accepted the node.
        if (super.setCurrentMIBNode(node, mibVersion) && mibLeaf.getParent() instanceof MIBTableEntry ) {
            rowIndex = fsa.getGUIManager().getCurrentTableRow();
            fieldIndex = mibLeaf.getParent().indexOf(mibLeaf, mibVersion);
            return true;
        }
        return false;
    }
    
    protected void undoActionPerformed() {
        fsa.getPolicyManager().resetPolicy(undoMark);
    }
    
    protected SnmpVar getValueFromPolicy() {
        return getCurrentRow().fieldAt(fieldIndex);
    }
    
    private Row getCurrentRow() {
       int currentTableRow = fsa.getGUIManager().getCurrentTableRow();
       // A current row of -1 leaves the previous rowIndex in place.
       if (currentTableRow!=-1) rowIndex=currentTableRow;
       return getCurrentTable().rowAt(rowIndex);
    }
    
    private boolean isCurrentRowInherited() {
        int currentTableRow = fsa.getGUIManager().getCurrentTableRow();
        if (currentTableRow!=-1) rowIndex=currentTableRow;
        return getCurrentTable().isRowInheritedAt(rowIndex);
     }
    
    protected boolean isInheritedValue(){
       // Unlike isCurrentRowInherited, this uses rowIndex as stored, without rereading the GUI's
       // current row.
       return getCurrentTable().isRowInheritedAt(rowIndex);
    }
    
    protected PolicyRestriction getTypeRestriction() {
        return getPolicyManager().getTypeRestriction(currentDomain, mibLeaf, rowIndex);
    }
   
    /**
    * Stores the edited value into the current row's cell. If the table rejects
    * the value, the editor is reset to the value held by the table.
    */
    protected boolean setPolicy(ExtendedVar extVar) {
        // Refresh rowIndex first, so the write targets the row the GUI points to now.
        int currentTableRow = fsa.getGUIManager().getCurrentTableRow();
        if (currentTableRow!=-1) rowIndex=currentTableRow;
        SnmpVar value = (SnmpVar)extVar;
        Row oldCurrentRow=currentRow;
        try {
            // The snapshot and the tree node are updated before the table write. If setFieldAt
            // throws IllegalArgumentException, the catch rebuilds both from the table.
            updateCurrentRow(value);
            getCurrentTable().setFieldAt(value, rowIndex, fieldIndex);
           
            return true;
        } catch (IllegalArgumentException ex) {
            fsa.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("cannotSetCellValueMessage", new Object[]{ex}));
            // Reset the editor to the value the table still holds, then rebuild the snapshot,
            // inherited flag and tree node from the table.
            setValueToEditor(getCurrentRow().fieldAt(fieldIndex));
            currentRow = getCurrentRow();
            currentRowInherited = isCurrentRowInherited();
            updateRowInMibTreeNode(oldCurrentRow);
            
            if(inPlaceRestrictionEditor)
               setRestrictionValue();
                           
            return false;            
        }
        
    }

    private void updateCurrentRow(SnmpVar value) {
       Row oldCurrentRow = getCurrentRow();
       // The table makes a copy, so the stored row stays untouched while the snapshot takes the
       // new value; the edited row then counts as not inherited.
       this.currentRow = getCurrentTable().createCopyOf(oldCurrentRow);
       currentRow.setFieldAt(value, fieldIndex);
       currentRowInherited = false;
       updateRowInMibTreeNode(oldCurrentRow);
    }
   
    private void updateRowInMibTreeNode(Row oldCurrentRow) {
       // Takes effect only with an FspmcGUIManager, an open policy view and a selected node whose
       // parent is a MibTreeRow; otherwise nothing is updated.
       if (fsa.getGUIManager() instanceof com.telteno.fspmc.ui.FspmcGUIManager) {
          com.telteno.fspmc.ui.FspmcGUIManager guiManager = (com.telteno.fspmc.ui.FspmcGUIManager) fsa.getGUIManager();
          com.telteno.fspmc.ui.advanced.policy.PolicyView policyView=(com.telteno.fspmc.ui.advanced.policy.PolicyView)guiManager.getViewById("Adv.PolicyView");
          if (policyView!=null){
             com.telteno.fspmc.ui.advanced.policy.MibTreeNode treeNode=policyView.getSelectedTreeNode();
             if (treeNode!=null && treeNode.getParent() instanceof com.telteno.fspmc.ui.advanced.policy.MibTreeRow) {
                com.telteno.fspmc.ui.advanced.policy.MibTreeRow rowNode=(com.telteno.fspmc.ui.advanced.policy.MibTreeRow)treeNode.getParent();
                rowNode.updateRow(currentRow);
             }
          }
          
       }

    }

    private RITable getCurrentTable(){
       // Uses the domain selected at call time, so reads and writes follow a domain change even
       // before restart.
       return getPolicyTable(fsa.getGUIManager().getSelectedDomain(), mibLeaf);
    }
    
    private RITable getPolicyTable(Domain selectedDomain, MIBLeaf mibLeaf){
       // The table is keyed by the numbered OID of the leaf's grandparent and requested with the
       // CREATE_TABLE option.
       return fsa.getPolicyManager().getPolicyTable(selectedDomain, 
              mibLeaf.getParent().getParent().getNumberedOidString(), 
              PolicyManager.CreateTable.CREATE_TABLE);

    }
    
}
