/*
 * Checks input validation on two service wizard pages, using a proxy console that records error
 * messages. PortsPage accepts single ports, ranges and comparisons, and rejects out-of-range or
 * malformed text. canNextWithoutWarning only tests the text, while next also reports an error
 * through the console.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.WizardDialog;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class PortsPageTest {

    @Test
    void servicePortsTakeSinglePortsRangesAndComparisons() {
        // The pages are Swing components, so the test is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<String> errors = new ArrayList<String>();
        // Every console call returns null, and only showErrorMessage is recorded, with its first
        // argument as the message.
        GUIManagerInt console = (GUIManagerInt) Proxy.newProxyInstance(GUIManagerInt.class.getClassLoader(),
                new Class<?>[] {GUIManagerInt.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showErrorMessage")) {
                        errors.add((String) args[0]);
                    }
                    return null;
                });
        PortsPage page = new PortsPage(PortsPage.RESPONDER, console, "Ports", "");
        // The page must belong to a wizard before next can be called.
        new WizardDialog(null, "Service").addPage(page, "ports");

        // Valid forms include a list of single ports and ranges, a comparison written >= or =<,
        // and an empty field.
        for (String ok : new String[] {"80", "1024-2048, 8080", ">=1024", "=<1023 65535", ""}) {
            page.setPorts(ok);
            assertTrue(page.next(), ok);
        }
        // Rejected: a port above 65535, a reversed range, an open range, a space after the sign, a
        // bare "=", and a sign with no number.
        for (String bad : new String[] {"65536", "2048-1024", "80-", ">= 1024", "=1", "<"}) {
            page.setPorts(bad);
            assertFalse(page.canNextWithoutWarning(), bad);
        }
        assertFalse(page.next());
        // The canNextWithoutWarning checks showed nothing, so the single error comes from next.
        assertEquals(1, errors.size());
    }

    @Test
    void aSignAfterTheNumberOrBeforeAPortIsRejected() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        GUIManagerInt console = (GUIManagerInt) Proxy.newProxyInstance(GUIManagerInt.class.getClassLoader(),
                new Class<?>[] {GUIManagerInt.class}, (proxy, method, args) -> null);
        WizardDialog wizard = new WizardDialog(null, "Service");
        PortsPage ports = new PortsPage(PortsPage.RESPONDER, console, "Ports", "");
        ICMPTypePage types = new ICMPTypePage(ICMPTypePage.FORWARD, console, "ICMP types", "", false);
        wizard.addPage(ports, "ports");
        wizard.addPage(types, "types");

        // A leading minus with no start port is rejected.
        ports.setPorts("-80");
        assertFalse(ports.canNextWithoutWarning());
        types.setType("300<5");
        // A sign after a number is rejected, while a sign after ":" starts a new term and is
        // accepted.
        assertFalse(types.canNextWithoutWarning());
        types.setType("3:<5");
        assertTrue(types.canNextWithoutWarning());
    }
}
