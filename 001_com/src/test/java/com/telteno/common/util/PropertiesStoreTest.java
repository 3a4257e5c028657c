/*
 * Checks how PropertiesStore wrappers layer over a MapPropertiesStore session.
 * DefaultValuesPropertiesStore shows the default values for the names it chooses and passes the
 * others through. A FallbackPropertiesStore reads first from a renaming proxy over the same
 * session and then from the session itself. Writes, removals and change events go only through the
 * renamed keys.
 */
package com.telteno.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class PropertiesStoreTest {

    /**
     * Only a defaults map is given, and the other two maps are null, so set values land in the
     * store's own storage while the defaults stay as read-only fallbacks.
     */
    private static MapPropertiesStore session() {
        Map<String, String> defaults = new HashMap<String, String>();
        defaults.put("fsa.ui.av.currentView", "0");
        defaults.put("fsa.comm.pollingPeriod", "60");
        defaults.put("fsa.session.serialNumber", "1");
        return new MapPropertiesStore(defaults, null, null);
    }

    @Test
    void defaultValuesViewShowsDefaultsButKeepsChosenProperties() {
        MapPropertiesStore session = session();
        session.setIntProperty("fsa.comm.pollingPeriod", 300);
        session.setProperty("fsa.session.serialNumber", "17");

        DefaultValuesPropertiesStore defaults = new DefaultValuesPropertiesStore(session) {
            @Override
            protected boolean provideDefaultValue(String name) {
                // Returning false for serialNumber makes this view pass that name through to the
                // session value instead of the default.
                return !"fsa.session.serialNumber".equals(name);
            }
        };

        // The session holds 300, but this view reports the default of 60.
        assertEquals(60, defaults.getIntProperty("fsa.comm.pollingPeriod"));
        assertEquals("17", defaults.getProperty("fsa.session.serialNumber"));
        defaults.setProperty("fsa.comm.pollingPeriod", "5");
        // Setting through the defaults view leaves the session value at 300.
        assertEquals(300, session.getIntProperty("fsa.comm.pollingPeriod"));
    }

    @Test
    void modeStoreKeepsItsOwnValuesAndFallsBackToTheSession() {
        MapPropertiesStore session = session();
        session.setIntProperty("fsa.ui.av.currentView", 2);
        PropertiesStore mode = new FallbackPropertiesStore(new PropertiesStoreProxy(session) {
            // Every name the mode store writes or reads is stored in the session with ".x"
            // appended.
            protected String mapName(String name) {
                return name + ".x";
            }

            protected String unmapName(String name) {
                // Returns null for session names that have no ".x" ending, so those names are not
                // this proxy's own properties.
                return name.endsWith(".x") ? name.substring(0, name.length() - 2) : null;
            }
        }, session);
        List<String> changed = new ArrayList<String>();
        mode.addPropertyChangeListener(event -> changed.add(event.getPropertyName()));

        // No "currentView.x" exists yet, so the read falls back to the session's 2.
        assertEquals(2, mode.getIntProperty("fsa.ui.av.currentView"));
        mode.setIntProperty("fsa.ui.av.currentView", 4);
        assertEquals(4, mode.getIntProperty("fsa.ui.av.currentView"));
        assertEquals("4", session.getProperty("fsa.ui.av.currentView.x"));
        // The mode write went to the renamed key, so the session's own value stays 2.
        assertEquals(2, session.getIntProperty("fsa.ui.av.currentView"));
        session.setProperty("fsa.comm.pollingPeriod", "30");
        // The pollingPeriod change in the session has no ".x" ending, so only the mode's own write
        // produced an event.
        assertEquals(List.of("fsa.ui.av.currentView"), changed);
        mode.removeProperty("fsa.ui.av.currentView");
        // Removing deletes the renamed key, so reads fall back to the session value again.
        assertEquals(2, mode.getIntProperty("fsa.ui.av.currentView"));
        assertNull(session.getProperty("fsa.ui.av.currentView.x"));
        // A name found nowhere reads as false.
        assertFalse(mode.getBooleanProperty("missing"));
    }
}
