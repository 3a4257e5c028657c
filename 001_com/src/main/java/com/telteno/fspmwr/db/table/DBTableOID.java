/*
 * Defines the oid table: a NUMERIC(3,0) id column and a 64-character VARCHAR column, both not null
 * and unindexed, with the id as primary key and no foreign keys.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

public class DBTableOID extends DBTableImpl {

	public static final String OID_TABLE = "oid";
    public static final DBTableColumnImpl COLUMN_OIDID = new DBTableColumnNumeric(OID_TABLE, "oidid", 3, false, false, false);
    public static final DBTableColumnImpl COLUMN_OID = new DBTableColumnVarchar(OID_TABLE, "oid", DBTableColumn.SIZE_OID, false, false, false);

	public DBTableOID() {
		// The cast on null selects the constructor that takes a key array; a bare null would match
		// both four-argument constructors and not compile.
		super(OID_TABLE, new DBTableColumnImpl[] {COLUMN_OIDID, COLUMN_OID}, (DBTableKey[])null, new DBTableKeyPrimary(new DBTableColumn[] {COLUMN_OIDID}));
	}

}
