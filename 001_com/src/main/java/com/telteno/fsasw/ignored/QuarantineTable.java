/*
 * Reads the host's quarantine status table through the status manager and turns each row that
 * holds a spyware object, other than a cookie, into a SpywareTableRecord. getSpywareRecords
 * fetches the table, selectSpywareRecordsFrom walks its rows in order, and isSpywareAndNotCookie
 * decides which rows are kept. The index constants name the row fields read. The fsa and host used
 * come from the HostStatusTable base, which the constructor sets up with the same table OID.
 */
package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class QuarantineTable extends HostStatusTable {
    /**
     * Field positions inside a table row, passed to fieldAt and to the base-class getters.
     */
    private static final int QUARANTINING_TIME_INDEX = 2;
    private static final int OBJECT_TYPE_INDEX = 4;
    private static final int SPYWARE_TYPE_INDEX = 9;
    private static final int NAME_INDEX = 10;
    private static final int FAMILY_INDEX = 11;
    private static final int SEVERITY_INDEX = 12;

    /**
     * Value in the object-type field that marks a row as spyware; rows with any other type are
     * skipped.
     */
    private static final int SPYWARE_OBJECT_TYPE = 3;

    static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";

    QuarantineTable(FsaInternalApi fsa, Host host)
            throws OldMibException {
        super(fsa, host, QUARANTINE_TABLE_OID);
    }

    public Collection<SpywareTableRecord> getSpywareRecords() {
        List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();

        // The status is cast to Table, so the status for this OID must be a Table or null for the
        // cast to succeed.
        Table table = (Table) fsa.getStatusManager().getStatus(host, QUARANTINE_TABLE_OID);

        // When the host has no status, the result is an empty list rather than null.
        if (table != null) {
            selectSpywareRecordsFrom(table, spywareRecords);
        }

        return spywareRecords;
    }

    private void selectSpywareRecordsFrom(Table table, List<SpywareTableRecord> records) {
        for (int i = 0; i < table.size(); i++) {
            Row row = table.rowAt(i);
            if (isSpywareAndNotCookie(row)) {
                // The family field is passed as the record's name. -1 is handed to getIntValue as
                // the default for severity and quarantining time. The unsafe flag is false and the
                // status is the same resource string for every record.
                records.add(new SpywareTableRecord(
                        getVisualRepresentation(row, FAMILY_INDEX),
                        getVisualRepresentation(row, SPYWARE_TYPE_INDEX),
                        getIntValue(row, SEVERITY_INDEX, -1),
                        getSeverityVisualRepresentation(row, SEVERITY_INDEX),
                        host,
                        ResourceUtils.getResourceString("inQaurantineAction"),
                        false,
                        getIntValue(row,
                        QUARANTINING_TIME_INDEX,
                        -1),
                        getVisualRepresentation(row,
                        QUARANTINING_TIME_INDEX)));
            }
        }
    }

    private boolean isSpywareAndNotCookie(Row row) {
        // An FNumberFormatException while reading the fields counts as not spyware, so the row is
        // dropped instead of failing the whole scan.
        try {
            int objectType = ((SnmpInt) row.fieldAt(OBJECT_TYPE_INDEX)).getIntValue();
            String spywareType = row.fieldAt(SPYWARE_TYPE_INDEX).toString();

            // The cookie test ignores case, so "Cookie" and "COOKIE" are excluded as well.
            return ((objectType == SPYWARE_OBJECT_TYPE) && !spywareType.equalsIgnoreCase("cookie"));
        } catch (FNumberFormatException ex) {
            return false;
        }
    }
}
