package com.telteno.common.awt.table.item;

/**
 * A function takes an arbitrary object and returns a "value"
 * produced by processing that object.
 *
 */
public interface Function {

    /**
     * Returns the resulting value for the argument object.
     *
     * @param object an object to be processed
     * @return the resulting value.
     */
    Object getValue(Object object);

    /**
     * Returns the value formatted for presentation to the user.
     *
     * @param object an object to be processed
     * @return a "pretty" object representation of the resulting value, e.g.
     *         formatted date or a human-readable state ("false"/"true"/"busy", etc).
     */
    Object getVisualValueRepresentation(Object object);
}
