/*
 * Pairs the enabled and disabled states with the string codes "1" and "0", which getValue returns.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum Active implements ChoiceValue {
    ENABLED("1"),
    DISABLED("0");

    private final String value;

    private Active(final String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
