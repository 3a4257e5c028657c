/*
 * One SQL statement, an optional fallback statement, and their positional parameters.
 */
package com.telteno.fspmwr.db.util;

public interface DBHelperTask {
    String getStatement();
    String getAlternativeStatement();
    Object[] getStatementParameters();
}
