/*
 * Checks RulesMergingAlgorithm: overridden rules replace their predefined counterpart, added rules
 * are placed by priority, and each merged rule is marked as inherited or not. It also checks that
 * FloatAsString.between rejects bounds given in reverse order.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsavns.rule.FloatAsString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RulesMergingAlgorithmTest {

    /** A firewall rule: security level, priority, enabled, type (4 is a user-defined rule). */
    static Row rule(String level, String priority, int type) {
        // Field 2 is the enabled flag, set to 1 here.
        return new Row(new SnmpVar[] {new SnmpDisplayString(level), new SnmpDisplayString(priority),
                new SnmpInt(1), new SnmpInt(type)});
    }

    @Test
    void overriddenRulesReplaceTheirPredefinedTwinAndGoInPriorityOrder() {
        Row predefined1 = rule("office", "1", 1);
        Row predefined3 = rule("office", "3", 1);
        // Starts as a copy of predefined1, then has its enabled field (index 2) set to 0.
        Row changed1 = new Row(predefined1);
        changed1.setFieldAt(new SnmpInt(0), 2);
        // The "def" property holds the priority "1" of the predefined rule that this row
        // overrides.
        changed1.setProperty("def", new SnmpDisplayString("1"));
        // Gives a priority string that sorts between "1" and "3", so the added rule lands between
        // them.
        String between = FloatAsString.between("1", "3");
        Row added = rule("office", between, 4);

        List<Row> result = new ArrayList<Row>();
        List<Boolean> inherited = new ArrayList<Boolean>();
        // Priority strings are compared as text, which is why between must give a string that
        // sorts in that order.
        Comparator<Row> byPriority = Comparator.comparing(row -> row.fieldAt(1).getValue());
        new RulesMergingAlgorithm(byPriority).mergeRules(null, Arrays.asList(predefined1, predefined3),
                Arrays.asList(changed1, added), true, result, inherited);

        // changed1 takes the place of predefined1, so predefined1 is dropped, and the added rule
        // sits before predefined3.
        assertEquals(Arrays.asList(changed1, added, predefined3), result);
        assertEquals(Arrays.asList(false, false, false), inherited);
        // The merged row keeps the disabled value that the override set.
        assertEquals("0", result.get(0).fieldAt(2).getValue());
        assertThrows(IllegalArgumentException.class, () -> FloatAsString.between("3", "1"));
    }
}
