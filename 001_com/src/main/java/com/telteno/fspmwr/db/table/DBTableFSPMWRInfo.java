/*
 * Defines the table of component version rows. After the table's own SQL, it appends INSERT
 * statements that seed one row for the web part and one for the database part.
 */
package com.telteno.fspmwr.db.table;

import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.table.column.DBTableColumnImpl;
import com.telteno.fspmwr.db.table.column.DBTableColumnNumeric;
import com.telteno.fspmwr.db.table.column.DBTableColumnVarchar;
import com.telteno.fspmwr.db.table.key.DBTableKey;
import com.telteno.fspmwr.db.table.key.DBTableKeyPrimary;

// FSPMWRINFO table
public class DBTableFSPMWRInfo extends DBTableImpl
{
    public static final String  TABLE_NAME         = "fspmwrinfo";
    /**
     * Stored with surrounding single quotes so it can be pasted straight into the INSERT
     * statements as an SQL string literal.
     */
    public static final String  NAME_FSPMWR_WEB     = "'fspmwr-web'";
    public static final String  NAME_FSPMWR_DATABASE   = "'fspmwr-db'";

    // FSPMWRInfo table specific columns
    public static final DBTableColumnImpl COLUMN_VERSION_NAME           = new DBTableColumnVarchar(TABLE_NAME, "name", 32);
    public static final DBTableColumnImpl COLUMN_VERSION_MAJOR          = new DBTableColumnNumeric(TABLE_NAME, "major", 5);
    public static final DBTableColumnImpl COLUMN_VERSION_MINOR          = new DBTableColumnNumeric(TABLE_NAME, "minor", 1);
    public static final DBTableColumnImpl COLUMN_VERSION_SERVICEPACK    = new DBTableColumnNumeric(TABLE_NAME, "spack", 1);
    public static final DBTableColumnImpl COLUMN_VERSION_BUILD          = new DBTableColumnNumeric(TABLE_NAME, "build", 10);

    public DBTableFSPMWRInfo() {
        super(TABLE_NAME,
            new DBTableColumnImpl[] {
                COLUMN_VERSION_NAME,
                COLUMN_VERSION_MAJOR,
                COLUMN_VERSION_MINOR,
                COLUMN_VERSION_SERVICEPACK,
                COLUMN_VERSION_BUILD
            },
            (DBTableKey[])null,
            new DBTableKeyPrimary(
                new DBTableColumn[] {
                    COLUMN_VERSION_NAME
                }
            )
        );
    }

    /**
     * Calls the base method first so the table's own SQL comes before the rows. The values are
     * positional and follow the column order name, major, minor, spack, build. For example, the
     * second row is "INSERT INTO fspmwrinfo VALUES ('fspmwr-db',0,0,0,11);", with 11 landing in
     * build. Reordering the columns array would put values in the wrong columns.
     */
    public void appendTable(StringBuilder createsql) {
        super.appendTable(createsql);

        // Insert version information rows
        createsql.append("INSERT INTO ").append(TABLE_NAME).append(" VALUES (").append(NAME_FSPMWR_WEB).append(",0,0,0,0);\n")
                 .append("INSERT INTO ").append(TABLE_NAME).append(" VALUES (").append(NAME_FSPMWR_DATABASE).append(",0,0,0,").append(11).append(");\n");
    }
}
