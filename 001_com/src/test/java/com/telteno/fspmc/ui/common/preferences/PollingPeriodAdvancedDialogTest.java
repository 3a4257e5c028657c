/*
 * Checks that cancelling PollingPeriodAdvancedDialog after ticking its select-all box brings back
 * the checkbox and period-field states read from the stored properties.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.util.MapPropertiesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PollingPeriodAdvancedDialogTest {

    @Test
    void cancelAfterDisablingAllShowsTheStoredTypesAgain() {
        Map<String, String> saved = new HashMap<String, String>();
        for (int type : new int[] {5, 6, 25, 13}) {
            saved.put("fsa.comm.PackagePollingPeriod" + type, "60000");
        }
        saved.put("fsa.comm.recovery.PackagePollingPeriod6", "1"); // alerts not polled
        MapPropertiesStore store = new MapPropertiesStore(new HashMap<String, String>(), saved, new HashMap<String, String>());
        PollingPeriodAdvancedDialog dialog = new PollingPeriodAdvancedDialog(AntiVirusPageTest.api(store, new ArrayList<String>()), null);
        dialog.getMainPanel();
        dialog.attach(true);

        dialog.allBox.setSelected(true);
        // detach(false) cancels. The assertions expect the state from the store, not the
        // all-ticked state: the first entry ticked, and the second unticked with its period field
        // disabled.
        dialog.detach(false); // cancel

        assertTrue(dialog.pollingEnabled[0].isSelected());
        assertFalse(dialog.pollingEnabled[1].isSelected());
        assertFalse(dialog.pollingPeriodField[1].isEnabled());
    }
}
