/*
 * Foreign-key definition that pairs one or more local columns with the columns they reference,
 * matched by position. It renders them as a FOREIGN KEY clause. The local columns sit in the
 * inherited key array and the referenced ones in refColumns.
 */
package com.telteno.fspmwr.db.table.key;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBTableKeyForeign extends DBTableKeyImpl {
    protected DBTableColumn[] refColumns;

    public DBTableKeyForeign(DBTableColumn column, DBTableColumn reference) {
        super(TYPE_FOREIGN, column);
        refColumns = new DBTableColumn[] {reference};
    }

    public DBTableKeyForeign(DBTableColumn[] columns, DBTableColumn[] references) {
        super(TYPE_FOREIGN, columns);
        refColumns = references;
    }

    /**
     * Both arrays need at least one element, because index 0 is read without a check. The
     * referenced table name is taken from the first reference column's getParentName().
     */
    public void appendKey(StringBuilder createsql) {
        createsql
            .append("FOREIGN KEY (")
            .append(keyColumns[0])
            ;
        for (int i = 1; i < keyColumns.length; i++) {
            createsql.append(',').append(keyColumns[i]);
        }
        createsql
            .append(") REFERENCES ")
            .append(refColumns[0].getParentName())
            .append(" (")
            .append(refColumns[0])
            ;
        for (int i = 1; i < refColumns.length; i++) {
            createsql.append(',').append(refColumns[i]);
        }
        // Every foreign key gets the same actions: deleting the referenced row sets the local
        // columns to null, and updating its key cascades.
        createsql
            .append(") ON DELETE SET NULL ON UPDATE CASCADE,\n");
    }

    public DBTableColumn getReferenceColumn() {
        return refColumns[0];
    }

    public DBTableColumn[] getReferenceColumns() {
        return refColumns;
    }
}
