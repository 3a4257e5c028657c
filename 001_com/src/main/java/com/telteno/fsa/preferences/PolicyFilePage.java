/*
 * Edits the policy-file settings kept in the session manager: indentation, a comments flag, a
 * serial number, and a comma-separated list of excluded MIB products shown as check boxes, where
 * an unchecked box means the product is excluded. attach(PreferencesDialog) takes a snapshot of
 * the stored values and then calls attach() to load the widgets. checkProperties validates the
 * serial number. saveProperties compares the widgets with the snapshot and writes only what
 * changed. Changed exclusions also go to the policy manager, and the status and policy views are
 * asked to rebuild the affected products. saveProperties reads the snapshot fields, so
 * attach(PreferencesDialog) must run before it.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.PolicyFileGUI;
import com.telteno.fsa.policy.PolicyView;
import com.telteno.fsa.status.StatusView;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.event.DocumentListener;

/**
 * This class is used to make the policy file customize page.
 */
final class PolicyFilePage extends PreferencesPage implements Debug {
  static final JTrace T = JTrace.CREATE_TRACE();

  private FsaPrivateApi fsa;
  private PolicyFileGUI gui;
  /**
   * Snapshot fields filled by attach(PreferencesDialog). saveProperties and writeDisableMibs
   * compare against them, and setDefaultProperties writes them back after showing defaults.
   */
  private String oldIndentation;
  private String oldExcludeMibs;
  private boolean oldComments;
  private String oldSerialNumber;
  private Set oldExcludedSet;
  /**
   * True only while attach() sets boxes from stored values, so ExcludedProductListener does not
   * ask for confirmation on those programmatic deselections.
   */
  private boolean attach = false;

  /**
   * Creates the page.
   */
  PolicyFilePage(FsaPrivateApi fsa) {
    super(Resources.get("PolicyFileTitle"));
    this.fsa = fsa;

    setLayout(new FGridBagLayout());

    gui = new PolicyFileGUI(fsa, true);

    add(gui.createPanel(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
        1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0,
        0, 0, 0, 0, 0));

    // Each product box present now gets its own listener, which keeps a reference to the box so
    // the confirmation message can name it.
    Map boxMap = gui.getMibsCheckBoxMap();
    for (Iterator iterator = boxMap.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      FCheckBox box = (FCheckBox)entry.getValue();
      box.addItemListener(new ExcludedProductListener(box));
    }
  }

  /**
   * This method is used to check serial number and policy generation
   *
   * @return <code>true</code> if checks seems to be OK
   */
  public boolean checkProperties() {
    // The text is trimmed, and an empty value is rejected before any parsing.
    String serialNumber = gui.serialNumberField.getText().trim();
    if (serialNumber.length() == 0) {
      fsa.getGUIManagerPrv().showErrorMessage(
	  Resources.get("serialNumberIsEmpty"));
      gui.serialNumberField.requestFocus();
      return false;
    }

    // Only a value that differs from the snapshot is parsed; an unchanged value passes. "0100"
    // against a stored "100" differs as text, but both parse to 100, compareTo gives 0, and the
    // value is accepted.
    if (!serialNumber.equalsIgnoreCase(oldSerialNumber)) {
      try {
	BigInteger newSN = new BigInteger(serialNumber);
	// BigInteger handles values beyond the long range. A stored value that does not parse also
	// lands in the catch and reports the new value as invalid.
	BigInteger oldSN = new BigInteger(
	    fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber"));
	// An equal or larger number passes. For example, 99 against a stored 100 gives -1 and is
	// rejected with the focus moved back to the field.
	if (newSN.compareTo(oldSN) >= 0) {
	  return true;
	}

	fsa.getGUIManagerPrv().showErrorMessage(
	    Resources.get("serialNumberIsLessThan"));
	gui.serialNumberField.requestFocus();
	return false;
      } catch (NumberFormatException ex) {
	fsa.getGUIManagerPrv().showErrorMessage(
	    Resources.get("serialNumberIsInvalid"));
	gui.serialNumberField.requestFocus();
	return false;
      }
    }

    return true;
  }

  /**
   * This method is used to save advanced policy settings to session manager
   * when those settings have been changed in advanced property page.
   */
  public void saveProperties(){
    // Exclusions are written first; the method returns early when the set of unchecked boxes
    // equals the snapshot.
    writeDisableMibs();
    // getSelectedObjects is non-null exactly when the box is checked, so this compares the checked
    // state with the snapshot.
    if (oldComments
	!= (gui.commentsBox.getSelectedObjects() != null)) {
      fsa.getSessionManagerPrv().
	  setBooleanProperty("fsa.policy.BPFComments",
		gui.commentsBox.getSelectedObjects() != null);
    }
    String str = gui.getIndentaion();
    if (!str.equals(oldIndentation)) {
      fsa.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", str);
    }
    // The trimmed field text is compared with the snapshot taken at attach time.
    if (!oldSerialNumber.equals(getSerialNumber())) {
      fsa.getSessionManagerPrv().setProperty("fsa.session.serialNumber",
	  getSerialNumber());
    }
    return;
  }

  /**
   * This method is used to write the saved advanced policy settings to
   * property page when user want to enter to the advanced options.
   *
   * @param dialog
   *          <code>PreferencesDialog</code> to which this page is being
   *          attached to
   */
  public void attach(PreferencesDialog dialog) {
    oldIndentation = fsa.getSessionManagerPrv().getProperty(
	"fsa.policy.BPFIndentation");
    // A missing excluded list snapshots as "", so setDefaultProperties later writes "" back rather
    // than null.
    oldExcludeMibs = fsa.getSessionManagerPrv().getProperty(
	"fsa.policy.excludedMIBs", "");
    oldComments = fsa.getSessionManagerPrv().getBooleanProperty(
	"fsa.policy.BPFComments");
    oldSerialNumber = fsa.getSessionManagerPrv().getProperty(
	"fsa.session.serialNumber");

    // The products panel is repacked before the excluded set is read and the boxes are set, so
    // attach() iterates the repacked box map; oldExcludedSet becomes the baseline for
    // writeDisableMibs.
    gui.repackProductsPanel();
    oldExcludedSet = getExcludedProducts();
    attach();

    return;
  }

  /**
   * Resets the components values to the values in session manager.
   */
  public void attach() {
    attach = true;
    Set set = getExcludedProducts();
    Map map = gui.getMibsCheckBoxMap();
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      FCheckBox box = (FCheckBox)entry.getValue();
      // Every product not listed in the stored exclusions is shown checked, so new products
      // default to included.
      if (set.contains(key)) {
        box.setSelected(false);
      } else {
        box.setSelected(true);
      }
    }
    String str = fsa.getSessionManagerPrv().getProperty(
    	"fsa.policy.BPFIndentation");
    gui.setIndentaion(str);
    gui.commentsBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(
    		"fsa.policy.BPFComments"));
    String serialNumberStr = fsa.getSessionManagerPrv().getProperty(
	"fsa.session.serialNumber");
    // The stored value must parse as a non-negative integer; for example, "-3" is turned into a
    // NumberFormatException and takes the same path as non-numeric text.
    try {
      BigInteger serialNumber = new BigInteger(serialNumberStr);
      if (serialNumber.signum() < 0) {
        throw new NumberFormatException();
      }
      gui.serialNumberField.setText(serialNumber.toString());
    } catch (NumberFormatException ex) {
      // The bad value is shown, the property is removed, and the field is refilled with whatever
      // the session manager now returns for that key.
      fsa.getGUIManagerPrv().showErrorMessage(
	  Resources.get("serialNumberInPropsIsInvalid", serialNumberStr));
      fsa.getSessionManagerPrv().removeProperty("fsa.session.serialNumber");
      gui.serialNumberField.setText(
          fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber"));
    }
    attach = false;
    return;
  }

  /**
   * This method is used to clear unnecessary fields.
   *
   * @param dialog
   *          <code>PreferencesDialog</code> from which this page is being
   *          detached from.
   */
  public void detach(PreferencesDialog dialog) {
    // Nothing is cleared here; the next attach(PreferencesDialog) reloads every widget from the
    // session.
    return;
  }

  /**
   * @return serial number string
   */
  final String getSerialNumber() {
    return gui.serialNumberField.getText().trim();
  }

  /**
   * @param docListener the document listener to add
   */
  final void addDocumentListener(DocumentListener docListener) {
    // The listener sees every change to the field's document, including the setText calls made in
    // attach().
    gui.serialNumberField.getDocument().addDocumentListener(docListener);
  }

  /**
   * This method is used to set default values to all properties of the
   * page.
   *
   */
  public void setDefaultProperties() {
    // The three properties are blanked so attach() shows the session's defaults, and then the
    // snapshot values are written back. The widgets show defaults, but the session keeps its
    // values until saveProperties stores the displayed ones. The serial number is not touched.
    if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"))){
      fsa.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", null);
      fsa.getSessionManagerPrv().setBooleanProperty("fsa.policy.BPFComments", false);
      fsa.getSessionManagerPrv().setProperty("fsa.policy.excludedMIBs", null);
      attach();
      fsa.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", oldIndentation);
      fsa.getSessionManagerPrv().setBooleanProperty("fsa.policy.BPFComments", oldComments);
      fsa.getSessionManagerPrv().setProperty("fsa.policy.excludedMIBs", oldExcludeMibs);
    }
    return;
  }

  public boolean getDefault() {
    return true;
  }

  /**
   * Parses the stored comma list into a set; " a, ,b,a " yields {a, b}, because blank tokens are
   * dropped and duplicates collapse.
   */
  private Set getExcludedProducts() {
    Set set = new HashSet();
    String str = fsa.getSessionManagerPrv().getProperty(
	"fsa.policy.excludedMIBs");
    if (str == null || str.trim().length() == 0) {
      return set;
    }

    StringTokenizer tok = new StringTokenizer(str, ",");
    for (; tok.hasMoreTokens();) {
      try {
	String next = tok.nextToken().trim();
	if (next.length() != 0) {
	  set.add(next);
	}
      } catch (NoSuchElementException ex) {
      }
    }
    return set;
  }

  /**
   * Builds the comma list from unchecked boxes in map iteration order and collects the same keys
   * into a set for comparison.
   */
  void writeDisableMibs() {
    Map map = gui.getMibsCheckBoxMap();
    StringBuffer buffer = new StringBuffer();
    boolean first = true;
    HashSet newExcludedSet = new HashSet();
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      FCheckBox box = (FCheckBox)entry.getValue();
      if (!box.isSelected()) {
        if (first) {
          first = false;
        } else {
          buffer.append(",");
        }
        buffer.append(key);
        newExcludedSet.add(key);
      }
    }
    String str = buffer.toString();

    // Mutual containsAll means set equality, so only the content of the excluded list counts, not
    // the order of its entries.
    if (oldExcludedSet.containsAll(newExcludedSet)
        && newExcludedSet.containsAll(oldExcludedSet)) {
      // Nothing has changed
      return;
    }
    fsa.getSessionManagerPrv().setProperty("fsa.policy.excludedMIBs", str);
    fsa.getPolicyManagerPrv().setExcludedProducts(newExcludedSet);

    // Symmetric difference of the old and new sets. Old {A,B} and new {B,C} give {A,C}: A is
    // included again and C is newly excluded, so only those two are rebuilt.
    Set rebuildSet = new HashSet();

    for (Iterator iter = oldExcludedSet.iterator(); iter.hasNext(); ) {
      Object obj = iter.next();
      if (!newExcludedSet.contains(obj)) {
	rebuildSet.add(obj);
      }
    }

    for (Iterator iter = newExcludedSet.iterator(); iter.hasNext(); ) {
      Object obj = iter.next();
      if (!oldExcludedSet.contains(obj)) {
	rebuildSet.add(obj);
      }
    }

    // Either view may not exist yet; each existing view is rebuilt only for the toggled products.
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

    // Trigger rebuild of status view
    StatusView statusView = guiManager.getStatusView();
    if (statusView != null) {
      statusView.rebuildProducts(rebuildSet);
    }

    // Trigger rebuild of policy view
    PolicyView policyView = guiManager.getPolicyView();
    if (policyView != null) {
      policyView.rebuildProducts(rebuildSet);
    }

    return;
  }

  class ExcludedProductListener implements ItemListener {
    private FCheckBox box;

    ExcludedProductListener(FCheckBox box) {
      this.box = box;
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     * Asks for confirmation before a product is excluded and reselects the
     * box if the user declines.
     */
    public void itemStateChanged(ItemEvent e) {
      // Only a user deselection asks for confirmation. Declining reselects the box, and the
      // SELECTED event this fires is ignored here.
      if (!attach && e.getStateChange() == ItemEvent.DESELECTED) {
        if (!fsa.getGUIManagerPrv().userConfirmed(
            Resources.get("mibsConfirmation", box.getText()),
            1)) {
          box.setSelected(true);
        }
      }
    }
  }

}
