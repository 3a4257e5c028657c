/*
 * Answers reads for the default properties: get, containsKey, size and entrySet read the three
 * maps given to the constructor, while remove and the inherited put refuse changes.
 * setServerLocation supplies the ServerLocation whose current FSMS number and protocol type choose
 * the key suffixes; until it is called, both suffixes are empty.
 */
package com.telteno.fsa;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.comm.ServerLocation;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of default properties. Server location properties are looked up with the
 * suffix of the current FSMS and, failing that, in temporary, persistent and default values,
 * also with the protocol suffix of the current server location.
 */
final class ServerLocationDefaultPropertiesMap extends AbstractMap<String, String>
{
    private final Map<String, String> defaultValues;
    private final Map<String, String> persistentValues;
    private final Map<String, String> temporaryValues;
    private ServerLocation serverLocation = null;

    ServerLocationDefaultPropertiesMap(final Map<String, String> defaultValues,
                                       final Map<String, String> persistentValues,
                                       final Map<String, String> temporaryValues)
    {
        // All three maps are required; any null one throws NullPointerException.
        if(defaultValues == null || persistentValues == null || temporaryValues == null)
        {
            throw new NullPointerException();
        }

        // Unmodifiable views, not copies, so later changes made through the caller's maps are
        // visible here.
        this.defaultValues = Collections.unmodifiableMap(defaultValues);
        this.persistentValues = Collections.unmodifiableMap(persistentValues);
        this.temporaryValues = Collections.unmodifiableMap(temporaryValues);
    }

    /**
     * Counts only default values; size and entrySet leave out temporary and persistent values,
     * though get and containsKey can find them for location keys.
     */
    @Override
    public int size()
    {
        return defaultValues.size();
    }

    /**
     * Non-location keys are read from the defaults only. For a location key K with current FSMS 2
     * and HTTP, the lookups are K.fsms2 in the defaults, then K in temporary, persistent and
     * default values, then K.http in that same order; the first non-null value wins, otherwise the
     * result is null.
     */
    @Override
    public String get(final Object key)
    {
        String name = (String)key;
        final String origName = name;
        final boolean isLocationProperty = ServerLocation.isLocationProperty(name);

        if (isLocationProperty)
        {
            name = convertName(name);
        }

        String value = defaultValues.get(name);

        if(value == null && isLocationProperty)
        {
            value = getDefaultValue(origName);   // indexed properties
            if(value == null)
            {
                name = origName + getProtocolSuffix();
                value = getDefaultValue(name);
                // a hack to support old property values for non-indexed values. E.g. fsa.comm.PackagePollingPeriod.2
                if(value == null && origName.startsWith("fsa.comm.PackagePollingPeriod"))
                {
                    // Only when the text after the prefix parses as an int is the bare prefix with
                    // the protocol suffix tried; otherwise FNumberFormatException is swallowed and
                    // value stays null.
                    try
                    {
                        IntegerUtils.parseInt(origName.substring("fsa.comm.PackagePollingPeriod".length()));
                        name = "fsa.comm.PackagePollingPeriod" + getProtocolSuffix();
                        value = getDefaultValue(name);
                    }
                    catch(final FNumberFormatException e)
                    {
                        // suffix is not a number
                    }
                }
            }
        }
        return value;
    }

    /**
     * Temporary values win over persistent ones, and persistent ones win over defaults.
     */
    private String getDefaultValue(final String name)
    {
        String value = temporaryValues.get(name);
        if (value == null)
        {
            value = persistentValues.get(name);
        }

        if (value == null)
        {
            value = defaultValues.get(name);
        }
        return value;
    }

    @Override
    public boolean containsKey(final Object key)
    {
        return (get(key) != null);
    }

    @Override
    public String remove(final Object key)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet()
    {
        return defaultValues.entrySet();
    }

    private String convertName(final String name)
    {
        return (name + getSuffix());
    }

    private String getSuffix()
    {
        if (serverLocation != null)
        {
            return ".fsms" + Integer.toString(serverLocation.getCurrentFsms());
        }
        return "";
    }

    /**
     * ".http" for HTTP_PROTOCOL, ".file" for any other type, and empty when there is no server
     * location.
     */
    private String getProtocolSuffix()
    {
        if(serverLocation == null)
        {
            return "";
        }
        if(serverLocation.getServerLocationType() == ServerLocation.HTTP_PROTOCOL)
        {
            return ".http";
        }

        return ".file";
    }

    void setServerLocation(final ServerLocation sl)
    {
        this.serverLocation = sl;
    }
}
