/*
 * Index direction flags, the calls that test them and the call that writes CREATE INDEX
 * statements; ascending and descending are separate bits and can be combined.
 */
package com.telteno.fspmwr.db.table.column;

public interface DBTableIndex {

	public static final int INDEX_NONE = 1;
	public static final int INDEX_ASCENDING = 1<<1;
	public static final int INDEX_DESCENDING = 1<<2;

	public void appendIndexes(StringBuilder createsql);

	public boolean isIndex();
	public boolean isAscendingIndex();
	public boolean isDescendingIndex();

}
