/*
 * Reports what share of the hosts under the selected domains carry the latest policy serial
 * number, as a percentage, a count and a status icon. update reads the selected domains and walks
 * them through the three getLatestPolicy overloads: the list, then each SuperDomain's children
 * recursively, then a single Host. It sums the hosts whose status value matches the serial from
 * the comm manager. Outside read-only mode a listener re-runs update through updateInEdt whenever
 * a policy distribution completes, and dispose unregisters it.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyDistributionEvent;
import com.telteno.fsa.policy.PolicyDistributionListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

final class HostPolicyStatusDomainItem extends AbstractHostPolicyStatusItem {
    /**
     * Kept so dispose can unregister it; stays null in read-only mode, where no listener is added.
     */
    private PolicyDistributionListener policyDistributionListener = null;

    HostPolicyStatusDomainItem(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView customGuiModeView, final Element item) {
        super(fspmc, ui, customGuiModeView, item);

        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            fspmc.getPolicyManagerPrv().addPolicyDistributionListener(this.policyDistributionListener = new PolicyDistributionListener() {
                public void policyDistributionComplete(final PolicyDistributionEvent e) {
                    HostPolicyStatusDomainItem.this.updateInEdt();
                }
            });
        }
    }

    public void update() {
        super.update();

        // Until the initial status load has finished, the row is left as super.update set it.
        if (!fspmc.getStatusManagerPrv().isInitialStatusLoadingComplete()) {
            return;
        }

        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();

        int hostCount = fspmc.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount != 0 && domains != null) {
            String latestPolicyString = fspmc.getCommManagerPrv().getLastSerialNumber();
            int latestCount = getLatestPolicy(domains, latestPolicyString);

            // The percentage is truncated, not rounded, to one decimal. For 7 of 9 hosts: 77.77...
            // times 10 is 777.7, cast to 777, shown as 77.7. The icon tests below use the
            // untruncated value.
            double latestPolicy = latestCount * 100.0 / hostCount;
            double latestPolicyProcent = (int) (latestPolicy * 10) / 10.0;

            row.setValue(ResourceUtils.getResourceString("hostHavingLatestPolicyValueNumberLabel", new Object[] { new Double(latestPolicyProcent) }), ResourceUtils
                    .getResourceString("hostHavingLatestPolicyValueLabel", new Object[] { new Integer(latestCount) }));

            // Exactly 0 gives the error icon, anything above 0 and below 80 a warning, and 80 or
            // more OK, so 7 of 9 hosts (77.7) gives a warning.
            if (latestPolicy == 0) {
                row.setIcon(AVSummaryView.ERROR_ICON);
            } else if (latestPolicy > 0 && latestPolicy < 80) {
                row.setIcon(AVSummaryView.WARN_ICON);
            } else {
                row.setIcon(AVSummaryView.OK_ICON);
            }

        } else {
            // With no hosts or a null selection, both labels show 0 and the icon is OK rather than
            // error.
            row.setValue(ResourceUtils.getResourceString("hostHavingLatestPolicyValueNumberLabel", new Object[] { new Integer(0) }), ResourceUtils.getResourceString(
                    "hostHavingLatestPolicyValueLabel", new Object[] { new Integer(0) }));
            row.setIcon(AVSummaryView.OK_ICON);
        }
    }

    /**
     * Each Host in the list counts 0 or 1. Every other entry is cast to SuperDomain and counted
     * recursively, so an entry of any other Domain type throws ClassCastException.
     */
    private int getLatestPolicy(List domains, String latestPolicy) {
        int value = 0;

        for (Iterator it = domains.iterator(); it.hasNext();) {
            Domain domain = (Domain) it.next();

            if (domain instanceof Host) {
                if (getLatestPolicy((Host) domain, latestPolicy)) {
                    value++;
                }
            } else {
                value += getLatestPolicy((SuperDomain) domain, latestPolicy);
            }
        }

        return value;
    }

    /**
     * Same walk over the direct children of superDomain, recursing into nested SuperDomains so
     * that hosts at any depth are counted.
     */
    private int getLatestPolicy(final SuperDomain superDomain, final String latestPolicy) {
        int result = 0;
        Domain d;
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            d = superDomain.getChildAt(i);
            if (d instanceof Host) {
                if (getLatestPolicy((Host) d, latestPolicy)) {
                    result++;
                }
            } else {
                result += getLatestPolicy((SuperDomain) d, latestPolicy);
            }
        }

        return result;
    }

    /**
     * A host counts only when it has a status value for this OID and that value equals
     * latestPolicy. latestPolicy must not be null, since equals is called on it.
     */
    private boolean getLatestPolicy(final Host host, final String latestPolicy) {
        SnmpVar value = getStatus(host, "1.3.6.1.4.1.2213.11.2.14.5");
        return (value != null && latestPolicy.equals(value.getValue()));
    }

    public void dispose() {
        if (this.policyDistributionListener != null) {
            fspmc.getPolicyManagerPrv().removePolicyDistributionListener(this.policyDistributionListener);
        }
        super.dispose();
    }
}
