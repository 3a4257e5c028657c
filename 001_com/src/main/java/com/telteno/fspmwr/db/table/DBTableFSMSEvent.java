/*
 * Defines the FSMS event table: a count key, priority, domain identifiers, package path and type,
 * operation and time. The cdid, id and time columns reuse the domain table's names and sizes,
 * while the rest are declared here.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// FSMSEVENT table
public class DBTableFSMSEvent extends DBTableImpl
{
    public static final String  TABLE_NAME         = "fsmsevent";

    // FSMSEvent table specific columns
    public static final DBTableColumnImpl COLUMN_COUNT           = new DBTableColumnNumeric(TABLE_NAME, "cnt", 18);
    public static final DBTableColumnImpl COLUMN_PRIORITY        = new DBTableColumnNumeric(TABLE_NAME, "pri", 1, false, true, true);
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_ID              = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());
    /**
     * Has the same name "ppath" and size 256 as the status event path, but is written out here
     * with three flags, whereas the status event table uses the shorter constructor.
     */
    public static final DBTableColumnImpl COLUMN_PACKAGEPATH     = new DBTableColumnVarchar(TABLE_NAME, "ppath", 256, true, false, false);
    public static final DBTableColumnImpl COLUMN_PACKAGETYPE     = new DBTableColumnNumeric(TABLE_NAME, "ptype", 5);
    public static final DBTableColumnImpl COLUMN_OPERATION       = new DBTableColumnNumeric(TABLE_NAME, "oper", 1);
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);

    public DBTableFSMSEvent() {
        // The DBTableKey cast selects the single-key overload. The primary key is the count
        // column, and no foreign key is declared.
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_COUNT,
                COLUMN_PRIORITY,
                COLUMN_COMMDIRID,
                COLUMN_ID,
                COLUMN_PACKAGEPATH,
                COLUMN_PACKAGETYPE,
                COLUMN_OPERATION,
                COLUMN_TIME
            },
            (DBTableKey)null,
            new DBTableKeyPrimary(COLUMN_COUNT)
        );
    }
}
