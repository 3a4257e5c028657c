/*
 * Presents a list of items as table rows and a list of ItemProperty objects as columns, so each
 * cell is one property's value for one item. Reads, editability checks and writes all go through
 * the column's property, and writes fire a cell update afterwards. Both lists are held privately:
 * fill replaces the items, sort reorders them in place, and setItemProperties swaps the columns
 * and fires a structure change so listeners rebuild their columns.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A generic table model for displaying arbitrary Item objects.
 *
 */
public class ItemPropertiesTableModel<Item> extends AbstractTableModel {

    private List<ItemProperty<Item>> properties;

    private final List<Item> items = new ArrayList<Item>();

    public ItemPropertiesTableModel(final List<? extends ItemProperty<Item>> properties) {
        AssertUtils.checkParamIsNotNull(properties);
        // The copy is wrapped read-only, so later changes to the caller's list do not alter the
        // columns; getProperties returns this same view.
        this.properties = Collections.unmodifiableList(new ArrayList<ItemProperty<Item>>(properties));
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return properties.size();
    }

    @Override
    public String getColumnName(final int column) {
        return properties.get(column).getName();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Reporting Boolean.class lets a JTable pick its check box renderer for such columns.
        if (properties.get(columnIndex) instanceof BooleanItemProperty) {
            return Boolean.class;
        } else {
            return super.getColumnClass(columnIndex);
        }
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final ItemProperty<Item> itemProperty = properties.get(columnIndex);
        final Item item = getItem(rowIndex);
        return itemProperty.getValue(item);
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        final ItemProperty<Item> itemProperty = properties.get(columnIndex);
        final Item item = getItem(rowIndex);
        return itemProperty.isEditable(item);
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        final ItemProperty<Item> itemProperty = properties.get(columnIndex);
        final Item item = getItem(rowIndex);
        // The property decides whether the write is allowed; AbstractItemProperty throws
        // UnsupportedOperationException when not editable, and then no update event is fired.
        itemProperty.setValue(item, value);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public List<ItemProperty<Item>> getProperties() {
        return properties;
    }

    public void setItemProperties(final List<? extends ItemProperty<Item>> properties) {
        this.properties = Collections.unmodifiableList(new ArrayList<ItemProperty<Item>>(properties));
        fireTableStructureChanged();
    }

    public void fill(final List<Item> items) {
        // Deletion is signalled before insertion so listeners see consistent row counts; for
        // example, 3 old rows and 2 new give deleted 0..2, then inserted 0..1. Empty lists skip
        // their event, which would otherwise carry the range 0..-1.
        final int rowsDeleted = this.items.size();
        if (rowsDeleted > 0) {
            this.items.clear();
            fireTableRowsDeleted(0, rowsDeleted - 1);
        }
        if (items.size() > 0) {
            this.items.addAll(items);
            fireTableRowsInserted(0, items.size() - 1);
        }
    }

    public void sort(final Comparator<Item> comparator) {
        Collections.sort(items, comparator);
        // Every row is reported updated, since any of them may have moved.
        fireTableRowsUpdated(0, items.size() - 1);
    }

    public List<Item> getItems() {
        // A read-only view, so it reflects later fill and sort calls.
        return Collections.unmodifiableList(items);
    }

    public List<Item> getItems(final int[] rowIndexes) {
        final List<Item> items = new ArrayList<Item>(rowIndexes.length);
        for (int rowIndex : rowIndexes) {
            // Indexes refer to positions in the items list; one out of range throws
            // IndexOutOfBoundsException.
            items.add(this.items.get(rowIndex));
        }
        return items;
    }

    public Item getItem(final int rowIndex) {
        return items.get(rowIndex);
    }

    public int getRowIndex(final Item item) {
        // Uses equals and returns the first match, or -1 if the item is absent.
        return items.indexOf(item);
    }
}
