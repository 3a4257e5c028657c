/*
 * Edits an SNMP time-ticks value in a panel that shows either a time field or a combo box of
 * allowed values. setValue picks the mode from the shown restriction: a PolicyChoice fills the
 * combo, and anything else uses the field. getValue reads from whichever mode the last setValue
 * chose (the field before any call) and builds a new SnmpVar of the editor's type. Edits in either
 * widget notify the value change listeners, and the editor listens to itself, so a user edit
 * clears the default status and recolours the text.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpTimeticks;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ErrorLog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for snmp variables containing number of 100th of seconds elapsed from
 * an event.
 */
final class TimeTicksEditor extends ValueEditor
  implements ChangeListener, ValueChangeListener,
             ActionListener, Debug
{
  static final JTrace T      = JTrace.CREATE_TRACE();
  /** Corresponding snmp variable */
  SnmpVar value = null;
  /** Whether choice or field is used as a container */
  boolean useChoices = false;

  // UI
  private final TimeTicksEditorComponent component;

  /**
   * True only while setValue refills and selects in the combo, so actionPerformed and stateChanged
   * do not pass those programmatic selections on as user edits.
   */
  boolean internalSelect = false;

  TimeTicksEditor (int snmpType) {
    this(snmpType, false);
  }

  /**
   * Starts in field mode. Registering itself as a value change listener makes every reported edit
   * turn off default status.
   */
  TimeTicksEditor (int snmpType, boolean inplace) {
    super(snmpType);
    component = new TimeTicksEditorComponent(inplace);
    component.valueTimeField.addChangeListener(this);
    component.valueTimeChoice.addActionListener(this);
    component.useTextField();
    addValueChangeListener(this);
  }

  public JComponent getComponent() { return component; }

  public void actionPerformed(ActionEvent e) {
    if (!internalSelect) notifyValueChangeListeners();
  }

  public void stateChanged(ChangeEvent e) {
    if (!internalSelect) notifyValueChangeListeners();
  }

  /**
   * Runs on every notification, including those caused by this editor's own widgets; the
   * setDefault override also recolours both widgets.
   */
  public void valueChanged(ValueChangeEvent event) {
    setDefault(false);
  }

  /**
   * A PolicyChoice shown restriction switches to the combo listing its choices. Otherwise the
   * text field is used, and a null value leaves it empty.
   */
  public void setValue(SnmpVar value) {
    this.value = value;
    PolicyRestriction restriction = getShownRestriction(value);
    if (restriction instanceof PolicyChoice) {
      PolicyChoice choiceRestr = (PolicyChoice)restriction;
      // The array is sized by size(), and the loop fills it in enumeration order, so choices()
      // must not yield more elements than size().
      SnmpVar[] choices = new SnmpVar[choiceRestr.size()];
      int i = 0;
      for (Enumeration choiceEnumeration = choiceRestr.choices(); choiceEnumeration.hasMoreElements(); i++) {
        choices[i] = (SnmpVar) choiceEnumeration.nextElement();
      }
      // Raised before useChoice, which removes and adds items, and cleared only after the
      // selection is set.
      internalSelect = true;
      component.useChoice(choices);
      // A null or blank value selects the " " placeholder instead of a choice.
      if(value != null && !value.toString().trim().equals(""))
        component.valueTimeChoice.setSelectedItem(value);
      else
        component.valueTimeChoice.setSelectedItem(" ");
      internalSelect = false;
      useChoices = true;
    }
    else {
      component.useTextField();
      try {
        // A null value clears the field. If setTime throws NumberFormatException, it is logged and
        // the editor still switches to field mode.
        if (value == null)
          component.valueTimeField.setTime("");
        else
          component.valueTimeField.setTime(value.getValue());
      } catch (NumberFormatException e) { ErrorLog.log(e); }
      useChoices = false;
    }
  }

  /**
   * In choice mode, a selection that is not an SnmpVar, such as the " " placeholder, gives an
   * empty value string. In field mode a negative time also gives an empty string, while a time of
   * 12345 gives "12345". A visible value is only carried over from a choice.
   */
  public SnmpVar getValue() {
    String stringValue = "";
    String visibleVal = null;
    if (useChoices) {
      if(component.valueTimeChoice.getSelectedItem() instanceof SnmpVar) {//So "" as not a member of choice could be selected
        stringValue = ((SnmpVar)component.valueTimeChoice.getSelectedItem()).getValue();
        visibleVal = ((SnmpVar)component.valueTimeChoice.getSelectedItem()).getVisibleValue();
      }
    } else {
      long time = component.valueTimeField.getTime();
      if (time >= 0) {
        stringValue = Long.toString(time);
      }
    }
    // The restriction is taken from the value last passed to setValue, not from the shown
    // restriction intersected with the type restriction.
    return SnmpVar.createSnmpVar(snmpType, stringValue, value != null ? value.getPolicyRestriction() : null, visibleVal);
  }

  public void setDefault(boolean isDefault) {
    super.setDefault(isDefault);
    // Error wins over default: error and default together give the reddened inherited colour,
    // error alone gives red, default alone gives inherited, and neither gives the normal text
    // colour.
    Color color = isError()
                  ? isDefault() ? ValueEditor.TEXT_REDDEN_INHERITED_COLOR
                                : ValueEditor.TEXT_REDDEN_COLOR
                  : isDefault() ? ValueEditor.TEXT_INHERITED_COLOR
                                : ValueEditor.TEXT_COLOR;
    component.valueTimeField.setForeground(color);
    component.valueTimeChoice.setForeground(color);
  }

  public void setError(boolean isError) {
    super.setError(isError);
    boolean isDefault = isDefault();
    Color color = isError
                  ? isDefault ? ValueEditor.TEXT_REDDEN_INHERITED_COLOR
                              : ValueEditor.TEXT_REDDEN_COLOR
                  : isDefault ? ValueEditor.TEXT_INHERITED_COLOR
                              : ValueEditor.TEXT_COLOR;
    component.valueTimeField.setForeground(color);
    component.valueTimeChoice.setForeground(color);
  }

  public final void setEditable(boolean editable) {
    // The combo is only enabled or disabled, while the field keeps its enabled state and just
    // stops accepting input.
    component.valueTimeField.setEditable(editable);
    component.valueTimeChoice.setEnabled(editable);
  }

  public final void addKeyListener(KeyListener keyListener) {
    component.addKeyListener(keyListener);
  }

  public final void removeKeyListener(KeyListener keyListener) {
    component.removeKeyListener(keyListener);
  }

  public final void addFocusListener(FocusListener focusListener) {
    component.addFocusListener(focusListener);
  }

  public final void removeFocusListener(FocusListener focusListener) {
    component.removeFocusListener(focusListener);
  }

  /**
   * Focus goes to whichever widget the component currently shows.
   */
  public final void requestFocus() {
    if (component.isUseChoice())
      component.valueTimeChoice.requestFocus();
    else
      component.valueTimeField.requestFocus();
  }

  /**
   * Choice mode counts as valid without a check. Field mode wraps the field's time in an
   * SnmpTimeticks and uses its validity test.
   */
  public final boolean isValidValue() {
    if (!component.isUseChoice()) {
      SnmpTimeticks checkValue = new SnmpTimeticks(component.valueTimeField.getTime(), null, null);
      return checkValue.isValid();
    }
    return true;
  }

  public final void setAlignment(int alignment) {
    component.setAlighnment(alignment);
  }
}
