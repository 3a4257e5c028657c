package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;

import java.util.LinkedHashSet;

interface MatchListConverter {

    /**
     * Converts an old list from a single string value into a properly formatted list in a
     * set.
     */
    LinkedHashSet<String> convertList(String list);

    /**
     * Builds the migrated list from the old list and both default lists. Each implementation
     * decides whether user changes or new defaults win.
     */
    LinkedHashSet<String> mergePatterns(LinkedHashSet<String> oldList, LinkedHashSet<String> oldDefaultList, LinkedHashSet<String> newDefaultList);

    MatchListsTable.TypeColumn getMatchListType();

}
