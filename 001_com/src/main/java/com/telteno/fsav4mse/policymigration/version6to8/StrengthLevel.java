/*
 * Adds an integer strength rank alongside each choice's string code.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public interface StrengthLevel extends ChoiceValue {
    int getStrengthLevel();
}
