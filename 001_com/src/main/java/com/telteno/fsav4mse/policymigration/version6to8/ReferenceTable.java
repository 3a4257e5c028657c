package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.fsav4mse.policymigration.version6to8.policy.TableEntry;

/**
 * Implementations throw when a default name is given but its row is absent.
 */
public interface ReferenceTable {

    /**
     * Finds the name of the row matching the entry's migrated name, falling back to its default name.
     *
     * @param entry the table entry
     * @return the name of the matching row or null if no row was found
     */
    String findTableEntry(final TableEntry entry);
}
