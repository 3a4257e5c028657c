/*
 * Builds the SQL script that creates one table from column and key objects. appendTable writes a
 * CREATE TABLE statement with each column, then each foreign key, then the primary key. After the
 * closing parenthesis it adds the CREATE INDEX statements of each indexed column. Subclasses set
 * the name, columns and keys in their constructors.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableIndex;
import com.telteno.fspmwr.db.table.key.DBTableKey;

import java.util.ArrayList;
import java.util.List;

public class DBTableImpl implements DBTable {

	protected String tableName;
	protected DBTableColumnImpl tableColumns[];

	/**
	 * Null when the table was built without foreign keys; appendTable then skips them and
	 * getForeignKeys returns null.
	 */
	protected DBTableKey foreignKeys[];
	protected DBTableKey primaryKey;

	protected DBTableImpl(String name, DBTableColumnImpl columns[]) {
		this.tableName = name;
		this.tableColumns = columns;
	}

	protected DBTableImpl(String name, DBTableColumnImpl columns[], DBTableKey foreign, DBTableKey primary) {
		// Wraps one foreign key in a one-element array so both key constructors share a path; a
		// null key becomes a null array, not an array holding null.
		this(name, columns, null != foreign ? new DBTableKey[]{foreign} : (DBTableKey[])null, primary);
	}

	protected DBTableImpl(String name, DBTableColumnImpl columns[], DBTableKey foreign[], DBTableKey primary) {
		this(name, columns);
		this.foreignKeys = foreign;
		this.primaryKey = primary;
	}

	@Override
	public void appendTable(StringBuilder createsql) {
		int i;

		createsql.append("CREATE TABLE ").append(this.tableName).append(" (\n");

		for (i = 0; i < this.tableColumns.length; i++) {
			this.tableColumns[i].appendColumn(createsql);
		}

		// add foreign keys
		if (null != this.foreignKeys) {
			for (i = 0; i < this.foreignKeys.length; i++) {
				this.foreignKeys[i].appendKey(createsql);
			}
		}

		// add primary key
		if (null != this.primaryKey) {
			this.primaryKey.appendKey(createsql);
		}

		// remove the last comma
		int last = createsql.length();
		if (createsql.lastIndexOf(",\n") == (last - 2)) {
			createsql.setLength(last-2);
			createsql.append('\n');
		}

		createsql.append(");\n\n");

		// create indexes
		for (i = 0; i < this.tableColumns.length; i++) {
			this.tableColumns[i].appendIndexes(createsql);
		}
	}

	public String getName() {
		return this.tableName;
	}

	@Override
	public DBTableColumn[] getColumns() {
		return this.tableColumns;
	}

	@Override
	public DBTableIndex[] getIndexes() {

		// Columns double as index descriptors, so each indexed column is added itself, in column
		// order; a table with no indexed column yields an empty array, not null.
		List<DBTableIndex> indexes = new ArrayList<DBTableIndex>();

		for (int i = 0; i < this.tableColumns.length; i++) {
			if (this.tableColumns[i].isIndex()) {
				indexes.add(this.tableColumns[i]);
			}
		}

		return	indexes.toArray(new DBTableIndex[0]);
	}

	@Override
	public DBTableKey [] getForeignKeys() {
		return	this.foreignKeys;
	}

	@Override
	public DBTableKey getPrimaryKey() {
		return	this.primaryKey;
	}

	public String toString() {
		return getName();
	}

}
