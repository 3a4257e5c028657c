/*
 * Builds a sorted, comma-separated list of a host's hotfix IDs from the rows of every configured
 * hotfix status table. getValue separates "not known yet" from "known to have none". It returns
 * null while the host is new or the initial status loading is incomplete, and an empty string when
 * loading is done and no IDs were found. getVisualValueRepresentation turns null into NA, the
 * empty string into the "noHotfixes" resource, and passes a list through unchanged.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.AbstractHostProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HotfixesHostProperty extends AbstractHostProperty {

    private final Set<Oid> hotfixTableOids;

    public HotfixesHostProperty(final FspmcApi fspmc, final String name, final String id,
                                final Map<Oid, Oid> hotfixOidsToThemselves) {
        super(fspmc, name, id);

        // Only the map's keys are used, as the set of table OIDs. keySet is a view, so later
        // changes to the passed map show up here.
        hotfixTableOids = hotfixOidsToThemselves.keySet();
    }

    /**
     * @return String containing comma-separated list of hotfix IDs
     */
    @Override
    public String getValue(final Host host) {

        List<String> hotfixIds = new ArrayList<String>();

        for (Oid hotfixTableOid : hotfixTableOids) {
            addHotfixes(hotfixIds, host, hotfixTableOid);
        }

        if (hotfixIds.isEmpty()) {

            boolean hostIsNew = fspmc.getCommManagerPrv().getHostConnectionStatusService().isHostNew(host);
            boolean statusLoadingComplete = fspmc.getStatusManagerPrv().isInitialStatusLoadingComplete();

            // An empty result this early means the data is incomplete, not that the host has no
            // hotfixes, so null is returned.
            if (hostIsNew || !statusLoadingComplete) {
                return null;
            } else {
                return "";
            }
        } else {
            // The sort compares strings, so "KB10" comes before "KB9".
            Collections.sort(hotfixIds);

            StringBuilder builder = new StringBuilder();
            for (String hotfixId : hotfixIds) {
                // A separator goes before every ID except the first, so ["A", "B"] becomes "A, B".
                if (builder.length() != 0) {
                    builder.append(", ");
                }
                builder.append(hotfixId);
            }
            return builder.toString();
        }
    }

    @Override
    public String getVisualValueRepresentation(final Host host) {

        String value = getValue(host);

        if (value == null) {
            return NA;
        } else if (value.isEmpty()) {
            return ResourceUtils.getResourceString("noHotfixes");
        } else {
            return value;
        }
    }

    private void addHotfixes(final List<String> hotfixIds, final Host host, final Oid hotfixTableOid) {

        // A status that is missing or is not a Table contributes no hotfixes.
        Table table = getStatusTable(host, hotfixTableOid);

        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                Row row = table.rowAt(i);

                // Rows without fields are skipped.
                if (row.size() >= 1) {

                    SnmpVar value = row.fieldAt(1);

                    // The visible value is preferred over the raw value. A row where both are null
                    // adds nothing.
                    if (value.getVisibleValue() != null) {
                        hotfixIds.add(value.getVisibleValue());
                    } else if (value.getValue() != null) {
                        hotfixIds.add(value.getValue());
                    }
                }
            }
        }
    }

    private Table getStatusTable(final Host host, final Oid oid) {

        ExtendedVar statusVar = fspmc.getStatusManagerPrv().getStatus(host, oid.getNumberedString());

        if (statusVar instanceof Table) {
            return (Table) statusVar;
        } else {
            return null;
        }
    }
}
