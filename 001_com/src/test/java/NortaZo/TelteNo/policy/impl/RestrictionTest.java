/*
 * Checks the two policy restrictions on SNMP values. A choice accepts only its listed values, plus
 * the empty string. A range accepts integers between its inclusive bounds and intersects with
 * other ranges. Attaching a restriction to a value keeps the restriction's identity, and changing
 * the access flags keeps its choices.
 */
package NortaZo.TelteNo.policy.impl;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestrictionTest {

    @Test
    void choiceAcceptsOnlyItsValues() {
        PolicyChoice choice = new PolicyChoice(new SnmpVar[] {
            new SnmpDisplayString("low"), new SnmpDisplayString("high")}, false, false);

        assertTrue(choice.isAcceptable(new SnmpDisplayString("high")));
        // The empty string is accepted although it is not among the choices.
        assertTrue(choice.isAcceptable(new SnmpDisplayString("")));
        assertFalse(choice.isAcceptable(new SnmpDisplayString("medium")));
        assertEquals(Set.of("low", "high"), choice.getValueSet());

        // createSnmpVar attaches the given restriction itself, not an equal copy, as assertSame
        // requires.
        SnmpVar value = SnmpVar.createSnmpVar(SnmpVarTypes.StringType, "high", choice);
        assertSame(choice, value.getPolicyRestriction());
        assertTrue(value.getPolicyRestriction().isAcceptable(value));
    }

    @Test
    void rangeAcceptsIntegersWithinItsBounds() {
        PolicyRange range = new PolicyRange(1, 10, false, true);

        // Both bounds are inclusive: 1 and 10 pass, 11 fails.
        assertTrue(range.isAcceptable(new SnmpInt(1)));
        assertTrue(range.isAcceptable(new SnmpInt(10)));
        assertFalse(range.isAcceptable(new SnmpInt(11)));
        // "5" is a string and is refused on its type, even though its digits lie within the range.
        assertFalse(range.isAcceptable(new SnmpDisplayString("5")));
        assertFalse(range.isCorrect(SnmpVarTypes.StringType));
        // [1,10] intersected with [5,20] gives [5,10], and the result equals a range that carries
        // the receiver's flags (false, true).
        assertEquals(new PolicyRange(5, 10, false, true),
                     range.getIntersectionWith(new PolicyRange(5, 20, false, false)));
        // Disjoint ranges [1,10] and [11,20] give a result that accepts not even 11.
        assertFalse(range.getIntersectionWith(new PolicyRange(11, 20, false, false))
                         .isAcceptable(new SnmpInt(11)));
    }

    @Test
    void changingTheAccessFlagsKeepsTheChoices() {
        PolicyChoice choice = new PolicyChoice(new SnmpVar[] {new SnmpInt(1), new SnmpInt(2)}, false, false);
        SnmpVar value = SnmpVar.changeAccessRestriction(new SnmpInt(2, choice), SnmpVarTypes.IntegerType,
                                                        true, true, false, false);
        PolicyChoice changed = (PolicyChoice) value.getPolicyRestriction();
        assertTrue(changed.isFinal());
        assertFalse(changed.isHidden());
        // The choices come back as strings, and the value "2" survives the change of restriction.
        assertEquals(Set.of("1", "2"), changed.getValueSet());
        assertEquals("2", value.getValue());
    }
}
