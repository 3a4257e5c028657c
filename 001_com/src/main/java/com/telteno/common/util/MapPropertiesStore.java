/*
 * Keeps string properties in three layers (defaults, persistent values and temporary values), and
 * getInheritedProperty resolves reads so that a temp entry hides a persistent one, which in turn
 * hides a default. The public setters and removeProperty change one layer, compute the effective
 * value before and after the change, and pass both to firePropertyChange from
 * AbstractPropertiesStore. The Spi methods read or write a single map directly, without null
 * checks or events. Every public method is synchronized on the store, so each read-modify-notify
 * sequence runs under one lock.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Properties store that stores properties in three maps.
 *
 *
 */
public final class MapPropertiesStore extends AbstractPropertiesStore {

    /**
     * No method here writes this map; it is read only as the last fallback.
     */
    private final Map defaultProperties;
    private final Map persistentProperties;
    /**
     * Entries here hide persistent entries of the same name.
     */
    private final Map tempProperties;

    /**
     * Creates new MapPropertiesStore instance
     * <p>
     * Lookup for property values is done in following order:
     *  tempProperties, persistentProperties, defaultProperties
     * @param defaultProperties
     * @param persistentProperties
     * @param tempProperties
     */
    public MapPropertiesStore(Map defaultProperties, Map persistentProperties, Map tempProperties) {
        if (defaultProperties == null) {
            // An immutable empty map is enough because defaultProperties is never written.
            // Non-null maps are stored by reference, not copied, so outside changes to them show
            // up in lookups.
            defaultProperties = Collections.EMPTY_MAP;
        }
        if (persistentProperties == null) {
            persistentProperties = new HashMap();
        }
        if (tempProperties == null) {
            tempProperties = new HashMap();
        }
        this.defaultProperties = defaultProperties;
        this.persistentProperties = persistentProperties;
        this.tempProperties = tempProperties;
    }

    @Override
    public synchronized String getProperty(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        // Falls through temp and persistent to the defaults map and returns null if no layer holds
        // the name.
        return getInheritedProperty(name, false, null);
    }


    @Override
    public synchronized String getProperty(String name, String defaultValue) {
        if (name == null) {
            throw new NullPointerException();
        }
        // defaultValue replaces the defaults map entirely. With only a default entry "d",
        // getProperty(name, "z") returns "z", and a null defaultValue returns null.
        return getInheritedProperty(name, true, defaultValue);
    }


    @Override
    public synchronized void setProperty(String name, String value) {
        if (name == null || value == null) {
            throw new NullPointerException();
        }
        String oldPersistValue = (String)persistentProperties.get(name);
        String oldValue = getInheritedProperty(name, false, null);
        // Only the persistent layer is written, and a temp value still wins. Example: with temp
        // "1", setProperty(name, "2") stores "2", but both effective values passed to
        // firePropertyChange are "1".
        if (ObjectUtils.notEqual(value, oldPersistValue)) {
            persistentProperties.put(name, value);
        }
        String newValue = getInheritedProperty(name, false, null);
        // Called unconditionally, with the new value before the old one.
        firePropertyChange(name, newValue, oldValue);
    }

    @Override
    public synchronized void setTempProperty(String name, String value) {
        if (name == null || value == null) {
            throw new NullPointerException();
        }
        String oldTempValue = (String)tempProperties.get(name);
        String oldValue = getInheritedProperty(name, false, null);
        // The temp layer is consulted first, so after this the effective value is the given value.
        if (ObjectUtils.notEqual(value, oldTempValue)) {
            tempProperties.put(name, value);
        }
        String newValue = getInheritedProperty(name, false, null);
        firePropertyChange(name, newValue, oldValue);
    }

    @Override
    public synchronized int getIntProperty(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        int value;
        try {
            // If parsing the effective value throws FNumberFormatException, the defaults entry is
            // parsed instead, and 0 is the last resort. Example: persistent "abc" with default "7"
            // returns 7.
            value = IntegerUtils.parseInt(getInheritedProperty(name, false, null));
        } catch (FNumberFormatException e) {
            try {
                value = IntegerUtils.parseInt((String)defaultProperties.get(name));
            } catch (FNumberFormatException ex) {
                value = 0;
            }
        }
        return value;
    }

    @Override
    public synchronized int getIntProperty(String name, int defaultValue) {
        if (name == null) {
            throw new NullPointerException();
        }
        int value;
        try {
            // Looks only at temp, then persistent, and never at the defaults map; defaultValue is
            // used only when parsing throws FNumberFormatException.
            String svalue = (String)tempProperties.get(name);
            if (svalue == null) {
                svalue = (String)persistentProperties.get(name);
            }
            value = IntegerUtils.parseInt(svalue);
        } catch (FNumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public synchronized boolean getBooleanProperty(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        boolean b;
        String value = getInheritedProperty(name, false, null);
        // Only the exact strings "true" and "false" count. Anything else, including null or
        // "TRUE", falls back to the defaults entry, where only "true" gives true. Example:
        // persistent "TRUE" with default "true" returns true.
        if ("true".equals(value)) {
            b = true;
        } else if ("false".equals(value)) {
            b = false;
        } else {
            value = (String)defaultProperties.get(name);
            b = "true".equals(value);
        }
        return b;
    }

    @Override
    public synchronized boolean getBooleanProperty(String name, boolean defaultValue) {
        if (name == null) {
            throw new NullPointerException();
        }
        boolean b;
        // Skips the defaults map; a missing or unrecognized value yields defaultValue.
        String value = (String)tempProperties.get(name);
        if (value == null) {
            value = (String)persistentProperties.get(name);
        }
        if ("true".equals(value)) {
            b = true;
        } else if ("false".equals(value)) {
            b = false;
        } else {
            b = defaultValue;
        }
        return b;
    }

    @Override
    public synchronized String getDefaultPropertyValue(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        return (String)defaultProperties.get(name);
    }

    @Override
    public synchronized void removeProperty(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        String oldPersistValue = (String)persistentProperties.get(name);
        String oldTempValue = (String)tempProperties.get(name);
        // Returns without an event when neither temp nor persistent holds the name; defaults are
        // never removed.
        if (oldPersistValue == null && oldTempValue == null) {
            return;
        }

        String oldValue = getInheritedProperty(name, false, null);
        if (oldPersistValue != null) {
            persistentProperties.remove(name);
        }
        if (oldTempValue != null) {
            tempProperties.remove(name);
        }
        // The effective value now falls back to the default. Example: with default "x" and
        // persistent "y", the event gets new "x" and old "y".
        String newValue = getInheritedProperty(name, false, null);
        firePropertyChange(name, newValue, oldValue);
    }

    // SPI: direct access to the maps, without events, for stores layered on this one.

    @Override
    public synchronized String getPersistentPropertyValueSpi(String name) {
        return (String)persistentProperties.get(name);
    }

    @Override
    public synchronized String getTempPropertyValueSpi(String name) {
        return (String)tempProperties.get(name);
    }

    @Override
    public synchronized String getDefaultPropertyValueSpi(String name) {
        return (String)defaultProperties.get(name);
    }

    /**
     * A null value removes the property.
     */
    @Override
    public synchronized void setPersistentPropertyValueSpi(String name, String value) {
        if (value == null) {
            persistentProperties.remove(name);
        } else {
            persistentProperties.put(name, value);
        }
    }

    @Override
    public synchronized void setTempPropertyValueSpi(String name, String value) {
        if (value == null) {
            tempProperties.remove(name);
        } else {
            tempProperties.put(name, value);
        }
    }

    /**
     * A layer holding null counts as absent, so lookup moves on. When useUserDefault is set, the
     * caller's value replaces the defaults map even if it is null.
     */
    private String getInheritedProperty(String name, boolean useUserDefault, String userDefault) {
        String value;
        value = (String)tempProperties.get(name);
        if (value == null) {
            value = (String)persistentProperties.get(name);
        }
        if (value == null) {
            if (useUserDefault) {
                value = userDefault;
            } else {
                value = (String)defaultProperties.get(name);
            }
        }
        return value;
    }
}
