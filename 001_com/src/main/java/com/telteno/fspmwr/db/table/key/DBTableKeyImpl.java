/*
 * Shared base for keys that stores a type code and the key columns and leaves clause rendering to
 * subclasses. The single-column constructor wraps its column in a one-element array, so
 * getKeyColumn and getKeyColumns behave alike for both constructor forms.
 */
package com.telteno.fspmwr.db.table.key;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public abstract class DBTableKeyImpl implements DBTableKey {
    protected static int TYPE_PRIMARY = 0;
    protected static int TYPE_FOREIGN = 1;

    protected int keyType;
    protected DBTableColumn[] keyColumns;

    protected DBTableKeyImpl(int type, DBTableColumn column) {
        keyType = type;
        keyColumns = new DBTableColumn[] {column};
    }

    protected DBTableKeyImpl(int type, DBTableColumn[] columns) {
        keyType = type;
        keyColumns = columns;
    }

    public abstract void appendKey(StringBuilder createsql);

    public int getType() {
        return keyType;
    }

    public DBTableColumn getKeyColumn() {
        return keyColumns[0];
    }

    public DBTableColumn[] getKeyColumns() {
        return keyColumns;
    }
}
