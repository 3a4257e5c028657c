/*
 * Pairs a comma-separated key list with a comma-separated value list by position. An empty value
 * slot, such as the middle of "1,,3" against keys "a,b,c", skips its key, giving a→1 and c→3 with
 * b unmapped.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class KeyTokenizer implements Debug {
       private static JTrace T = JTrace.CREATE_TRACE();

       private final Map map = new HashMap();

       /**
        * An empty key string makes the first nextToken throw NoSuchElementException. Values beyond
        * the last key overwrite that key: keys "a" and values "1,2" leave a→2.
        */
       public KeyTokenizer(String keys, String values) {
            StringTokenizer strk = new StringTokenizer(keys, ",");
            StringTokenizer strv = new StringTokenizer(values, ",", true);

            String key = strk.nextToken();
            String value;
            while (strv.hasMoreTokens()) {
                 if(!(value = strv.nextToken()).equals(",")) {
                     if(strv.hasMoreElements()) {
                         strv.nextToken();
                     }
                     map.put(key,value);
                 }
                 if ( strk.hasMoreElements() ) {
                     key = (String) strk.nextToken();
                 }
            }
       }

       /**
        * Returns null for a key that was never mapped, including one whose value slot was empty.
        */
       public String getValue(String key) throws NullPointerException
       {
            return (String) map.get(key);
       }
    }
