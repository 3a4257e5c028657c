/*
 * Defines the domain table, whose cdid and id columns form its primary key and are the definitions
 * that other tables copy and reference. Its time column "tsec" with size 14 is also reused by the
 * alert, FSMS event and FSMS info tables. This table declares no foreign keys.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// DOMAIN table
public class DBTableDomain extends DBTableImpl
{

    public static final String TABLE_NAME = "domainhost";

    // Domain table specific columns
    public static final DBTableColumnImpl COLUMN_TYPE       = new DBTableColumnNumeric(TABLE_NAME, "typ", 1, false, true, false);
    public static final DBTableColumnImpl COLUMN_LEFT       = new DBTableColumnNumeric(TABLE_NAME, "lft", 10, false, true, true);
    public static final DBTableColumnImpl COLUMN_RIGHT      = new DBTableColumnNumeric(TABLE_NAME, "rgt", 10, false, true, true);
    public static final DBTableColumnImpl COLUMN_DEPTH      = new DBTableColumnNumeric(TABLE_NAME, "depth", 10, false, true, false);
    public static final DBTableColumnImpl COLUMN_ORDER      = new DBTableColumnNumeric(TABLE_NAME, "ordr", 10, false, true, false);
    public static final DBTableColumnImpl COLUMN_INUSE      = new DBTableColumnNumeric(TABLE_NAME, "inuse", 10, false, false, false);

    public static final DBTableColumnImpl COLUMN_TIME       = new DBTableColumnNumeric(TABLE_NAME, "tsec", 14, false, true, true);

    // Domain table's primary keys
    public static final DBTableColumnImpl COLUMN_COMMDIRID  = new DBTableColumnNumeric(TABLE_NAME, "cdid", 18);
    public static final DBTableColumnImpl COLUMN_ID         = new DBTableColumnNumeric(TABLE_NAME, "id", 18);

    public DBTableDomain() {
        // The null foreign-key argument is cast to DBTableKey[] so the call picks the array
        // overload of the base constructor. A bare null would match both the array form and the
        // single-key form and would not compile.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_TYPE,
                COLUMN_LEFT,
                COLUMN_RIGHT,
                COLUMN_DEPTH,
                COLUMN_ORDER,
                COLUMN_INUSE,
                COLUMN_TIME,
                COLUMN_COMMDIRID,
                COLUMN_ID
            },
            (DBTableKey[])null,
            new DBTableKeyPrimary(
                new DBTableColumn[] {
                    COLUMN_COMMDIRID,
                    COLUMN_ID
                }
            )
        );
    }
}
