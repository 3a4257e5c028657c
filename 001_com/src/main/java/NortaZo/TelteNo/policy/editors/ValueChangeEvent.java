package NortaZo.TelteNo.policy.editors;

import java.util.EventObject;

/** Value change event */
public final class ValueChangeEvent extends EventObject {
  /** Whether the new value has default status */
  private final boolean defaultValue;
  /** New value */
  private final Object value;

  /**
   * The value and default flag are captured when the event is created. In
   * notifyValueChangeListeners they come from getValue() and isDefault().
   */
  ValueChangeEvent (Object source, Object value, boolean defaultValue) {
    super(source);
    this.value = value;
    this.defaultValue = defaultValue;
  }

  /**
   * Method which tells whether the new value has default status.
   *
   * @return <code>true</code> - if new value is default otherwise <code>false</code>
   */
  public final boolean isDefaultValue () {
    return defaultValue;
  }

  /**
   * Method which returns the new value
   *
   * @return New value
   */
  public final Object getValue () {
    return value;
  }
}
