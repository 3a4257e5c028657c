/*
 * Adapts a typed ItemProperty to the untyped Function interface, checking each argument against
 * the class token at run time. Arguments of another type, null included, give null instead of a
 * ClassCastException.
 */
package com.telteno.common.awt.table.item;

/**
 * The <code>ItemPropertyFunction</code> class allows to wrap an <code>ItemProperty</code> object
 * into a <code>Function</code> interface.
 *
 */
public final class ItemPropertyFunction<Arg> implements Function {

    private final ItemProperty<Arg> itemProperty;

    private final Class<Arg> type;

    public ItemPropertyFunction(final ItemProperty<Arg> itemProperty, final Class<Arg> type) {
        this.itemProperty = itemProperty;
        this.type = type;
    }

    public Object getValue(final Object object) {
        if (type.isInstance(object)) {
            return itemProperty.getValue(type.cast(object));
        } else {
            return null;
        }
    }

    public Object getVisualValueRepresentation(final Object object) {
        if (type.isInstance(object)) {
            return itemProperty.getVisualValueRepresentation(type.cast(object));
        } else {
            return null;
        }
    }
}
