/*
 * One table row of SNMP values that tells its observers about every change to a field or property
 * by calling update(null, this). An optional ValueFilter sits between callers and the stored
 * array. fieldAt passes stored values through filterGetValue, and setFieldAt stores what
 * filterSetValue returns, while copyFields bypasses the filter. Observers and the filter are
 * transient, so a deserialized row has neither until they are set again.
 */
package NortaZo.TelteNo.policy.impl;

import NortaZo.util.SimpleHashtable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * One row of a policy {@link Table}: a value for each column, with properties. Changing a field or
 * a property calls update(null, this) on the observers of the row (its table).
 */
public class Row extends ExtendedVar {
  private static final long serialVersionUID = 5206364870347318519L;

  private SnmpVar[] fields;
  /** Observers of the row; not serialized. */
  private transient List<Observer> observers = null;
  /** Filters the values read and written through fieldAt and setFieldAt; not serialized. */
  private transient ValueFilter valueFilter = null;

  public Row(SnmpVar[] fields) {
    // The given array is kept, not copied, so changes the caller later makes to it show in the row
    // without notifying observers.
    this.fields = fields;
  }

  public Row(SnmpVar[] fields, Map properties) {
    super(properties != null ? new SimpleHashtable(properties) : null);
    this.fields = fields;
  }

  /**
   * Copies the fields and properties of another row; observers and value filter are not copied.
   */
  public Row(Row other) {
    super(other);
    // The array is cloned so the two rows can change independently, though both hold the same
    // SnmpVar objects.
    this.fields = other.fields.clone();
  }

  public final int size() {
    return fields.length;
  }

  public boolean isEmpty() {
    return fields.length == 0;
  }

  public final SnmpVar fieldAt(int index) {
    SnmpVar value = fields[index];
    return valueFilter != null ? valueFilter.filterGetValue(index, value) : value;
  }

  public final void setFieldAt(SnmpVar value, int index) {
    // Observers are notified after every set, even when the stored value is unchanged.
    fields[index] = valueFilter != null ? valueFilter.filterSetValue(index, value) : value;
    notifyObservers();
  }

  /**
   * Copies the stored fields, unfiltered, to the start of the given array.
   */
  public final void copyFields(SnmpVar[] dest) {
    // dest must be at least size() long, or System.arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(fields, 0, dest, 0, fields.length);
  }

  public final void setValueFilter(ValueFilter valueFilter) {
    this.valueFilter = valueFilter;
  }

  /**
   * A null value removes the property.
   */
  public void setProperty(String propertyName, Object propertyValue) {
    if (propertyValue == null) {
      // removeProperty already notifies, so the early return avoids a second notification.
      removeProperty(propertyName);
      return;
    }
    super.setProperty(propertyName, propertyValue);
    notifyObservers();
  }

  public void removeProperty(String propertyName) {
    super.removeProperty(propertyName);
    notifyObservers();
  }

  public final void addObserver(Observer o) {
    if (observers == null) {
      observers = new ArrayList<Observer>(1);
    }
    // Duplicates are ignored, so each observer is updated once per change.
    if (!observers.contains(o)) {
      observers.add(o);
    }
  }

  public final void deleteObserver(Observer o) {
    if (observers != null) {
      observers.remove(o);
    }
  }

  protected final void notifyObservers() {
    if (observers != null) {
      // Iterating over a copy lets an observer add or delete observers during its update.
      for (Observer o : observers.toArray(new Observer[observers.size()])) {
        o.update(null, this);
      }
    }
  }

  /**
   * Rows are equal when their fields are equal pairwise; properties are not compared.
   */
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    // Uses Arrays.equals, which keeps it consistent with hashCode, since that also uses only the
    // fields.
    return object instanceof Row && Arrays.equals(fields, ((Row) object).fields);
  }

  public int hashCode() {
    return Arrays.hashCode(fields);
  }

  public String toString() {
    return Arrays.toString(fields);
  }
}
