/*
 * Parses an old file pattern list string into an ordered set, split on the shared separator
 * pattern with each pattern kept unchanged, so duplicates collapse and first-seen order stays.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.common.lang.StringUtils;

import java.util.LinkedHashSet;

final class FilePatternListConverter extends FileListConverter {

    static final MatchListConverter INSTANCE = new FilePatternListConverter();


    private FilePatternListConverter() {
    }

    public LinkedHashSet<String> convertList(String list) {
        return new LinkedHashSet<String>(StringUtils.parseSeparatedValuesAsList(list,
                                                                                EXTENSION_LIST_SEPARATOR_PATTERN));
    }

}
