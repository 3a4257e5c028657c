/*
 * Orders items by a chain of sort keys from a SortingSettingsSource, re-read on every call so
 * changed settings apply at once. Each key's column number selects a property of the model, whose
 * compareValuesFor decides the order. The first key giving a non-zero result wins.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.util.IntList;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

/**
 * A comparator for object items that uses sorting settings returned by a SortingSettingsSource object.
 *
 */
public class ItemPropertyComparator<Item> implements Comparator<Item> {

    private final ItemPropertiesTableModel<Item> model;

    private final SortingSettingsSource sortingSettingsSource;

    public ItemPropertyComparator(final ItemPropertiesTableModel<Item> model,
                                  final SortingSettingsSource sortingSettingsSource) {
        this.model = model;
        this.sortingSettingsSource = sortingSettingsSource;
    }

    public int compare(final Item item1, final Item item2) {
        final IntList sortingOrder = sortingSettingsSource.getSortingOrder();
        // Directions run parallel to the order list: entry i of both describes the same sort key.
        final List sortingDirections = sortingSettingsSource.getSortingDirections();
        final int sortingOrderSize = sortingOrder.size();
        for (int i = 0; i < sortingOrderSize; ++i) {
            final int sortingColumn = sortingOrder.getInt(i);
            final int comparisonResult;
            // Descending swaps the arguments instead of negating the result; for keys column 2
            // ascending then column 0 descending, ties in column 2 fall back to column 0 reversed.
            if (sortingDirections.get(i) == SortOrder.ASCENDING) {
                comparisonResult = compare(item1, item2, sortingColumn);
            } else {
                comparisonResult = compare(item2, item1, sortingColumn);
            }
            if (comparisonResult > 0) {
                return 1;
            } else if (comparisonResult < 0) {
                return -1;
            }
        }
        // No keys, or ties on every key, make the items equal.
        return 0;
    }

    private int compare(final Item item1, final Item item2, final int column) {
        return model.getProperties().get(column).compareValuesFor(item1, item2);
    }
}
