/*
 * Shows a modal list of the stored policy data, sorted by name, and lets the user pick one or
 * delete one. updatePolicyDataIDList() rebuilds two things together: policyDataIDList, which holds
 * the ID for each row, and a PolicyDataListModel that shows the name for each ID, so row i always
 * stands for the ID at index i. show() refreshes the list, selects the current policy data and
 * clears ok before the dialog opens. Once it closes, the caller reads ok and getSelectedState().
 * Deleting asks for confirmation, refuses the current or active policy data, then rebuilds the
 * list and reselects a row near the old one.
 */
package com.telteno.fsa.policydata;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Collections;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OpenPolicyDataDialog extends FDialog implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    
    /**
     * Supplies the GUI manager and the private policy data manager. The dialog uses both for
     * lookups, warnings and deletion.
     */
    private FsaPrivateApi fsa;

    /**
     * Parallel to the rows of policyDataList. The whole list is replaced on each refresh, so an
     * index taken before a refresh must not be used after it.
     */
    private FArrayList policyDataIDList;
    /**
     * Rebuilt together with policyDataIDList. delete() reads its size to choose the row to select
     * after a removal.
     */
    private PolicyDataListModel policyDataListModel;
    private FList policyDataList;
    /**
     * Kept as fields because updateButtonsState() enables and disables both buttons whenever the
     * selection changes.
     */
    private final FButton okButton = new FButton(Resources.get("ok"));
    private final FButton deleteButton = new FButton(Resources.get("delete"));
    /**
     * Becomes true only through okActionListener, which serves both the OK button and the list's
     * own action. show() resets it, so a value from an earlier opening never carries over.
     */
    boolean ok = false; // You can ask if user pressed OK or Cancel.

    OpenPolicyDataDialog(FsaPrivateApi fsa) {
        super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("openPolicyDataDialogTitle"), true); // modal

        this.fsa = fsa;

        /* Create components */
        policyDataList = new FList();
        // A fixed cell width keeps the size pack() computes the same whatever names are listed.
        policyDataList.setFixedCellWidth(200);
        FButton cancelButton = new FButton(Resources.get("cancel"));
        FLabel helpLabel = new FLabel(Resources.get("choosePolicyData"));
        FScrollPane policyDataListPane = new FScrollPane(policyDataList);

        /* Configure layout */
        Container contentPane = getContentPane();
        contentPane.setLayout(new FGridBagLayout());

        // GridLayout gives every cell the same size, so OK and Cancel get equal widths with 5
        // pixels between them.
        FPanel buttonPanel = new FPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // The rows run from 0 to 4: label, list, delete button, separator, button panel. Only the
        // list has a vertical weight of 1.0, so it takes all the extra height when the dialog
        // grows.
        contentPane.add(helpLabel,
                FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                7, 7, 5, 7, 0, 0));
        contentPane.add(policyDataListPane,
                FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                0, 7, 7, 7, 0, 0));
        contentPane.add(deleteButton,
                FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                0, 7, 7, 7, 0, 0));
        contentPane.add(new FSeparator(),
                FGridBagLayout.getSharedConstraints(
                0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                0, 7, 7, 7, 0, 0));
        contentPane.add(buttonPanel,
                FGridBagLayout.getSharedConstraints(
                0, 4, 2, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                0, 7, 7, 7, 0, 0));

        /* Set action listeners */
        ActionListener okActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // ok is set before dispose() so that the caller sees the result once the dialog
                // has closed.
                ok = true;
                dispose();
            }
        };
        okButton.addActionListener(okActionListener);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                delete();
                // Focus goes back to the list after the button press, so the Delete key and the
                // arrow keys keep working without a click.
                policyDataList.requestFocus();
            }
        });
        policyDataList.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // The Delete key takes the same path as the delete button, including its checks
                // and its confirmation.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    delete();
                }
            }
        });

        /* Set listeners for states */
        policyDataList.addActionListener(okActionListener);
        // With single selection, getSelectedIndex() names exactly one row, and that row is the one
        // OK and delete act on.
        policyDataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        policyDataList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Keeps OK and Delete enabled only while a row is selected.
                updateButtonsState();
            }
        });

        deleteButton.setMnemonic(Resources.getMnemonic("deleteButtonMnemonic"));
        // Enter activates OK, but OK is disabled while nothing is selected.
        setDefaultButton(okButton);
        setInitiallyFocusedComponent(policyDataList);

        pack();
    }

    /* Overrides parent's show() -method. */
    @Override
    public final void show() {
        // Update policydata list.
        updatePolicyDataIDList();

        // Select current policydata.
        String currentPolicyDataName = fsa.getPolicyDataManagerPrv().getCurrentPolicyDataName();

        // The model returns names, so the current name is matched against them; true scrolls the
        // row into view. With a null name nothing is selected and both buttons stay disabled.
        if (currentPolicyDataName != null) {
            policyDataList.setSelectedValue(currentPolicyDataName, true);
            // Set buttons state to enabled or disabled.
            updateButtonsState();
        }
        updateButtonsState();

        // Clear result.
        ok = false;

        // Parent show() is called last, after the list, the selection and ok are all prepared.
        super.show();
    }

    /**
     *  This method returns ID of selected state.
     */
    final String getSelectedState() {
        if (policyDataList.isSelectionEmpty()) {
            return null; // No row selected.
        } else {
            // Returns the ID mapped from the selected row, not the displayed name.
            return policyDataIDList.get(policyDataList.getSelectedIndex()).toString();
        }
    }

    final void updateButtonsState() {
        boolean selectionExists = !policyDataList.isSelectionEmpty();
        okButton.setEnabled(selectionExists);
        deleteButton.setEnabled(selectionExists);
    }

    /**
     *  This method deletes selected state. First ask user for
     *  confirmation.
     */
    final void delete() {

        // -1 here means no row is selected, so the method returns without doing anything.
        int selectedIndex = policyDataList.getSelectedIndex();
        if (selectedIndex < 0) {
            return; // No row selected.
        }
        String policyDataID = policyDataIDList.get(selectedIndex).toString();
        // The name is only needed for the confirmation text; the checks and the deletion use the
        // ID.
        String policyDataName = fsa.getPolicyDataManagerPrv().getPolicyDataName(policyDataID);
        GUIManager guiManager = fsa.getGUIManagerPrv();

        /*
         * Don't allow to delete a loaded policydata.
         */

        if (fsa.getPolicyDataManagerPrv().getCurrentPolicyDataID().equals(policyDataID)) {
            // The policy data that is loaded now is refused before the active one is checked, so a
            // policy data that is both shows only the in-use warning.
            guiManager.showWarningMessage(Resources.get("pdIsInUse"));
            return;
        }

        // You can't delete active policy data.
        if (policyDataID.equals(fsa.getPolicyDataManagerPrv().getActivePolicyDataID())) {
            guiManager.showWarningMessage(Resources.get("pdIsActive"));
            return;
        }

        // Ask for confirmation.
        if (guiManager.askConfirmation(Resources.get("delete?", policyDataName),
                0,
                1) != 0) {
            // Any answer other than 0 counts as cancel and leaves the list as it was.
            return; // Canceled
        }

        // Delete policydata
        try {
            fsa.getPolicyDataManagerPrv().deletePolicyData(policyDataID);
            
            // The list is rebuilt from the manager after deletion rather than edited in place, so
            // rows and IDs stay in step.
            updatePolicyDataIDList();

            // Select next item (or last in list)
            int policyDataCount = policyDataListModel.getSize();
            if (policyDataCount > 0) {
                // Keeps the old position, so the entry that followed the deleted one gets
                // selected. For example, with 5 rows, deleting row 2 leaves 4 rows and reselects
                // row 2; deleting row 4 leaves 4 rows, and since 4 >= 4 row 3 is selected.
                if (selectedIndex >= policyDataCount) {
                    selectedIndex = policyDataCount - 1;
                }
                policyDataList.setSelectedIndex(selectedIndex);
            }

        } catch (IOException e) {
            // A failed deletion only reports the error; the list is not rebuilt and the selection
            // stays as it was.
            guiManager.showErrorMessage(Resources.get("cannotDeletePolicyData", e));
        }
    }

    private void updatePolicyDataIDList() {

        // The names are copied into a new list first, so the sort does not touch the collection
        // the manager returned.
        FArrayList policyDataNames = new FArrayList(fsa.getPolicyDataManagerPrv().getPolicyDataNames());
        // Case-insensitive order, so "beta" and "Alpha" are shown as Alpha, beta.
        Collections.sort(policyDataNames, String.CASE_INSENSITIVE_ORDER);

        policyDataIDList = new FArrayList(fsa.getPolicyDataManagerPrv().getPolicyDataCount());
        int policyDataNamesSize = policyDataNames.size();
        for (int i = 0; i < policyDataNamesSize; i++) {
            // Looks up each ID by its name, so the ID list follows the sorted display order.
            policyDataIDList.add(fsa.getPolicyDataManagerPrv().getPolicyDataID((String) policyDataNames.get(i)));
        }

        policyDataListModel = new PolicyDataListModel(fsa.getPolicyDataManagerPrv(), policyDataIDList);
        // A new model replaces the old one on every refresh instead of being updated in place.
        policyDataList.setModel(policyDataListModel);
    }
}
