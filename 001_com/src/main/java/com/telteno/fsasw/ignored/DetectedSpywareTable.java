/*
 * Builds the spyware list for one host from that host's detected-spyware status table. The
 * inherited constructor fixes the host's MIB version and column layout. getSpywareRecords then
 * fetches the live table from the status manager and maps each non-cookie row to a
 * SpywareTableRecord through the inherited field readers. A row is flagged unsafe when its
 * action-done column holds "0" and the editor does not report its family as excluded at domain
 * level.
 */
package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

import java.util.ArrayList;
import java.util.List;

final class DetectedSpywareTable extends HostStatusTable {
    static final String DETECTED_SPYWARE_TABLE_OID =  "1.3.6.1.4.1.2213.38.2.300.100.1000.200.100";

    private static final int NAME_INDEX = 0;
    private static final int FAMILY_INDEX = 1;
    private static final int TYPE_INDEX = 2;
    private static final int SEVERITY_INDEX = 3;
    private static final int TIMESTAMP_INDEX = 4;
    private static final int ACTION_DONE_INDEX = 6;

    /**
     * Raw action-done value that marks a row on which no action was taken.
     */
    private static final String ACTION_DONE_NONE = "0";

    private final IgnoredSpywareEditor editor;

    DetectedSpywareTable(final FsaInternalApi fsa, final Host host, final IgnoredSpywareEditor editor)
            throws OldMibException {
        super(fsa, host, DETECTED_SPYWARE_TABLE_OID);
        this.editor = editor;
    }

    /**
     * Reads the status afresh on every call; a missing table yields an empty list rather than
     * null.
     */
    List<SpywareTableRecord> getSpywareRecords() {
        final List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();

        final Table table = (Table) fsa.getStatusManager().getStatus(host, DETECTED_SPYWARE_TABLE_OID);
        if (table != null) {
            selectSpywareRecordsFrom(table, spywareRecords);
        }

        return spywareRecords;
    }

    private void selectSpywareRecordsFrom(final Table table, final List<SpywareTableRecord> spywareRecords) {
        for (int i = 0; i < table.size(); ++i) {
            final Row row = table.rowAt(i);
            if (!isCookie(row)) {
                // Severity and timestamp fall back to -1 when the field is not an integer, while
                // their display strings are built separately from the same fields.
                spywareRecords.add(new SpywareTableRecord(getVisualRepresentation(row, FAMILY_INDEX),
                        getVisualRepresentation(row, TYPE_INDEX),
                        getIntValue(row, SEVERITY_INDEX, -1),
                        getSeverityVisualRepresentation(row, SEVERITY_INDEX),
                        host,
                        getSpywareStatus(row),
                        isUnsafe(row),
                        getIntValue(row, TIMESTAMP_INDEX, -1),
                        getVisualRepresentation(row, TIMESTAMP_INDEX)));
            }
        }
    }

    private boolean isUnsafe(final Row spywareRow) {
        return noAction(spywareRow) && !excluded(spywareRow);
    }

    private boolean excluded(final Row spywareRow) {
        final String name = getVisualRepresentation(spywareRow, FAMILY_INDEX);
        return editor.isSpywareExcludedOnDomainLevel(name);
    }

    private String getSpywareStatus(final Row spywareRow) {
        if (noAction(spywareRow)) {
            return ResourceUtils.getResourceString("noneAction");
        }

        return getVisualRepresentation(spywareRow, ACTION_DONE_INDEX);
    }

    /**
     * A missing action-done field counts as an action taken, so such a row is never unsafe and its
     * status is the field's visual representation.
     */
    private boolean noAction(final Row spywareRow) {
        final SnmpVar actionDoneField = spywareRow.fieldAt(ACTION_DONE_INDEX);
        return actionDoneField != null && ACTION_DONE_NONE.equals(actionDoneField.getValue());
    }

    /**
     * Compares the raw type text without regard to case, so "Cookie" and "COOKIE" rows are both
     * left out.
     */
    private boolean isCookie(final Row spywareRow) {
        return spywareRow.fieldAt(TYPE_INDEX).toString().equalsIgnoreCase("cookie");
    }
}
