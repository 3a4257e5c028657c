package com.telteno.fsav4mse.scheduling;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuotedStringUtils {

    /** A field: quote()d text, which may hold commas, or any other run of characters but commas. */
    private static final Pattern FIELD = Pattern.compile("(?:\"(?:[^\"]|\"\")*\"|[^,])+");

    /**
     * Wraps in quotes and doubles inner quotes: a"b becomes "a""b".
     */
    public static String quote(String text) {
        return '"' + text.replaceAll("\"", "\"\"") + '"';
    }
    
    /**
     * Reverses quote(). Outer quotes are removed only when the text both starts and ends with one.
     */
    public static String unquote(String text) {
        return removeQuoteEscaping(removeSurroundingQuotes(text));
    }
    
    /**
     * Splits a comma-separated list, leaving the commas inside quote()d fields in place: "a,b",1
     * gives "a,b" and 1. Empty fields are dropped.
     */
    public static List<String> split(String text) {
        List<String> fields = new ArrayList<String>();
        Matcher matcher = FIELD.matcher(text);
        while (matcher.find()) {
            fields.add(matcher.group());
        }
        return fields;
    }

    private QuotedStringUtils() {
    }
    
    private static String removeQuoteEscaping(String text) {
        return text.replaceAll("\"\"", "\"");
    }

    private static String removeSurroundingQuotes(String text) {
        return text.replaceFirst("(?s)^\"(.*)\"$", "$1");
    }
}
