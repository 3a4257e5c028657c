/*
 * Defines the property table with ten columns, of which only osname and the time column carry
 * indexes. Its last two columns copy name and size from the matching DBTableDomain columns so
 * their types line up. Together they form both the primary key and the single foreign key that
 * points back at those domain columns.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKeyForeign;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

public class DBTableProperty extends DBTableImpl {

	public static final String TABLE_NAME = "property";

    public static final DBTableColumnImpl COLUMN_TYPE = new DBTableColumnNumeric(TABLE_NAME, "typ", DBTableColumn.SIZE_TINY);
    public static final DBTableColumnImpl COLUMN_LABEL = new DBTableColumnVarchar(TABLE_NAME, "label", DBTableColumn.SIZE_MEDIUMCHAR);
    public static final DBTableColumnImpl COLUMN_OSID = new DBTableColumnNumeric(TABLE_NAME, "osid", DBTableColumn.SIZE_TINY);
    /**
     * Nullable and indexed in both directions, so appendIndexes writes two CREATE INDEX statements
     * for it.
     */
    public static final DBTableColumnImpl COLUMN_OSNAME = new DBTableColumnVarchar(TABLE_NAME, "osname", DBTableColumn.SIZE_TINYCHAR, true, true, true);
    /**
     * Half of SIZE_TINYCHAR, giving VARCHAR(8).
     */
    public static final DBTableColumnImpl COLUMN_OSVERSION = new DBTableColumnVarchar(TABLE_NAME, "osvers", DBTableColumn.SIZE_TINYCHAR/2, true, false, false);
    public static final DBTableColumnImpl COLUMN_ALIAS = new DBTableColumnVarchar(TABLE_NAME, "alias", DBTableColumn.SIZE_MEDIUMCHAR, true, false, false);
    public static final DBTableColumnImpl COLUMN_COMMENT = new DBTableColumnVarchar(TABLE_NAME, "comment", DBTableColumn.SIZE_LONGCHAR, true, false, false);
    /**
     * Name and size are read from the domain time column when this class is initialised, so a
     * change there carries over here; this copy is not null and indexed both ways.
     */
    public static final DBTableColumnImpl COLUMN_TIME = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);
    public static final DBTableColumnImpl COLUMN_COMMDIRID = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_ID = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());

	public DBTableProperty() {
		// The single DBTableKeyForeign goes through the one-key constructor, which wraps it in an
		// array; it lists commdirid and id against the two domain columns in the same order.
		super(TABLE_NAME,
				new DBTableColumnImpl[] {COLUMN_TYPE, COLUMN_LABEL, COLUMN_OSID, COLUMN_OSNAME, COLUMN_OSVERSION,
				COLUMN_ALIAS, COLUMN_COMMENT, COLUMN_TIME, COLUMN_COMMDIRID, COLUMN_ID},
				new DBTableKeyForeign(new DBTableColumn[] {COLUMN_COMMDIRID, COLUMN_ID},
						new DBTableColumn[] {DBTableDomain.COLUMN_COMMDIRID, DBTableDomain.COLUMN_ID}),
				new DBTableKeyPrimary(new DBTableColumn[] {COLUMN_COMMDIRID, COLUMN_ID}));
	}

}
