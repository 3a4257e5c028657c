package com.telteno.common.awt.table.item;

import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.util.IntList;

import java.util.List;

import javax.swing.SortOrder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Checks that a table of items keeps the list order until the header is given a sort column and
 * direction, and then reorders the model's items.
 */
class ItemsTableTest {

    @Test
    void rowsKeepTheListOrderUntilTheTableIsSortedByAColumn() {
        // There is a single column whose value is the item itself, so sorting compares the
        // strings.
        ItemsTable<String> table = new ItemsTable<>(List.of(new AbstractItemProperty<String>("Name", "name") {
            public Object getValue(String item) {
                return item;
            }
        }));
        table.fill(List.of("beta", "gamma", "alpha"));
        assertEquals(List.of("beta", "gamma", "alpha"), table.getModel().getItems());

        // Enabling sorting alone does not reorder the rows. The direction and the column order set
        // on the header then sort column 0 ascending.
        table.setSortingEnabled(true);
        FTableHeader header = (FTableHeader) table.getTableHeader();
        header.setSortingDirections(List.of(SortOrder.ASCENDING));
        header.setSortingOrder(new IntList(new int[] {0}));
        assertEquals(List.of("alpha", "beta", "gamma"), table.getModel().getItems());
    }
}
