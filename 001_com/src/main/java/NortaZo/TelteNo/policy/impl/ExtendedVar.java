/*
 * Keeps named properties for a serializable value in two maps: a persistent SimpleHashtable that
 * is serialized and a transient HashMap of temporary properties that is not. getProperty checks
 * the temporary map first and falls back to the persistent one, so a temporary entry hides a
 * persistent one of the same name. Setting a null value removes the entry instead of storing it,
 * and each map is created on its first non-null put unless a constructor filled it. The copy
 * constructor and the getters hand out copies, and readObject moves data from the older Hashtable
 * field into the current one.
 */
package NortaZo.TelteNo.policy.impl;

import NortaZo.util.SimpleHashtable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class ExtendedVar implements Serializable {
  private static final long serialVersionUID = 2277564616263336500L;
  /**
   * Filled only when an older serialized form is read; readObject converts it and then sets it
   * back to null.
   */
  private              Hashtable   properties = null;

  /**
   * Persistent properties; null until the first non-null setProperty or a non-null constructor
   * argument.
   */
  private SimpleHashtable Properties            = null;
  /**
   * Transient, so temporary properties are dropped when the object is serialized and read back.
   */
  private transient HashMap     tempProperties  = null;

  public ExtendedVar() {}

  public ExtendedVar(ExtendedVar v) {
    if (v.Properties != null) {
      this.Properties = ((SimpleHashtable) v.Properties.clone());
    }
    if (v.tempProperties != null) {
      this.tempProperties = ((HashMap) v.tempProperties.clone());
    }
  }

  public ExtendedVar(SimpleHashtable properties) {
    if (properties != null) {
      this.Properties = ((SimpleHashtable) properties.clone());
    } else {
      this.Properties = null;
    }
  }

  /**
   * A temporary value of null counts as absent, so the lookup falls through to the persistent map.
   */
  public final Object getProperty(String propertyName) {
    if (tempProperties != null) {
      Object value = tempProperties.get(propertyName);
      if (value != null) {
        return value;
      }
    }
    if (Properties != null) {
      return Properties.get(propertyName);
    }
    return null;
  }

  public void setProperty(String propertyName, Object propertyValue) {
    if (propertyValue != null) {
      if (Properties == null) {
        Properties = new SimpleHashtable(3);
      }
      Properties.put(propertyName, propertyValue);
    } else {
      removeProperty(propertyName);
    }
  }

  /**
   * Only the persistent map is touched, so a temporary property of the same name still wins in
   * getProperty.
   */
  public void removeProperty(String propertyName) {
    if (Properties != null) {
      Properties.remove(propertyName);
    }
  }

  public final SimpleHashtable getProperties() {
    if (Properties == null) {
      return null;
    }
    return (SimpleHashtable) Properties.clone();
  }

  public final Object getTempProperty(String propertyName) {
    if (tempProperties != null) {
      return tempProperties.get(propertyName);
    }
    return null;
  }

  public final void setTempProperty(String propertyName, Object propertyValue) {
    if (propertyValue != null) {
      if (tempProperties == null) {
        tempProperties = new HashMap(3);
      }
      tempProperties.put(propertyName, propertyValue);
    } else if (tempProperties != null) {
      tempProperties.remove(propertyName);
    }
  }

  /**
   * Returns a copy of the temp properties; null when none was ever set.
   */
  public final Map<String, Object> getTempProperties() {
    if (tempProperties == null) {
      return null;
    }
    return new HashMap<String, Object>(tempProperties);
  }

  /**
   * Tells whether this var holds no value.
   */
  public abstract boolean isEmpty();

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Older serialized forms stored the properties in a Hashtable; convert them.
    if (properties != null) {
      Properties = new SimpleHashtable(properties);
      properties = null;
    }
  }
}
