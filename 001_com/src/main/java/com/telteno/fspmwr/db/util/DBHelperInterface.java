/*
 * Database operations callers need: run an update task, run a query task returning flat strings,
 * and fetch the OID dictionary.
 */
package com.telteno.fspmwr.db.util;

import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;

import java.sql.SQLException;
import java.util.List;

public interface DBHelperInterface {
    void execute(DBHelperTask task) throws SQLException;
    List<String> select(DBHelperTask task) throws SQLException;
    OidDictionaryInterface getOidDictionary();
}
