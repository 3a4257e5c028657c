package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.List;
import java.util.Set;

/**
 * The values a rule reads for one domain, from a single source or from several combined by
 * PolicySources.
 */
public interface PolicySource {
    /**
     * Returns the source OIDs of this policy source.
     */
    Set<String> getSourceOids();

    /**
     * Reads the policy data of this policy source for the given domain.
     */
    PolicyValues getValues(FsaInternalApi fsa, Domain domain);

    /**
     * Result of one read. When reason is set, PolicySources returns this object unchanged and
     * stops, so its lists need not be complete.
     */
    class PolicyValues {
        private final List<Policy> sourcePolicies;
        private final List<SnmpVar> values;
        /** If non-null, migration using this source should be reported as not migrated. */
        private final String reason;

        public PolicyValues(List<Policy> sourcePolicies, List<? extends SnmpVar> values, String reason) {
            this.sourcePolicies = FCollections.unmodifiableListCopy(sourcePolicies);
            this.values = FCollections.unmodifiableListCopy(values);
            this.reason = reason;
        }

        /** Returns the source policies that correspond to each of {@link #getValues()}. */
        public List<Policy> getSourcePolicies() {
            return sourcePolicies;
        }

        public List<SnmpVar> getValues() {
            return values;
        }

        public String getReason() {
            return reason;
        }
    }
}
