/*
 * Checks the page list offered by a WizardDialogPanel's navigation button. With the wizard on the
 * middle page, whose isBackEnabled returns false, the entry for the earlier page must be disabled
 * and the entry for the later page enabled. Private members are reached by reflection: showPath is
 * invoked to build the menu, and menuList is read from the navigationButton field.
 */
package com.telteno.common.awt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WizardDialogPanelTest {

    @Test
    void pathPopupGatesEarlierPagesByBackAndLaterPagesByNext() throws Exception {
        JFrame frame = new JFrame();
        WizardDialogPanel wizard = new WizardDialogPanel("Setup", frame, false, true);
        frame.getContentPane().add(wizard);
        wizard.addPage(new WizardPage("first"), "first");
        wizard.addPage(new WizardPage("middle") {
            public boolean isBackEnabled() {
                return false;
            }
        }, "middle");
        wizard.addPage(new WizardPage("last"), "last");
        wizard.start();
        // After start and one next, the middle page is current, so the first page can only be
        // reached by going back past a page that refuses Back.
        wizard.next();

        Method showPath = WizardDialogPanel.class.getDeclaredMethod("showPath");
        showPath.setAccessible(true);
        showPath.invoke(wizard);
        Field button = WizardDialogPanel.class.getDeclaredField("navigationButton");
        button.setAccessible(true);
        Field menuList = WizardNavigationButton.class.getDeclaredField("menuList");
        menuList.setAccessible(true);
        List<?> items = (List<?>)menuList.get(button.get(wizard));

        assertEquals(3, items.size());
        assertFalse(((JMenuItem)items.get(0)).isEnabled());
        assertTrue(((JMenuItem)items.get(2)).isEnabled());
        frame.dispose();
    }
}
