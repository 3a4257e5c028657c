package com.telteno.fsa;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.util.Locale;
import java.util.Properties;

/**
 * Converts the locale setting of old profile files
 * to the format that newer FSA versions use.
 */
final class LocaleConverter implements Debug {
    final static JTrace T = JTrace.CREATE_TRACE(); /* Traces */

    /**
     * Empty constructor. Nothing needs to be initialised.
     */
    public LocaleConverter() {
    }

    /**
     * Converts the given property field in the Properties object to
     * correspond new FSA.
     * @param properties The properties object including the new property
     *                   fields from user property file
     * @param propertyToConvert The property field that is value of a key
     *                          in the property-name map.
     * @param from The version of the old (converted) profile
     * @param to The version of the newest supported profile
     */
    public final void convert(Properties properties,
                              String propertyToConvert,
                              String from, String to) {
        if (from != null && to != null) {
            // Only the 4.40 to 5.10 conversion is handled; any other pair, or a null version,
            // leaves properties unchanged.
            if (from.equals("4.40") && to.equals("5.10")) {
                String value = (String) properties.get(propertyToConvert);
                // If value == null, the property just didn't exist in old
                // FSA, so no need to perform any kind of translation.
                if (value != null) {
                    // The old value is read as a flag: exactly "true" selects English, and
                    // anything else stores an empty language. The old key is left in place.
                    if (value.equals("true")) {
                        properties.put("fsa.session.locale.language",
                                       Locale.ENGLISH.getLanguage());
                    } else {
                        properties.put("fsa.session.locale.language", "");
                    }
                }
            }
        }
    }
}
