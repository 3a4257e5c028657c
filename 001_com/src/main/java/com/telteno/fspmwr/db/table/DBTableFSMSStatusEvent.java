/*
 * Defines the FSMS status event table, with count, cdid, id, package path and time columns. Its
 * path column is the definition that the alert event table copies.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// FSMSSTATUSEVENT table
public class DBTableFSMSStatusEvent extends DBTableImpl
{
    public static final String  TABLE_NAME         = "fsmsstatusevent";

    // FSMSStatusEvent table specific columns
    public static final DBTableColumnImpl COLUMN_COUNT           = new DBTableColumnNumeric(TABLE_NAME, DBTableFSMSDomainEvent.COLUMN_COUNT.getName(), DBTableFSMSDomainEvent.COLUMN_COUNT.getSize());
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_ID              = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());
    /**
     * FSMSAlertEvent reads this column's name and size, so edits here change that table as well.
     */
    public static final DBTableColumnImpl COLUMN_PACKAGEPATH     = new DBTableColumnVarchar(TABLE_NAME, "ppath", 256);
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);

    public DBTableFSMSStatusEvent() {
        // The primary key is the cdid and id pair, not the count. The foreign key slot is null,
        // passed through the single-key overload.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_COUNT,
                COLUMN_COMMDIRID,
                COLUMN_ID,
                COLUMN_PACKAGEPATH,
                COLUMN_TIME
            },
            (DBTableKey)null,
            new DBTableKeyPrimary(
                new DBTableColumn[] {
                    COLUMN_COMMDIRID,
                    COLUMN_ID
                }
            )
        );
    }
}
