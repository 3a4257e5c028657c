package com.telteno.commons.mib;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

public final class MibUtils {
    // Joins the values of the given index columns with ", "; missing fields become empty strings.
    public static final String createRowName(Row row, int[] indexColumns) {
        // indexColumns needs at least one entry, or this throws ArrayIndexOutOfBoundsException.
        SnmpVar field = row.fieldAt(indexColumns[0]);
        StringBuilder name = new StringBuilder(field != null ? field.toString() : "");
        final int indexNum = indexColumns.length;
        // Starting at 1 puts separators only between values, so two columns give "a, b".
        for (int i = 1; i < indexNum; i++) {
            field = row.fieldAt(indexColumns[i]);
            name.append(", ").append(field != null ? field.toString() : "");
        }
        return name.toString();
    }
    
    private MibUtils() {
        // Prevents instantiation
    }
}
