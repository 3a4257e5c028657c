package com.telteno.common.awt.table.item;

import java.util.regex.Pattern;

/**
 * The FunctionResultMatchesRegexPredicate performs comparison of
 * a function result matches the given regular expression pattern.
 *
 */
public final class FunctionResultMatchesRegexPredicate extends AbstractPredicate {

    private final Function function;

    private final Pattern pattern;

    public FunctionResultMatchesRegexPredicate(final Function function, final Pattern pattern) {
        this.function = function;
        this.pattern = pattern;
    }

    @Override
    public Boolean getValue(final Object arg) {
        final Object value = function.getValue(arg);
        // matches() needs the whole string to match: pattern "ab" does not match "abc". A null
        // value is tested as the text "null".
        return pattern.matcher(FunctionUtils.valueToString(value)).matches();
    }
}
