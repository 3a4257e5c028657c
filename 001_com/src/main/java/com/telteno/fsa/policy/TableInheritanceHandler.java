/*
 * Contract for combining table rows across inheritance: comparing two rows on chosen field
 * indices, merging localRows and inheritedRows with mergedRows passed in for the result, and
 * reading the inherited table and its fixed-size flag.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.Table;

import java.util.List;

public interface TableInheritanceHandler {
    int compare(Row r1, Row r2, int[] fieldIndices);
    void mergeRows(Domain domain, String baseOID, String policyDataID, int[] fieldIndices, List localRows,
                   List inheritedRows, List mergedRows);
    boolean getInheritedFixedSize(Domain domain, String baseOID, String policyDataID);
    Table getInheritedTable(Domain domain, String baseOID, String policyDataID);
}
