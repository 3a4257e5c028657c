package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;

import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/**
 * Base type for file pattern and file extension list converters.
 *
 */
abstract class FileListConverter implements MatchListConverter {

    /**
     * A run of any whitespace, commas and semicolons counts as one separator.
     */
    protected static final Pattern EXTENSION_LIST_SEPARATOR_PATTERN = Pattern.compile("[\\s,;]+");


    protected FileListConverter() {
    }

    /**
     * Keeps the user's changes while switching defaults. Example: old {a,b,x}, old default
     * {a,b,c}, new default {a,d,c} gives added {x}, removed {c}, result {x,a,d}.
     */
    public LinkedHashSet<String> mergePatterns(LinkedHashSet<String> oldList, LinkedHashSet<String> oldDefaultList, LinkedHashSet<String> newDefaultList) {
        // Construct a list of added and removed items compared to default
        LinkedHashSet<String> addedPatterns = new LinkedHashSet<String>(oldList);
        addedPatterns.removeAll(oldDefaultList);
        LinkedHashSet<String> removedPatterns = new LinkedHashSet<String>(oldDefaultList);
        removedPatterns.removeAll(oldList);
        // Combine new default values with slight modifications (add custom list items, remove custom list removals)
        LinkedHashSet<String> newList = new LinkedHashSet<String>(addedPatterns);
        newList.addAll(newDefaultList);
        // Removal comes after addAll, so an item the user removed stays out even if the new
        // default still has it.
        newList.removeAll(removedPatterns);
        return newList;
    }

    public MatchListsTable.TypeColumn getMatchListType() {
        return MatchListsTable.TypeColumn.FILE_PATTERNS;
    }

}
