/*
 * Declares what a table needs from one column of items: a label, a settings key, value access,
 * display text, ordering and editing.
 */
package com.telteno.common.awt.table.item;

/**
 * One property (a table column) of items of type <code>Item</code>: its name and ID, its value
 * for an item, how the value is shown and sorted, and whether it can be edited.
 */
public interface ItemProperty<Item> {

    /**
     * Returns the user-visible name, e.g. the column header.
     */
    String getName();

    /**
     * Returns the ID under which settings about the property are stored.
     */
    String getId();

    Object getValue(Item item);

    String getVisualValueRepresentation(Item item);

    int compareValuesFor(Item item1, Item item2);

    /**
     * setValue throws for values that cannot be edited, so this is the test to make before calling
     * it.
     */
    boolean isEditable(Item item);

    /**
     * @throws UnsupportedOperationException if the value of the item cannot be edited
     */
    void setValue(Item item, Object value);
}
