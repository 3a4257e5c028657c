/*
 * Numeric column written as NUMERIC(precision,scale), with the scale taken from an optional
 * decimal size.
 */
package com.telteno.fspmwr.db.table.column;

public class DBTableColumnNumeric extends DBTableColumnImpl {

	/**
	 * Defaults to 0, so columns built without it hold whole numbers only, e.g. NUMERIC(10,0).
	 */
	protected int columnDesimalSize = 0;

	public DBTableColumnNumeric(String table, String name, int size) {
		super(TYPE_NUMERIC, table, name, size);
	}

	public DBTableColumnNumeric(String table, String name, int size, int desimalSize) {
		super(TYPE_NUMERIC, table, name, size);
		this.columnDesimalSize = desimalSize;
	}

	public DBTableColumnNumeric(String table, String name, int size, boolean nullable, boolean isAscending, boolean isDescending) {
		super(TYPE_NUMERIC, table, name, size, nullable, isAscending, isDescending);
	}

	public DBTableColumnNumeric(String table, String name, int size, int desimalSize, boolean nullable, boolean isAscending, boolean isDescending) {
		super(TYPE_NUMERIC, table, name, size, nullable, isAscending, isDescending);
		this.columnDesimalSize = desimalSize;
	}

	/**
	 * A non-null column named trendidx of size 10 writes "trendidx\tNUMERIC(10,0)\tNOT NULL,\n"; a
	 * nullable one drops the NOT NULL part.
	 */
	public void appendColumn(StringBuilder createsql) {
		createsql.append(this.columnName)
			.append("\tNUMERIC(").append(this.columnSize)
			.append(',').append(this.columnDesimalSize).append(')')
			.append(this.columnNullable ? "" : "\tNOT NULL")
			.append(",\n");
	}

}
