/*
 * Defines the FSMS alert event table, built mostly from column definitions borrowed from other
 * table classes. The count comes from the domain event table, cdid, id and time come from the
 * domain table, and the package path comes from the status event table. Only the operation column
 * is declared here.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// FSMSALERTEVENT table
public class DBTableFSMSAlertEvent extends DBTableImpl
{
    public static final String  TABLE_NAME         = "fsmsalertevent";

    // FSMSAlertEvent table specific columns
    public static final DBTableColumnImpl COLUMN_COUNT           = new DBTableColumnNumeric(TABLE_NAME, DBTableFSMSDomainEvent.COLUMN_COUNT.getName(), DBTableFSMSDomainEvent.COLUMN_COUNT.getSize());
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_ID              = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());
    public static final DBTableColumnImpl COLUMN_PACKAGEPATH     = new DBTableColumnVarchar(TABLE_NAME, DBTableFSMSStatusEvent.COLUMN_PACKAGEPATH.getName(), DBTableFSMSStatusEvent.COLUMN_PACKAGEPATH.getSize());
    public static final DBTableColumnImpl COLUMN_OPERATION       = new DBTableColumnNumeric(TABLE_NAME, "oper", 1);
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);

    public DBTableFSMSAlertEvent() {
        // The null is cast to the single DBTableKey type to select that overload. The primary key
        // is the count column alone, and no foreign key links cdid and id to the domain table.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_COUNT,
                COLUMN_COMMDIRID,
                COLUMN_ID,
                COLUMN_PACKAGEPATH,
                COLUMN_OPERATION,
                COLUMN_TIME
            },
            (DBTableKey)null,
            new DBTableKeyPrimary(COLUMN_COUNT)
        );
    }
}
