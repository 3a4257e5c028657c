/*
 * Describes one table column by type code, owning table name, column name, size and nullability,
 * and writes its own definition into a CREATE TABLE statement.
 */
package com.telteno.fspmwr.db.table.column;

public interface DBTableColumn {

	/**
	 * Sizes are digits of precision for numeric columns and character lengths for varchar columns.
	 */
	public static final int SIZE_LONG = 18;
	public static final int SIZE_MEDIUM = 10;
	public static final int SIZE_SMALL = 5;
	public static final int SIZE_TINY = 1;
	public static final int SIZE_BOOL = 1;
	public static final int SIZE_LONGCHAR = 256;
	public static final int SIZE_MEDIUMCHAR = 128;
	public static final int SIZE_64_CHARS = 64;
	public static final int SIZE_SMALLCHAR = 32;
	public static final int SIZE_TINYCHAR = 16;
	public static final int SIZE_TIME = 14;
	public static final int SIZE_UID = 19;
	public static final int SIZE_OID = 64;
	public static final int SIZE_BLOB = 2048;

	/**
	 * Codes returned by getType; each concrete column class passes its own code to the base
	 * constructor.
	 */
	public static final int TYPE_NUMERIC = 0;
	public static final int TYPE_VARCHAR = 1;
	public static final int TYPE_BLOB = 2;

	public void appendColumn(StringBuilder createsql);

	public int getType();

	public String getParentName();

	public String getName();

	public int getSize();

	public boolean isNullable();

}
