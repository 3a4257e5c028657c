/*
 * Supplies a ChoiceValue whose code is always the empty string.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum EmptyValue implements ChoiceValue {
    EMPTY_VALUE;

    @Override
    public String getValue() {
        return "";
    }
}
