/*
 * Comparator whose sort columns come from the table passed in: it hands both the table's model and
 * the table itself to ItemPropertyComparator.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.item.ItemPropertyComparator;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fsavns.app.Application;

/**
 * Sorts the unknown applications by the columns the user sorted the table on.
 */
final class UnknownApplicationComparator extends ItemPropertyComparator<Application> {

    UnknownApplicationComparator(ItemsTable<Application> table) {
        super(table.getModel(), table);
    }
}
