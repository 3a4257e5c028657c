/*
 * Describes a procedure return value written as a VARCHAR column; getType reports 1.
 */
package com.telteno.fspmwr.db.procedure.ret;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureReturnVarchar extends DBProcedureReturnImpl
{
    public DBProcedureReturnVarchar(String procedure, DBTableColumn column) {
        super(1, procedure, column.getName(), column.getSize());
    }

    public DBProcedureReturnVarchar(String procedure, String name, int size) {
        super(1, procedure, name, size);
    }

    /**
     * For example, procedure "sp", name "msg" and size 256 give "spmsg VARCHAR(256)".
     */
    public void appendColumn(StringBuilder createsql) {
        createsql.append(this)
            .append(' ')
            .append("VARCHAR(").append(returnSize)
            .append(')');
    }
}
