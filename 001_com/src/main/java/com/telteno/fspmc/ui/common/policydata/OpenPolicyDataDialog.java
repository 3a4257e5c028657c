/*
 * Lets the user pick a stored policy data from a list sorted by name, and delete entries that are
 * neither current nor active. Each show() and each successful delete rebuilds policyDataList from
 * the policy manager. It sorts the list case-insensitively by name and wraps it in a fresh
 * PolicyDataListModel, so list rows map one to one onto policyDataList. getSelectedPolicyData()
 * relies on that mapping to turn the selected row back into a PolicyData. A selection listener
 * enables OK and Delete only while a row is selected.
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
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class OpenPolicyDataDialog extends AbstractPropertiesDialog {
    private final FspmcApi fspmc;
    /**
     * Replaced on every refresh; its rows are the names of policyDataList in the same order.
     */
    private PolicyDataListModel policyDataListModel;
    private final FList policyDataListComponent;
    private final FButton deleteButton =  new FButton(ResourceUtils.getResourceString("delete"));
    /**
     * Sorted snapshot of the manager's policy data. updatePolicyDataIdList replaces it rather than
     * editing it, and it is indexed by the list's selected row.
     */
    private List<PolicyData> policyDataList;

    public OpenPolicyDataDialog(final FspmcApi fspmc) {
        super("openPolicyDataDialog",
                fspmc.getGUIManagerPrv().getMainWindow(),
                ResourceUtils.getResourceString("openPolicyDataDialogTitle"));
        this.fspmc = fspmc;

        policyDataListComponent = new FList();
        policyDataListComponent.setFixedCellWidth(400);

        final FLabel helpLabel =
                new FLabel(ResourceUtils.getResourceString("choosePolicyData"));
        
        final FScrollPane policyDataListPane = 
                new FScrollPane(policyDataListComponent);
  
        // Single column: help text, then the scrolling list, then the Delete button anchored to
        // the right edge.
        FPanel content = new FPanel(new FGridBagLayout());
        content.add(helpLabel, 
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, 
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 0, 0, 0));
        content.add(policyDataListPane, 
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, 
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH,
                        8, 0, 0, 0));
        content.add(deleteButton, 
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, 
                        FGridBagConstraints.Anchor.GB_EAST,
                        FGridBagConstraints.Fill.GB_NONE,
                        8, 0, 0, 0));
        insertContent(getTitle(), content);
        
        // add listeners to the components
        deleteButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent ev) {
                delete();
                // Clicking the button moves focus onto it, so focus is handed back to the list to
                // keep the Delete and arrow keys working there.
                policyDataListComponent.requestFocus();
            }
        });

        policyDataListComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                // The Delete key on the list runs the same checked delete as the button; focus is
                // already on the list here.
                if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
                    delete();
                }
            }
        });

        // The list's action event reuses the dialog's OK handling, so activating a row confirms
        // the choice without pressing OK.
        policyDataListComponent.addActionListener(getOkActionListener());

        // Single selection keeps getSelectedIndex() meaningful as the one chosen row.
        policyDataListComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        policyDataListComponent.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                updateButtonsState();
            }
        });
        // mnemonics
        deleteButton.setMnemonic(
                ResourceUtils.getMnemonicFromResources("deleteButtonMnemonic"));

        // set the focused component
        setInitiallyFocusedComponent(policyDataListComponent);
    }

    /**
     * Shows the dialog.
     */
    @Override
    public void show() {
        // Refresh first, so that policy data added or removed since the last showing are listed
        // before the current one is looked up.
        updatePolicyDataIdList();
        
        // Select current pd
        final String currentPolicyDataName = fspmc.getPolicyManager().getCurrentPolicyData().getName();
        if (currentPolicyDataName != null) {
            // Model rows are names, so the current policy data is found by its name and scrolled
            // into view.
            policyDataListComponent.setSelectedValue(currentPolicyDataName, true);
            updateButtonsState();
        }
        // Runs whether or not a row got selected, so OK and Delete start disabled when no row
        // matches.
        updateButtonsState();
        super.show();
    }

    /**
     * Returns the policy data selected on the list.
     * @return the policy data selected, or null if nothing is selected
     */
    public PolicyData getSelectedPolicyData() {
        if (policyDataListComponent.isSelectionEmpty()) {
            return null;
        }
        // The index lookup holds only because the model was built from this same policyDataList;
        // only show() and delete() refresh the two together.
        return policyDataList.get(policyDataListComponent.getSelectedIndex());
    }
    
    /**
     * Update button states depending on the selection states
     */
    private void updateButtonsState() {
        final boolean selectionExists = !policyDataListComponent.isSelectionEmpty();
        getOkButton().setEnabled(selectionExists);
        deleteButton.setEnabled(selectionExists);
    }

    /**
     * Deletes the policy data.
     */
    private void delete() {
        int selectedIndex = policyDataListComponent.getSelectedIndex();
        // -1 means no row is selected, for example on an empty list, so there is nothing to
        // delete.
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

        // Reference comparison: only the very object the manager reports as active is blocked, not
        // another object that has the same name.
        if (policyData == fspmc.getPolicyManager().getActivePolicyData()) {
            fspmc.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("pdIsActive"));
            return;
        }

        // The default answer is No; only an explicit Yes goes on to delete.
        int retVal = fspmc.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString(
                        "delete?", new Object[]{policyDataName}),
                        JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION);
        if (retVal == JOptionPane.YES_OPTION) {
            try {
                fspmc.getPolicyManagerPrv().deletePolicyData(policyData);
                // Reload from the manager so the removed entry disappears and the indexes line up
                // again.
                updatePolicyDataIdList();
                int policyDataCount = policyDataListModel.getSize();
                if (policyDataCount > 0) {
                    // Keeps the selection at the same position, clamped to the new end: deleting
                    // row 2 of 3 leaves 2 rows, so row 1 is selected.
                    if (selectedIndex >= policyDataCount) {
                        selectedIndex = policyDataCount - 1;
                    }
                    policyDataListComponent.setSelectedIndex(selectedIndex);
                }
            } catch (IOException ioe) {
                // On failure only the error is shown; the list is not reloaded and keeps its
                // previous rows.
                fspmc.getGUIManagerPrv().showErrorMessage(
                        ResourceUtils.getResourceString("cannotDeletePolicyData",
                                new Object[]{ioe}));
            }
        }
    }

    /**
     * Updates the policy data id list.
     */
    private void updatePolicyDataIdList() {
        // Copies the manager's collection into a new list so it can be sorted, case-insensitively
        // by name, for example "alpha", "Beta", "gamma".
        policyDataList = new ArrayList<PolicyData>(
                    fspmc.getPolicyManager().getPolicyDatas());
        Collections.sort(policyDataList, new Comparator<PolicyData>() {
            public int compare(PolicyData pd1, PolicyData pd2) {
                return String.CASE_INSENSITIVE_ORDER.compare(pd1.getName(), pd2.getName());
            }
        });

        // A new model replaces the old one instead of firing change events on it.
        policyDataListModel = new PolicyDataListModel(policyDataList);
        policyDataListComponent.setModel(policyDataListModel);
    }
}
