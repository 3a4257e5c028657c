/*
 * Names the two action choices with their string codes; QUARANTINE is "1" here but "2" in
 * ActionOnDisallowedContentNew.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum ActionOnDisallowedContentOld implements ChoiceValue {
    QUARANTINE("1"),
    DROP("0");

    private final String value;

    private ActionOnDisallowedContentOld(final String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
