/*
 * Holds the shared state of a procedure return value (type code, procedure name, return name,
 * size) and exposes it through the column interface, so return values can be written like table
 * columns. Subclasses supply appendColumn, and the column name they write comes from toString.
 */
package com.telteno.fspmwr.db.procedure.ret;

import com.telteno.fspmwr.db.table.column.DBTableColumn;

public abstract class DBProcedureReturnImpl implements DBTableColumn
{
    protected int returnType;
    protected String procedureName;
    protected String returnName;
    protected int returnSize;

    protected DBProcedureReturnImpl(int type, String procedure, String name, int size) {
        returnType = type;
        procedureName = procedure;
        returnName = name;
        returnSize = size;
    }

    public abstract void appendColumn(StringBuilder createsql);

    public int getType() {
        return returnType;
    }

    public String getParentName() {
        return procedureName;
    }

    public String getName() {
        return returnName;
    }

    public int getSize() {
        return returnSize;
    }

    public boolean isNullable() {
        return false;
    }

    /**
     * Joins the two names with no separator: procedure "sp" and name "cnt" give "spcnt".
     */
    public String toString() {
        return procedureName + returnName;
    }
}
