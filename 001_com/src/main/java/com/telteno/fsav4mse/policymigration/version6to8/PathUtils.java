/*
 * Builds slash-separated display paths for a domain and for a MIB node, in the order getPathToRoot
 * returns.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBNode;

import java.util.Arrays;
import java.util.List;

public final class PathUtils {

    public static String getPath(final Domain domain) {
        final StringBuilder builder = new StringBuilder();
        for (final Domain d : domain.getPathToRoot()) {
            // The separator is skipped while nothing has been written yet, so the path has no
            // leading slash.
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(d.toString());
        }
        return builder.toString();
    }

    public static String getPath(final MIBNode mibNode) {
        // just show path under settings tree
        final List<MIBNode> pathToRoot = Arrays.asList(mibNode.getPathToRoot());
        // Drops the first three path elements, so a, b, c, d, e becomes "d/e"; exactly three
        // elements give "", and fewer make subList throw IndexOutOfBoundsException.
        final List<MIBNode> pathToSettingsTree = pathToRoot.subList(3, pathToRoot.size());

        final StringBuilder builder = new StringBuilder();
        for (final MIBNode node : pathToSettingsTree) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(node.getName());
        }
        return builder.toString();
    }

    private PathUtils() {
    }

}
