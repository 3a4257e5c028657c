package com.telteno.fsavns.securitylevel.wizard;

import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DescriptionPageTest {

    /** A console that only records the error messages it is asked to show. */
    static GUIManagerInt console(List<String> errors) {
        return (GUIManagerInt) Proxy.newProxyInstance(GUIManagerInt.class.getClassLoader(),
                new Class<?>[] {GUIManagerInt.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showErrorMessage")) {
                        errors.add((String) args[0]);
                    }
                    return null;
                });
    }

    @Test
    void aNewSecurityLevelNeedsANameAndIdNotTakenYetIgnoringCase() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<String> errors = new ArrayList<String>();
        DescriptionPage page = new DescriptionPage(console(errors));
        page.setExistingNames(Arrays.asList("Office"));
        page.setExistingIds(Arrays.asList("office"));

        page.setValues("", "Home", "");
        assertFalse(page.isNextEnabled());
        page.setValues("HOME", "OFFICE", "");
        assertFalse(page.next());
        page.setValues("Office", "Home", "");
        assertFalse(page.next());
        assertEquals(2, errors.size());

        page.setValues("home", "Home", "at home");
        assertTrue(page.isNextEnabled());
        assertTrue(page.next());
        assertEquals("at home", page.getDescriptionValue());
    }
}
