package com.telteno.common.util;

import java.beans.PropertyChangeListener;

/**
 * Storage of properties (key-value pairs) with persistence support.
 */
public interface PropertiesStore {
    /**
     * Returns value of the specified property.
     */
    public String getProperty(String propertyName);

    /**
     * Returns value of the specified property, or the default value if the property is not set.
     */
    public String getProperty(String propertyName, String defaultValue);

    /**
     * Sets persistent property value.
     */
    public void setProperty(String propertyName, String value);

    /**
     * Sets temporary property value.
     */
    public void setTempProperty(String propertyName, String value);

    /**
     * Returns int value of the specified property.
     */
    public int getIntProperty(String propertyName);

    /**
     * Returns int value of the specified property, or the default value if the property is not set.
     */
    public int getIntProperty(String propertyName, int defaultValue);

    /**
     * Sets persistent property value as int.
     */
    public void setIntProperty(String propertyName, int value);

    /**
     * Sets temporary property value as int.
     */
    public void setTempIntProperty(String propertyName, int value);

    /**
     * Returns boolean value of the specified property.
     */
    public boolean getBooleanProperty(String propertyName);

    /**
     * Returns boolean value of the specified property, or the default value if the property is not set.
     */
    public boolean getBooleanProperty(String propertyName, boolean defaultValue);

    /**
     * Sets persistent property value as boolean.
     */
    public void setBooleanProperty(String propertyName, boolean value);

    /**
     * Sets temporary property value as boolean.
     */
    public void setTempBooleanProperty(String propertyName, boolean value);

    /**
     * Returns default value of the specified property.
     */
    public String getDefaultPropertyValue(String propertyName);

    /**
     * Removes current value of the specified property.
     */
    public void removeProperty(String propertyName);

    /**
     * Adds a property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
            throws IllegalArgumentException;

    /**
     * Removes a property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Adds a property change listener for specific property. Property changes of other properties will not be notified.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
            throws IllegalArgumentException;

    /**
     * Removes a property change listener.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
            throws IllegalArgumentException;


    /**
     * Access a persistent property directly in the internal storage.
     * For Service Provider Interface only. Storage implementations must access the property directly
     * without another storage with lower precedence.
     */
    public String getPersistentPropertyValueSpi(String propertyName);

    /**
     * Access a temporary property directly in the internal storage.
     * For Service Provider Interface only. Storage implementations must access the property directly
     * without another storage with lower precedence.
     */
    public String getTempPropertyValueSpi(String propertyName);

    /**
     * Set a persistent property directly in the internal storage.
     * For Service Provider Interface only. Storage implementations must set the property directly
     * without another storage involved.
     */
    public void setPersistentPropertyValueSpi(String propertyName, String value);

    /**
     * Set a temporary property directly in the internal storage.
     * For Service Provider Interface only. Storage implementations must set the property directly
     * without another storage involved.
     */
    public void setTempPropertyValueSpi(String propertyName, String value);

    /**
     * Access a default property directly in the internal storage.
     * For Service Provider Interface only. Storage implementations must access the property directly
     * without another storage with lower precedence.
     */
    public String getDefaultPropertyValueSpi(String propertyName);
}
