/*
 * Edits the final and hidden access restrictions of a whole MIB subtree, or of one table row, in
 * the selected domain, and shows them as a two-checkbox editor either inside the editor panel or
 * in a separate dialog. init builds the panel, the checkbox editor, the dialog and the menu
 * listener once, and they are reused for every node. start is then called for each selected node
 * and fixes the node, the undo snapshot and the cached states that the button handlers rely on;
 * stop releases the undo mark and the menu listener. The cached final and hidden states are folded
 * from the visible leaves or table cells into one of four values, and each change goes through the
 * policy manager before the cache is updated. Undo restores the snapshot taken in start, from a
 * policy mark for a table row or from a saved policy map for a subtree.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTrap;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.policy.editors.restrictions.RestrictionEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class TreeEditor extends AbstractEditor {
    /**
     * Checkbox states as integers: TreeRestrictionEditor shows 0 as unchecked, 1 as checked and 2
     * as dimmed; UNKNOWN_STATE means no visible leaf or cell has been folded in yet during a
     * traversal.
     */
    static final int UNSELECTED_STATE = 0;
    static final int SELECTED_STATE = 1;
    static final int INDEFINITE_STATE = 2;
    static final int UNKNOWN_STATE = 3;

    /**
     * Appended to the product's numbered OID to form the prefix of the subtree that start leaves
     * non-editable.
     */
    private final String operationNodeID = "3";

    private PolicyEditorComponent component = null;

    // Data needed by the undo operation.
    private Map undoData = null;
    /**
     * Mark returned by markPolicy for a row's parent table; undo passes it to resetPolicy and stop
     * passes it to unmarkPolicy. It is set only for table rows outside read-only mode, and force
     * sets it back to null.
     */
    protected Object undoMark = null;
    /**
     * Final and hidden states as computed by start (INDEFINITE before the first start); undo
     * writes them back into both the cache and the checkboxes.
     */
    private int undoFinal = INDEFINITE_STATE;
    private int undoHidden = INDEFINITE_STATE;

    /**
     * Table policy and row index used only when the node is a table entry; the index comes from
     * the GUI's current table row.
     */
    private RITable currentTable = null;
    private int currentRowIndex = 0;

    /**
     * True when the checkbox editor sits in the panel and edits apply at once; false when it lives
     * in the dialog and edits apply only after the dialog is accepted.
     */
    private boolean inPlaceRestrictionEditor = false;
    private boolean isTableEntry = false;
    private ViewRestrictionEditorMenuItemListener viewRestrictionEditorMenuItemListener = null;

    /**
     * Cached aggregate states shown in the checkboxes: updateAccessState recomputes them, and
     * changeAccessRestrictions sets them to SELECTED or UNSELECTED after each change.
     */
    private int currentFinalState = UNKNOWN_STATE;
    private int currentHiddenState = UNKNOWN_STATE;

    protected RestrictionEditorDialog restrictionEditorDialog = null;
    protected TreeRestrictionEditor restrictionEditor = null;
    private MIBTree node = null;
    /**
     * MIB version of the selected domain, passed to every child lookup and to the policy manager
     * so that traversals see that version's children and columns.
     */
    protected int currentMIBVersion = 0;
    /**
     * Set while setRestrictionValue validates the panel, so that any action event fired meanwhile
     * is not treated as a user edit.
     */
    private boolean internalEditRestriction = false;

    /**
     * Creates the panel through setComponent, then one checkbox editor and one dialog; the
     * checkbox editor's events are routed to restrictionEditorActionPerformed.
     */
    public void init(Context context) {
        super.init(context);

        setComponent();
        
        restrictionEditor = new TreeRestrictionEditor(fsa.getGUIManager().getMainWindow(),
                    fsa.getSessionManager().isReadOnlyMode(), fsa.getGUIManager().getMessageBoxTitle());
        
        restrictionEditorDialog = new RestrictionEditorDialog(fsa.getGUIManager().getMainWindow(),
              ResourceUtils.getResourceString("treeRestrictionEditorDialogTitle"), false);
        
        restrictionEditor.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restrictionEditorActionPerformed(e);
            }
        });

        // The menu listener is created here but is attached to the menu item only between start
        // and stop.
        viewRestrictionEditorMenuItemListener = new ViewRestrictionEditorMenuItemListener();
    } // init


    /**
     * Prepares the panel for the current GUI node. It rejects non-tree nodes and relabels the
     * buttons for a row or a subtree. It then either enables editing with a fresh undo snapshot
     * and freshly computed states or, under the operation subtree, removes the restriction
     * controls.
     */
    public void start()
            throws StartException, StartRejectedException {
        MIBNode currentNode = fsa.getGUIManager().getCurrentMIBNode();
        int currentMIBVer = fsa.getStatusManager().
                getDomainMibVersion(currentNode.getMIB(), fsa.getGUIManager().getSelectedDomain());

        // setCurrentMIBNode stores the node and version before anything below reads them; a
        // rejected node aborts start with StartException.
        if (!setCurrentMIBNode(currentNode, currentMIBVer))
            throw new StartException("TreeEditor can be used for MIBTree nodes only");

        // Clear button
        AbstractButton clearButton = (AbstractButton) component.
                getComponentById(0);
        String clearButtonResID = (isTableEntry ? "clearRowButtonLabel" : "clearButtonLabel");
        clearButton.setText(ResourceUtils.getResourceString(clearButtonResID));

        // Force button
        AbstractButton forceButton = (AbstractButton) component.
                getComponentById(10);
        String forceButtonResID =
                (isTableEntry ? "forceRowButtonLabel" : "forceTreeButtonLabel");
        forceButton.setText(ResourceUtils.getResourceString(forceButtonResID));

        // Nodes under the product's operation subtree are not policy-editable
        String operationNodeOID = node.getMIB().getCompany().getProduct()
                .getNumberedOidString() + '.' + operationNodeID;
        boolean enableControl =
                !node.getNumberedOidString().startsWith(operationNodeOID);

        if (enableControl) {
            // Listening starts here so that menu toggles move the editor only while it is active;
            // the item's current state decides between panel and dialog.
            viewRestrictionEditorMenuItemListener.start();
            inPlaceRestrictionEditor = viewRestrictionEditorMenuItemListener.getCurrentState();

            // Collect data needed to undo the changes.
            if (isTableEntry) {
                // For a row, the parent table policy and current row are kept for traversal and
                // clearing, and a mark on the table makes undo possible; for a subtree, the node's
                // policy map is fetched into undoData instead.
                currentTable = (RITable) fsa.getPolicyManager().
                        getPolicy(fsa.getGUIManager().getSelectedDomain(), node.getParent());
                currentRowIndex = fsa.getGUIManager().getCurrentTableRow();
                // No mark is taken in read-only mode, which matches stop, where unmarking happens
                // only outside it.
                if (!fsa.getSessionManager().isReadOnlyMode())
                    undoMark = fsa.getPolicyManager().
                            markPolicy(fsa.getGUIManager().getSelectedDomain(), node.getParent());
            }
            else
                undoData = fsa.getPolicyManager().
                        getPolicies(fsa.getGUIManager().getSelectedDomain(), node);

            // The checkbox editor is taken out of the dialog before it is added to the panel, or
            // the reverse in the other branch, so that it is never in both at once.
            if (inPlaceRestrictionEditor) {
                restrictionEditorDialog.removeRestrictionEditor();
                component.setRestrictionEditor(restrictionEditor);
                setRestrictionValue();
            }
            else {
                component.removeRestrictionEditor();
                restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
                // Component 2 is the button that opens the dialog, and it is made visible in
                // dialog mode.
                component.setComponentVisible(2, true);
            }
            // The checkboxes can be edited only when a leaf or a non-empty table exists below the
            // node and the session is writable.
            restrictionEditor.setEnabled(hasLeaf(node)
                    && !fsa.getSessionManager().isReadOnlyMode());

            // The states computed here become the undo target, so undo returns the checkboxes to
            // what start showed.
            updateAccessState();
            undoFinal = currentFinalState;
            undoHidden = currentHiddenState;

            // Undo (component 1) starts disabled until the first change; force (component 10) is
            // enabled only when the selected domain is a SuperDomain.
            component.setComponentEnabled(1, false);
            // we allow force only for super domain
            component.setComponentEnabled(10,
                    fsa.getGUIManager().getSelectedDomain() instanceof SuperDomain);

            updateClearButton();
        }
        else {
            // Under the operation subtree, neither the embedded editor nor the dialog button is
            // shown, and the panel below is made non-editable.
            component.removeRestrictionEditor();
            component.setComponentVisible(2, false);
        }

        component.setEditable(!fsa.getSessionManager().isReadOnlyMode() && enableControl);
    } // start


    /**
     * Releases the undo mark taken in start (null for subtrees) and detaches the menu listener.
     */
    public void stop() {
        if (!fsa.getSessionManager().isReadOnlyMode())
            fsa.getPolicyManager().unmarkPolicy(undoMark);
        viewRestrictionEditorMenuItemListener.stop();
    } // stop


    /**
     * Subclasses may override this to install another PolicyEditorComponent through initComponent.
     */
    protected void setComponent() {
        initComponent(new TreeEditorComponent());
    }

    public JComponent getComponent() {
        return (JComponent) component;
    }


    /**
     * Stores and initialises the panel and wires its buttons by id: 0 clear, 1 undo, 10 force and
     * 2 restriction dialog.
     */
    protected void initComponent(PolicyEditorComponent component) {
        this.component = component;
        this.component.init(fsa.getSessionManager().isReadOnlyMode());

        // In read-only mode the buttons that modify policies get no listeners.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            // clear button
            component.addActionListener(0,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            clearActionPerformed();
                        }
                    });
            // undo button
            component.addActionListener(1,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            undoActionPerformed();
                        } });
            // force button
            component.addActionListener(10,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            forceActionPerformed();
                        } });
        }
        // restriction editor button
        component.addActionListener(2,
                new ActionListener() {
                    // The dialog button is wired even in read-only mode, so restrictions can still
                    // be viewed there.
                    public void actionPerformed(ActionEvent e) {
                        showRestrictionEditorDialog();
                    } });
    } // initComponent


    /**
     * Accepts only MIBTree nodes and returns whether the node was accepted. The stored node and
     * its table-entry flag change only when a different tree arrives, while the version and help
     * text are updated for any non-null node, even a rejected one.
     */
    protected boolean setCurrentMIBNode(MIBNode node, int currentMIBVersion) {
        boolean correctType = node instanceof MIBTree;
        if (correctType && this.node != node) {
            this.node = (MIBTree) node;
            isTableEntry = node instanceof MIBTableEntry;
        }
        if (node != null) {
            this.currentMIBVersion = currentMIBVersion;
            fsa.getGUIManager().setEditorHelpText(node.getHelpText(), true);
        }
        return correctType;
    } // setCurrentMIBNode


    protected final MIBNode getCurrentMIBNode() {
        return node;
    } // getCurrentMIBNode


    /**
     * Validates the panel with internalEditRestriction raised so that events fired during
     * validation are ignored; in dialog mode only the flag is toggled.
     */
    private void setRestrictionValue() {
        internalEditRestriction = true;
        if (inPlaceRestrictionEditor) {
            component.validate();
        }
        internalEditRestriction = false;
    }


    /**
     * Opens the dialog and, if it is accepted, applies only the checkboxes that differ from the
     * cache: a final box read as 1 sets final, while 0 or 2 clears it, and hidden works the same
     * way. On cancel, the checkboxes are reset to the cached states.
     */
    protected final void showRestrictionEditorDialog() {
        setRestrictionValue();
        if(restrictionEditorDialog.start()) {
	    int tFinal = restrictionEditor.getFinalState();
	    int tHidden = restrictionEditor.getHiddenState();
	    if(tFinal != currentFinalState)
	        changeAccessRestrictions(true, tFinal == SELECTED_STATE, false, false);
	    if(tHidden != currentHiddenState)
	        changeAccessRestrictions(false, false, true, tHidden == SELECTED_STATE);
	    if(tFinal != currentFinalState || tHidden != currentHiddenState)
	        component.setComponentEnabled(1, true);
    } else {
        //cancelled by user
        restrictionEditor.setFinal(currentFinalState);
        restrictionEditor.setHidden(currentHiddenState);
    }
    } // showRestrictionEditorDialog


    /**
     * Runs when the View menu item toggles: it moves the checkbox editor between panel and dialog
     * and revalidates the panel when the editor moves in.
     */
    protected void viewRestrictionEditorMenuItemStateChanged(boolean newState) {
    	inPlaceRestrictionEditor = newState;
        if (inPlaceRestrictionEditor) {
            restrictionEditorDialog.removeRestrictionEditor();
            component.setRestrictionEditor(restrictionEditor);
            setRestrictionValue();
        }
        else {
            component.removeRestrictionEditor();
            restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
        }
    } // viewRestrictionEditorMenuItemStateChanged


    /**
     * Applies a checkbox edit at once, but only in panel mode and not during internal validation;
     * in dialog mode the edits wait for showRestrictionEditorDialog. Each event id maps to one
     * flag set, e.g. the unhide id changes only hidden, to false.
     */
    protected void restrictionEditorActionPerformed(ActionEvent event) {
        if (!internalEditRestriction && inPlaceRestrictionEditor) {
            switch (event.getID()) {
                case RestrictionEditor.setHiddenActionCommandID: // hide
                    changeAccessRestrictions(false, false, true, true);
                    break;
                case RestrictionEditor.setFinalActionCommandID: // final
                    changeAccessRestrictions(true, true, false, false);
                    break;
                case RestrictionEditor.setUnHiddenActionCommandID: // unhide
                    changeAccessRestrictions(false, false, true, false);
                    break;
                case RestrictionEditor.setUnFinalActionCommandID: // unfinal
                    changeAccessRestrictions(true, false, false, false);
                    break;
            } // switch
            // Undo is enabled for any event that passes the guard, even one whose id matches no
            // case above.
            component.setComponentEnabled(1, true);
        }
    } // restrictionEditorActionPerformed


    /**
     * Asks for confirmation and, if it is given, pushes the node's policies from the selected
     * domain to its subdomains. Undo is then disabled and both undo snapshots are dropped,
     * whatever the answer was.
     */
    protected void forceActionPerformed() {
        String confirmation = ResourceUtils.getResourceString
                (isTableEntry ? "forceRowConfirmation" : "forceConfirmation",
                        new Object[]{ node.getName() });
        if (fsa.getGUIManager().userConfirmed(confirmation, JOptionPane.NO_OPTION))
            fsa.getPolicyManager().forcePoliciesToSubdomains
                    (fsa.getGUIManager().getSelectedDomain(), node);
        component.setComponentEnabled(1, false);
        undoMark = null;
        undoData = null;
    } // forceActionPerformed


    /**
     * For a row, resetPolicy restores the table from the mark and returns it, and the result
     * replaces currentTable; for a subtree, the policies are cleared and the saved map is written
     * back. Both paths then restore the states from start into the cache and the checkboxes.
     */
    protected void undoActionPerformed() {
        if (isTableEntry) {
            currentTable = (RITable) fsa.getPolicyManager().resetPolicy(undoMark);
        }
        else if (undoData != null) {
            fsa.getPolicyManager().clearPolicies(fsa.getGUIManager().getSelectedDomain(), node);
            fsa.getPolicyManager().setPolicies(fsa.getGUIManager().getSelectedDomain(), node, undoData);
            // Re-reads the map after restoring, so that a later undo uses the policies as they now
            // stand rather than the map just passed to setPolicies.
            undoData = fsa.getPolicyManager().
                    getPolicies(fsa.getGUIManager().getSelectedDomain(), node);
        }
        currentFinalState = undoFinal;
        currentHiddenState = undoHidden;
        setAccessControll(undoFinal, undoHidden);
        component.setComponentEnabled(1, false);
        updateClearButton();
    } // undoActionPerformed


    /**
     * Asks a row-specific or subtree-specific question and continues only on YES.
     */
    protected void clearActionPerformed() {
        boolean option = (isTableEntry ?
                fsa.getGUIManager().askConfirmation(ResourceUtils.getResourceString("clearConfirmationQuestion1", new Object [] {node.getName()})) == JOptionPane.YES_OPTION :
                fsa.getGUIManager().askConfirmation(ResourceUtils.getResourceString("clearConfirmationQuestion2", new Object [] {node.getName()})) == JOptionPane.YES_OPTION);
        if (option) {
            if (isTableEntry) {
                // An inherited row is left untouched. A local row is cleared, the GUI's current
                // row is read again, and the states are recomputed only if a row is still selected
                // (index 0 or more).
                if (!currentTable.isRowInheritedAt(currentRowIndex)) {
                    currentTable.clearRowAt(currentRowIndex);
                    currentRowIndex = fsa.getGUIManager().getCurrentTableRow();
                    if (currentRowIndex >= 0)
                        updateAccessState();
                }
            }
            else {
                // For a subtree, the node's policies in the selected domain are cleared, and the
                // states are refolded from what remains.
                fsa.getPolicyManager().clearPolicies(fsa.getGUIManager().getSelectedDomain(), node);
                updateAccessState();
            }
            // After any confirmed clear, clear is disabled and undo is enabled, including for an
            // inherited row where nothing was changed.
            component.setComponentEnabled(0, false);
            component.setComponentEnabled(1, true);
        }
    } // clearActionPerformed


    /**
     * Sends one change for the node, version and current row to the policy manager: changeFinal
     * and changeHidden pick which restriction changes, and doFinal and doHide give the new value.
     * The cache follows, e.g. (true, false, false, false) makes currentFinalState UNSELECTED and
     * leaves hidden as it was.
     */
    private void changeAccessRestrictions(boolean changeFinal, boolean doFinal,
                                          boolean changeHidden, boolean doHide) {
        fsa.getPolicyManager().changeAccessRestrictions
                (fsa.getGUIManager().getSelectedDomain(), node, currentMIBVersion, currentRowIndex,
                        changeFinal, doFinal, changeHidden, doHide);
        component.setComponentEnabled(1, true);
        component.setComponentEnabled(0, true);
        if (changeFinal)
            currentFinalState = doFinal ? SELECTED_STATE : UNSELECTED_STATE;
        if (changeHidden)
            currentHiddenState = doHide ? SELECTED_STATE : UNSELECTED_STATE;
    } // changeAccessRestrictions


    /**
     * Returns true for a leaf, for a table whose policy table exists in the selected domain with
     * at least one row (the lookup creates none), or for a tree holding such a node at any depth;
     * the search stops at the first hit.
     */
    private boolean hasLeaf(MIBNode node) {
        if (node instanceof MIBLeaf) {
            return true;
        }
        else if (node instanceof MIBTable) {
            RITable table = fsa.getPolicyManager().
                    getPolicyTable(fsa.getGUIManager().getSelectedDomain(),
                            node.getNumberedOidString(),
                            PolicyManager.CreateTable.DO_NOT_CREATE_TABLE);
            if (table != null && table.size() > 0) {
                return true;
            }
        }
        else if (node instanceof MIBTree) {
            for (Enumeration e = ((MIBTree) node).getChildren(currentMIBVersion);
                 e.hasMoreElements();) {
                if (hasLeaf((MIBNode) e.nextElement()))
                    return true;
            }
        }
        return false;
    } // hasLeaf

    /**
     * Resets both cached states to UNKNOWN, refolds them and pushes them to the checkboxes; it
     * does nothing before init has created the editor. If no visible leaf or cell is found, both
     * states stay UNKNOWN.
     */
    protected final void updateAccessState() {
    	if (restrictionEditor != null) {
            currentFinalState = UNKNOWN_STATE;
            currentHiddenState = UNKNOWN_STATE;


            if (isTableEntry)
                traverseTableEntry();
            else
                traverseSubTree(node);

            setAccessControll(currentFinalState, currentHiddenState);
        }
    } // updateAccessState


    /**
     * Enables clear when the current row is not inherited or, for a subtree, when the policy
     * manager reports the node as overridden in the selected domain.
     */
    protected void updateClearButton() {
        if (isTableEntry)
            component.setComponentEnabled(0,
                    !currentTable.isRowInheritedAt(currentRowIndex));
        else
            component.setComponentEnabled(0,
                    fsa.getPolicyManager().isOverridden(fsa.getGUIManager().getSelectedDomain(),
                            node));
    } // updateClearButton


    /**
     * The parameters shadow the fields of the same name; only the checkboxes are updated here, not
     * the cache.
     */
    private void setAccessControll(int currentFinalState, int currentHiddenState) {
        restrictionEditor.setFinal(currentFinalState);
        restrictionEditor.setHidden(currentHiddenState);
    } // setAccessControll


    /**
     * Folds the flags of each visible column of the current row into the cached states, which
     * updateAccessState sets to UNKNOWN first. A missing cell or restriction counts as neither
     * final nor hidden.
     */
    private void traverseTableEntry() {
        // Table entry
        MIBTableEntry mibTableEntry = (MIBTableEntry) node;
        int columnCount = mibTableEntry.getChildrenNumber(currentMIBVersion);
        Row row = currentTable.rowAt(currentRowIndex);

        boolean isFinal = false;
        boolean isHidden = false;
        PolicyRestriction restr = null;

        // Columns are visited from last to first; the order does not change the folded result,
        // only the point at which the early exit fires.
        for (int i = columnCount; --i >= 0;) {
            SnmpVar cellValue = row.fieldAt(i);

            MIBLeaf leaf = (MIBLeaf) mibTableEntry.getChildAt(i, currentMIBVersion);
            // Invisible columns leave both states unchanged.
            if (leaf.isVisible()) {
                isFinal = false;
                isHidden = false;

                if (cellValue != null) {
                    restr = cellValue.getPolicyRestriction();
                    if (restr != null) {
                        isFinal = restr.isFinal();
                        isHidden = restr.isHidden();
                    }
                }


                // For example, three visible cells whose final flags are true, true and false take
                // the state from UNKNOWN to SELECTED, keep it SELECTED, and then make it
                // INDEFINITE; no case matches INDEFINITE, so it stays there.
                switch (currentFinalState) {
                    case UNSELECTED_STATE:
                        if (isFinal)
                            currentFinalState = INDEFINITE_STATE;
                        break;
                    case SELECTED_STATE:
                        if (!isFinal)
                            currentFinalState = INDEFINITE_STATE;
                        break;
                    case UNKNOWN_STATE:
                        if (isFinal)
                            currentFinalState = SELECTED_STATE;
                        else
                            currentFinalState = UNSELECTED_STATE;
                }

                switch (currentHiddenState) {
                    case UNSELECTED_STATE:
                        if (isHidden)
                            currentHiddenState = INDEFINITE_STATE;
                        break;
                    case SELECTED_STATE:
                        if (!isHidden)
                            currentHiddenState = INDEFINITE_STATE;
                        break;
                    case UNKNOWN_STATE:
                        if (isHidden)
                            currentHiddenState = SELECTED_STATE;
                        else
                            currentHiddenState = UNSELECTED_STATE;
                }
            } // visible

            // Once both states are INDEFINITE, later columns cannot change the result.
            if (currentFinalState == INDEFINITE_STATE && currentHiddenState == INDEFINITE_STATE)
                return; // can't get more indefinite
        } // for columnCount
    } // traverseTableEntry

    /**
     * Recursively folds the flags of each visible leaf, and of each visible column in every row of
     * each visible table, into the cached states, using the same rules as traverseTableEntry.
     * Invisible nodes and table entries are skipped together with everything below them, and traps
     * are not descended into.
     */
    private void traverseSubTree(MIBNode node) {
        if (node.isVisible() && !(node instanceof MIBTableEntry)) {
            if (node instanceof MIBLeaf || node instanceof MIBTable) {
                ExtendedVar value = fsa.getPolicyManager().
                        getPolicy(fsa.getGUIManager().getSelectedDomain(), node);

                boolean isFinal = false;
                boolean isHidden = false;

                PolicyRestriction restr = null;

                if (node instanceof MIBLeaf) {
                    // A leaf without a policy in the domain falls back to its default policy; with
                    // neither, it counts as not final and not hidden.
                    if (value == null)
                        value = fsa.getPolicyManager().getDefaultPolicy(
                                fsa.getGUIManager().getSelectedDomain(),node);
                    if(value != null) {
                    restr = ((SnmpVar)value).getPolicyRestriction();
                    if (restr != null) {
                        isFinal = restr.isFinal();
                        isHidden = restr.isHidden();
                    }
                    }
                    switch (currentFinalState) {
                        case UNSELECTED_STATE:
                            if (isFinal)
                                currentFinalState = INDEFINITE_STATE;
                            break;
                        case SELECTED_STATE:
                            if (!isFinal)
                                currentFinalState = INDEFINITE_STATE;
                            break;
                        case UNKNOWN_STATE:
                            if (isFinal)
                                currentFinalState = SELECTED_STATE;
                            else
                                currentFinalState = UNSELECTED_STATE;
                    }

                    switch (currentHiddenState) {
                        case UNSELECTED_STATE:
                            if (isHidden)
                                currentHiddenState = INDEFINITE_STATE;
                            break;
                        case SELECTED_STATE:
                            if (!isHidden)
                                currentHiddenState = INDEFINITE_STATE;
                            break;
                        case UNKNOWN_STATE:
                            if (isHidden)
                                currentHiddenState = SELECTED_STATE;
                            else
                                currentHiddenState = UNSELECTED_STATE;
                    }
                }
                else { // MIBTable
                    // A table's policy is its RITable, whose rows are read up to the entry's
                    // column count for this MIB version; a table without a policy adds nothing.
                    MIBTable tableNode = (MIBTable) node;
                    int columnNum = tableNode.getEntry(currentMIBVersion).
                            getChildrenNumber(currentMIBVersion);
                    if (value != null) {
                        for (Enumeration et = ((RITable) value).rows(); et.hasMoreElements();) {
                            Row row = (Row) et.nextElement();

                            // A cell counts only if the entry's child at the same column index is
                            // visible.
                            for (int i = columnNum; --i >= 0;) {
                                if (tableNode.getEntry(currentMIBVersion).
                                        getChildAt(i, currentMIBVersion).isVisible()) {
                                    SnmpVar snmpValue = row.fieldAt(i);
                                    isFinal = false;
                                    isHidden = false;

                                    if (snmpValue != null) {
                                        restr = snmpValue.getPolicyRestriction();
                                        if (restr != null) {
                                            isFinal = restr.isFinal();
                                            isHidden = restr.isHidden();
                                        }
                                    }

                                    switch (currentFinalState) {
                                        case UNSELECTED_STATE:
                                            if (isFinal)
                                                currentFinalState = INDEFINITE_STATE;
                                            break;
                                        case SELECTED_STATE:
                                            if (!isFinal)
                                                currentFinalState = INDEFINITE_STATE;
                                            break;
                                        case UNKNOWN_STATE:
                                            if (isFinal)
                                                currentFinalState = SELECTED_STATE;
                                            else
                                                currentFinalState = UNSELECTED_STATE;
                                    }

                                    switch (currentHiddenState) {
                                        case UNSELECTED_STATE:
                                            if (isHidden)
                                                currentHiddenState = INDEFINITE_STATE;
                                            break;
                                        case SELECTED_STATE:
                                            if (!isHidden)
                                                currentHiddenState = INDEFINITE_STATE;
                                            break;
                                        case UNKNOWN_STATE:
                                            if (isHidden)
                                                currentHiddenState = SELECTED_STATE;
                                            else
                                                currentHiddenState = UNSELECTED_STATE;
                                    }
                                } // visible

                                if (currentFinalState == INDEFINITE_STATE &&
                                        currentHiddenState == INDEFINITE_STATE)
                                    return; // can't get more indefinite
                            } // for columnNum

                            // The same test is repeated here so that it also ends the row loop.
                            if (currentFinalState == INDEFINITE_STATE &&
                                    currentHiddenState == INDEFINITE_STATE)
                                return; // can't get more indefinite
                        }
                    }
                }
            }
            else if (!(node instanceof MIBTrap) && node instanceof MIBTree) {
                // tree
                for (Enumeration e = ((MIBTree) node).getChildren(currentMIBVersion);
                     e.hasMoreElements();) {
                    // The check after each child skips the remaining siblings, and the same test
                    // in each recursive call unwinds the whole recursion.
                    traverseSubTree((MIBNode) e.nextElement());
                    if (currentFinalState == INDEFINITE_STATE &&
                            currentHiddenState == INDEFINITE_STATE)
                        return; // can't get more indefinite
                }
            }
        }
    } // traverseSubTree


    /**
     * Connects the View.RestrictionEditor check menu item to
     * viewRestrictionEditorMenuItemStateChanged while attached; start also reads the item's state
     * to choose between panel and dialog.
     */
    class ViewRestrictionEditorMenuItemListener implements ItemListener {
        private JCheckBoxMenuItem viewRestrictionEditorMenuItem = null;


        /**
         * The menu item is looked up once per editor and cast to a check box menu item.
         */
        ViewRestrictionEditorMenuItemListener() {
            viewRestrictionEditorMenuItem = (JCheckBoxMenuItem)
                    fsa.getGUIManager().getMenuItem("View.RestrictionEditor");
        }


        void start() {
            viewRestrictionEditorMenuItem.addItemListener(this);
        }


        void stop() {
            viewRestrictionEditorMenuItem.removeItemListener(this);
        }


        boolean getCurrentState() {
            return viewRestrictionEditorMenuItem.getState();
        }

        /**
         * Passes the item's current checked state rather than anything carried in the event.
         */
        public void itemStateChanged(ItemEvent event) {
            viewRestrictionEditorMenuItemStateChanged(getCurrentState());
        }
    } // ViewRestrictionEditorMenuItemListener
} // TreeEditor
