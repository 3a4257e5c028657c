/*
 * Joins the Module, PropertiesStore and SessionManager contracts with session facts such as
 * version numbers, a home directory and read-only mode. It adds typed property access in string,
 * int and boolean forms, each with a plain setter and a Temp setter. The other groups are default
 * values, removal, change listeners for all properties or one named property, and serial numbers.
 */
package com.telteno.fsa;

import com.telteno.common.app.Module;
import com.telteno.common.util.PropertiesStore;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigInteger;

public interface SessionManagerInt extends Module, PropertiesStore, SessionManager
{
    int getMajorVersion();

    int getMinorVersion();

    int getServicePackVersion();

    int getBuildNumber();

    File getFsaHome();

    boolean isReadOnlyMode();

     String getProperty(final String key);

     String getProperty(final String key, final String defaultValue);

     void setProperty(final String key, final String value);

     void setTempProperty(final String key, final String value);

     int getIntProperty(final String key);

     int getIntProperty(final String key, final int defaultValue);

     void setIntProperty(final String key, final int value);

     void setTempIntProperty(final String key, final int value);

     boolean getBooleanProperty(final String key);

     boolean getBooleanProperty(final String key, final boolean defaultValue);

     void setBooleanProperty(final String key, final boolean value);

     void setTempBooleanProperty(final String key, final boolean value);

    String getDefaultPropertyValue(final String name);

    void removeProperty(final String key);
    
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Returns unique serial number.
     */
    BigInteger getNextSerialNumber();
}
