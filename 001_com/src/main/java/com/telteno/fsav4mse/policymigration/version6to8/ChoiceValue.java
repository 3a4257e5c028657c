/*
 * Gives each choice constant one string code, which getValue returns.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public interface ChoiceValue {
    String getValue();
}
