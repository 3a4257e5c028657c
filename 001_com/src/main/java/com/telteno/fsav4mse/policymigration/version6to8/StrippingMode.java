/*
 * Pairs each stripping mode with its code and strength rank; ONLY_DISALLOWED has code "3" but rank
 * 1, and ALL_EXCEPT_ALLOWED has code "2" and rank 2.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum StrippingMode implements ChoiceValue, StrengthLevel {
    NONE("0", 0),
    ALL("1", 3),
    ONLY_DISALLOWED("3", 1),
    ALL_EXCEPT_ALLOWED("2", 2);

    private final String value;
    private final int strengthLevel;

    private StrippingMode(final String value, final int strengthLevel) {
        this.value = value;
        this.strengthLevel = strengthLevel;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getStrengthLevel() {
        return strengthLevel;
    }
}
