/*
 * Match list converter for keywords: the old list is split on runs of whitespace, commas or
 * semicolons into an ordered set without duplicates, and merging keeps the old list as it is.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.common.lang.StringUtils;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;

import java.util.LinkedHashSet;
import java.util.regex.Pattern;

class MassMailerWormsConverter implements MatchListConverter {

    static final MatchListConverter INSTANCE = new MassMailerWormsConverter();
    private static final Pattern EXTENSION_LIST_SEPARATOR_PATTERN = Pattern.compile("[\\s,;]+");


    private MassMailerWormsConverter() {
    };

    public LinkedHashSet<String> convertList(String list) {
        return new LinkedHashSet<String>(StringUtils.parseSeparatedValuesAsList(list,
                                                                                EXTENSION_LIST_SEPARATOR_PATTERN));
    }

    /**
     * Both default lists are ignored, and a new set is returned, so changing the result does not
     * alter oldList.
     */
    public LinkedHashSet<String> mergePatterns(LinkedHashSet<String> oldList, LinkedHashSet<String> oldDefaultList, LinkedHashSet<String> newDefaultList) {
        return new LinkedHashSet<String>(oldList);
    }

    public MatchListsTable.TypeColumn getMatchListType() {
        return MatchListsTable.TypeColumn.KEYWORDS;
    }

}
