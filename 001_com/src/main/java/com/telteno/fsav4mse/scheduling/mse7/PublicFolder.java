/*
 * Holds a public folder name with a recursive flag and converts lists of them to and from text
 * with one folder per line, in the form "name",1 or "name",0.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.fsav4mse.scheduling.QuotedStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PublicFolder { 

    /**
     * The whole line must match. Group 1 is the text between the outer quotes and group 2 is the
     * flag digit; the greedy name group lets a name containing quotes read back whole.
     */
    private static final Pattern SERIALIZED_PUBLIC_FOLDER_PATTERN = Pattern.compile("\"(.+)\",([01])");

    public static List<PublicFolder> deserializeFolders(String publicFolders) {
        List<PublicFolder> firstLevelFolders = new ArrayList<PublicFolder>();
        // Lines that do not match, including empty lines, are skipped. For example,
        // "\"Inbox\",1\nbad" gives one folder named Inbox that is recursive.
        for (String publicFolder : publicFolders.split("\n")) {
            Matcher matcher = SERIALIZED_PUBLIC_FOLDER_PATTERN.matcher(publicFolder);
            if (matcher.matches()) {
                firstLevelFolders.add(new PublicFolder(matcher.group(1), convertStringToBoolean(matcher.group(2))));
            }
        }

        return firstLevelFolders;
    }

    public static String serializeFolders(List<PublicFolder> folders) {
        StringBuilder result = new StringBuilder();

        for (PublicFolder folder : folders) {
            if (0 < result.length()) {
                result.append("\n");
            }

            // The name is written between plain quotes with no escaping, which is the form the
            // pattern reads back.
            result.append("\"").append(folder.getName()).append("\"");
            result.append(",");
            result.append(convertBooleanToString(folder.isRecursive()));

        }

        return result.toString();
    }

    private static boolean convertStringToBoolean(String oneZeroString) {
        return oneZeroString.equals("1");
    }

    private static String convertBooleanToString(boolean isRecursive) {
        return isRecursive ? "1" : "0";
    }
    private String name = null;
    private boolean recursive = true;

    PublicFolder(String name, boolean recursive) {
        this.name = name;
        this.recursive = recursive;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    boolean isRecursive() {
        return recursive;
    }

    void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public String toString() {
        // The name is quoted through QuotedStringUtils here rather than with the plain quotes that
        // serializeFolders writes.
        return QuotedStringUtils.quote(name) + ',' + convertBooleanToString(recursive);
    }
}
