/*
 * Narrows ItemProperty to Boolean values and routes every generic setValue to a Boolean overload
 * that refuses edits unless overridden.
 */
package com.telteno.common.awt.table.item;

/**
 * A base class for boolean item properties. Editable sub-classes override
 * <code>setValue(Item, Boolean)</code>.
 */
public abstract class AbstractBooleanItemProperty<Item> extends AbstractItemProperty<Item>
        implements BooleanItemProperty<Item> {

    protected AbstractBooleanItemProperty(final String name, final String id) {
        super(name, id);
    }

    public abstract Boolean getValue(final Item item);

    /**
     * Passes the value on as a Boolean; throws UnsupportedOperationException when the item is not
     * editable.
     */
    @Override
    public final void setValue(final Item item, final Object value) {
        super.setValue(item, value);
        // A non-Boolean value fails the cast with ClassCastException; null passes through as null.
        setValue(item, (Boolean) value);
    }

    /**
     * Default for read-only properties: every edit throws.
     */
    public void setValue(final Item item, final Boolean value) {
        throw new UnsupportedOperationException();
    }
}
