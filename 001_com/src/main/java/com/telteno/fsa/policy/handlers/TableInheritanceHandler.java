/*
 * Abstracts how a domain's policy table combines its own rows, and its fixed-size setting, with
 * those inherited from ancestor domains and MIB defaults.
 */
package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.policy.PolicyData;

import java.util.List;

public interface TableInheritanceHandler {
    void initTable(RITable dest);

    /**
     * Fills the passed row lists in place rather than returning a result; the Boolean list runs
     * parallel to rowsWithDefaults.
     */
    void mergeRows(RITable table, Domain domain, MIBTable tableMibNode,
                       PolicyData policyData, int mibVersion, List<Row> overriddenRows,
                       List<Row> rowsWithDefaults, List<Row> rowsWithoutDefaults,
                       List<Boolean> rowsWithDefaultsInheritanceInfo);

    boolean getInheritedFixedSize(Domain domain, MIBTable mibTable,
                                  PolicyData policyData, int variant);
}
