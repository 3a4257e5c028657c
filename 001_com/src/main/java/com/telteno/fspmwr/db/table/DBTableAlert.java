/*
 * Defines the alert table as a set of public column descriptor constants and a constructor that
 * passes them to the shared table base class, together with one foreign key and a composite
 * primary key. Several columns copy their name and size from the domain table's constants, so the
 * two tables stay in agreement. The foreign key ties alert rows to domain rows through those
 * copied columns. Other code can use the public constants to refer to alert columns by name.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKeyForeign;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// ALERT table
public class DBTableAlert extends DBTableImpl
{
    public static final String  ALERT_TABLE_NAME         = "alert";

    // Alert table specific columns
    public static final DBTableColumnImpl COLUMN_SEVERITY        = new DBTableColumnNumeric(ALERT_TABLE_NAME, "svr", 1, false, true, true);
    public static final DBTableColumnImpl COLUMN_OID             = new DBTableColumnVarchar(ALERT_TABLE_NAME, "oid", 3, false, true, false);
    public static final DBTableColumnImpl COLUMN_NUMBER          = new DBTableColumnNumeric(ALERT_TABLE_NAME, "nbr", 10);
    public static final DBTableColumnImpl COLUMN_MESSAGE         = new DBTableColumnVarchar(ALERT_TABLE_NAME, "msg", 256, true, false, false);
    public static final DBTableColumnImpl COLUMN_INFECTION       = new DBTableColumnNumeric(ALERT_TABLE_NAME, "inf", 1, false, true, false);
    public static final DBTableColumnImpl COLUMN_INFECTION_NAME   = new DBTableColumnVarchar(ALERT_TABLE_NAME, "infname", 64, true, true, true);
    public static final DBTableColumnImpl COLUMN_INFECTION_TYPE   = new DBTableColumnVarchar(ALERT_TABLE_NAME, "inftype", 64, true, false, false);
    public static final DBTableColumnImpl COLUMN_INFECTION_OBJECT = new DBTableColumnVarchar(ALERT_TABLE_NAME, "infobj", 256, true, false, false);
    public static final DBTableColumnImpl COLUMN_INFECTION_ACTION = new DBTableColumnVarchar(ALERT_TABLE_NAME, "infact", 32, true, false, false);
    public static final DBTableColumnImpl COLUMN_ACK             = new DBTableColumnNumeric(ALERT_TABLE_NAME, "ack", 1, false, true, false);
    public static final DBTableColumnImpl COLUMN_DEL             = new DBTableColumnNumeric(ALERT_TABLE_NAME, "del", 1, false, false, false);
    public static final DBTableColumnImpl COLUMN_COUNT           = new DBTableColumnNumeric(ALERT_TABLE_NAME, "cnt", 18);
    /**
     * Name and size come from the domain time column ("tsec", 14), so changing that column changes
     * this one too. Reading the constant runs DBTableDomain's static initialization before this
     * line completes.
     */
    public static final DBTableColumnImpl COLUMN_TIME            = new DBTableColumnNumeric(ALERT_TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);
    public static final DBTableColumnImpl COLUMN_HOST            = new DBTableColumnVarchar(ALERT_TABLE_NAME, "host", 128, true, false, false);
    public static final DBTableColumnImpl COLUMN_USER            = new DBTableColumnVarchar(ALERT_TABLE_NAME, "usr", 128, true, false, false);
    public static final DBTableColumnImpl COLUMN_FILE_NAME       = new DBTableColumnNumeric(ALERT_TABLE_NAME, "filename", 18, false, true, true);

    // Alert table referred columns
    public static final DBTableColumnImpl COLUMN_COMMDIRID       = new DBTableColumnNumeric(ALERT_TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    /**
     * Likewise copies the domain's "id" column with size 18.
     */
    public static final DBTableColumnImpl COLUMN_ID              = new DBTableColumnNumeric(ALERT_TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());

    /**
     * The column list, the foreign key and the primary key all refer to the same static descriptor
     * objects, so each column is a single shared instance.
     */
    public DBTableAlert() {
        // The foreign key pairs local cdid and id with the domain's cdid and id in matching order.
        // The primary key is those two columns plus the file name column.
        super(ALERT_TABLE_NAME,
            new DBTableColumnImpl[] {
            COLUMN_SEVERITY,
                COLUMN_OID,
                COLUMN_NUMBER,
                COLUMN_MESSAGE,
                COLUMN_INFECTION,
                COLUMN_INFECTION_NAME,
                COLUMN_INFECTION_TYPE,
                COLUMN_INFECTION_OBJECT,
                COLUMN_INFECTION_ACTION,
                COLUMN_ACK,
                COLUMN_DEL,
                COLUMN_COUNT,
                COLUMN_TIME,
                COLUMN_HOST,
                COLUMN_USER,
                COLUMN_FILE_NAME,
                COLUMN_COMMDIRID,
                COLUMN_ID
            },
            new DBTableKeyForeign(
                new DBTableColumn[] {
                    COLUMN_COMMDIRID,
                    COLUMN_ID
                },
                new DBTableColumn[] {
                    DBTableDomain.COLUMN_COMMDIRID,
                    DBTableDomain.COLUMN_ID
                }
            ),
            new DBTableKeyPrimary(
                new DBTableColumn[] {
                    COLUMN_COMMDIRID,
                    COLUMN_ID,
                    COLUMN_FILE_NAME
                }
            )
        );
    }
}
