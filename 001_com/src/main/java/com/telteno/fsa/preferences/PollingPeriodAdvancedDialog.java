/*
 * Edits per-package-type polling periods for five rows, each with a check box, a seconds field and
 * a label, plus an "all" box. The session stores periods in milliseconds under POLLING_PERIOD plus
 * a type code and a recovery flag under RECOVERY_POLLING_PERIOD plus the same code; the dialog
 * shows whole seconds. An unchecked row box stores the recovery flag "1", and a checked one clears
 * it. getMainPanel must build the widgets before attach, which snapshots the session through
 * setProperties and fills the widgets through setTextFields. detach either saves or reloads that
 * snapshot.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FNumeralDocument;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

/**
 * Advanced pop-up dialog for the package polling periods.
 */

public class PollingPeriodAdvancedDialog extends AdvancedPreferencesDialog
	implements PackageTypes, Debug {

  /** Trace object */
  static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * Each prefix is joined with a type code from pollingTypes, for example POLLING_PERIOD + 5, to
   * form a per-type key.
   */
  public static final String POLLING_PERIOD = "fsa.comm.PackagePollingPeriod";
  public static final String RECOVERY_POLLING_PERIOD =
      "fsa.comm.recovery.PackagePollingPeriod";
  public static final String DISABLE_ALL_POLLING =
      "fsa.comm.disableAllPollingPeriods";

  /**
   * The widget arrays are indexed by row 0 to 4, the same index used for pollingTypes and for the
   * "packageType" + i resource keys.
   */
  public FTextField[] pollingPeriodField = new FTextField[5];
  public FCheckBox[] pollingPeriodBox = new FCheckBox[5];
  public FLabel[] pollingPeriodSecondsLabel = new FLabel[5];
  public FCheckBox allBox = new FCheckBox(Resources.get("allCheckBox"));

  // The fsa object
  private FsaPrivateApi fsa;

  /**
   * Row i reads and writes the session keys suffixed with pollingTypes[i].
   */
  private int[] pollingTypes = {5, 6, 21, 25, 13};

  /**
   * Snapshot per row taken by setProperties: the seconds as a number and as text, and the raw
   * recovery flag, where null means normal polling.
   */
  private int[] oldPollingPeriod = new int[5];
  private String[] oldPollingPeriodString = new String[5];
  private String[] oldRecoveryPollingPeriod = new String[5];

  public PollingPeriodAdvancedDialog(FsaPrivateApi fsa, Dialog parent) {
    // Initialize the dialog
    super(parent, Resources.get("PollingPeriodAdvancedDialogTitle"));

    this.fsa = fsa;
    if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
      pollingTypes[2] = 21;
    }
  }

  public Component getMainPanel() {
    // Create and place components to the mainPanel
    for (int i = 0; i < 5; i++) {
      pollingPeriodField[i] = new FTextField(new FNumeralDocument(10));
      pollingPeriodField[i].setToolTipText(Resources.get(
          "pollingPeriodTooltip", Resources.get("packageType" + i)));
      pollingPeriodSecondsLabel[i] = new FLabel(Resources.get(
	  "secondsLabel"));
      pollingPeriodBox[i] = new FCheckBox(Resources.get(
	  "pollingPeriodLabelLabel", Resources.get("packageType" + i)));
      pollingPeriodBox[i].setMnemonic(Resources.getMnemonic(
	  "pollingPeriodLabelMnemonic" + i));
      // A final copy for the anonymous listener; on focus the whole text is selected, so typing
      // replaces the old value.
      final FTextField field = pollingPeriodField[i];
      field.addFocusListener(new FocusAdapter() {
	public void focusGained(FocusEvent e) {
	  field.setSelectionStart(0);
	  field.setSelectionEnd(field.getText().length());
	}
      });
    }
    allBox.setMnemonic(Resources.getMnemonic("allCheckBoxMnemonic"));

    // Create a "groupbox" to hold the FCheckBoxes
    FPanel groupbox = new FPanel(new FGridBagLayout());
    FPanel tempPanel = new FPanel(new FGridBagLayout());
    tempPanel.setBorder(new FTitledBorder(Resources.get("titleBorder"),
	0));
    // Grid row i holds the box in column 0, the field in column 1 and the "seconds" label in
    // column 2. allBox sits in the row after the last one and spans 4 columns.
    for (int i = 0; i < pollingTypes.length; i++) {
      groupbox.add(pollingPeriodBox[i], FGridBagLayout.getSharedConstraints(
	  0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
	  GridBagConstraints.NONE, 5, 40, 5, 5, 0, 0));
      groupbox.add(pollingPeriodField[i], FGridBagLayout.getSharedConstraints(
	  1, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
	  GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0));
      groupbox.add(pollingPeriodSecondsLabel[i],
	  FGridBagLayout.getSharedConstraints(2, i, 1, 1, 0.0, 0.0,
	  GridBagConstraints.EAST, GridBagConstraints.NONE, 5, 10, 5, 10, 0, 0));
    }
    groupbox.add(allBox, FGridBagLayout.getSharedConstraints(0,
	pollingTypes.length, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
		  GridBagConstraints.NONE, 5, 40, 5, 10, 0, 0));

    tempPanel.add(groupbox, FGridBagLayout.getSharedConstraints(0, 0,
	1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
	0, 0, 0, 0, 0, 0));

    FPanel all = new FPanel(new FGridBagLayout());
    all.add(tempPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
	1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	0, 0, 0, 0, 0, 0));

    // The field width is the rendered width of six digits in the group font, or 40 pixels when no
    // font is available yet. The height keeps the field's own preferred height.
    int fieldWidth;
    Font f = groupbox.getFont();
    if (f != null) {
      FontMetrics fm = groupbox.getFontMetrics(f);
      fieldWidth = fm.stringWidth("000000");
    } else {
      fieldWidth = 40;
    }
    Dimension ps = new Dimension(
        fieldWidth, pollingPeriodField[0].getPreferredSize().height);
    for (int i = 0; i < 5; i++) {
      pollingPeriodField[i].setPreferredSize(ps);
    }
    // Listeners are added after every widget exists, because their handlers index all five rows.
    addCheckBoxListsner();
    return all;
  }

  private void addCheckBoxListsner() {
    CheckBoxListener myBoxListener = new CheckBoxListener();
    for(int i = 0 ;i < pollingTypes.length ; i++){
      pollingPeriodBox[i].addItemListener(myBoxListener);
    }
    CheckAllBoxListener allBoxListener = new CheckAllBoxListener();
    allBox.addItemListener(allBoxListener);
  }

  /**
   * This method is used to setup the contents of the dialog when it is about
   * to become visible.
   */
  public final void attach(boolean first) {
    // The focus goes to the first enabled field, or to allBox when none is enabled. The enabled
    // states seen here are those left by the previous display, since setTextFields runs
    // afterwards.
    JComponent focusComponent = null;
    for (int i = 0; i < pollingPeriodField.length; i++) {
      if (pollingPeriodField[i].isEnabled()) {
        focusComponent = pollingPeriodField[i];
        break;
      }
    }
    if (focusComponent == null) {
      focusComponent = allBox;
    }
    setInitiallyFocusedComponent(focusComponent);
    setProperties();
    setTextFields();
  }

  /**
   * This method is used to tell the dialog that it has gone from visible
   * to invisible. This dialog might want to store the selected information
   * in the hidden state.
   */
  public void detach(boolean ok) {
    // Cancel reloads the snapshot and widgets from the session, so discarded edits vanish; OK
    // writes them.
    if (!ok) {
      //Cancel is pressed
      setProperties();
      setTextFields();
    } else {
      saveProperties();
    }
  }

  public final void setProperties() {
    for (int i = 0; i < 5; i++) {
      // Integer division turns the stored milliseconds into whole seconds, so 90500 is shown as
      // 90.
      int seconds = fsa.getSessionManagerPrv().getIntProperty(POLLING_PERIOD +
        		  pollingTypes[i]) / 1000;
      oldPollingPeriod[i] = seconds;
      oldPollingPeriodString[i] = Integer.toString(seconds);
      oldRecoveryPollingPeriod[i] =
        fsa.getSessionManagerPrv().getProperty(RECOVERY_POLLING_PERIOD +
    		  pollingTypes[i]);
    }
  }

  private void setTextFields() {
    // The all box is cleared first, so its listener checks every type box before the stored
    // states are loaded, not after.
    allBox.setSelected(false);
    for (int i = 0; i < 5; i++) {
      int seconds = fsa.getSessionManagerPrv().getIntProperty(POLLING_PERIOD +
		pollingTypes[i]) / 1000;
      // A missing recovery flag means normal polling, shown as a checked box with an enabled
      // field; any stored value shows the row unchecked and disabled.
      if (fsa.getSessionManagerPrv().getProperty(RECOVERY_POLLING_PERIOD +
		pollingTypes[i]) == null) {
        pollingPeriodBox[i].setSelected(true);
        enableField(i,true);
      } else {
        pollingPeriodBox[i].setSelected(false);
        enableField(i,false);
      }
      pollingPeriodField[i].setText(Integer.toString(seconds));
    }
    // allBox is set last. Selecting it fires CheckAllBoxListener, which disables every field and
    // unchecks and disables every row box over the states just loaded.
    allBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(
           DISABLE_ALL_POLLING));
    return;
  }


  /**
   * This method is used to save pollingPeriodLabel and recoveryPollingPeriod
   */
  public final void saveProperties() {
    for(int i = 0 ; i < 5 ; i++) {
      String tempStr = pollingPeriodField[i].getText().trim();
      // A row is written when its text changed, when the snapshot had a recovery flag, or when its
      // box is now unchecked. An unchanged "60" with a checked box and no flag is skipped.
      if(!tempStr.equalsIgnoreCase(oldPollingPeriodString[i]) ||
	    oldRecoveryPollingPeriod[i] != null ||
	    !pollingPeriodBox[i].isSelected()) {
        // The text is parsed without a guard, so checkProperties must have passed; the field of a
        // disabled row is still parsed and saved.
        int temp = Integer.parseInt(tempStr);
	savePollingItem(temp, !pollingPeriodBox[i].isSelected(),
	    pollingTypes[i]);
      }
    }
    fsa.getSessionManagerPrv().setBooleanProperty(DISABLE_ALL_POLLING,
    		  allBox.isSelected());
    return;
  }

  /**
   * This method is used to check whether the polling period fields are
   * empty or invalid
   *
   * @return <code>true</code> if checks seems to be OK
   */
  public boolean checkProperties() {
    for(int i = 0 ; i < 5 ; i++) {
      if(!checkField(i)) {
        return false;
      }
    }
    return true;
  }

  private boolean checkField(int i) {
    String num = pollingPeriodField[i].getText().trim();
    // An empty field is rejected in every row, including disabled ones.
    if (num.length() == 0) {
      pollingPeriodField[i].requestFocus();
      fsa.getGUIManagerPrv().showErrorMessage(Resources.get(
          "pollingPeriodIsEmpty", Resources.get("packageType" + i)));
      return false;
    } else if (!num.equalsIgnoreCase(oldPollingPeriodString[i])) {
      int value = 0;
      try {
        value = Integer.parseInt(num);
      } catch (NumberFormatException nfEx) {
      }
      if (value <= 0) {
	pollingPeriodField[i].requestFocus();
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get(
            "pollingPeriodIsInvalid", Resources.get("packageType" + i)));
        return false;
      }
    }
    return true;
  }

  /**
   * The period is always stored, in milliseconds (seconds * 1000). The flag is then cleared for
   * normal polling or set to "1" for recovery.
   */
  private void savePollingItem(int temp, boolean recovery, int type) {
    if(!recovery) {
      fsa.getSessionManagerPrv().setProperty(RECOVERY_POLLING_PERIOD + type,
    		  null);
      fsa.getSessionManagerPrv().setIntProperty(POLLING_PERIOD + type,
		    temp * 1000);
    } else {
      fsa.getSessionManagerPrv().setIntProperty(POLLING_PERIOD + type,
		    temp * 1000);
      fsa.getSessionManagerPrv().setProperty(RECOVERY_POLLING_PERIOD + type,
		    "1");
    }
    return;
  }

  /**
   * This method is used to set default values to all properties of the
   * page.
   *
   */
  public void setDefaultProperties() {
    if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"))){
      // The raw string is kept, so an absent value is restored as absent.
      String oldDisableAll = fsa.getSessionManagerPrv().getProperty(DISABLE_ALL_POLLING);
      for (int i = 0; i < 5; i++) {
        fsa.getSessionManagerPrv().setProperty(
	      RECOVERY_POLLING_PERIOD + pollingTypes[i], null);
        fsa.getSessionManagerPrv().setProperty(
	      POLLING_PERIOD + pollingTypes[i], null);
      }
      fsa.getSessionManagerPrv().setProperty(DISABLE_ALL_POLLING, null);
  	  // With the keys nulled, setTextFields shows the session's defaults in the widgets.
  	  setTextFields();

      // The per-row snapshot from setProperties is written back through savePollingItem, which
      // stores every period explicitly, even those that were absent before. The widgets keep
      // showing defaults until OK saves them.
      for (int i = 0; i < 5; i++) {
        int temp = oldPollingPeriod[i];
        savePollingItem(temp, oldRecoveryPollingPeriod[i] != null,
            pollingTypes[i]);
      }
      fsa.getSessionManagerPrv().setProperty(DISABLE_ALL_POLLING, oldDisableAll);
    }
    return;
  }

  public boolean getDefault() {
    return true;
  }

  public void enableField(int i, boolean enable) {
    pollingPeriodSecondsLabel[i].setEnabled(enable);
    pollingPeriodField[i].setEnabled(enable);
  }

  /**
   * Enables and checks, or disables and unchecks, every row box. Unchecking fires
   * CheckBoxListener, which also disables that row's field.
   */
  public void setEnableAllBox(boolean enable) {
    for (int i = 0; i < pollingTypes.length; i++) {
      pollingPeriodBox[i].setEnabled(enable);
      pollingPeriodBox[i].setSelected(enable);
    }
  }

  class CheckAllBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // Both branches set the fields directly before changing the boxes, because checking or
      // unchecking a box that is already in that state fires no event.
      if (e.getStateChange() == ItemEvent.DESELECTED) {//polling enabled again
        for(int i = 0 ; i < pollingTypes.length ; i++)
          enableField(i, true);
        setEnableAllBox(true);
      } else if (e.getStateChange() == ItemEvent.SELECTED) {//all polling disabled
        for(int i = 0 ; i < pollingTypes.length ; i++)
          enableField(i, false);
        setEnableAllBox(false);
      }
    }
  }

  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // The row is found by identity with its box; an event from any other source matches no row
      // and is ignored.
      Object source = e.getItemSelectable();
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        for(int i = 0 ; i < 5 ; i++){
          if(source == pollingPeriodBox[i]){
            enableField(i,false);
            return;
          }
        }
      } else if (e.getStateChange() == ItemEvent.SELECTED) {
        for (int i = 0 ; i < 5 ; i++){
          if(source == pollingPeriodBox[i]){
            enableField(i,true);
            return;
          }
        }
      }
    }
  }
}
