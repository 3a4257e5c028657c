/*
 * Derives current session property keys from two older ones whenever convert is called with one of
 * them: an English-locale flag becomes a language code, and a layout mode number becomes a UI mode
 * name. Any other key leaves the map unchanged.
 */
package com.telteno.fsa;

import java.util.Locale;
import java.util.Map;

final class CustomPropertyConverter implements PropertyConverter
{
    public void convert(Map properties, String keyName)
    {
        convertLocale(keyName, properties);
        convertGuiMode(keyName, properties);
    }

    /**
     * Acts only on fsa.session.locale.english. The value "true" sets the language to "en", any
     * other non-null value sets it to an empty string, and a missing value adds nothing. The
     * source key stays in the map.
     */
    private void convertLocale(String keyName, Map properties)
    {
        if(keyName.equals("fsa.session.locale.english"))
        {
            String value = (String) properties.get(keyName);

            if(value != null)
            {
                if(value.equals("true"))
                {
                    properties.put("fsa.session.locale.language", Locale.ENGLISH.getLanguage());
                }
                else
                {
                    properties.put("fsa.session.locale.language", "");
                }
            }
        }
    }

    /**
     * The value "1" gives "<advanced>", and any other non-null value gives "anti-virus"; for
     * example "0" and "2" both give "anti-virus".
     */
    private void convertGuiMode(String keyName, Map properties)
    {
        if(keyName.equals("fsa.ui.layoutMode"))
        {
            String value = (String) properties.get(keyName);

            if(value != null)
            {
                if(value.equals("1"))
                {
                    properties.put("fsa.ui.mode", "<advanced>");
                }
                else
                {
                    properties.put("fsa.ui.mode", "anti-virus");
                }
            }
        }
    }
}
