/*
 * Column defined as a BLOB of text in the UNICODE_FSS character set.
 */
package com.telteno.fspmwr.db.table.column;

public class DBTableColumnBlob extends DBTableColumnImpl {

	public DBTableColumnBlob(String table, String name, int size) {
		super(TYPE_BLOB, table, name, size);
	}

	public DBTableColumnBlob(String table, String name, int size, boolean nullable, boolean isAscendingIndex, boolean isDescendingIndex) {
		super(TYPE_BLOB, table, name, size, nullable, isAscendingIndex, isDescendingIndex);
	}

	/**
	 * The segment size is always SIZE_BLOB, not the size given to the constructor, which only
	 * reaches getSize.
	 */
	public void appendColumn(StringBuilder createsql) {
		createsql.append(this.columnName)
			.append("\tBLOB SUB_TYPE 1 SEGMENT SIZE ").append(SIZE_BLOB)
			.append(" CHARACTER SET ").append("UNICODE_FSS")
			.append(this.columnNullable ? "" : " NOT NULL")
			.append(",\n");
	}

}
