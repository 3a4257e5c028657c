/*
 * Describes a procedure return value whose column definition is a text BLOB with a fixed 2048
 * segment size and the UNICODE_FSS character set; getType reports 2.
 */
package com.telteno.fspmwr.db.procedure.ret;

public class DBProcedureReturnBlob extends DBProcedureReturnImpl
{
    public DBProcedureReturnBlob(String procedure, String name, int size) {
        super(2, procedure, name, size);
    }

    public void appendColumn(StringBuilder createsql) {
        createsql.append(this)
            .append(' ')
            .append("BLOB SUB_TYPE 1 SEGMENT SIZE ")
            .append(2048)
            .append(" CHARACTER SET ")
            .append("UNICODE_FSS");
    }
}
