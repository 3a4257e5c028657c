/*
 * Defines the status table, whose rows are tied to a domain row and to an oid row. The domain link
 * uses the commdirid and id columns copied from DBTableDomain, and the oid link uses the oidid
 * column copied from DBTableOID. It declares one foreign key for each referenced table and a
 * four-column primary key of commdirid, id, trendidx and oidid.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyForeign;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

public class DBTableStatus extends DBTableImpl {

	public static final String TABLE_NAME = "status";

    /**
     * The first four columns are each indexed ascending and descending, so appendTable emits eight
     * index statements for this table, such as "CREATE DESC\tINDEX statusd_typ\tON
     * status\t(typ);".
     */
    public static final DBTableColumnImpl COLUMN_TYPE = new DBTableColumnNumeric(TABLE_NAME, "typ", DBTableColumn.SIZE_TINY, false, true, true);
    public static final DBTableColumnImpl COLUMN_VALUE_I = new DBTableColumnNumeric(TABLE_NAME, "value_i", DBTableColumn.SIZE_LONG, true, true, true);
    public static final DBTableColumnImpl COLUMN_VALUE_S = new DBTableColumnVarchar(TABLE_NAME, "value_s", DBTableColumn.SIZE_64_CHARS, true, true, true);
    public static final DBTableColumnImpl COLUMN_TIME = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_TIME.getName(), DBTableDomain.COLUMN_TIME.getSize(), false, true, true);
    public static final DBTableColumnImpl COLUMN_TRENDIDX = new DBTableColumnNumeric(TABLE_NAME, "trendidx", DBTableColumn.SIZE_MEDIUM, false, false, false);
    /**
     * Copies name and size from the oid table's id, giving oidid NUMERIC(3,0), so the foreign key
     * joins columns of the same type.
     */
    public static final DBTableColumnImpl COLUMN_OIDID = new DBTableColumnNumeric(TABLE_NAME, DBTableOID.COLUMN_OIDID.getName(), DBTableOID.COLUMN_OIDID.getSize(), false, false, false);
    public static final DBTableColumnImpl COLUMN_COMMDIRID = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public static final DBTableColumnImpl COLUMN_ID = new DBTableColumnNumeric(TABLE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());

	public DBTableStatus() {
		super(TABLE_NAME,
				new DBTableColumnImpl[] {COLUMN_TYPE, COLUMN_VALUE_I, COLUMN_VALUE_S, COLUMN_TIME,
				COLUMN_TRENDIDX, COLUMN_OIDID, COLUMN_COMMDIRID, COLUMN_ID},
				new DBTableKey[] {
						new DBTableKeyForeign(new DBTableColumn[] {COLUMN_COMMDIRID, COLUMN_ID},
								new DBTableColumn[] {DBTableDomain.COLUMN_COMMDIRID, DBTableDomain.COLUMN_ID}),
						new DBTableKeyForeign(COLUMN_OIDID, DBTableOID.COLUMN_OIDID)
				},
				new DBTableKeyPrimary(new DBTableColumn[] {COLUMN_COMMDIRID, COLUMN_ID, COLUMN_TRENDIDX, COLUMN_OIDID}));
	}

}
