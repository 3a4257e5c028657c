/*
 * Returns each item unchanged as the property's value, leaving naming and the other behaviour to
 * AbstractItemProperty.
 */
package com.telteno.common.awt.table.item;

/**
 * Item property whose value is the item itself, e.g. a column that shows the host of each row.
 */
public class ItemItselfItemProperty<Item> extends AbstractItemProperty<Item> {

    public ItemItselfItemProperty(final String name, final String id) {
        super(name, id);
    }

    public Object getValue(final Item item) {
        return item;
    }
}
