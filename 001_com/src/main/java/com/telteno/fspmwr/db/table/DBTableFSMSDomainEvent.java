/*
 * Defines the FSMS domain event table, with a count, a cdid copied from the domain table, and the
 * shared time column.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// FSMSDOMAINEVENT table
public class DBTableFSMSDomainEvent extends DBTableImpl
{
    public static final String TABLE_NAME = "fsmsdomainevent";

    // FSMSDomainEvent table specific columns
    public static final DBTableColumnImpl COLUMN_COUNT           = new DBTableColumnNumeric(TABLE_NAME, "cnt", 18);
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);

    public DBTableFSMSDomainEvent() {
        // Unlike the other event tables, this table's primary key is cdid rather than the count.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_COUNT,
                COLUMN_COMMDIRID,
                COLUMN_TIME
            },
            (DBTableKey)null,
            new DBTableKeyPrimary(COLUMN_COMMDIRID)
        );
    }

}
