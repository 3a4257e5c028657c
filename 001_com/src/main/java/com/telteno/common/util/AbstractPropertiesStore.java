package com.telteno.common.util;

import com.telteno.common.lang.ObjectUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract implementation of PropertiesStore interface where
 * property SPI methods are used.
 * Property SPI method means getXXXPropertyValueSpi() or setXXXPropertyValueSpi() methods.
 * <p>
 * Default behaviour of PropertiesStore (get/removeProperty etc methods) is logical OR.
 * E.g. getProperty return "abc" (temp) in case of getTempPropertyValueSpi() returns "abc" and
 * getPersistentPropertyValueSpi() returns "cde". On the other hand removeProperty() removes
 * the value from both (persistent and temp) stores.
 * <p>
 * The values live behind the SPI methods, in a store that does its own locking, so the public
 * methods take no lock here: a lock on "this" too would deadlock against that store's listeners.
 * 
 * @see PropertiesStore
 */
public abstract class AbstractPropertiesStore implements PropertiesStore {

    /** Default property store mode. */
    public static final int DEFAULT = 0;

    /** Persistent property store mode. */
    public static final int PERSISTENT = 1;

    /** Temporary property store mode. */
    public static final int TEMPORARY = 2;

    /** Logical OR of all property store modes. */
    public static final int INHERITED = 3;

    /** Property change support of the Store. */
    protected final PropertyChangeSupport propertyChangeSupport =
        new PropertyChangeSupport(this);

    /**
     * Lookup order is temporary, then persistent, then the default SPI value. The result is null
     * only if all three are null.
     */
    public String getProperty(String name) {
        return getPropertyImpl(name, INHERITED, false, null);
    }

    /**
     * The caller's default replaces the default SPI value and is used only when both temporary and
     * persistent are null.
     */
    public String getProperty(String name, String defaultValue) {
        return getPropertyImpl(name, INHERITED, true, defaultValue);
    }

    /**
     * Writes only the persistent store, and null clears it. Old values are read first so the event
     * carries before and after. Events report the effective value, so no event fires while a
     * temporary value shadows the name.
     */
    public void setProperty(String name, String value) {
        String oldPersistValue = getPropertyImpl(name, PERSISTENT, false, null);
        String oldValue = getPropertyImpl(name, INHERITED, false, null);

        // Skips the SPI write when the persistent value would not change.
        if (ObjectUtils.notEqual(value, oldPersistValue)) {
            setPropertyImpl(name, value, PERSISTENT);
        }

        String newValue = getPropertyImpl(name, INHERITED, false, null);

        if (ObjectUtils.notEqual(newValue, oldValue)) {
            propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    /**
     * Same as setProperty for the temporary store. Temporary takes precedence, so this usually
     * changes the effective value.
     */
    public void setTempProperty(String name, String value) {
        String oldTempValue = getPropertyImpl(name, TEMPORARY, false, null);
        String oldValue = getPropertyImpl(name, INHERITED, false, null);

        if (ObjectUtils.notEqual(value, oldTempValue)) {
            setPropertyImpl(name, value, TEMPORARY);
        }

        String newValue = getPropertyImpl(name, INHERITED, false, null);

        if (ObjectUtils.notEqual(newValue, oldValue)) {
            propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    /**
     * Gets the int value of a property in the property list.
     * 
     * @param  name  property name
     * @return  integer value of the property
     */
    public int getIntProperty(String name) {
        // Integer.parseInt(null) throws NumberFormatException. So a missing or non-numeric
        // effective value falls back to the default SPI value, and then to 0.
        int value;
        try {
            value = Integer.parseInt(getPropertyImpl(name, INHERITED, false, null));
        } catch (NumberFormatException e) {
            
            try {

                value = Integer.parseInt(getPropertyImpl(name, DEFAULT, false, null));

            } catch (NumberFormatException ex) {
                
                value = 0;

            }
        }
        return value;
    }

    /**
     * The default SPI value is never used here. A non-numeric temporary value yields defaultValue
     * without trying the persistent one.
     */
    public int getIntProperty(String name, int defaultValue) {
        int value;
        try {
            String svalue = getPropertyImpl(name, TEMPORARY, false, null);
            
            if (svalue == null) {
                svalue = getPropertyImpl(name, PERSISTENT, false, null);
            }

            value = Integer.parseInt(svalue);
          
        } catch (NumberFormatException e) {
            
            value = defaultValue;
        
        }
        return value;
    }

    /**
     * Sets the int value of a property in the persistent set.
     * @param name name of the property
     * @param value new value of the property
     */   
    public void setIntProperty(String name, int value) {
        setProperty(name, Integer.toString(value));
    }

    public void setTempIntProperty(String name, int value) {
        setTempProperty(name, Integer.toString(value));
    }

    /**
     * Only exact lowercase "true" and "false" are recognised. Anything else, e.g. "TRUE", falls
     * back to the default SPI value, and then to false.
     */
    public boolean getBooleanProperty(String name) {
        String value = getPropertyImpl(name, INHERITED, false, null);
        
        if ("true".equals(value)) {
            return true;

        } else if ("false".equals(value)) {
            return false;

        }
        value = getPropertyImpl(name, DEFAULT, false, null);
        
        if ("true".equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * As with the int variant, the default SPI value is ignored. A non-boolean temporary value
     * yields defaultValue without trying the persistent one.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getPropertyImpl(name, TEMPORARY, false, null);

        if (value == null) {
            value = getPropertyImpl(name, PERSISTENT, false, null);
        }

        if (value == null) {
            return defaultValue;
        } else if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        } else {
            return defaultValue;
        }
    }

    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, value ? "true" : "false");
    }

    public void setTempBooleanProperty(String name, boolean value) {
        setTempProperty(name, value ? "true" : "false");
    }

    public String getDefaultPropertyValue(String name) {
        return getPropertyImpl(name, DEFAULT, false, null);
    }

    /**
     * Clears both stores. The event's new value may be the default SPI value, or null.
     */
    public void removeProperty(String name) {
        String oldPersistValue = getPropertyImpl(name, PERSISTENT, false, null);
        String oldTempValue = getPropertyImpl(name, TEMPORARY, false, null);

        // With neither store set, the effective value is the default and cannot change, so no
        // event fires.
        if (oldPersistValue == null && oldTempValue == null) {
            return;
        }
        String oldValue = getPropertyImpl(name, INHERITED, false, null);

        if (oldPersistValue != null) {
            setPropertyImpl(name, null, PERSISTENT);
        }

        if (oldTempValue != null) {
            setPropertyImpl(name, null, TEMPORARY);
        }

        String newValue = getPropertyImpl(name, INHERITED, false, null);

        if (ObjectUtils.notEqual(newValue, oldValue)) {
            propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

// -------------- PropertyChangeListener stuff ------------------------

    /**
     * Notifies listeners of a change of the effective value; nothing is sent when the two values
     * are equal. Note the order: the new value comes first.
     */
    protected void firePropertyChange(String name, String newValue, String oldValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

// just delegates to property change support instance

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Null listeners are rejected on add, while removal passes null straight to
        // PropertyChangeSupport.
        checkListener(listener);
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        checkListener(listener);
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    private void checkListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
    }

// ------------------------- SPI --------------------

    /**
     * Gets persistent (permanent storage) property value.
     * <p>
     * Default implementation is empty.
     * @param   name property name
     * @return persistent property value
     */
    public String getPersistentPropertyValueSpi(String name) {
        // The SPI methods are no-ops, so a subclass overrides only the stores it has. With none
        // overridden, every lookup yields null.
        return null;
    }

    /**
     * Gets temporary (fast store) property value. 
     * <p>
     * Default implementation is empty.
     * @param   name property name
     * @return temporary property value
     */
    public String getTempPropertyValueSpi(String name) {
        return null;
    }

    /**
     * Sets persistent (permanent storage) property value.
     * <p>
     * Default implementation is empty.
     * @param   name  name of the property
     * @param   value  property value
     */
    public void setPersistentPropertyValueSpi(String name, String value) { }

    /**
     * Sets temporary (fast store) property value.
     * <p>
     * Default implementation is empty.
     * @param   name  property name
     * @param   value  property value
     */
    public void setTempPropertyValueSpi(String name, String value) { }

    /**
     * Gets default property value.
     * <p>
     * Default implementation is empty.
     * @param   name property name
     * @return default property value
     */
    public String getDefaultPropertyValueSpi(String name) {
        return null;
    }

    /**
     * useUserDefault and userDefault matter only in INHERITED mode. An unknown mode throws Error.
     */
    protected String getPropertyImpl(String name, int retrievalMode, boolean useUserDefault,
        String userDefault) {
        String value;
        switch (retrievalMode) {
            case DEFAULT:
                value = getDefaultPropertyValueSpi(name);
                break;

            case PERSISTENT:
                value = getPersistentPropertyValueSpi(name);
                break;

            case TEMPORARY:
                value = getTempPropertyValueSpi(name);
                break;

            case INHERITED:
                value = getTempPropertyValueSpi(name);
                if (value == null) {
                    value = getPersistentPropertyValueSpi(name);
                }
                if (value == null) {
                    if (useUserDefault) {
                        value = userDefault;
                    } else {
                        value = getDefaultPropertyValueSpi(name);
                    }
                }
                break;

            default:
                throw new Error("unknown retrievalMode: " + retrievalMode);
        }
        return value;
    }

    /**
     * Only PERSISTENT and TEMPORARY are writable; DEFAULT or INHERITED throws Error.
     */
    protected void setPropertyImpl(String name, String value, int storeMode) {
        switch (storeMode) {
            case PERSISTENT:
                setPersistentPropertyValueSpi(name, value);
                break;

            case TEMPORARY:
                setTempPropertyValueSpi(name, value);
                break;

            default:
                throw new Error("unknown/unexpected storeMode: " + storeMode);
        }
    }
}
