/*
 * Variable-length text column in the UNICODE_FSS character set and collation.
 */
package com.telteno.fspmwr.db.table.column;

public class DBTableColumnVarchar extends DBTableColumnImpl {

	public DBTableColumnVarchar(String table, String name, int size) {
		super(TYPE_VARCHAR, table, name, size);
	}

	public DBTableColumnVarchar(String table, String name, int size, boolean nullable, boolean isAscendingIndex, boolean isDescendingIndex) {
		super(TYPE_VARCHAR, table, name, size, nullable, isAscendingIndex, isDescendingIndex);
	}

	/**
	 * For the oid column this writes "oid\tVARCHAR(64)\tCHARACTER SET UNICODE_FSS NOT NULL COLLATE
	 * UNICODE_FSS,\n".
	 */
	public void appendColumn(StringBuilder createsql) {
		createsql.append(this.columnName)
			.append("\tVARCHAR(").append(this.columnSize).append(")")
			.append("\tCHARACTER SET ").append("UNICODE_FSS")
			.append(this.columnNullable ? "" : " NOT NULL")
			.append(" COLLATE ").append("UNICODE_FSS")
			.append(",\n");
	}

}
