/*
 * Pairs a collection of columns with a collection of rows, with equality and hashing based on both
 * collections' contents.
 */
package com.telteno.fspms.statistics;

import com.telteno.common.lang.AssertUtils;

import java.util.Collection;

/**
 * Representation of tabular data
 */
public final class Table {
    private final Collection<Column> columns;
    private final Collection<Row> rows;

    public Collection<Column> getColumns() {
        return columns;
    }

    public Collection<Row> getRows() {
        return rows;
    }

    /**
     * Both collections pass AssertUtils null and element checks and are stored as given, so later
     * changes by the caller show through.
     */
    public Table(Collection<Column> columns, Collection<Row> rows) {
        AssertUtils.checkParamIsNotNull(columns);
        AssertUtils.checkContainsNoNulls(columns);
        AssertUtils.checkParamIsNotNull(rows);
        AssertUtils.checkContainsNoNulls(rows);

        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Private and leaves both fields null, so only code in this class or reflection can use it.
     */
    private Table() {
        columns = null;
        rows = null;
    }

    /**
     * Equality defers to each collection's own equals. Two Lists must match in order, a List never
     * equals a Set, and a collection type with neither contract may compare by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Table table = (Table) o;

        if (!columns.equals(table.columns)) return false;
        if (!rows.equals(table.rows)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = columns.hashCode();
        result = 31 * result + rows.hashCode();
        return result;
    }
}
