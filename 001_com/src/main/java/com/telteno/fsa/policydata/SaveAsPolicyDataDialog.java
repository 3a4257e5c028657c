/*
 * A dialog where the user picks or types the name to save policy data under, and can delete saved
 * entries from the same list. show() rebuilds the name list from the policy data manager,
 * preselects the suggested or current name and only then re-attaches the list and text listeners,
 * so its own setup does not run the handlers. Once shown, selecting a row copies its name into the
 * text field, and typing selects the row with that name. ok() closes the dialog only when
 * confirmation() passes, and the caller reads the outcome through getPressedButton(). The ID list
 * shares row order with the list model, and delete() relies on that to turn a selected row into an
 * ID.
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
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Dialog where the user enters the name under which the policy data is saved.
 * From this dialog the user can also delete policy data that is neither
 * current nor active.
 *
 */
final class SaveAsPolicyDataDialog extends FDialog implements Debug {

  /**
   * Trace channel shared by this class.
   */
  static final JTrace T = JTrace.CREATE_TRACE();
  /**
   * Outcome codes returned by getPressedButton().
   */
  static final int OK_PRESSED = 0;
  static final int CANCEL_PRESSED = 1;

  private FsaPrivateApi fsa;
  /**
   * Policy data IDs in the same sorted order as the list rows; delete() maps a selected row index
   * to its ID through this list.
   */
  private FArrayList policyDataIDList;
  private PolicyDataListModel policyDataListModel;
  private FList policyDataList;
  private final FButton okButton = new FButton(Resources.get("ok"));
  private final FButton deleteButton = new FButton(Resources.get("delete"));
  private final JTextField policyDataNameField = new FTextField(20, 256);
  /**
   * Listeners are kept in fields so show() and the text handler can detach and re-attach them.
   */
  private final UndoableEditListener policyDataNameFieldListener;
  private final ListSelectionListener policyDataListSelectionListener;
  /**
   * Starts as cancel, so closing the dialog without ok() reports cancel.
   */
  private int code = CANCEL_PRESSED;
  private String currentPolicyDataID;

  // Name shown instead of the current policy data name on the next show();
  // cleared when the dialog is disposed.
  private String suggestedPolicyDataName = null;

  /**
   * The dialog is parented to the main frame.
   */
  SaveAsPolicyDataDialog(FsaPrivateApi fsa) {
    super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("saveAsDialogTitle"), true);
    this.fsa = fsa;

    /* Create GUI components and layout */
    policyDataList = new FList();
    policyDataList.setFixedCellWidth(200);

    JLabel policyDataNameLabel = new FLabel(Resources.get("policyDataName"));
    // Wrap width for the prompt is the width of the name row beneath it: label plus field plus 7 +
    // 5 + 7 = 19 pixels, matching the margins given to that row's label and field.
    MultiLineLabel enterPDNameLabel = new MultiLineLabel(
        Resources.get("enterPDName"),
        policyDataNameLabel.getPreferredSize().width
            + policyDataNameField.getPreferredSize().width
            + 7
            + 5
            + 7,
        -1);
    FButton cancelButton = new FButton(Resources.get("cancel"));
    JScrollPane policyDataListPane = new FScrollPane(policyDataList);
    JPanel buttonPanel = new FPanel(new GridLayout(1, 2, 5, 0));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    Container contentPane = getContentPane();
    contentPane.setLayout(new FGridBagLayout());

    // Rows 0 to 5 use two columns; only the list pane gets vertical weight, so it takes up any
    // extra height when the dialog is resized.
    contentPane.add(
        enterPDNameLabel,
        FGridBagLayout.getSharedConstraints(
            0,
            0,
            2,
            1,
            0.0,
            0.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            7,
            7,
            5,
            7,
            0,
            0));

    contentPane.add(
        policyDataNameLabel,
        FGridBagLayout.getSharedConstraints(
            0,
            1,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            0,
            7,
            7,
            5,
            0,
            0));

    contentPane.add(
        policyDataNameField,
        FGridBagLayout.getSharedConstraints(
            1,
            1,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            0,
            0,
            7,
            7,
            0,
            0));

    contentPane.add(
        policyDataListPane,
        FGridBagLayout.getSharedConstraints(
            0,
            2,
            2,
            1,
            1.0,
            1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            0,
            7,
            7,
            7,
            0,
            0));

    contentPane.add(
        deleteButton,
        FGridBagLayout.getSharedConstraints(
            0,
            3,
            2,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            0,
            7,
            7,
            7,
            0,
            0));

    contentPane.add(
        new FSeparator(),
        FGridBagLayout.getSharedConstraints(
            0,
            4,
            2,
            1,
            1.0,
            0.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            0,
            7,
            7,
            7,
            0,
            0));

    contentPane.add(
        buttonPanel,
        FGridBagLayout.getSharedConstraints(
            0,
            5,
            2,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            0,
            7,
            7,
            7,
            0,
            0));

    /* Listen for user-originated events. */
    ActionListener okActionListener = new ActionListener() {
          // Shared by the OK button and list actions, so both paths go through the same
          // confirmation.
          public void actionPerformed(ActionEvent e) {
            SaveAsPolicyDataDialog.this.ok();
          }
        };

    okButton.addActionListener(okActionListener);

    cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SaveAsPolicyDataDialog.this.cancel();
          }
        });

    deleteButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SaveAsPolicyDataDialog.this.delete();
          }
        });

    /* Listen for selection, action and key events from the list. */
    policyDataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // The assignment inside the call stores the listener so it can be removed later.
    policyDataList.getSelectionModel().addListSelectionListener(policyDataListSelectionListener =
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            SaveAsPolicyDataDialog.this.policyDataList_itemStateChanged();
          }
        });

    policyDataList.addActionListener(okActionListener);

    // The Delete key gives the same result as the Delete button.
    policyDataList.addKeyListener(new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
              SaveAsPolicyDataDialog.this.delete();
            }
          }
        });

    /* Monitor the document for text changes. */
    policyDataNameField.getDocument().addUndoableEditListener(policyDataNameFieldListener =
        new UndoableEditListener() {
          public void undoableEditHappened(UndoableEditEvent e) {
            SaveAsPolicyDataDialog.this.policyDataNameField_textValueChanged();
          }
        });

    /* Initialize mnemonics */
    deleteButton.setMnemonic(Resources.getMnemonic("deleteButtonMnemonic"));
    // Links the label to the field so its mnemonic moves focus to the name field.
    policyDataNameLabel.setLabelFor(policyDataNameField);
    policyDataNameLabel.setDisplayedMnemonic(Resources.getMnemonic("nameFieldMnemonic"));

    /* Update UI. */
    setDefaultButton(okButton);
    setInitiallyFocusedComponent(policyDataNameField);
    pack();
  }

  /**
   * The suggestion is used for a single showing; dispose() clears it.
   */
  final void setSuggestedPolicyDataName(String newName) {
    suggestedPolicyDataName = newName;
  }

  public final void show() {
    // Listeners are detached while the model, selection and text are reset; otherwise each change
    // would run the handlers and overwrite the field or the selection midway.
    policyDataNameField.getDocument().removeUndoableEditListener(policyDataNameFieldListener);
    policyDataList.getSelectionModel().removeListSelectionListener(policyDataListSelectionListener);

    updatePolicyDataIDList();

    PolicyDataManagerPrv policyDataManager = fsa.getPolicyDataManagerPrv();

    currentPolicyDataID = policyDataManager.getCurrentPolicyDataID();

    String currentPolicyDataName;
    if (suggestedPolicyDataName != null) {
      currentPolicyDataName = suggestedPolicyDataName;
    } else {
      currentPolicyDataName = policyDataManager.getCurrentPolicyDataName();
    }
    // If the name is not among the entries, no row gets selected by this call, and Delete then
    // stays disabled.
    policyDataList.setSelectedValue(currentPolicyDataName, true);
    policyDataNameField.setText(currentPolicyDataName);
    // A blank name, such as "   ", trims to empty and disables OK.
    okButton.setEnabled(getNewPolicyDataName().length() > 0);
    deleteButton.setEnabled(policyDataList.getSelectedIndex() != -1);

    // Selecting the whole name means the first keystroke replaces it.
    policyDataNameField.selectAll();
    policyDataNameField.getDocument().addUndoableEditListener(policyDataNameFieldListener);
    policyDataList.getSelectionModel().addListSelectionListener(policyDataListSelectionListener);
    // Reset on every showing so an OK from an earlier showing is not reported again.
    code = CANCEL_PRESSED;

    super.show();
  }

  /**
   * Surrounding spaces are dropped, so " Plan A " is checked and saved as "Plan A".
   */
  final String getNewPolicyDataName() {
    return policyDataNameField.getText().trim();
  }

  final int getPressedButton() {
    return code;
  }

  final void cancel() {
    code = CANCEL_PRESSED;
    dispose();
  }

  /**
   * When confirmation fails, the dialog stays open so the user can change the name.
   */
  final void ok() {
    if (confirmation()) {
      code = OK_PRESSED;
      dispose();
    }
  }

  /**
   * Runs for both ok() and cancel(), so the next show() falls back to the current policy data
   * name.
   */
  public void dispose() {
    super.dispose();

    // Erase suggestion
    suggestedPolicyDataName = null;
  }

  /**
   * Returns false for a blank name or for the name of the active policy data. It returns true for
   * a new name or the current data's name, since the current data is overwritten without asking.
   * Any other existing name needs the user's confirmation.
   */
  private boolean confirmation() {
    String newPolicyDataName = getNewPolicyDataName();
    if (newPolicyDataName == null || newPolicyDataName.length() == 0) {
      return false;
    }

    String policyDataID;
    policyDataID = fsa.getPolicyDataManagerPrv().getPolicyDataID(newPolicyDataName);

    // Overwrite current policy data without confirmation
    if (policyDataID != null
        && !policyDataID.equals(fsa.getPolicyDataManagerPrv().getCurrentPolicyDataID())) {

      boolean canOverwrite;
      String activePolicyDataID = fsa.getPolicyDataManagerPrv().getActivePolicyDataID();
      // The active policy data can never be overwritten from here.
      if (policyDataID.equals(activePolicyDataID)) {
        fsa.getGUIManagerPrv()
            .showWarningMessage(Resources.get("cannotOverwriteActivePD", newPolicyDataName));
        canOverwrite = false;
      } else {
        // Any answer other than 1 allows the overwrite.
        canOverwrite =
            fsa.getGUIManagerPrv()
                    .askConfirmation(
                        Resources.get("replace?", newPolicyDataName),
                        0,
                        1)
                != 1;
      }

      return canOverwrite;
    }

    return true;
  }

  /**
   * Copying the name into the field triggers the text handler, which re-selects the same row with
   * this listener detached, so the two handlers do not loop.
   */
  final void policyDataList_itemStateChanged() {
    if (policyDataList.getSelectedIndex() != -1) {
      policyDataNameField.setText(policyDataList.getSelectedValue().toString());
    }

    // Delete is enabled exactly when a row is selected.
    deleteButton.setEnabled(policyDataList.getSelectedIndex() != -1);
  }

  final void policyDataNameField_textValueChanged() {
    String newName = getNewPolicyDataName();

    // The list listener is detached so that clearing and re-selecting does not copy a name back
    // into the field while the user is typing.
    policyDataList.getSelectionModel().removeListSelectionListener(policyDataListSelectionListener);
    policyDataList.clearSelection();
    // Typing a name that matches an entry highlights that row and enables Delete; any other text
    // leaves nothing selected.
    policyDataList.setSelectedValue(newName, true);
    policyDataList.getSelectionModel().addListSelectionListener(policyDataListSelectionListener);

    okButton.setEnabled(newName.length() > 0);
    deleteButton.setEnabled(policyDataList.getSelectedIndex() != -1);
  }

  final void delete() {
    // Uses the list's selected index, which the ID list maps to an ID.
    int selectedIndex = policyDataList.getSelectedIndex();
    // The Delete key can reach here with nothing selected
    if (selectedIndex == -1) {
      return;
    }
    String policyDataID = policyDataIDList.get(selectedIndex).toString();

    String policyDataName = fsa.getPolicyDataManagerPrv().getPolicyDataName(policyDataID);

    GUIManager guiManager = fsa.getGUIManagerPrv();

    // The current policy data is refused before the active check, so data that is both current and
    // active gets the in-use warning.
    if (fsa.getPolicyDataManagerPrv().getCurrentPolicyDataID().equals(policyDataID)) {
      guiManager.showWarningMessage(Resources.get("pdIsInUse"));
      return;
    }

    if (policyDataID.equals(fsa.getPolicyDataManagerPrv().getActivePolicyDataID())) {
      guiManager.showWarningMessage(Resources.get("pdIsActive"));
      return;
    }

    // Only answer 0 deletes. Clearing the field first runs the text handler, which also clears the
    // list selection.
    if (guiManager.askConfirmation(Resources.get("delete?", policyDataName), 0, 1) == 0) {
      policyDataNameField.setText(null);
      try {
        fsa.getPolicyDataManagerPrv().deletePolicyData(policyDataID);
      } catch (IOException e) {
        // Even after a failed delete, the list below is still rebuilt from the manager's data.
        guiManager.showErrorMessage(Resources.get("cannotDeletePolicyData", e));
      }

      // Rebuilding the list keeps the ID list aligned with the rows after an entry is removed.
      updatePolicyDataIDList();

      // update delete button state
      policyDataList_itemStateChanged();
    }
  }

  /**
   * Sorts names without regard to case, so "beta", "Alpha", "gamma" become "Alpha", "beta",
   * "gamma". Each name is then looked up to build a parallel ID list, sized to the manager's
   * count, and a new model is installed on every call.
   */
  private void updatePolicyDataIDList() {
    FArrayList policyDataNames = new FArrayList(fsa.getPolicyDataManagerPrv().getPolicyDataNames());
    Collections.sort(policyDataNames, String.CASE_INSENSITIVE_ORDER);
    policyDataIDList =
        new FArrayList(fsa.getPolicyDataManagerPrv().getPolicyDataCount());
    for (int i = 0, policyDataNamesSize = policyDataNames.size(); i < policyDataNamesSize; i++) {
      policyDataIDList.add(
          fsa.getPolicyDataManagerPrv().getPolicyDataID((String)policyDataNames.get(i)));
    }
    policyDataListModel = new PolicyDataListModel(fsa.getPolicyDataManagerPrv(), policyDataIDList);
    policyDataList.setModel(policyDataListModel);
  }

}
