/*
 * Base class for reading one SNMP status table of a host. The constructor resolves, once, the MIB
 * version used for the host and the table's entry node. The protected readers use them to turn a
 * row's fields into display strings or ints.
 */
package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

abstract class HostStatusTable {
    protected final FsaInternalApi fsa;
    protected final Host host;

    private final MIBTableEntry tableEntry;
    private final int mibVersion;

    HostStatusTable(final FsaInternalApi fsa, final Host host, final String statusTableOid)
            throws OldMibException {
        this.fsa = fsa;
        this.host = host;

        final MIB mib = fsa.getMIBManager().getMib(statusTableOid);
        // The version has to be known before the node lookup, because both the table node and its
        // entry are fetched per version.
        mibVersion = fsa.getStatusManager().getDomainMibVersion(mib, host);

        final MIBTable mibTable = (MIBTable) mib.getNode(statusTableOid, mibVersion);
        if (mibTable != null) {
            tableEntry = mibTable.getEntry(mibVersion);
        } else {
            // A missing table node at this version is reported as OldMibException, so no instance
            // ever exists without a tableEntry.
            throw new OldMibException();
        }
    }

    protected final String getVisualRepresentation(final Row row, final int fieldIndex) {
        // The column metadata and the row value share the same index, so the index constants of
        // subclasses must follow the MIB column order.
        final MIBLeaf mibColumn = (MIBLeaf) tableEntry.getChildAt(fieldIndex, mibVersion);

        final SnmpVar value = row.fieldAt(fieldIndex);

        return fsa.getStatusManager().getValueVisualRepresentation(mibColumn, value);
    }

    /**
     * Returns defaultValue for a null or non-SnmpInt field, and also for an SnmpInt whose
     * getIntValue throws.
     */
    protected final int getIntValue(final Row row, final int fieldIndex, final int defaultValue) {
        final SnmpVar value = row.fieldAt(fieldIndex);
        if (value instanceof SnmpInt) {
            try {
                return ((SnmpInt) value).getIntValue();
            } catch (FNumberFormatException e) {
                // see returning defaultValue below
            }
        }

        return defaultValue;
    }

    protected final String getSeverityVisualRepresentation(final Row row, final int fieldIndex) {
        // -1 serves both as the default and as the test, so a severity that is not an integer and
        // one that really holds -1 both show as "unknown".
        if (getIntValue(row, fieldIndex, -1) == -1) {
            return ResourceUtils.getResourceString("unknown");
        }

        return getVisualRepresentation(row, fieldIndex);
    }
}
