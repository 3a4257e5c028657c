/*
 * Narrows getValue to return a Boolean for each item.
 */
package com.telteno.common.awt.table.item;

/**
 * Item property whose values are booleans; tables show and edit them as check boxes.
 */
public interface BooleanItemProperty<Item> extends ItemProperty<Item> {

    Boolean getValue(Item item);
}
