package com.telteno.common.awt.table.item;

/**
 * A base class for implementations of the <code>Function</code> interface.
 * Sub-classes must override the getValue() method.
 *
 */
public abstract class AbstractFunction implements Function {

    public abstract Object getValue(Object arg);

    /**
     * By default the visual value is the raw value; subclasses override this to format it.
     */
    public Object getVisualValueRepresentation(Object arg) {
        return getValue(arg);
    }
}
