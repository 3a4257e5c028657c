/*
 * Asks for the name under which to save policy data, offering the existing names in a list sorted
 * case-insensitively. The name field and the list drive each other: picking a row copies its name
 * into the field, and editing the field selects the row with that trimmed name. While
 * policyDataNameChanged() writes the list selection it detaches the selection listener, and show()
 * detaches both listeners while it loads the initial state, so the changes do not bounce back and
 * forth. OK closes the dialog only after confirmation() accepts the name. Delete removes an entry
 * that is neither current nor active.
 */
package com.telteno.fspmc.ui.common.policydata;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class SaveAsPolicyDataDialog extends AbstractPropertiesDialog {
    private final FspmcApi fspmc;
    private List<PolicyData> policyDataList;
    private final FList policyDataListComponent;
    private final FButton deleteButton =
        new FButton(ResourceUtils.getResourceString("delete"));
    private final FTextField policyDataNameField =
        new FTextField(20, 256);
    /**
     * Kept in fields so show() and policyDataNameChanged() can remove and re-add the same
     * instances.
     */
    private final UndoableEditListener policyDataNameFieldListener;
    private final ListSelectionListener policyDataListSelectionListener;
    /**
     * Name to prefill instead of the current policy data's name; dispose() clears it again.
     */
    private String suggestedPolicyDataName = null;
    
    public SaveAsPolicyDataDialog(final FspmcApi fspmc) {
        super("policyDataSaveAsDialog",
                fspmc.getGUIManagerPrv().getMainWindow(),
                ResourceUtils.getResourceString("saveAsDialogTitle"));
        this.fspmc = fspmc;
        
        policyDataListComponent = new FList();
        policyDataListComponent.setFixedCellWidth(400);
        
        final FLabel policyDataNameLabel =
                new FLabel(ResourceUtils.getResourceString("policyDataName"));
        final MultiLineLabel helpLabel =
                new MultiLineLabel(ResourceUtils.getResourceString("enterPDName"),
                        400, -1);
        
        final FScrollPane policyDataListPane = 
                new FScrollPane(policyDataListComponent);
  
       // Two-column grid: help text across the top, then the label and name field side by side,
       // then the list and a right-anchored Delete button spanning both columns.
       FPanel content = new FPanel(new FGridBagLayout());
        content.add(helpLabel, 
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, 
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 0, 0, 0));

        content.add(policyDataNameLabel, 
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, 
                         FGridBagConstraints.Anchor.GB_EAST,
                         FGridBagConstraints.Fill.GB_NONE,
                         8, 0, 0, 0));
        content.add(policyDataNameField, 
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0, 
                         FGridBagConstraints.Anchor.GB_WEST,
                         FGridBagConstraints.Fill.GB_HORIZONTAL,
                         8, 8, 0, 0));

        content.add(policyDataListPane, 
                FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 1.0, 
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH,
                        8, 0, 0, 0));
        content.add(deleteButton, 
                FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0, 
                        FGridBagConstraints.Anchor.GB_EAST,
                        FGridBagConstraints.Fill.GB_NONE,
                        8, 0, 0, 0));
        insertContent(getTitle(), content);
        
        // add listeners to the components
        deleteButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent ev) {
                delete();
            }
        });
        policyDataListComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is stored as it is registered, so it can later be removed for a while.
        policyDataListComponent.getSelectionModel().addListSelectionListener(
                policyDataListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                policyDataSelectionChanged();
            }
        });
        // Activating a row runs the OK path, including the overwrite confirmation.
        policyDataListComponent.addActionListener(getOkActionListener());

        policyDataListComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                // The Delete key on the list uses the same checked delete as the button.
                if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
                    delete();
                }
            }
        });
        
        // Undoable edits are reported for insertions and removals in the field's document, so
        // every change to the typed name reaches policyDataNameChanged().
        policyDataNameField.getDocument().addUndoableEditListener(
                policyDataNameFieldListener = new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent ev) {
                policyDataNameChanged();
            }
        });
        
        // mnemonics
        deleteButton.setMnemonic(
                ResourceUtils.getMnemonicFromResources("deleteButtonMnemonic"));
        // Links the label to the field, so the label's mnemonic moves focus into the name field.
        policyDataNameLabel.setLabelFor(policyDataNameField);
        policyDataNameLabel.setDisplayedMnemonic(
                ResourceUtils.getMnemonicFromResources("nameFieldMnemonic"));

        // set the focused component
        setInitiallyFocusedComponent(policyDataNameField);
    }

    /**
     * Takes effect only on the next show(). dispose() forgets it, so it must be set again before
     * each showing that needs it.
     */
    public void setSuggestedPolicyDataName(String suggestedPolicyDataName) {
        this.suggestedPolicyDataName = suggestedPolicyDataName;
    }

    /**
     * Shows the dialog.
     */
    @Override
    public void show() {
        // remove listeners while updating state
        policyDataNameField.getDocument().removeUndoableEditListener(
                policyDataNameFieldListener);
        policyDataListComponent.getSelectionModel().removeListSelectionListener(
                policyDataListSelectionListener);

        // With both listeners detached, the steps below set selection and text without one
        // rewriting the other.
        updatePolicyDataIdList();

        // A suggested name wins; otherwise the current policy data's name is used. For example,
        // current "Lab" with no suggestion fills in "Lab".
        final String currentPolicyDataName = (suggestedPolicyDataName != null) ? suggestedPolicyDataName :
                fspmc.getPolicyManager().getCurrentPolicyData().getName();
        
        // The row is looked up by name, since the model's rows are names.
        policyDataListComponent.setSelectedValue(currentPolicyDataName, true);
        policyDataNameField.setText(currentPolicyDataName);
        // OK starts enabled only for a non-blank name, since the field text is trimmed before the
        // check.
        getOkButton().setEnabled(getNewPolicyDataName().length() > 0);
        // Delete is enabled only if a row ended up selected; a new suggested name that matches no
        // row leaves it disabled.
        deleteButton.setEnabled(policyDataListComponent.getSelectedIndex() != -1);
        
        // The prefilled text is replaced as soon as the user types.
        policyDataNameField.selectAll();

        // reactivate listeners
        policyDataNameField.getDocument().addUndoableEditListener(
                policyDataNameFieldListener);
        policyDataListComponent.getSelectionModel().addListSelectionListener(
                policyDataListSelectionListener);
        
        super.show();
    }

    /**
     * Trimmed, so "  Lab  " yields "Lab" and a name of only spaces yields an empty string.
     */
    public String getNewPolicyDataName() {
        return policyDataNameField.getText().trim();
    }

    @Override
    protected void ok() {
        // Closing is vetoed when confirmation() refuses, which leaves the dialog open with the
        // entered name.
        if (confirmation()) {
            super.ok();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Resetting after dispose makes the next show() fall back to the current policy data's
        // name unless a new suggestion is set.
        suggestedPolicyDataName = null;
    }

    /**
     * Checks whether the policy data may be saved under the entered name,
     * asking before an existing one is replaced.
     */
    private boolean confirmation() {
        final String newPolicyDataName = getNewPolicyDataName();
        // An empty trimmed name is refused without any message.
        if (newPolicyDataName == null || newPolicyDataName.length() == 0) {
            return false;
        }

        // Each stored policy data is checked by exact, case-sensitive name: "lab" and "Lab" count
        // as different names even though the list sorts them next to each other.
        final Set<PolicyData> policyDatas = fspmc.getPolicyManager().getPolicyDatas();

        for (Iterator<PolicyData> iterator = policyDatas.iterator(); iterator.hasNext();) {
            final PolicyData policyData = iterator.next();

            // Reusing the current policy data's own name saves over itself without a prompt.
            if (newPolicyDataName.equals(policyData.getName())
                    && policyData != fspmc.getPolicyManager().getCurrentPolicyData()) {
                // Cannot overwrite the active policy data.
                if (policyData == fspmc.getPolicyManager().getActivePolicyData()) {
                    fspmc.getGUIManagerPrv().showWarningMessage(
                        ResourceUtils.getResourceString("cannotOverwriteActivePD",
                            new Object[]{newPolicyDataName}));
                    return false;
                }
                // The first clash decides the result, because the loop returns here. Any answer
                // other than No counts as consent to replace.
                final int retVal = fspmc.getGUIManagerPrv().askConfirmation(
                    ResourceUtils.getResourceString("replace?",
                        new Object[]{newPolicyDataName}),
                        JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION);
                return retVal != JOptionPane.NO_OPTION;
            }
        }
        // No other policy data carries this name, so saving needs no question.
        return true;
    }

    /**
     * Called when the policy data is selected from the list.
     */
    private void policyDataSelectionChanged() {
        // When the selection is cleared, the field keeps its text; only a chosen row overwrites
        // it. This setText fires policyDataNameChanged(), which reselects the same row while the
        // selection listener is detached.
        if (policyDataListComponent.getSelectedIndex() != -1) {
            policyDataNameField.setText(
                    policyDataListComponent.getSelectedValue().toString());
        }
        deleteButton.setEnabled(policyDataListComponent.getSelectedIndex() != -1);
    }

    /**
     * Called when the name of the policy data is changed.
     */
    private void policyDataNameChanged() {
        final String newName = getNewPolicyDataName();
        
        // Detached so that the reselection below does not call policyDataSelectionChanged(), which
        // would write into the field while the field is still reporting this edit.
        policyDataListComponent.getSelectionModel()
            .removeListSelectionListener(policyDataListSelectionListener);
        // Clearing first means that a name matching no row, for example a new name "Lab2", leaves
        // no stale selection behind.
        policyDataListComponent.clearSelection();
        policyDataListComponent.setSelectedValue(newName, true);
        policyDataListComponent.getSelectionModel().addListSelectionListener(
                policyDataListSelectionListener);
        
        getOkButton().setEnabled(newName.length() > 0);
        // Delete is enabled only when the typed name matched a stored entry.
        deleteButton.setEnabled(policyDataListComponent.getSelectedIndex() != -1);
    }

    /**
     * Deletes the policy data.
     */
    private void delete() {
        // The index is captured first because clearing the name field below also clears the list
        // selection.
        int selectedIndex = policyDataListComponent.getSelectedIndex();
        if (selectedIndex == -1) {
            return;
        }
        
        final PolicyData policyData = 
            policyDataList.get(selectedIndex);
        
        final String policyDataName = policyData.getName();
        
        // Cannot delete the currently edited policy data.
        if (policyData == fspmc.getPolicyManager().getCurrentPolicyData()) {
            fspmc.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("pdIsInUse"));
            return;
        }

        // Identity checks against the manager's current and active objects; either one is refused
        // with a warning.
        if (policyData == fspmc.getPolicyManager().getActivePolicyData()) {
            fspmc.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("pdIsActive"));
            return;
        }

        int retVal = fspmc.getGUIManagerPrv().askConfirmation(
                ResourceUtils.getResourceString("delete?", 
                        new Object[]{policyDataName}),
                JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION);

        // Only an explicit Yes deletes.
        if (retVal == JOptionPane.YES_OPTION) {
            // When the field held text, emptying it runs policyDataNameChanged(), which drops the
            // list selection and disables OK before the entry is removed.
            policyDataNameField.setText(null);
            try {
                fspmc.getPolicyManagerPrv().deletePolicyData(policyData);
            } catch (IOException ioe) {
                // A failed delete is reported, but the list below is still rebuilt from the
                // manager.
                fspmc.getGUIManagerPrv().showErrorMessage(
                        ResourceUtils.getResourceString("cannotDeletePolicyData",
                                new Object[]{ioe}));
            }
            // Rebuild, then resync: policyDataSelectionChanged() sets Delete from whatever
            // selection remains, and it leaves the emptied field alone when no row is selected.
            updatePolicyDataIdList();
            policyDataSelectionChanged();
        }
    }

    /**
     * Updates the policy data id list.
     */
    private void updatePolicyDataIdList() {
        // Same case-insensitive name order as the list the user sees, for example "alpha", "Beta",
        // "gamma"; delete() indexes into this list by selected row.
        policyDataList = new ArrayList<PolicyData>(
                    fspmc.getPolicyManager().getPolicyDatas());
        Collections.sort(policyDataList, new Comparator<PolicyData>() {
            public int compare(PolicyData pd1, PolicyData pd2) {
                return String.CASE_INSENSITIVE_ORDER.compare(pd1.getName(), pd2.getName());
            }
        });

        // A local model is enough here, since nothing else in this dialog reads it after it is
        // installed.
        final PolicyDataListModel policyDataListModel = new PolicyDataListModel(policyDataList);
        policyDataListComponent.setModel(policyDataListModel);
    }
}
