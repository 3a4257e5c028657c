/*
 * Presents a backing map whose location property keys are kept per FSMS: get, put and remove add
 * ".fsms" and the current FSMS number to location keys and pass other keys unchanged. Writes go
 * straight to the backing map, which is not copied.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

final class ServerLocationPropertiesMap extends AbstractMap<String, String>
{
    private final Map<String, String> backingStore;
    /**
     * Null until setServerLocation is called; until then location keys get no suffix.
     */
    private ServerLocation serverLocation = null;

    ServerLocationPropertiesMap(final Map<String, String> backingStore)
    {
        if(backingStore == null)
        {
            throw new NullPointerException();
        }

        this.backingStore = backingStore;
    }

    @Override
    public int size()
    {
        return backingStore.size();
    }

    @Override
    public String get(final Object key)
    {
        final String name = convertName((String)key);
        return backingStore.get(name);
    }

    @Override
    public String put(final String key, final String value)
    {
        final String name = convertName(key);
        return backingStore.put(name, value);
    }

    @Override
    public String remove(final Object key)
    {
        final String name = convertName((String)key);
        return backingStore.remove(name);
    }

    /**
     * Exposes stored keys as they are, suffix included; inherited members that work through
     * entrySet, such as containsKey, see those raw keys.
     */
    @Override
    public Set<Map.Entry<String, String>> entrySet()
    {
        return backingStore.entrySet();
    }

    private String convertName(final String name)
    {
        if(ServerLocation.isLocationProperty(name))
        {
            return (name + getSuffix());
        }
        return name;
    }

    private String getSuffix()
    {
        if (serverLocation != null)
        {
            return ".fsms" + Integer.toString(serverLocation.getCurrentFsms());
        }
        return "";
    }

    void setServerLocation(final ServerLocation sl)
    {
        this.serverLocation = sl;
    }
}
