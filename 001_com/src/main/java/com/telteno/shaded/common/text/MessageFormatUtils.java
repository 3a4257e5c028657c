package com.telteno.shaded.common.text;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Helper methods for MessageFormat.
 */
public final class MessageFormatUtils {

    /**
     * Returns formatted message string.
     * In contrary to MessageFormat methods, 
     * single quotes in the message are not
     * being "consumed", they are displayed in output string.
     * E.g. formatPreservingQuotes("it's {0}", new Object[] { "x" }) returns "it's x".
     * 
     * @param   msg   the formatted message
     * @param   arguments   the args for the format
     * @return  the formatted message as a string
     */
    public static String formatPreservingQuotes(String msg, Object[] arguments) {
        // Uses the JVM default locale at call time, which affects how numbers and dates in the
        // arguments are formatted.
        return formatPreservingQuotes(msg, arguments, Locale.getDefault());
    }

    /**
     * Returns formatted message string.
     * In contrary to MessageFormat methods, 
     * single quotes in the message are not
     * being "consumed", they are displayed in output string.
     * E.g. formatPreservingQuotes("it's {0}", new Object[] { "x" }, locale) returns "it's x".
     * 
     * @param   msg   the formatted message
     * @param   arguments   the args for the format
     * @param   locale the locale to be used
     * @return  the formatted message as a string
     */
    public static String formatPreservingQuotes(String msg, Object[] arguments, Locale locale) {
        // Doubling every quote makes MessageFormat print quotes literally, so quoted literal
        // sections are impossible. E.g. "'{0}'" with "x" gives "'x'", not "{0}".
        MessageFormat temp = new MessageFormat(preserveQuotes(msg), locale);
        return temp.format(arguments);
    }

    /**
     * Replaces all single quotes to two quotes.
     */
    private static String preserveQuotes(String msg) {
        // replaceAll treats its arguments as regex and replacement, where a quote has no special
        // meaning. A null msg throws NullPointerException.
        return msg.replaceAll("'", "''");
    }

    /** Disallow instance creation. */
    private MessageFormatUtils() { }
}
