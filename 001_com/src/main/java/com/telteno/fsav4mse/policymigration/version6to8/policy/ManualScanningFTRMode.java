/*
 * Policy source for a file type restriction mode held under four source OIDs. getValues reads the
 * effective value of each leaf, or its default, and builds policies for all of them, but carries
 * the mode forward only when every value equals the first. When the values differ, no value is
 * passed on and a resource message gives the reason, so the setting is reported rather than one of
 * the differing modes being chosen.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * File type restriction mode. All source values must be of the same mode; only then
 * is the mode migrated.
 *
 */
public final class ManualScanningFTRMode implements PolicySource {

    private static final List<String> SOURCE_OIDS = Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.13",
                                                                  "1.3.6.1.4.1.2213.20.1.20.10.40.4",
                                                                  "1.3.6.1.4.1.2213.20.1.20.20.13",
                                                                  "1.3.6.1.4.1.2213.20.1.20.20.40.4"
                                                                  );


    public Set<String> getSourceOids() {
        // A fresh set is built on each call, so callers can change it without touching
        // SOURCE_OIDS.
        return new HashSet<String>(SOURCE_OIDS);
    }


    public PolicyValues getValues(FsaInternalApi fsa, Domain domain) {
        List<MIBLeaf> leafMibNodes = PolicyUtils.getLeafMibNodes(fsa, SOURCE_OIDS);
        // Read values or defaults
        List<SnmpVar> sourceValues = new ArrayList<SnmpVar>();
        for (MIBLeaf leafMibNode : leafMibNodes) {
            SnmpVar valueVar = PolicyUtils.getEffectiveLeafValue(fsa, domain, leafMibNode);
            sourceValues.add(valueVar);
        }

        if (checkAllFtrModesTheSame(sourceValues)) {
            // All values are equal, so the first one stands for the whole group, and the message
            // argument is null.
            return new PolicyValues(AbstractMigrationRule.createPoliciesForLeafNodes(leafMibNodes, sourceValues),
                                    Collections.singletonList(sourceValues.get(0)), null);
        } else {
            return new PolicyValues(AbstractMigrationRule.createPoliciesForLeafNodes(leafMibNodes, sourceValues),
                                    Collections.<SnmpVar> emptyList(),
                                    ResourceUtils.getResourceString("cannotMigrateDifferentFtrModes"));

        }
    }

    /**
     * Compares every value with the first using equals, and needs at least one value because
     * get(0) is read before the loop.
     */
    private boolean checkAllFtrModesTheSame(List<SnmpVar> values) {
        SnmpVar pattern = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            if (!pattern.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }


}
