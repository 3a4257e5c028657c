/*
 * Shows for the single selected host whether its reported policy serial number equals the latest
 * one from the comm manager, as an OK or warning icon plus a text. getOids names the two status
 * OIDs that update reads: the policy serial and LAST_CONNECTION_OID. Outside read-only mode, a
 * listener re-runs update through updateInEdt after each completed policy distribution, and
 * dispose removes it.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyDistributionEvent;
import com.telteno.fsa.policy.PolicyDistributionListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

final class HostPolicyStatusHostItem extends AbstractHostPolicyStatusItem {
    private static final String LAST_CONNECTION_OID = "1.3.6.1.4.1.2213.11.2.14.8";

    /**
     * Null in read-only mode; dispose unregisters it only when it was set.
     */
    private PolicyDistributionListener policyDistributionListener = null;

    HostPolicyStatusHostItem(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView customGuiModeView, final Element item) {
        super(fspmc, ui, customGuiModeView, item);

        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            fspmc.getPolicyManagerPrv().addPolicyDistributionListener(this.policyDistributionListener = new PolicyDistributionListener() {
                public void policyDistributionComplete(final PolicyDistributionEvent e) {
                    HostPolicyStatusHostItem.this.updateInEdt();
                }
            });
        }
    }

    public void update() {
        super.update();

        Domain domain = fspmc.getGUIManagerPrv().getSelectedDomain();

        if (domain instanceof Host) {
            Host host = (Host) domain;

            // A host with no timestamp for LAST_CONNECTION_OID falls through to N/A with an OK
            // icon instead of a warning.
            String timeStamp = getStatusTimeStamp(host, LAST_CONNECTION_OID);
            if (timeStamp != null) {
                SnmpVar policySN = getStatus(host, "1.3.6.1.4.1.2213.11.2.14.5");
                boolean latestPolicySerialNumber = isLatestPolicySerialNumber(policySN);

                row.setIcon(latestPolicySerialNumber ? AVSummaryView.OK_ICON : AVSummaryView.WARN_ICON);
                row.setValueDescription(ResourceUtils.getResourceString(latestPolicySerialNumber ? "policyFileIsLatest" : "policyFileIsNotLatest"));
                return;
            }
        }

        // Reached when the selection is not a Host, or the host has no timestamp.
        row.setIcon(AVSummaryView.OK_ICON);
        row.setValueDescription(AVSummaryView.NA);
    }

    /**
     * False when the status or its value is missing. The latest serial is fetched on every call,
     * so a newly distributed serial is compared on the next update.
     */
    private boolean isLatestPolicySerialNumber(final SnmpVar value) {
        return value != null && value.getValue() != null && value.getValue().equals(fspmc.getCommManagerPrv().getLastSerialNumber());
    }

    protected Set<String> getOids() {
        Set<String> oids = new HashSet<String>();
        oids.add("1.3.6.1.4.1.2213.11.2.14.5");
        oids.add(HostPolicyStatusHostItem.LAST_CONNECTION_OID);
        return oids;
    }

    public void dispose() {
        if (this.policyDistributionListener != null) {
            fspmc.getPolicyManagerPrv().removePolicyDistributionListener(this.policyDistributionListener);
        }
        super.dispose();
    }
}
