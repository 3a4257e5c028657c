/*
 * Turns an old extension list string into a set of file patterns: the string is split on runs of
 * whitespace, commas or semicolons, and each extension becomes a pattern, while merging and the
 * match list type come from FileListConverter.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;

import java.util.LinkedHashSet;
import java.util.List;

final class FileExtensionListConverter extends FileListConverter {

    static final MatchListConverter INSTANCE = new FileExtensionListConverter();


    private FileExtensionListConverter() {
    }

    public LinkedHashSet<String> convertList(String list) {
        // Each extension is converted to a pattern, and the LinkedHashSet then drops duplicate
        // patterns while keeping first-seen order.
        List<String> extensionList = StringUtils.parseSeparatedValuesAsList(list,
                                                                            EXTENSION_LIST_SEPARATOR_PATTERN);
        // Convert extensions to patterns
        return new LinkedHashSet<String>(FCollections.convert(extensionList,
                                                              ExtensionToFilePatternConverter.extensionsToFilePatterns()));
    }

}
