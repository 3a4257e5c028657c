/*
 * Holds the shared state of a column and its index flags, so one object serves both as a column
 * definition and as an index description. Subclasses supply only the type-specific appendColumn.
 * appendIndexes and the flag tests work the same for every column type.
 */
package com.telteno.fspmwr.db.table.column;

public abstract class DBTableColumnImpl implements DBTableColumn, DBTableIndex {

	protected final int columnType;
	protected final String tableName;
	protected final String columnName;
	protected final int columnSize;
	protected final boolean columnNullable;
	/**
	 * Bit set that starts at INDEX_NONE; the flag constructor ORs in the direction bits, so an
	 * index in both directions gives 1|2|4 = 7.
	 */
	protected int columnIndexType = INDEX_NONE;

	/**
	 * Short form: the column is not nullable and not indexed.
	 */
	protected DBTableColumnImpl(int type, String table, String name, int size) {
		this.columnType = type;
		this.tableName = table;
		this.columnName = name;
		this.columnSize = size;
		this.columnNullable = false;
	}

	protected DBTableColumnImpl(int type, String table, String name, int size, boolean nullable, boolean isAscendingIndex, boolean isDescendingIndex) {
		this.columnType = type;
		this.tableName = table;
		this.columnName = name;
		this.columnSize = size;
		this.columnNullable = nullable;

		if (isAscendingIndex) {
			this.columnIndexType |= INDEX_ASCENDING;
		}

		if (isDescendingIndex) {
			this.columnIndexType |= INDEX_DESCENDING;
		}
	}

	public abstract void appendColumn(StringBuilder createsql);

	public void appendIndexes(StringBuilder createsql) {
		if (!isIndex()) {
			return;
		}

		// Descending is written before ascending. Index names are the table name, then d_ or a_,
		// then the column name, so both directions can exist on one column without a name clash.
		if (isDescendingIndex()) {
			createsql.append("CREATE ").append("DESC").append("\tINDEX ").append(this.tableName).append("d_").append(this.columnName)
				.append("\tON ").append(this.tableName).append("\t(").append(this.columnName)
				.append(");").append('\n');
		}

		if (isAscendingIndex()) {
			createsql.append("CREATE ").append("ASC").append("\tINDEX ").append(this.tableName).append("a_").append(this.columnName)
				.append("\tON ").append(this.tableName).append("\t(").append(this.columnName)
				.append(");").append('\n');
		}
	}

	public int getType() {
		return this.columnType;
	}

	public String getParentName() {
		return this.tableName;
	}

	public String getName() {
		return columnName;
	}

	public int getSize() {
		return columnSize;
	}

	public boolean isNullable() {
		return columnNullable;
	}

	@Override
	public boolean isIndex() {
		// Becomes true once any direction bit is added, since the value then differs from the
		// plain INDEX_NONE of 1.
		return INDEX_NONE != this.columnIndexType;
	}

	@Override
	public boolean isAscendingIndex() {
		return INDEX_ASCENDING == (this.columnIndexType & INDEX_ASCENDING);
	}

	@Override
	public boolean isDescendingIndex() {
		return INDEX_DESCENDING == (this.columnIndexType & INDEX_DESCENDING);
	}

	public String toString() {
		return columnName;
	}

}
