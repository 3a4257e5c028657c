/*
 * Runs AntiVirusPage against a proxied core API whose session properties are a map store, checking
 * the outdated-age field through loading, refusal, saving and restoring the default. The stored
 * value counts seconds and the field shows days, so 129600 appears as 1.5 and 2.25 is saved as
 * 194400. The api helper is shared with PollingPeriodAdvancedDialogTest: it routes session calls
 * to the store and records each error message the page shows.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.Fspmc;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A preferences page shows the saved value, refuses what its rules refuse with the page's
 * message, saves in the stored unit and restores the console's default.
 */
class AntiVirusPageTest {

    @Test
    void outdatedAgeIsShownCheckedSavedAndRestoredInDays() {
        Map<String, String> defaults = ResourceUtils.getPropertiesResourceAsMap(Fspmc.class, "DefaultPropertyValues.properties");
        Map<String, String> saved = new HashMap<String, String>();
        // 129600 / 86400 seconds a day = 1.5 days, the text expected after attach.
        saved.put("fsa.ui.av.virusdb.outdatedAge", "129600");
        MapPropertiesStore store = new MapPropertiesStore(defaults, saved, new HashMap<String, String>());
        List<String> errors = new ArrayList<String>();
        AntiVirusPage page = new AntiVirusPage(api(store, errors));
        // The first text field found is taken to be the page's days field.
        JTextField days = field(page);

        page.attach(null);
        assertEquals("1.5", days.getText());
        days.setText("");
        // An empty field and a zero are each refused, and each adds one message to errors, in this
        // order.
        assertFalse(page.checkValues());
        days.setText("0");
        assertFalse(page.checkValues());
        assertEquals(List.of("Enter the number of days.", "The number of days is not valid."), errors);

        days.setText("2.25");
        assertTrue(page.checkValues());
        // 2.25 days × 86400 = 194400 seconds, written back under the same key.
        page.saveValues();
        assertEquals("194400", store.getProperty("fsa.ui.av.virusdb.outdatedAge"));
        page.restoreDefaultValues(); // the user confirms
        assertEquals("7", days.getText());
    }

    /**
     * Searches depth-first in component order and returns the first JTextField, or null when the
     * tree holds none. Every Swing component is a Container, so the JTextField check comes first;
     * otherwise a text field would only be searched inside and never returned.
     */
    private static JTextField field(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                return (JTextField) component;
            }
            if (component instanceof Container && field((Container) component) != null) {
                return field((Container) component);
            }
        }
        return null;
    }

    /** The core's interface: its session properties are the store; its user confirms and is shown errors. */
    static FsaPrivateApi api(PropertiesStore store, List<String> errors) {
        Object session = Proxy.newProxyInstance(AntiVirusPageTest.class.getClassLoader(), new Class<?>[] {SessionManagerPrv.class},
                (proxy, method, args) -> {
                    // Unwrapping InvocationTargetException lets the store's own exception reach
                    // the page instead of the reflection wrapper.
                    try {
                        return PropertiesStore.class.getMethod(method.getName(), method.getParameterTypes()).invoke(store, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                });
        Object user = Proxy.newProxyInstance(AntiVirusPageTest.class.getClassLoader(), new Class<?>[] {GUIManagerPrv.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showErrorMessage")) {
                        errors.add((String) args[0]);
                    }
                    // Any method returning boolean answers true, so the page's confirmation
                    // questions are accepted; other methods return null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // Names starting with getSessionManager, such as getSessionManagerPrv, get the session
        // proxy, getGUIManagerPrv gets the user proxy, and every other call returns null.
        return (FsaPrivateApi) Proxy.newProxyInstance(AntiVirusPageTest.class.getClassLoader(), new Class<?>[] {FsaPrivateApi.class},
                (proxy, method, args) -> method.getName().startsWith("getSessionManager") ? session
                        : method.getName().equals("getGUIManagerPrv") ? user : null);
    }
}
