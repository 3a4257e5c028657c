/*
 * Pairs comma-separated keys with comma-separated values by position and returns the value for a
 * key.
 */
package com.telteno.fspmc.ui.common.fsii;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

final class KeyTokenizer {

    private final Map map = new HashMap();

    KeyTokenizer(String keys, String values) {

        final StringTokenizer strk = new StringTokenizer(keys, ",");
        final StringTokenizer strv = new StringTokenizer(values, ",", true);

        String key = strk.nextToken();
        String value;

        // For keys "a,b,c" and values "1,,3": a=1 and c=3, while an empty field maps nothing, so
        // getValue("b") is null. An empty keys string throws at the first nextToken.
        while (strv.hasMoreTokens()) {
            value = strv.nextToken();
            if (!value.equals(",")) {
                if (strv.hasMoreElements()) strv.nextToken();
                map.put(key,  value);
            }
            if (strk.hasMoreElements()) key = strk.nextToken();
        }
    }

    public String getValue(String key) {
        return (String)map.get(key);
    }
}
