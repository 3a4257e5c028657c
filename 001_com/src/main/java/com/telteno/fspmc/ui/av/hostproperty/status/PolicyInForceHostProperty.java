/*
 * Reports the policy in force on a host for the first configured product that has status. It
 * prefers the value at the product's new statistics OID. If that is absent and an old settings OID
 * is configured, it makes a best guess from that OID. In the best guess, a policy value with a
 * final restriction comes first, then the host's reported status, then any other policy or default
 * policy value. Rendering goes through the base MIB-based rendering, and an empty result shows
 * UNKNOWN only when no best guess is configured.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.Map;

public class PolicyInForceHostProperty extends AbstractStatusInfoHostProperty {

    /**
     * Maps each product OID to its OID pair. The keys also serve as the product list searched for
     * status.
     */
    private final Map<Oid, PolicyInForceParams> oids;

    public PolicyInForceHostProperty(final FspmcApi fspmc, final String name, final String id,
                                     final Map<Oid, PolicyInForceParams> oids) {
        super(fspmc, name, id);

        this.oids = oids;
    }

    @Override
    protected Collection<Oid> getProductOids() {
        return oids.keySet();
    }

    @Override
    protected SnmpVar getValueForInstalledProduct(final Host host, final Oid installedProductOid) {

        final PolicyInForceParams params = oids.get(installedProductOid);

        if (params.getNewStatisticsOid() != null) {
            final SnmpVar newStatisticsValue = getStatusValue(host, params.getNewStatisticsOid());
            if (newStatisticsValue != null) {
                return newStatisticsValue;
            }
        }

        // The best guess is tried only after the new statistics value, when configured, turned out
        // to be absent.
        if (shouldBestGuess(params)) {
            return tryBestGuess(host, params.getOldSettingsOid());
        }

        return null;
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(final Host host,
                                                                     final Oid installedProductOid) {
        final String visualValue = super.getVisualValueRepresentationForInstalledProduct(host, installedProductOid);
        // When a best guess is configured, an empty rendering is returned as it is rather than
        // replaced by UNKNOWN.
        if (StringUtils.isNullOrEmpty(visualValue) && !shouldBestGuess(oids.get(installedProductOid))) {
            return UNKNOWN;
        } else {
            return visualValue;
        }
    }

    private boolean shouldBestGuess(final PolicyInForceParams params) {
        return params.getOldSettingsOid() != null;
    }

    private SnmpVar tryBestGuess(final Host host, final Oid oid) {

        SnmpVar policyValue = getPolicyValue(host, oid);
        if (policyValue != null) {
            PolicyRestriction restriction = policyValue.getPolicyRestriction();
            // A value with a final restriction is returned without consulting the host's reported
            // status.
            if (restriction != null && restriction.isFinal()) {
                return policyValue;
            }
        }

        // Without a final restriction, the reported status wins. The policy value, which may be
        // null, is the last resort.
        final SnmpVar statusValue = getStatusValue(host, oid);
        if (statusValue != null) {
            return statusValue;
        } else {
            return policyValue;
        }
    }

    private SnmpVar getPolicyValue(final Host host, final Oid oid) {

        SnmpVar result = null;

        MIB mib = fspmc.getMibManagerPrv().getMib(oid.getNumberedString());
        if (mib != null) {
            int mibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, host);
            MIBNode mibNode = mib.getNode(oid.getNumberedString(), mibVersion);
            if (mibNode != null) {

                // The host's own policy is tried first, then the default policy. A result that is
                // not an SnmpVar gives null.
                ExtendedVar value = fspmc.getPolicyManagerPrv().getPolicy(host, mibNode);
                if (value == null) {
                    value = fspmc.getPolicyManagerPrv().getDefaultPolicy(host, mibNode);
                }

                if (value instanceof SnmpVar) {
                    result = (SnmpVar) value;
                }
            }
        }

        return result;
    }

    /**
     * Contains OIDs for new statistics and old settings. Either
     * may be null, but not both.
     */
    public static final class PolicyInForceParams {

        private final Oid newStatisticsOid;
        private final Oid oldSettingsOid;

        public PolicyInForceParams(final Oid newStatisticsOid, final Oid oldSettingsOid) {
            // One OID may be null. For example, a null new OID with an old OID set makes the
            // property rely on the best guess alone.
            AssertUtils.checkParam(newStatisticsOid != null || oldSettingsOid != null,
                    "both old and new oids cannot be null");

            this.newStatisticsOid = newStatisticsOid;
            this.oldSettingsOid = oldSettingsOid;
        }

        public Oid getNewStatisticsOid() {
            return newStatisticsOid;
        }

        public Oid getOldSettingsOid() {
            return oldSettingsOid;
        }
    }
}
