package com.telteno.common.text;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * MessageFormat helper methods.
 */
public final class MessageFormatUtils {
    /**
     * Formats a message with given arguments. Before formatting, single quotes
     * in the string are duplicated (because normally single quotes are translated
     * into something else in <code>MessageFormat</code>). So single quotes in
     * the message string come out intact.
     * 
     * @param msg the message string with to-be arguments.
     * @param arguments the arguments to replace {0}, {1}, etc
     * 
     * @return the formatted message
     */
    public static String formatPreservingQuotes(String msg, Object... arguments) {
        // The default locale is read on each call, so a later change to it takes effect.
        return formatPreservingQuotes(msg, Locale.getDefault(), arguments);
    }

    /**
     * Formats a message with given arguments. Before formatting, single quotes
     * in the string are duplicated (because normally single quotes are translated
     * into something else in <code>MessageFormat</code>). So single quotes in
     * the message string come out intact.
     * 
     * @param msg the message string with to-be arguments.
     * @param locale the locale used for formatting
     * @param arguments the arguments to replace {0}, {1}, etc
     * 
     * @return the formatted message
     */
    public static String formatPreservingQuotes(String msg, Locale locale,
            Object... arguments) {
        // Example: "Can't open {0}" becomes "Can''t open {0}" and formats as "Can't open x". Since
        // every quote is doubled, quotes can no longer escape braces, and "'{0}'" still
        // substitutes to "'x'".
        MessageFormat temp = new MessageFormat(preserveQuotes(msg), locale);
        return temp.format(arguments);
    }
    
    private static String preserveQuotes(String msg) {
        return msg.replaceAll("'", "''");
    }
    
    private MessageFormatUtils() {}
}
