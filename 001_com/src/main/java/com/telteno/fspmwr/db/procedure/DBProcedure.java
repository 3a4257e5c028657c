/*
 * Appends one stored-procedure CREATE statement to a caller's SQL builder.
 */
package com.telteno.fspmwr.db.procedure;

public interface DBProcedure {
    void appendProcedure(StringBuilder createsql);
}
