/*
 * Holds this application's settings in one shared MapPropertiesStore built from layered defaults,
 * and forwards typed get, set and listener calls to it. The constructor resolves the home
 * directory first, because the MIB directory default is built from it. Reads, removals, named
 * listeners and the Spi setters first map fsa. names onto known fspmwr. twins. The plain and typed
 * setters pass names through unchanged. Home and temp paths live in fields, not in the store.
 */
package com.telteno.fspmwr;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaApi;
import com.telteno.common.util.AbstractPropertiesStore;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

final public class FSPMWRPropertiesStore extends AbstractPropertiesStore {
    /**
     * Returns the one instance created when the class loads; the private constructor allows no
     * other.
     */
    public static FSPMWRPropertiesStore getInstance() {
        return sharedInstance;
    }

    /**
     * Names that convertPropertyNameIfNeeded may map to; fspmwr.db.url is absent, so fsa.db.url is
     * never rewritten.
     */
    private static final Set<String> FSPMWR_PROPERTY_NAMES = new HashSet<String>();
    public static final String FSA_PREFIX = "fsa.";
    public static final String FSPMWR_PREFIX = "fspmwr.";

    //Property names
    public static final String FSPMWR_HOME = "fspmwr.home";
    public static final String FSPMWR_TEMP = "fspmwr.tmp";
    public static final String FSPMWR_MIB_DIR="fspmwr.mib.dir";
    public static final String FSPMWR_ERROR_LOG_FILE="fspmwr.error.log";
    public static final String FSPMWR_DB_RETAIN_TIME="fspmwr.db.retain.time";
    public static final String FSPMWR_COMM_FSMS ="fspmwr.comm.fsms1";
    public static final String FSPMWR_COMM_NAME_FSMS = "fspmwr.comm.name.fsms1";
    public static final String FSPMWR_DB_URL = "fspmwr.db.url";  
    public static final String FSPMWR_MESSAGE_PATH="fspmwr.message.path";

    static {
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_HOME);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_TEMP);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_MIB_DIR);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_ERROR_LOG_FILE);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_DB_RETAIN_TIME);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_COMM_FSMS);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_COMM_NAME_FSMS);
        FSPMWR_PROPERTY_NAMES.add(FSPMWR_MESSAGE_PATH);
    }

    private static final FSPMWRPropertiesStore sharedInstance = new FSPMWRPropertiesStore();

    private final PropertiesStore propertiesStore;
    private String pmwrHome = null;
    private String pmwrTemp = null;

    private FSPMWRPropertiesStore() {
          // Must run before the defaults below, since the MIB directory default is prefixed with
          // pmwrHome; left null, that prefix would be the text null.
          initHomeDir();
          
          Properties fsaDefaultProperties = ResourceUtils.getPropertiesResource(
                FsaApi.class, "DefaultPropertyValues.properties");

          Properties pmwrDefaultProperties = ResourceUtils.getPropertiesResource(
                "Default.properties");

          // Later putAll calls replace equal keys, so values from Default.properties beat those
          // from the fsa defaults file, which beat the values set here.
          Properties defaultProperties = new Properties();
          // Falls back to the relative name tmp when java.io.tmpdir is unset.
          pmwrTemp = System.getProperty("java.io.tmpdir", "tmp");
          defaultProperties.setProperty(FSPMWR_DB_RETAIN_TIME, "31536000");
          // Joins the home directory, which already ends in a separator, with fsa.mib.dir from the
          // fsa defaults: home /srv/app/ and a value of mib give /srv/app/mib.
          defaultProperties.setProperty(FSPMWR_MIB_DIR,
                pmwrHome + fsaDefaultProperties.getProperty("fsa.mib.dir"));
          // Without adminModuleUrl, the port of the built localhost URL comes from
          // adminModuleRedirectedPort, 8009 by default.
          defaultProperties.setProperty(FSPMWR_COMM_FSMS,
                System.getProperty("adminModuleUrl", "http://localhost:"
                      + System.getProperty("adminModuleRedirectedPort", "8009")));
          defaultProperties.setProperty(FSPMWR_COMM_NAME_FSMS, "fspmwr");
          // firebirdUrl replaces the whole URL; otherwise only the port inside the built local URL
          // comes from firebirdPort, 3050 by default.
          defaultProperties.setProperty(FSPMWR_DB_URL,
		System.getProperty("firebirdUrl", "jdbc:firebirdsql:127.0.0.1/" + 
		    System.getProperty("firebirdPort", "3050") + ":fspmwr?lc_ctype=UNICODE_FSS"));

          defaultProperties.putAll(fsaDefaultProperties);
          defaultProperties.putAll(pmwrDefaultProperties);
          Properties persistentProperties = new Properties();

          this.propertiesStore = new MapPropertiesStore(defaultProperties,
                persistentProperties, null);
    }

    /**
     * Uses fspmwr.home from the system properties, else the absolute working directory, then
     * ensures a trailing separator, so user.dir /srv/app gives /srv/app/. Calling it again changes
     * pmwrHome and the error log path, but not the MIB directory default already stored.
     */
    public void initHomeDir() {
        pmwrHome = System.getProperty(FSPMWR_HOME);
        if (StringUtils.isNullOrEmpty(pmwrHome)) {
	    pmwrHome = new File(System.getProperty("user.dir")).getAbsolutePath();
        }
        if (!pmwrHome.endsWith(File.separator)) {
	    pmwrHome += File.separatorChar;
        }
    }

    /**
     * Built from pmwrHome rather than read from the fspmwr.error.log property: home /srv/app/
     * gives /srv/app/logs/fspmwr.error.log.
     */
    public final String getErrorLogFile() {
        return pmwrHome + "logs" + File.separatorChar + "fspmwr.error.log";
    }

    public final String getHomeDir() {
        return pmwrHome;
    }

    public final String getTemp() {
        return pmwrTemp;
    }

    /**
     * Has an empty body, so a call writes nothing anywhere.
     */
    public void saveProperties() {
    }

    //Method includes special logic to try to handle fsa property names as well
    //fsa.x.y.z is changed to fspmwr.x.y.z if that is a known fspmwr property name,
    //otherwise the name is returned unchanged
    protected final String convertPropertyNameIfNeeded(String propertyName) {
        // fsa.mib.dir becomes fspmwr.mib.dir because that name is in the set, while fsa.db.url
        // stays as given. A null name throws NullPointerException here.
        if (propertyName.startsWith(FSA_PREFIX)) {
            //Changed fsa.x.y.z to fspmwr.x.y.z
            String fspmwrStorePropertyName = FSPMWR_PREFIX + propertyName.substring(FSA_PREFIX.length());
            if (FSPMWR_PROPERTY_NAMES.contains(fspmwrStorePropertyName)) {
                return fspmwrStorePropertyName;
            }
        }
        return propertyName;
    }

    /////////////////////////////////
    // Property manipulation methods
    /////////////////////////////////

     /**
     * Finds the property with the specified name.
     *
     * @param propertyName the property name.
     * @return the value of the property.
     */
    public final String getProperty(String propertyName) {
        return propertiesStore.getProperty(convertPropertyNameIfNeeded(propertyName));
    }

    public final String getProperty(String propertyName, String defaultValue) {
        return propertiesStore.getProperty(convertPropertyNameIfNeeded(propertyName), defaultValue);
    }

    /**
     * Unlike the getters, this does not convert the name, so setting fsa.mib.dir stores that key
     * while getProperty of fsa.mib.dir reads fspmwr.mib.dir.
     */
    public final void setProperty(String propertyName, String propertyValue) {
        propertiesStore.setProperty(propertyName, propertyValue);
    }

    public final void setTempProperty(String propertyName, String propertyValue) {
        propertiesStore.setTempProperty(propertyName, propertyValue);
    }

    public final int getIntProperty(String propertyName) {
        return propertiesStore.getIntProperty(convertPropertyNameIfNeeded(propertyName));
    }

     public final int getIntProperty(String propertyName, int defaultValue) {
         return propertiesStore.getIntProperty(
                    convertPropertyNameIfNeeded(propertyName), defaultValue);
     }

     public final long getLongProperty(String propertyName) {
         // Returns -1 when the value is missing or not a whole number.
         return getLongProperty(propertyName, -1L);
     }

     public final long getLongProperty(String propertyName, long defaultValue) {
        // A missing property gives null, which Long.parseLong rejects with NumberFormatException,
        // so absent and malformed values both return defaultValue; 42 parses, while 4.2 or a value
        // with spaces does not.
        String longValue = propertiesStore.getProperty(convertPropertyNameIfNeeded(propertyName));
        try {
         return Long.parseLong(longValue);
            }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final void setIntProperty(String propertyName, int propertyValue) {
        propertiesStore.setIntProperty(propertyName, propertyValue);
    }

    public final void setTempIntProperty(String propertyName, int propertyValue) {
        propertiesStore.setTempIntProperty(propertyName, propertyValue);
    }


    public final boolean getBooleanProperty(String propertyName) {
        return propertiesStore.getBooleanProperty(convertPropertyNameIfNeeded(propertyName));
    }

    public final boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        return propertiesStore.getBooleanProperty(convertPropertyNameIfNeeded(propertyName), defaultValue);
    }

    /**
     * Like the other setters, passes the name unconverted.
     */
    public final void setBooleanProperty(String propertyName, boolean propertyValue) {
        propertiesStore.setBooleanProperty(propertyName, propertyValue);
    }

    public final void setTempBooleanProperty(String propertyName, boolean propertyValue) {
        propertiesStore.setTempBooleanProperty(propertyName, propertyValue);
    }

    public final String getDefaultPropertyValue(String propertyName) {
        return propertiesStore.getDefaultPropertyValue(convertPropertyNameIfNeeded(propertyName));
    }

    public final void removeProperty(String propertyName) {
        propertiesStore.removeProperty(convertPropertyNameIfNeeded(propertyName));
    }

    ////////////////////////////
    // Property change support
    ////////////////////////////

    public final void addPropertyChangeListener(PropertyChangeListener l) {
        // Listens to every property, so no name conversion applies.
        propertiesStore.addPropertyChangeListener(l);
    }

    public final void removePropertyChangeListener(PropertyChangeListener l) {
        propertiesStore.removePropertyChangeListener(l);
    }

    public final void addPropertyChangeListener(
            String propertyName, PropertyChangeListener l) {

        // The name is converted as in the getters, so a listener for fsa.mib.dir is registered
        // under fspmwr.mib.dir.
        propertiesStore.addPropertyChangeListener(
                convertPropertyNameIfNeeded(propertyName), l);
    }

    public final void removePropertyChangeListener(
            String propertyName, PropertyChangeListener l) {

        propertiesStore.removePropertyChangeListener(
                convertPropertyNameIfNeeded(propertyName), l);
    }

    //////////////
    // SPI usage
    //////////////

    public final String getPersistentPropertyValueSpi(String propertyName) {
        // Returns the same as getProperty; the temp variant below does too.
        return propertiesStore.getProperty(convertPropertyNameIfNeeded(propertyName));
    }

    public final String getTempPropertyValueSpi(String propertyName) {
        return propertiesStore.getProperty(convertPropertyNameIfNeeded(propertyName));
    }

    public final void setPersistentPropertyValueSpi(
            String propertyName, String propertyValue) {
        // Unlike setProperty, converts the name first, so fsa.mib.dir is written as
        // fspmwr.mib.dir.
        propertiesStore.setProperty(convertPropertyNameIfNeeded(propertyName),
                propertyValue);
    }

    public final void setTempPropertyValueSpi(
            String propertyName, String propertyValue) {
        propertiesStore.setTempProperty(convertPropertyNameIfNeeded(propertyName),
                propertyValue);
    }

    public final String getDefaultPropertyValueSpi(String propertyName) {
        return propertiesStore.getDefaultPropertyValue(
                convertPropertyNameIfNeeded(propertyName));
    }
}
