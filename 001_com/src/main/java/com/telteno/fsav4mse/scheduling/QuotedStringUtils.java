package com.telteno.fsav4mse.scheduling;

public final class QuotedStringUtils {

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
    
    private QuotedStringUtils() {
    }
    
    private static String removeQuoteEscaping(String text) {
        return text.replaceAll("\"\"", "\"");
    }

    private static String removeSurroundingQuotes(String text) {
        return text.replaceFirst("(?s)^\"(.*)\"$", "$1");
    }
}
