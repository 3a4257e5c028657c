/*
 * Combines two properties stores: values are read from and written to the primary store, and the
 * fallback store only supplies defaults. Persistent and temporary values come from the primary
 * store alone. Change events of the primary store are fired again by this store, so listeners here
 * follow it.
 */
package com.telteno.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Properties store whose properties are kept in a primary store; a property the primary store
 * has no value for takes the value (or default) of the same property in a fallback store.
 * Values are written to the primary store only.
 */
public class FallbackPropertiesStore extends AbstractPropertiesStore {

    private final PropertiesStore primary;
    private final PropertiesStore fallback;

    public FallbackPropertiesStore(PropertiesStore primary, PropertiesStore fallback) {
        this.primary = primary;
        this.fallback = fallback;
        // Only the primary store is listened to, so a change in the fallback store fires no event
        // here.
        primary.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // PropertyChangeSupport skips the event when the old and new values are equal and
                // non-null.
                propertyChangeSupport.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
            }
        });
    }

    @Override
    public String getPersistentPropertyValueSpi(String name) {
        return primary.getPersistentPropertyValueSpi(name);
    }

    @Override
    public String getTempPropertyValueSpi(String name) {
        return primary.getTempPropertyValueSpi(name);
    }

    /**
     * The fallback store's value serves as the default of a property the primary store has no
     * default for.
     */
    @Override
    public String getDefaultPropertyValueSpi(String name) {
        String value = primary.getDefaultPropertyValueSpi(name);
        // The fallback's effective value via getProperty is taken, not just its default, and only
        // when the primary store has no default of its own.
        return value != null ? value : fallback.getProperty(name);
    }

    @Override
    public void setPersistentPropertyValueSpi(String name, String value) {
        // The fallback store is never written to.
        primary.setPersistentPropertyValueSpi(name, value);
    }

    @Override
    public void setTempPropertyValueSpi(String name, String value) {
        primary.setTempPropertyValueSpi(name, value);
    }
}
