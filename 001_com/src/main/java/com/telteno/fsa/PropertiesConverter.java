/*
 * Renames, drops or hands to a PropertyConverter the entries of a property map, following a
 * conversion table that the constructor loads. convert first asks shouldConvert whether the map
 * holds the table's KEY_PROPERTY key, and only then walks every table entry. Plain keys are
 * handled in place, while server location keys go through convertServerLocationProperty, which
 * moves every ".fsms"-suffixed variant of a key. The table is shared state: shouldConvert removes
 * KEY_PROPERTY from it.
 */
package com.telteno.fsa;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles converting of persistent properties.
 * Persistend properties could be converted between different versions.
 * Conversion table is defined in file PropertiesConversion<FROM_VERSION>_<TO_VERSION>.properties.
 * In this file must be defined property "KEY_PROPERTY". If KEY_PROPERTY doesn't exists in loaded properties
 * file, the loaded persistent properties are not converted.
 * It is also possible to define conversion method to PropertyConverter object. If this conversion method
 * is used it is represented as @CUSTOM string in conversion table.
 */
final class PropertiesConverter
{
    private final Map<String, String> convertion;
    private final PropertyConverter customConverter;
    private static final String CUSTOM = "@CUSTOM";

    PropertiesConverter(String from, String to, PropertyConverter converter)
    {
        this.customConverter = converter;
        // A missing resource throws IllegalArgumentException, so no converter is built without a
        // table.
        convertion = ResourceUtils.getPropertiesResourceAsMap("PropertiesConversion" + from + '_' + to + ".properties");

        if (convertion == null)
        {
            throw new IllegalArgumentException("PropertiesConversion" + from + '_' + to + ".properties not found");
        }//if(convertion == null)
    }

    void convert(Map<String, String> propertiesToConvert)
    {
        if ( shouldConvert(propertiesToConvert) )
        {
            Set<Map.Entry<String, String>> es = convertion.entrySet();
            for (Map.Entry<String, String> m : es)
            {
                String keyName = m.getKey();
                String newKeyName = m.getValue();
                if (!ServerLocation.isLocationProperty(keyName) && !ServerLocation.isLocationProperty(newKeyName))
                {
                    String value = propertiesToConvert.get(keyName);
                    // Table entries whose old key is absent from the map are skipped.
                    if ( value != null )
                    {
                        // Example: the table entry a.b=c.d turns {a.b=5} into {c.d=5}, while an
                        // entry a.b with an empty new key turns it into {}. For "@CUSTOM" the
                        // custom converter runs first, and the old key is still removed
                        // afterwards.
                        if(newKeyName != null && newKeyName.trim().length() > 0 )
                        {
                            if( newKeyName.equals(CUSTOM) )
                            {
                                customConverter.convert(propertiesToConvert, keyName);
                            }
                            else
                            {
                                propertiesToConvert.put(newKeyName, value);
                            }
                        }//if(newKeyName != null && newKeyName.trim().length() > 0 )
                        propertiesToConvert.remove(keyName);
                    }
                }
                else
                {
                    // Taken when either name is a server location property.
                    convertServerLocationProperty(keyName, newKeyName, propertiesToConvert);
                }
            }
        }
    }

    private boolean shouldConvert(Map propertiesToConvert)
    {
        String key = convertion.get("KEY_PROPERTY");
        // Removed so that the loop in convert never treats it as a key mapping.
        convertion.remove("KEY_PROPERTY");
        if(ServerLocation.isLocationProperty(key))
        {
            // For a location key, any map key that Pattern.matches against key + ".fsms*" is
            // enough.
            return containsMatchingKeys(propertiesToConvert, key + ".fsms*");
        }
        else
        {
            return propertiesToConvert.containsKey(key);
        }
    }

    private boolean containsMatchingKeys(Map propertiesToConvert, String pattern)
    {
        for(Object key : propertiesToConvert.keySet())
        {
            String keyName = (String)key;
            if(Pattern.matches(keyName, pattern))
            {
                return true;
            }
        }
        return false;
    }

    private static void convertServerLocationProperty(String keyName, String newKeyName, Map<String, String> propertiesToConvert)
    {
        // Collects old-to-new names first and changes the map only in the second loop, so the map
        // is not altered while its key set is being iterated.
        final String pattern = keyName + ".fsms*";

        final Map<String, String> oldNameToNewName = new HashMap<String, String>();

        for(Object key : propertiesToConvert.keySet())
        {
            final String oldName = (String)key;
            if(Pattern.matches(oldName, pattern))
            {
                final String newName;
                if(StringUtils.isNullOrEmpty(newKeyName))
                {
                    newName = null;
                }
                else
                {
                    // Keeps the last dot-separated part: old name K.fsms2 with new key N becomes
                    // N.fsms2, while a null or empty new key removes the old entry without a
                    // replacement.
                    final int suffixStart = oldName.lastIndexOf('.');
                    final String suffix = oldName.substring(suffixStart);
                    newName = newKeyName + suffix;
                }
                oldNameToNewName.put(oldName, newName);
            }
        }

        for(Map.Entry<String, String> entry : oldNameToNewName.entrySet())
        {
            final String oldName = entry.getKey();
            final String newName = entry.getValue();

            final String value = propertiesToConvert.get(oldName);
            propertiesToConvert.remove(oldName);

            if(newName != null)
            {
                propertiesToConvert.put(newName, value);
            }
        }
    }
}
