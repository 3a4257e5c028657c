/*
 * Contract for a table key that writes its own SQL clause and exposes its columns.
 */
package com.telteno.fspmwr.db.table.key;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public interface DBTableKey {
    void appendKey(StringBuilder builder);
    int getType();
    DBTableColumn getKeyColumn();
    DBTableColumn[] getKeyColumns();
}
