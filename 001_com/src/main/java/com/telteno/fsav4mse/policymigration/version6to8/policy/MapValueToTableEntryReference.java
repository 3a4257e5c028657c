/*
 * Base for rules that turn old choice values into a reference, by name, to an entry of some table.
 * Each source OID has its own map from choice value to TableEntry, and mapValue walks the old
 * values in source order so that the first one found as a key decides the result. Subclasses
 * supply the table through createReferenceTable, which is then asked for the matched entry's name.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValue;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValueToStringConverter;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.ReferenceTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class MapValueToTableEntryReference extends AbstractValueMappingRule {

    /**
     * Holds one map per source, in the same order as the old values given to mapValue, with keys
     * stored as the string forms of the choice values.
     */
    private final List<Map<String, TableEntry>> valueToEntryMaps = new ArrayList<Map<String, TableEntry>>();


    MapValueToTableEntryReference(String sourceOid, Map<? extends ChoiceValue, TableEntry> valueToEntryMap,
            List<String> targetOids) {
        this(Collections.singletonList(sourceOid),
             Collections.singletonList(valueToEntryMap),
             targetOids);
    }


    MapValueToTableEntryReference(List<String> sourceOids,
            List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMaps, List<String> targetOids) {
        this(new DefaultPolicySource(sourceOids), valueToEntryMaps, targetOids);
    }


    MapValueToTableEntryReference(PolicySource policySource,
            Map<? extends ChoiceValue, TableEntry> valueToEntryMap, List<String> targetOids) {
        this(policySource, Collections.singletonList(valueToEntryMap), targetOids);
    }


    /**
     * Every other constructor ends here. Each map's ChoiceValue keys are turned into strings so
     * they can be matched against the string form of the SNMP values, while the entries are kept
     * as they are.
     */
    MapValueToTableEntryReference(PolicySource policySource,
            List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMaps, List<String> targetOids) {
        super(policySource, targetOids);
        for (Map<? extends ChoiceValue, TableEntry> valueToEntryMap : valueToEntryMaps) {
            this.valueToEntryMaps.add(FCollections.convert(valueToEntryMap,
                                                           ChoiceValueToStringConverter.choiceValueToString(),
                                                           FCollections.<TableEntry> asIs(TableEntry.class)));
        }
    }


    @Override
    protected SnmpVar mapValue(FsaInternalApi fsa, Domain domain, List<SnmpVar> oldValues) {
        AssertUtils.checkParam(valueToEntryMaps.size() == oldValues.size(),
                               "oldValues must be of the same size as the number of source OIDs the rule was created for");

        for (int i = 0; i < oldValues.size(); i++) {
            SnmpVar oldVar = oldValues.get(i);
            String oldValue = PolicyUtils.getStringValue(oldVar);

            Map<String, TableEntry> valueToEntryMap = valueToEntryMaps.get(i);
            // This uses containsKey rather than get, so a key mapped to null still ends the search
            // and yields null, and later sources are never checked. For example, with values "a"
            // then "b", where map 0 maps "a" to null and map 1 maps "b" to entry E, the result is
            // null and E is never looked up.
            if (valueToEntryMap.containsKey(oldValue)) {
                TableEntry tableEntry = valueToEntryMap.get(oldValue);
                if (tableEntry == null) {
                    return null;
                } else {
                    ReferenceTable table = createReferenceTable(fsa, domain);
                    String listName = table.findTableEntry(tableEntry);
                    String newValue;
                    // An entry not found in the table becomes an empty string, so a non-null SNMP
                    // string is still returned.
                    if (listName == null) {
                        newValue = "";
                    } else {
                        newValue = listName;
                    }
                    return PolicyUtils.snmpString(newValue);
                }
            }
        }


        // Reached only when no old value matched any key of its own map.
        return null;
    }


    protected abstract ReferenceTable createReferenceTable(FsaInternalApi fsa, Domain domain);

}
