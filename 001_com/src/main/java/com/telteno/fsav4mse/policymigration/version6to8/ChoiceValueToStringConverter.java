/*
 * Turns any ChoiceValue into its string code by calling getValue, through one shared stateless
 * instance returned by choiceValueToString; a null element makes convert throw
 * NullPointerException.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.common.util.Converter;

public final class ChoiceValueToStringConverter implements Converter<ChoiceValue, String> {
    private static final Converter<ChoiceValue, String> INSTANCE = new ChoiceValueToStringConverter();

    public static Converter<ChoiceValue, String> choiceValueToString() {
        return INSTANCE;
    }

    private ChoiceValueToStringConverter() {
    }

    @Override
    public String convert(final ChoiceValue element) {
        return element.getValue();
    }
}
