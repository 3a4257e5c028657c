/*
 * Pairs dropping only the attachment or the whole message with the string codes "1" and "2".
 */
package com.telteno.fsav4mse.policymigration.version6to8;

public enum DropAction implements ChoiceValue {
    DROP_ATTACHMENT("1"),
    DROP_WHOLE_MESSAGE("2");

    private final String value;

    private DropAction(final String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
