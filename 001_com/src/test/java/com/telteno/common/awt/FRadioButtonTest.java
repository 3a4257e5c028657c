/*
 * Checks that the selected flag passed to the FRadioButton constructor is what isSelected reports,
 * for both true and false.
 */
package com.telteno.common.awt;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FRadioButtonTest {

    @Test
    void buttonBuiltSelectedIsSelected() {
        assertTrue(new FRadioButton("on", true).isSelected());
        assertFalse(new FRadioButton("off", false).isSelected());
    }
}
