/*
 * Checks that a rule's forwarding-method string is split into one field per agent column and
 * encoded back from edited fields, and that asking to enable an agent yields a confirmation text
 * naming it for severity 1 but an empty one for severity 0.
 */
package com.telteno.fsma.alert;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ForwardingRuleTest {

    /** Agent columns: management console, local user interface, e-mail, event log. */
    static final List<String> AGENTS = List.of("10", "4", "2.5", "2.3");

    @Test
    void forwardingMethodsAreSplitIntoAgentColumnsAndEncodedBack() {
        String addresses = "*:\"admin@example.com, ops@example.com\"";
        // "10" comes without a value, so column 0 reads as "", columns 1 and 3 are absent and read
        // as null, and "1.1" matches no column.
        ForwardingRule rule = new ForwardingRule("2.5:" + addresses + ",10,1.1", 3, AGENTS);
        assertEquals("", rule.getFieldAt(0));
        assertNull(rule.getFieldAt(1));
        assertEquals(addresses, rule.getFieldAt(2));
        assertNull(rule.getFieldAt(3));

        // An empty string turns a column on without a value and null turns it off, so column 0
        // drops out and "2.3" is appended bare after the kept "2.5" entry.
        rule.setFieldAt(3, "");
        rule.setFieldAt(0, null);
        assertEquals("2.5:" + addresses + ",2.3", rule.getMethods());
    }

    @Test
    void enablingAgentsForFrequentSeveritiesAsksFirst() {
        assertTrue(new ForwardingRule(null, 1, AGENTS).getConfirmation("E-mail").contains("E-mail"));
        assertEquals("", new ForwardingRule(null, 0, AGENTS).getConfirmation("E-mail"));
    }
}
