/*
 * Table entry reference rule whose reference table is the match lists table. Every constructor
 * passes its arguments straight to MapValueToTableEntryReference, which does the value lookup, so
 * this class only supplies the table in which matched entries are resolved to a list name.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValue;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.ReferenceTable;

import java.util.List;
import java.util.Map;

final class MapValueToMatchListReference extends MapValueToTableEntryReference {


    MapValueToMatchListReference(String sourceOid, Map<? extends ChoiceValue, TableEntry> valueToEntryMap,
            List<String> targetOids) {
        super(sourceOid, valueToEntryMap, targetOids);
    }


    MapValueToMatchListReference(PolicySource policySource,
            Map<? extends ChoiceValue, TableEntry> valueToEntryMap, List<String> targetOids) {
        super(policySource, valueToEntryMap, targetOids);
    }


    MapValueToMatchListReference(PolicySource policySource,
            List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMaps, List<String> targetOids) {
        super(policySource, valueToEntryMaps, targetOids);
    }


    MapValueToMatchListReference(List<String> sourceOids,
            List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMaps, List<String> targetOids) {
        super(sourceOids, valueToEntryMaps, targetOids);
    }


    @Override
    protected ReferenceTable createReferenceTable(FsaInternalApi fsa, Domain domain) {
        // The base mapValue calls this only after a source value maps to a non-null entry, and
        // each call fetches the RITable at this fixed OID for the given fsa and domain, then wraps
        // it so findTableEntry can give the list name.
        RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.10");
        return new MatchListsTable(table);
    }

}
