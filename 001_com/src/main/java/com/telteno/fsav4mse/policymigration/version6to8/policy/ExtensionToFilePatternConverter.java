/*
 * Stateless converter from a file extension to a wildcard pattern, for example "txt" to "*.txt". A
 * lone "." becomes "*.", not "*..". It is obtained through extensionsToFilePatterns.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Converter;

final class ExtensionToFilePatternConverter implements Converter<String, String> {
    private static final Converter<String, String> INSTANCE = new ExtensionToFilePatternConverter();

    static Converter<String, String> extensionsToFilePatterns() {
        return INSTANCE;
    }

    private ExtensionToFilePatternConverter() {
    }

    @Override
    public String convert(String extension) {
        // A null extension is rejected before any matching; an empty string gives "*.".
        AssertUtils.checkParamIsNotNull(extension);
        if (".".equals(extension)) {
            // The "." extension stands for files without an extension.
            return "*.";
        }
        return "*." + extension;
    }
}
