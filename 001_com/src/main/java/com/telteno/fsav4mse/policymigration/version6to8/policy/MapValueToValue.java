/*
 * Rule that translates old choice values into new ones through one value map per source OID.
 * mapValue tries the old values in source order and returns the first translation it finds, built
 * from the old SNMP variable together with the new value.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MapValueToValue extends AbstractValueMappingRule {

    private final List<Map<String, String>> valueMaps = new ArrayList<Map<String, String>>();


    MapValueToValue(List<String> sourceOids,
            List<? extends Map<? extends ChoiceValue, ? extends ChoiceValue>> valueMaps, List<String> targetOids) {
        this(new DefaultPolicySource(sourceOids), valueMaps, targetOids);
    }


    MapValueToValue(PolicySource policySource,
            List<? extends Map<? extends ChoiceValue, ? extends ChoiceValue>> valueMaps, List<String> targetOids) {
        super(policySource, targetOids);
        // Both keys and values are stored as strings, matching the string form read from each SNMP
        // variable.
        for (Map<? extends ChoiceValue, ? extends ChoiceValue> valueMap : valueMaps) {
            this.valueMaps.add(FCollections.convert(valueMap,
                                                    ChoiceValueToStringConverter.choiceValueToString(),
                                                    ChoiceValueToStringConverter.choiceValueToString()));
        }
    }


    @Override
    protected SnmpVar mapValue(FsaInternalApi fsa, Domain domain, List<SnmpVar> oldValues) {
        AssertUtils.checkParam(valueMaps.size() == oldValues.size(),
                               "oldValues must be of the same size as the number of source OIDs the rule was created for");

        for (int i = 0; i < oldValues.size(); i++) {
            SnmpVar oldVar = oldValues.get(i);
            String oldValue = PolicyUtils.getStringValue(oldVar);

            // A key mapped to null counts the same as a missing key, so the loop moves on to the
            // next source. For example, with old values "1" then "2", where map 0 lacks "1" and
            // map 1 maps "2" to "5", the result is the second variable changed to "5".
            String newValue = valueMaps.get(i).get(oldValue);
            if (newValue != null) {
                return PolicyUtils.changeValue(oldVar, newValue);
            }
        }


        return null;
    }

}
