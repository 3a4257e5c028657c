/*
 * Immutable count and list of values for one statistics table row, compared and hashed by both.
 */
package com.telteno.fspms.statistics;

import com.telteno.common.lang.AssertUtils;

import java.util.List;

/**
 * Row of a statistics table: the number of hosts sharing the values of the table columns, in
 * column order. A value is null where a host has none.
 */
public final class Row {
    private final int count;
    private final List<String> values;

    public int getCount() {
        return count;
    }

    public List<String> getValues() {
        return values;
    }

    public Row(int count, List<String> values) {
        // The list is kept as passed, not copied, so later changes to it show in getValues, equals
        // and hashCode.
        AssertUtils.checkParamIsNotNull(values);

        // The count is not checked, so any int, including zero or a negative number, is stored.
        this.count = count;
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Row row = (Row) o;

        // List equality compares the values in order and treats a null entry as equal only to
        // null.
        return count == row.count && values.equals(row.values);
    }

    @Override
    public int hashCode() {
        return 31 * count + values.hashCode();
    }
}
