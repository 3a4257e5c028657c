/*
 * Reads line-oriented text from a stream and returns the lines that pass filtering, either in
 * order with duplicates (parseAsList) or as an unordered set without duplicates (parseAsSet). Both
 * collectors pull lines one at a time from parseLine, which skips unwanted lines and returns null
 * at end of stream. The one-argument forms skip blank lines and lines starting with "#".
 */
package com.telteno.common.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ListFileParser {
    private static final String DEFAULT_COMMENT_PREFIX = "#";

    public static List<String> parseAsList(InputStream stream) throws IOException {
        return parseAsList(stream, true, DEFAULT_COMMENT_PREFIX);
    }

    public static List<String> parseAsList(InputStream stream, boolean skipEmptyLines, String commentPrefix) throws IOException {
        // The stream is wrapped but not closed here, so the caller keeps ownership of it.
        DataInputStream in = new DataInputStream(stream);
        List<String> list = new ArrayList<String>();
        String line;
        while ((line = parseLine(in, skipEmptyLines, commentPrefix)) != null) {
            list.add(line);
        }
        return list;
    }

    public static Set<String> parseAsSet(InputStream stream) throws IOException {
        return parseAsSet(stream, true, DEFAULT_COMMENT_PREFIX);
    }

    private static Set<String> parseAsSet(InputStream stream, boolean skipEmptyLines, String commentPrefix) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        Set<String> set = new HashSet<String>();
        String line;
        while ((line = parseLine(in, skipEmptyLines, commentPrefix)) != null) {
            set.add(line);
        }
        return set;
    }

    private static String parseLine(DataInputStream in, boolean skipEmptyLines, String commentPrefix) throws IOException {
        String line;
        // readLine ends a line at \n, \r or \r\n and returns null at end of stream, which ends the
        // caller's loop.
        while ((line = in.readLine()) != null) {
            // A line is returned when blank lines are kept or it has non-whitespace content, and
            // it does not start with the prefix. A null prefix turns comment skipping off. The
            // prefix test runs on the untrimmed line, so "  # note" is kept, and returned lines
            // keep their surrounding whitespace.
            if (!skipEmptyLines || line.trim().length() > 0) {
                if (commentPrefix == null || !line.startsWith(commentPrefix)) {
                    break;
                }
            }
        }
        return line;
    }

    private ListFileParser() {
    }
}
