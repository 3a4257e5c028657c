/*
 * Checks that a ValueRestrictionEditor, built as the test name calls read-only, keeps its final
 * and hidden checkboxes disabled across two start calls against one range type restriction.
 */
package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class ValueRestrictionEditorTest {

    @Test
    void readOnlyEditorKeepsFinalAndHiddenDisabled() {
        ValueRestrictionEditor editor = new ValueRestrictionEditor(null, 3, false, "Policy");
        PolicyRange type = new PolicyRange(1, 10, false, false);

        // a choice stored under a range type restriction is shown in invalid mode
        editor.start(new PolicyChoice(new SnmpVar[] {new SnmpInt(5)}, false, false), type, SnmpVarTypes.IntegerType, false);
        // A second start with a matching range must not enable what the first start left disabled.
        editor.start(new PolicyRange(2, 8, false, false), type, SnmpVarTypes.IntegerType, false);

        assertFalse(editor.checkboxFinal.isEnabled());
        assertFalse(editor.checkboxHidden.isEnabled());
    }
}
