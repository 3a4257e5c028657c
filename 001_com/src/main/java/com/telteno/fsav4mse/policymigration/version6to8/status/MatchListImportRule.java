/*
 * Turns a status value holding e-mail addresses into a named match list in a shared policy table,
 * then points a target setting at that list. migrate looks up the target MIB node, skips hosts
 * where that setting is overridden, and reads the source status. It adds a list only if no list of
 * that name exists yet, then stores the list name as the setting and posts an info message. Both
 * OIDs are fixed at construction, and getSourceOids reports only the source one, which a listener
 * can match against changed statuses.
 */
package com.telteno.fsav4mse.policymigration.version6to8.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageManagerInt;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsav4mse.policymigration.version6to8.Active;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;
import com.telteno.fsav4mse.policymigration.version6to8.PathUtils;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyMigrator;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;

import java.util.Collections;
import java.util.Set;

/**
 * StatusImportRule that makes a MatchList from a status value.
 */
public final class MatchListImportRule implements StatusImportRule {
    /**
     * Status OID that migrate reads; it is the one OID that getSourceOids reports.
     */
    private final String sourceOid;
    /**
     * OID of the setting that receives the list name; it also keys the resource strings for the
     * list's name and description.
     */
    private final String targetOid;

    /**
     * Constructs a rule that makes a match list from a status value.
     *
     * @param newSourceOid status oid
     * @param newTargetOid mib oid
     */
    public MatchListImportRule(String newSourceOid, String newTargetOid) {
        sourceOid = newSourceOid;
        targetOid = newTargetOid;
    }

    @Override
    public Set<String> getSourceOids() {
        // One-element set, which the listener compares against a batch's changed OIDs.
        return Collections.singleton(sourceOid);
    }

    @Override
    public void migrate(FsaInternalApi fsa, Host host) {
        MIBNode targetMibNode = PolicyUtils.getMibNode(fsa, targetOid);
        // A missing MIB node, or a setting already overridden on this host, ends the migration
        // with nothing written, so existing host-level values are kept.
        if (targetMibNode != null && !fsa.getPolicyManager().isOverridden(host, targetMibNode)) {
            SnmpVar emailList = (SnmpVar) fsa.getStatusManager().getStatus(host, sourceOid);
            // Null or empty status values are ignored; only a non-empty value becomes a list.
            if (emailList != null && !StringUtils.isNullOrEmpty(emailList.getValue())) {
                // Fetches the host's match-lists table and asks for it to be created if absent, so
                // addMatchList has a table to write to.
                RITable matchLists = fsa.getPolicyManager().getPolicyTable(host, "1.3.6.1.4.1.2213.20.1.100.40.10", PolicyManager.CreateTable.CREATE_TABLE);
                MatchListsTable matchListsTable = new MatchListsTable(matchLists);
                // The list name comes from resources keyed by the target OID, so each target
                // setting gets its own list name.
                String listName = ResourceUtils.getResourceString("listNameFor_" + targetOid);
                // findList gives -1 when no list has this name; an existing list is left untouched
                // and reused, so repeated migrations add no duplicates.
                if (matchListsTable.findList(listName) == -1) {
                    matchListsTable.addMatchList(fsa, Active.ENABLED,
                            listName, MatchListsTable.TypeColumn.EMAIL_ADDRESSES,
                            emailList.getValue(),
                            ResourceUtils.getResourceString("descriptionFor_" + targetOid));
                }
                // Runs whether the list was just added or already existed.
                fsa.getPolicyManager().setPolicy(host, targetMibNode, PolicyUtils.snmpString(listName));
                addMessage(fsa.getMessageManager(), targetMibNode, host);
            }
        }
    }

    /**
     * Posts one INFO message naming the setting and the host's path, built from both the localized
     * and the default resource string, into the migrator's message group.
     */
    private void addMessage(MessageManagerInt messageManager, MIBNode mibNode, Host host) {
        Message messageImportStatus = new Message(Message.INFO,
                ResourceUtils.getResourceString("importSetting", new Object[]{mibNode.getName(), PathUtils.getPath(host)}),
                ResourceUtils.getDefaultResourceString("importSetting", new Object[]{mibNode.getName(), PathUtils.getPath(host)}));
        messageManager.addMessage(PolicyMigrator.FSAV4MSE_MESSAGE_GROUP, messageImportStatus);

    }
}
