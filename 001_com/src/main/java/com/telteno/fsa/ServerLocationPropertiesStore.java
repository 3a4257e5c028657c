/*
 * Wraps a backing PropertiesStore and passes every SPI get and set straight through to it. While a
 * server location is set, names that ServerLocation reports as location properties are rewritten
 * to ".fsms" plus the current fsms number, both on read and on write. In retrieval mode 3, a read
 * of a location property that finds nothing falls back, in order, to the plain name, then the
 * plain name with ".http" or ".file", then the protocol-specific package polling period. Change
 * events from the backing store are fired again from this store's own support, so listeners
 * registered here receive them.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.AbstractPropertiesStore;
import com.telteno.common.util.PropertiesStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * ServerLocationPropertiesStore is serverLocation -aware PropertiesStore.
 */

final class ServerLocationPropertiesStore extends AbstractPropertiesStore
        implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Holds the actual values; this class only changes names and the order of lookups.
     */
    private final PropertiesStore backingStore;

    /** Server location. */
    private ServerLocation serverLocation = null;

    ServerLocationPropertiesStore(PropertiesStore backingStore) {
        this.backingStore = backingStore;

        // The event is fired again with the same name and values, so listeners see the backing
        // store's names, not rewritten ones.
        backingStore.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    propertyChangeSupport.firePropertyChange(
                            event.getPropertyName(),
                            event.getOldValue(),
                            event.getNewValue());
                }
            });
    }

    public String getPersistentPropertyValueSpi(String name) {
        return backingStore.getPersistentPropertyValueSpi(name);
    }

    public String getTempPropertyValueSpi(String name) {
        return backingStore.getTempPropertyValueSpi(name);
    }

    public void setPersistentPropertyValueSpi(String name, String value) {
        backingStore.setPersistentPropertyValueSpi(name, value);
    }

    public void setTempPropertyValueSpi(String name, String value) {
        backingStore.setTempPropertyValueSpi(name, value);
    }

    public String getDefaultPropertyValueSpi(String name) {
        return backingStore.getDefaultPropertyValueSpi(name);
    }

    /**
     * With no server location, the name is not rewritten and isLocationProperty stays false, so
     * the first lookup's result is returned as is.
     */
    protected String getPropertyImpl(
            String name,
            int retrievalMode,
            boolean useUserDefault,
            String userDefault) {
        // The caller's unrewritten name, kept for the fallback lookups below.
        String origName = name;
        boolean isLocationProperty = false;

        if (serverLocation != null) {
            isLocationProperty = ServerLocation.isLocationProperty(name);

            if (isLocationProperty) {
                name = convertName(name);
            }
        }

        String value =
                super.getPropertyImpl(
                        name,
                        retrievalMode,
                        useUserDefault,
                        userDefault);

        // The fallback chain runs only when all three hold: the mode is 3, the rewritten lookup
        // found nothing, and the name is a location property.
        if (retrievalMode != 3
            || value != null
            || !isLocationProperty) {
            return value;
        }

        /* This is executed only when location property was
         * being read.
         *  
         * Server location config may have not been updated; check for
         * non-indexed version of property unless otherwise overridden.
         */
        value = super.getPropertyImpl(
                origName,
                retrievalMode,
                useUserDefault,
                userDefault);

        if (value != null) {
            return value;
        }

        /* Global default does not exist; try with file and http
         * suffixes. Generic property does not need to be checked,
         * since it's been already checked above.
         */
        String protocolSuffix;
        
        // Any location type other than HTTP_PROTOCOL uses the ".file" suffix.
        if (serverLocation.getServerLocationType() == ServerLocation.HTTP_PROTOCOL) {
            protocolSuffix = ".http";
        } else {
            protocolSuffix = ".file";
        }
        
        // For example, for "fsa.comm.PackagePollingPeriod2" with fsms 1 over HTTP, the lookups are
        // "...PackagePollingPeriod2.fsms1", "...PackagePollingPeriod2",
        // "...PackagePollingPeriod2.http" and then "fsa.comm.PackagePollingPeriod.http".
        name = origName + protocolSuffix;
        
        value = super.getPropertyImpl(
                name,
                retrievalMode,
                useUserDefault,
                userDefault);
        
        if (value != null) {
            return value;
        }
               
        /* Not set; if the name is the package polling period followed
         * by a number, try the protocol-specific package polling period.
         */
        if (origName.startsWith("fsa.comm.PackagePollingPeriod")) {
            try {
                // Serves only to check that the rest of the name is an integer; the bare
                // "fsa.comm.PackagePollingPeriod" leaves an empty string, which throws, so that
                // lookup is skipped.
                Integer.parseInt(origName.substring("fsa.comm.PackagePollingPeriod".length()));                
                name = "fsa.comm.PackagePollingPeriod" + protocolSuffix;
                value = super.getPropertyImpl(
                            name,
                            retrievalMode,
                            useUserDefault,
                            userDefault);
            } catch (NumberFormatException ex) {
                // Continue
            }
        }

        // Null when every lookup failed.
        return value;
    }

    /**
     * Writes go only to the rewritten name and never to the plain or suffixed names that reads
     * fall back to.
     */
    protected void setPropertyImpl(String name, String value, int storeMode) {
        if (serverLocation != null
                && ServerLocation.isLocationProperty(name)) {
            name = convertName(name);
        }
        super.setPropertyImpl(name, value, storeMode);
    }

    /**
     * For example, "x" with current fsms 3 becomes "x.fsms3"; the number is read at each call, so
     * it follows the location's current fsms.
     */
    private String convertName(String name) {
        return name + ".fsms"
                + Integer.toString(serverLocation.getCurrentFsms());
    }

    /**
     * Passing null turns off both the renaming and the fallbacks.
     */
    final void setServerLocation(ServerLocation serverLocation) {
        this.serverLocation = serverLocation;
    }
}
