/*
 * Shows each property's default value in place of its current one, reading both from a wrapped
 * store. A subclass can override provideDefaultValue for properties that should show their current
 * value.
 */
package com.telteno.common.util;

/**
 * Read-only view of a properties store that shows the default values instead of the current ones,
 * e.g. for restoring the defaults on a preferences page. Writes are ignored.
 */
public class DefaultValuesPropertiesStore extends AbstractPropertiesStore {

    private final PropertiesStore store;

    public DefaultValuesPropertiesStore(PropertiesStore store) {
        this.store = store;
    }

    /**
     * Tells whether the default value is shown for the property; when not, its current value is.
     * By default every property shows its default value.
     */
    protected boolean provideDefaultValue(String name) {
        return true;
    }

    @Override
    public String getPersistentPropertyValueSpi(String name) {
        // With the default shown, no persistent value is reported; otherwise the wrapped store's
        // effective value from getProperty is passed on as the persistent one.
        return provideDefaultValue(name) ? null : store.getProperty(name);
    }

    @Override
    public String getDefaultPropertyValueSpi(String name) {
        // The default always comes from the wrapped store.
        return store.getDefaultPropertyValue(name);
    }
}
