/*
 * Primary-key definition of type TYPE_PRIMARY over one or more columns.
 */
package com.telteno.fspmwr.db.table.key;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBTableKeyPrimary extends DBTableKeyImpl {

    public DBTableKeyPrimary(DBTableColumn column) {
        super(TYPE_PRIMARY, column);
    }

    public DBTableKeyPrimary(DBTableColumn[] columns) {
        super(TYPE_PRIMARY, columns);
    }

    /**
     * For two columns this writes PRIMARY KEY (first,second), using each column's toString(), and
     * ends with a comma and a line break. An empty array fails at index 0.
     */
    public void appendKey(StringBuilder createsql) {
        createsql.append("PRIMARY KEY (").append(keyColumns[0]);
        for (int i = 1; i < keyColumns.length; i++) {
            createsql.append(',').append(keyColumns[i]);
        }
        createsql.append("),\n");
    }

}
