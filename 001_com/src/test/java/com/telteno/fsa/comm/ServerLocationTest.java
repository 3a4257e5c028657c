/*
 * Checks ServerLocation, which reads a numbered server address and an optional display name from a
 * PropertiesStore. It completes the address with the shipped defaults for connecting, shows it as
 * typed, and can find a location by its shown text. The store layers the shipped defaults under a
 * persistent map and an empty third map.
 */
package com.telteno.fsa.comm;

import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerLocationTest {

    /**
     * Layers the persistent entries over the shipped default values, and passes an empty map as
     * the third layer.
     */
    private static PropertiesStore createStore(Map<String, String> persistent) {
        Map<String, String> defaults =
            ResourceUtils.getPropertiesResourceAsMap(ServerLocation.class, "/com/telteno/fsa/DefaultPropertyValues.properties");
        return new MapPropertiesStore(defaults, persistent, new HashMap<String, String>());
    }

    @Test
    void httpAddressIsCompletedWithTheDefaultsAndShownWithoutThem() {
        Map<String, String> persistent = new HashMap<String, String>();
        persistent.put("fsa.comm.fsms1", "http://server");
        persistent.put("fsa.comm.fsms2", "http://server:8080/path");
        persistent.put("fsa.comm.name.fsms2", "Test");
        PropertiesStore store = createStore(persistent);

        ServerLocation first = new ServerLocation(store, 1);
        ServerLocation second = new ServerLocation(store, 2);

        assertEquals(ServerLocation.HTTP_PROTOCOL, first.getServerLocationType());
        // An http address with no port and no path gets port 80 and the default path from the
        // defaults.
        assertEquals("http://server:80/fsms/fsmsh.dll", first.getServerLocationName());
        // toString shows the address as it was typed, without the completed parts.
        assertEquals("http://server", first.toString());
        assertEquals("http://server:8080/path", second.getServerLocationName());
        // When a name is set, the shown form is "name (address)".
        assertEquals("Test (http://server:8080/path)", second.toString());
    }

    @Test
    void locationIsFoundByItsShownNameOnly() throws Exception {
        Map<String, String> persistent = new HashMap<String, String>();
        persistent.put("fsa.comm.fsms1", "http://one");
        // The Java literal stands for \\host\share, a UNC path.
        persistent.put("fsa.comm.fsms2", "\\\\host\\share");
        persistent.put("fsa.comm.name.fsms2", "Share");
        PropertiesStore store = createStore(persistent);

        // The constructor that takes a string searches the locations by their toString form. So
        // the second one must be given as "Share (...)", and an unknown text throws
        // ConnectionNotFoundException.
        assertEquals(1, new ServerLocation(store, "http://one").getCurrentFsms());
        ServerLocation share = new ServerLocation(store, "Share (\\\\host\\share)");
        assertEquals(2, share.getCurrentFsms());
        assertEquals(ServerLocation.UNC_PROTOCOL, share.getServerLocationType());
        assertThrows(ConnectionNotFoundException.class,
                () -> new ServerLocation(store, "http://two"));
    }

    @Test
    void locationPropertiesComeFromTheListAndThePollingPeriods() {
        assertTrue(ServerLocation.isLocationProperty("fsa.comm.name"));
        assertTrue(ServerLocation.isLocationProperty("fsa.session.prvkeyf"));
        // Numbered PackagePollingPeriod names count as location properties even though they are
        // not in the fixed list.
        assertTrue(ServerLocation.isLocationProperty("fsa.comm.PackagePollingPeriod5"));
        assertFalse(ServerLocation.isLocationProperty("fsa.ui.mode"));
    }
}
