/*
 * Stores its properties in a target store under names produced by mapName, and reports changes
 * under the names unmapName gives back. Every read and write converts the name and then calls the
 * same SPI method of the target. A listener on the target drops events for properties that are not
 * this proxy's. Subclasses must keep the two mappings inverse, e.g. "color" to "color.user1" and
 * back, with "size.user2" unmapping to null.
 */
package com.telteno.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Properties store that keeps its properties in another store under mapped names, e.g. with a
 * suffix per user of the properties. Changes made in the other store are reported under the
 * unmapped names, for the properties that belong to this proxy.
 */
public abstract class PropertiesStoreProxy extends AbstractPropertiesStore {

    private final PropertiesStore target;

    public PropertiesStoreProxy(PropertiesStore target) {
        this.target = target;
        // The listener is added in the constructor, before a subclass's fields are set, so
        // unmapName must not depend on such fields.
        target.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // An event without a property name, which stands for a change of several
                // properties, is dropped, as is any target property that unmapName maps to null.
                String name = event.getPropertyName() == null ? null : unmapName(event.getPropertyName());
                if (name != null) {
                    propertyChangeSupport.firePropertyChange(name, event.getOldValue(), event.getNewValue());
                }
            }
        });
    }

    /**
     * Returns the name under which the property is kept in the target store.
     */
    protected abstract String mapName(String name);

    /**
     * Returns the name of this proxy's property kept under the given target name, or null when
     * the target property is not one of this proxy's.
     */
    protected abstract String unmapName(String name);

    @Override
    public String getPersistentPropertyValueSpi(String name) {
        // Every name is mapped again on each call, so the same property always lands under one
        // target name.
        return target.getPersistentPropertyValueSpi(mapName(name));
    }

    @Override
    public String getTempPropertyValueSpi(String name) {
        return target.getTempPropertyValueSpi(mapName(name));
    }

    @Override
    public String getDefaultPropertyValueSpi(String name) {
        return target.getDefaultPropertyValueSpi(mapName(name));
    }

    @Override
    public void setPersistentPropertyValueSpi(String name, String value) {
        target.setPersistentPropertyValueSpi(mapName(name), value);
    }

    @Override
    public void setTempPropertyValueSpi(String name, String value) {
        target.setTempPropertyValueSpi(mapName(name), value);
    }
}
