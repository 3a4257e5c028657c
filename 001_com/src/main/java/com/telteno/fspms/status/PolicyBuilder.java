/*
 * Receives parsed policy values: scalars keyed by oid, and tables given as a start, rows of
 * strings, and an end.
 */
package com.telteno.fspms.status;

import java.util.List;

public interface PolicyBuilder {
    void putLong(String oid, long iValue);
    void putString(String oid, String sValue);
    
    void startTable(String oid);
    void putRow(List<String> row);
    void endTable();
}
