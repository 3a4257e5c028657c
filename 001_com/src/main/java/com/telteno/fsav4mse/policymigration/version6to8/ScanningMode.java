/*
 * Pairs each scanning mode with its string code and a strength rank; the rank order NONE 0,
 * ONLY_INCLUDED 1, ALL_EXCEPT_EXCLUDED 2, ALL 3 differs from the code order, in which ALL is "1".
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum ScanningMode implements ChoiceValue, StrengthLevel {
    NONE("0", 0),
    ALL("1", 3),
    ONLY_INCLUDED("2", 1),
    ALL_EXCEPT_EXCLUDED("3", 2);

    private final String value;
    private final int strengthLevel;

    private ScanningMode(final String value, final int strengthLevel) {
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
