/*
 * Names each action choice with its string code; here QUARANTINE is "2", unlike "1" in
 * ActionOnDisallowedContentOld.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum ActionOnDisallowedContentNew implements ChoiceValue {
    QUARANTINE("2"),
    DROP_THE_WHOLE_MESSAGE("1");

    private final String value;

    private ActionOnDisallowedContentNew(final String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
