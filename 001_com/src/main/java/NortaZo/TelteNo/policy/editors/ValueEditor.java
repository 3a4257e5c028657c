package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.util.FEventListenerList;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

/** Abstract superclass for policy value editors
 *
 * This class is abstract superclass for specific editors for diffrent MIB types.
 */
public abstract class ValueEditor
{
  /** Color for normal text */
  public static Color TEXT_COLOR = (Color) UIManager.get("windowText");
  /** Color for disabled text */
  public static Color TEXT_DISABLED_COLOR = (Color) UIManager.get("textInactiveText");

  /** Color for inherited text */
  public static Color TEXT_INHERITED_COLOR = makeHSBColor(TEXT_COLOR, 0.0f, .0f, 0.50196f);
  /** Color for red text */
  public static Color TEXT_REDDEN_COLOR = makeHSBColor(TEXT_COLOR, 0.0f, 1.0f, 1.0f);
  /** Color for red inherited text */
  public static Color TEXT_REDDEN_INHERITED_COLOR = makeHSBColor(TEXT_COLOR, 0.0f, 0.31372f, 1.000000f);
  /** Color for inherited disabled text */
  public static Color TEXT_INHERITED_DISABLED_COLOR = TEXT_INHERITED_COLOR;
  /** Color for red disabled text */
  public static Color TEXT_REDDEN_DISABLED_COLOR = TEXT_REDDEN_COLOR;
  /** Color for red inherited disabled text */
  public static Color TEXT_REDDEN_INHERITED_DISABLED_COLOR = TEXT_REDDEN_INHERITED_COLOR;

  /**
   * Adds the offsets to the hue, saturation and brightness of the given color. Saturation and
   * brightness stop at 1, so the red text is red for a grey text color too. TEXT_COLOR comes
   * from UIManager "windowText" when the class loads, and must be a Color there. These derived
   * colors do not follow later look-and-feel changes.
   */
  private static Color makeHSBColor(Color color, float h, float s, float b) {
    float[] hsb = new float[3];
    hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
    return Color.getHSBColor(hsb[0]+h, Math.min(hsb[1]+s, 1f), Math.min(hsb[2]+b, 1f));
  }

  /**
   * @param snmpType MIB type of the edited value
   *
   * @return A ValueEditor subclass instance for specified MIB type
   */
  public static ValueEditor getEditor(int snmpType) {
    return getEditor(snmpType, false);
  }

  /**
   * @param snmpType  MIB type of the edited value
   * @param multiline Passed to the string editors
   *
   * @return A ValueEditor subclass instance for specified MIB type
   */
  public static ValueEditor getEditor(int snmpType, boolean multiline) {
    return getEditor(snmpType, multiline, false);
  }

  /**
   * @param snmpType  MIB type of the edited value
   * @param multiline Passed to the string editors
   * @param inplace   Passed to the IP address and time ticks editors
   *
   * @return A ValueEditor subclass instance for specified MIB type
   */
  public static ValueEditor getEditor(int snmpType, boolean multiline, boolean inplace) {
    return getEditor(snmpType, multiline, inplace, false);
  }

  /**
   * @param snmpType  MIB type of the edited value
   * @param multiline Passed to the string editors
   * @param inplace   Passed to the IP address and time ticks editors
   * @param useUnicode If set to true, string editors work as Unicode aware editors
   *
   * @return A ValueEditor subclass instance for specified MIB type
   */
  public static ValueEditor getEditor(int snmpType, boolean multiline, boolean inplace, boolean useUnicode) {
    return getEditor(snmpType, multiline, inplace, useUnicode, null);
  }

  /**
   * @param snmpType  MIB type of the edited value
   * @param multiline Passed to the string editors
   * @param inplace   Passed to the IP address and time ticks editors
   * @param useUnicode If set to true, string editors work as Unicode aware editors
   * @param checkboxOnOffValues Values for the checkbox on and off states, passed to the integer editor
   *
   * @return A ValueEditor subclass instance for specified MIB type
   * @throws IllegalArgumentException if the MIB type is unknown
   */
  public static ValueEditor getEditor(int snmpType, boolean multiline, boolean inplace, boolean useUnicode, Object[] checkboxOnOffValues) {

    // Types 1, 6 and 8 all use StringEditor, and 3 and 4 both use UnsignedIntEditor. multiline and
    // useUnicode reach only the string editors, inplace only the IP address and time ticks
    // editors, and checkboxOnOffValues only IntEditor.
    switch (snmpType) {
    case SnmpVarTypes.IntegerType:
      return new IntEditor(snmpType, checkboxOnOffValues);
    case SnmpVarTypes.StringType:
      return new StringEditor(snmpType, multiline, useUnicode);
    case SnmpVarTypes.IpAddressType:
      return new IpAddressEditor(snmpType, inplace);
    case SnmpVarTypes.CounterType:
      return new UnsignedIntEditor(snmpType);
    case SnmpVarTypes.GaugeType:
      return new UnsignedIntEditor(snmpType);
    case SnmpVarTypes.TimeTicksType:
      return new TimeTicksEditor(snmpType, inplace);
    case SnmpVarTypes.OctetStringType:
      return new StringEditor(snmpType, multiline, useUnicode);
    case SnmpVarTypes.OIDType:
      return new OIDEditor(snmpType);
    case SnmpVarTypes.OpaqueType:
      return new StringEditor(snmpType, multiline, useUnicode);
    case SnmpVarTypes.NULLType:
      return new NULLEditor(snmpType);
    default:
      throw new IllegalArgumentException("Unknown MIB leaf type: "+snmpType);
    }
  }

  /** MIB type of edited value */
  protected int snmpType;

  /**
   * @param snmpType MIB type of the edited value
   */
  public ValueEditor(int snmpType) {
    // Kept for subclasses. For example, TimeTicksEditor passes it to SnmpVar.createSnmpVar when
    // building the returned value.
    this.snmpType = snmpType;
  }

  /**
   * Sets the value to be edited.
   *
   * @param value Snmp variable containing the value
   */
  public abstract void setValue(SnmpVar value);

  /** Restriction of the edited type, as given to setValue(SnmpVar, PolicyRestriction) */
  private PolicyRestriction typeRestriction = null;

  /**
   * Sets the value to be edited. The editor offers what the value's own restriction, narrowed by
   * the given restriction of its type (that of the MIB leaf), allows: the choices of the leaf are
   * offered for a value without choices. The type restriction also holds for later values.
   *
   * @param value Snmp variable containing the value
   * @param typeRestriction Restriction of the type, or null
   */
  public final void setValue(SnmpVar value, PolicyRestriction typeRestriction) {
    this.typeRestriction = typeRestriction;
    setValue(value);
  }

  /**
   * Returns the restriction the editor offers for the given value: its own, narrowed by the type
   * restriction.
   */
  protected final PolicyRestriction getShownRestriction(SnmpVar value) {
    return PolicyRestriction.getIntersection(value != null ? value.getPolicyRestriction() : null,
                                             typeRestriction);
  }

  /** Return the edited value */
  public abstract SnmpVar getValue();

  /** Check if value is valid. Not all editors
   *  must implement this method.
   *
   * @return <code>true</code> if value in editor is valid, otherwise <code>false</code>
   */
  public boolean isValidValue() { return true; }

  /** Set editability of the editor
   *
   * @param editable If true, user can enter values
   *                 If false, user cannot enter values
   */
  public abstract void setEditable(boolean editable);

  /** Setting a state for editor - Multiline capability.
   * @param multiline If set to true, editor works as Multiline capable editor
   */
  public void setMultiline(boolean multiline) {}

  /** Sets muliline options for editor.
   * @param useScrollBars If set to true, editor will have scrollbars, otherwise
   *        it won't scrollbars.
   * @param rowsNumber Number of rows the text area should display.
   * @param columnsNumber Number of columns the text area should display.
   * @param paste If true, user is able to add multiple lines of text
   *        to the text area.
   */
  public void setMultilineOptions(boolean useScrollBars, int rowsNumber,
      int columnsNumber, boolean paste)
  {}

  /** Sets the number of columns the editor displays.
   * @param columns Number of columns the editor should be able to display
   */
  public void setColumns(int columns) {

  }

  /** Flag for telling whether currently edited value is default value */
  private boolean isDefault = true;
  /** Flag for telling whether currently edited value is error value */
  private boolean isError = false;

  /**
   * Method for telling whether edited value has default status.
   *
   * @return <code>true</code> if hte edited value is default otherwise <code>false</code>
   */
  public final boolean isDefault() {
    // Starts true, so a new editor reports default status until setDefault(false) is called.
    return isDefault;
  }

  /**
   * Method for setting default status for edited value
   *
   * @param isDefault If <code>true</code>, edited value has default status, otherwise
   *                  edited value have regular status
   */

  public void setDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }

  /**
   * Method for setting red status for edited value
   *
   * @param isError If <code>true</code>, edited value has red status
   */
  public void setError(boolean isError) { this.isError=isError; }

  /**
   * Method for telling whether edited value has errored value.
   *
   * @return <code>true</code> if the edited value is red otherwise <code>false</code>
   */
  public final boolean isError() {
    return isError;
  }

  /**
   * Returns JComponent which is the editor for the edited value. Concrete
   * editor implementations must call {@link #notifyValueChangeListeners notifyValueChangeListeners()}
   * method after changing value.
   *
   * @return JComponent
   */
  public abstract JComponent getComponent();

  /**
   * List of value change listeners.
   */
  private final FEventListenerList valueChangeListeners = new FEventListenerList();

  /**
   * Add value change listener to the editor. Listener is notified
   * on events when the value of editor is changed.
   *
   * @param valueChangeListener Listener object which is added to the editor
   */
  public final void addValueChangeListener(ValueChangeListener valueChangeListener) {
    valueChangeListeners.add(valueChangeListener);
  }

  /**
   * Remove value change listener from this editor.
   *
   * @param valueChangeListener Listener object which is removed from this object
   */
  public final void removeValueChangeListener(ValueChangeListener valueChangeListener) {
    valueChangeListeners.remove(valueChangeListener);
  }

  /** Method for notifying listeners of the value change when the value
   *  is actually changed.
   */
  protected final void notifyValueChangeListeners() {
    // getValue() is computed only when at least one listener exists, and the same event object
    // goes to every listener. The loop runs from the end, so the most recently added listener is
    // notified first. Every list entry must be a ValueChangeListener.
    Object[] listeners = valueChangeListeners.getListenerList();
    if(listeners.length>0) {
      ValueChangeEvent e = new ValueChangeEvent(this, getValue(), isDefault());
      for(int i = listeners.length; --i>=0;) {
        ((ValueChangeListener)listeners[i]).valueChanged(e);
      }
    }
  }

  /**
   * Add a key listener to the editor.
   *
   * @param keyListener The KeyListener to add.
   *
   * @see java.awt.Component#addKeyListener
   */

  public abstract void addKeyListener(KeyListener keyListener);

  /**
   * Remove a key listener from the editor.
   *
   * @param keyListener The KeyListener to remove.
   *
   * @see java.awt.Component#removeKeyListener
   */
  public abstract void removeKeyListener(KeyListener keyListener);

  /**
   * Add a focus listener to the editor.
   *
   * @param focusListener The FocusListener to add.
   *
   * @see java.awt.Component#addFocusListener
   */
  public abstract void addFocusListener(FocusListener focusListener);

  /**
   * Remove a focus listener from the editor.
   *
   * @param focusListener The FocucsListener to remove.
   *
   * @see java.awt.Component#removeFocusListener
   */
  public abstract void removeFocusListener(FocusListener focusListener);

  /**
   * Specifies whether the scroll bar should be used
   * or not.
   *
   * @param useScrollBars If false, scroll bar is not used
   */
  public void setUseScrollBars(boolean useScrollBars) {
    // Only stored here. Subclasses read it through getUseScrollBars.
    this.useScrollBars = useScrollBars;
  }

  private boolean useScrollBars = true;

  /**
   * Returns true if scroll bar is used, otherwise false
   *
   * @return <code>boolean</code>
   */
  public final boolean getUseScrollBars() {
    return useScrollBars;
  }


  /** Call requestFocus on the actual component
   */
  public abstract void requestFocus();

  /** Change the focus on the actual component and show its
   *  internal component.
   */
  public void requestFocus(boolean showComponent) {
    // The base version ignores showComponent and just requests focus.
    requestFocus();
  }

  /**
   * Show the combobox popup. Does nothing for other components.
   */
  public void showPopup() {}

  /**
   * Kept apart from the component state. setEnabled updates both, while isEnabled reports only
   * this flag.
   */
  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    getComponent().setEnabled(enabled);
  }

  /**
   * Sets the text cursor and text alignment for the editor
   *
   * @param alignment 0 for center alignment or 2 for left alignment
   */

  public void setAlignment(int alignment) {}

  /**
   * Enables or disables the context menu (cut, copy, paste) of the editor's text field. Editors
   * without such a menu ignore this.
   */
  public void setTextComponentContextMenuEnabled(boolean enabled) {}
}
