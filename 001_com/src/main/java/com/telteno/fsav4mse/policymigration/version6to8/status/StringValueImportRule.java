/*
 * Copies a host's status value into the setting with the same OID, unless that setting is
 * overridden on the host. migrate resolves the MIB node in the latest MIB version, reads the
 * status, writes it as a policy with changed access flags, then posts an info message to the
 * migrator's message group. The one OID serves as both source and target.
 */
package com.telteno.fsav4mse.policymigration.version6to8.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsav4mse.policymigration.version6to8.PathUtils;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyMigrator;

import java.util.Collections;
import java.util.Set;

/**
 * Import rule that transfers a status value to the setting with the same oid.
 */
public final class StringValueImportRule implements StatusImportRule {
    private final String settingOid;

    /**
     * Constructs an import rule.
     *
     * @param oid oid of the status
     */
    public StringValueImportRule(final String oid) {
        settingOid = oid;
    }

    @Override
    public Set<String> getSourceOids() {
        return Collections.singleton(settingOid);
    }

    @Override
    public void migrate(FsaInternalApi fsa, Host host) {
        // With no MIB for the OID, getMibNode returns null and migrate writes nothing.
        MIBNode mibNode = getMibNode(fsa.getMIBManager(), settingOid);
        if (mibNode != null && !fsa.getPolicyManager().isOverridden(host, mibNode)) {
            SnmpVar statusValue = (SnmpVar) fsa.getStatusManager().getStatus(host, settingOid);
            // Unlike the match-list rule, an empty value is still copied; only null is skipped.
            if (statusValue != null) {
                fsa.getPolicyManager().setPolicy(host, mibNode,
                        makeFinal(statusValue));
                Message messageImportStatus = new Message(Message.INFO,
                        ResourceUtils.getResourceString("importSetting", new Object[]{mibNode.getName(), PathUtils.getPath(host)}),
                        ResourceUtils.getDefaultResourceString("importSetting", new Object[]{mibNode.getName(), PathUtils.getPath(host)}));
                fsa.getMessageManager().addMessage(PolicyMigrator.FSAV4MSE_MESSAGE_GROUP, messageImportStatus);

            }
        }
    }

    private MIBNode getMibNode(final MIBManager mibManager, final String oid) {
        MIB mib = mibManager.getMib(oid);
        if (mib != null) {
            // The node is looked up in the MIB's latest version only.
            return mib.getNode(oid, mib.getLatestVersion());
        } else {
            return null;
        }
    }

    /**
     * Keeps the value's own type and passes the fixed access flags true, true, false, false to
     * changeAccessRestriction; the result, not the input, is what gets stored.
     */
    private SnmpVar makeFinal(final SnmpVar oldVar) {
        return SnmpVar.changeAccessRestriction(oldVar, oldVar.getType(), true, true, false, false);
    }
}
