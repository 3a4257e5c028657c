/*
 * Defines the FSMS info table: a cdid copied from the domain table, version and info text, uptime,
 * load, and the shared time column.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;

// FSMSINFO table
public class DBTableFSMSInfo extends DBTableImpl
{
    public static final String  TABLE_NAME         = "fsmsinfo";

    // FSMSInfo table specific columns
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_AVVERSION       = new DBTableColumnVarchar(TABLE_NAME, "avvers", 16);
    public static final DBTableColumnImpl COLUMN_AVINFO          = new DBTableColumnVarchar(TABLE_NAME, "avinfo", 256);
    public static final DBTableColumnImpl COLUMN_UPTIME          = new DBTableColumnVarchar(TABLE_NAME, "uptime", 128);
    /**
     * The only column here built with a fourth numeric argument, 2, after the size 5.
     */
    public static final DBTableColumnImpl COLUMN_LOAD            = new DBTableColumnNumeric(TABLE_NAME, "load", 5, 2);
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);

    public DBTableFSMSInfo() {
        // Uses the base constructor that takes only a name and columns, so unlike the other tables
        // here, no primary or foreign key is passed.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_COMMDIRID,
                COLUMN_AVVERSION,
                COLUMN_AVINFO,
                COLUMN_UPTIME,
                COLUMN_LOAD,
                COLUMN_TIME
            }
        );
    }
}
