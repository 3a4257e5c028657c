/*
 * Contract for a table definition: its name, columns, indexes and key constraints, plus a method
 * that appends the table's SQL to a shared builder.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableIndex;
import com.telteno.fspmwr.db.table.key.DBTableKey;

public interface DBTable
{
    public void appendTable(StringBuilder createsql);

    public String getName();

    public DBTableColumn[] getColumns();

    public DBTableIndex[] getIndexes();

    public DBTableKey[] getForeignKeys();

    public DBTableKey getPrimaryKey();
}
