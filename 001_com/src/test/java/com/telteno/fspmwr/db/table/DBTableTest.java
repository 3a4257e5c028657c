/*
 * Checks the CREATE TABLE text and index statements that DBTable.appendTable appends to a
 * StringBuilder. For the OID table the whole statement is compared; for the status table, only the
 * end of its constraint list and its indexes.
 */
package com.telteno.fspmwr.db.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DBTableTest {

    private static String ddl(DBTable table) {
        StringBuilder sql = new StringBuilder();
        table.appendTable(sql);
        return sql.toString();
    }

    @Test
    void writesColumnsThenKeysWithoutTrailingCommaThenIndexes() {
        // The last entry, here the primary key, has no trailing comma, and the statement ends in a
        // blank line.
        assertEquals("CREATE TABLE oid (\n"
                + "oidid\tNUMERIC(3,0)\tNOT NULL,\n"
                + "oid\tVARCHAR(64)\tCHARACTER SET UNICODE_FSS NOT NULL COLLATE UNICODE_FSS,\n"
                + "PRIMARY KEY (oidid)\n"
                + ");\n\n", ddl(new DBTableOID()));

        String status = ddl(new DBTableStatus());
        // Foreign keys come before the primary key. Passing the text as the message shows the
        // whole DDL on a failure.
        assertTrue(status.contains("id\tNUMERIC(18,0)\tNOT NULL,\n"
                + "FOREIGN KEY (cdid,id) REFERENCES domainhost (cdid,id) ON DELETE SET NULL ON UPDATE CASCADE,\n"
                + "FOREIGN KEY (oidid) REFERENCES oid (oidid) ON DELETE SET NULL ON UPDATE CASCADE,\n"
                + "PRIMARY KEY (cdid,id,trendidx,oidid)\n);\n\n"), status);
        // Each indexed column gets a descending index named with d and an ascending one named with
        // a.
        assertTrue(status.endsWith("CREATE DESC\tINDEX statusd_tsec\tON status\t(tsec);\n"
                + "CREATE ASC\tINDEX statusa_tsec\tON status\t(tsec);\n"), status);
    }
}
