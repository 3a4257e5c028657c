/*
 * Describes a procedure return value written as a NUMERIC column with a precision and a scale;
 * getType reports 0.
 */
package com.telteno.fspmwr.db.procedure.ret;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureReturnNumeric extends DBProcedureReturnImpl
{
    /**
     * Scale of the NUMERIC type; it stays 0 unless the four-argument constructor sets it.
     */
    protected int returnDesimalSize = 0;

    /**
     * Copies only the name and size of the given column, so the scale stays 0.
     */
    public DBProcedureReturnNumeric(String procedure, DBTableColumn column) {
        super(0, procedure, column.getName(), column.getSize());
    }

    public DBProcedureReturnNumeric(String procedure, String name, int size) {
        super(0, procedure, name, size);
    }

    public DBProcedureReturnNumeric(String procedure, String name, int size, int desimalSize) {
        super(0, procedure, name, size);
        returnDesimalSize = desimalSize;
    }

    /**
     * For example, procedure "sp", name "cnt" and size 18 give "spcnt NUMERIC(18,0)".
     */
    public void appendColumn(StringBuilder createsql) {
        createsql.append(this)
            .append(' ')
            .append("NUMERIC(").append(returnSize)
            .append(',').append(returnDesimalSize)
            .append(')');
    }
}
