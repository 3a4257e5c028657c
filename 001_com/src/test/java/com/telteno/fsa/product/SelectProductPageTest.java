/*
 * Checks that SelectProductPage, once shown, ticks and locks the checkbox of a product that
 * another listed product names under RequiredProducts. Both versions share one header package, and
 * the required product is added to productSet first. box finds a checkbox by its exact label
 * through nested containers.
 */
package com.telteno.fsa.product;

import com.telteno.common.awt.FCheckBox;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

import static com.telteno.fsa.product.ProductVersionImplTest.pack;
import static com.telteno.fsa.product.ProductVersionImplTest.version;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SelectProductPageTest {

    @Test
    void productRequiredByTheAgentIsCheckedAndLocked() throws Exception {
        InstallationPackage ip = pack("[fsma]\r\nName=Agent\r\nRequiredProducts=fsav\r\n[fsav]\r\nName=Anti-Virus\r\n");
        SelectProductPage page = new SelectProductPage(null, ip, "Products");
        page.productSet.add(version("fsav", "1.3.6.1.4.1.2213.12", ip)); // listed after the agent
        page.productSet.add(version("fsma", "1.3.6.1.4.1.2213.11", ip));

        page.show();

        // The label joins the Name from the header and the version label "9.00".
        FCheckBox antiVirus = box(page, "Anti-Virus 9.00");
        assertTrue(antiVirus.isSelected());
        assertFalse(antiVirus.isEnabled());
    }

    private static FCheckBox box(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof FCheckBox && text.equals(((FCheckBox) component).getText())) {
                return (FCheckBox) component;
            }
            // A match inside a nested container is searched for twice: once to test for it and
            // once to return it.
            if (component instanceof Container && box((Container) component, text) != null) {
                return box((Container) component, text);
            }
        }
        return null;
    }
}
