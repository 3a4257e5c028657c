package com.telteno.fsa;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import java.util.regex.Pattern;

/**
 * Accepts rows whose field at the given index fully matches a regular expression.
 *
 */
public final class FieldRegExpRowFilter extends RowFilterDecorator
{
    private final int fieldIndex;
    private final Pattern regex;

    public FieldRegExpRowFilter(RowFilter delegate, int fieldIndex, String regex)
    {
        super(delegate);
        this.fieldIndex = fieldIndex;

        // Compiled once; an invalid pattern throws PatternSyntaxException from this constructor.
        // matches() needs the whole value to match, so "a" does not accept "abc".
        this.regex = Pattern.compile(regex);
    }

    protected boolean thisAccepts(Row row)
    {
        SnmpVar var = row.fieldAt(fieldIndex);

        // a missing field or value is matched as an empty string
        String fieldVal = var != null && var.getValue() != null ? var.getValue() : "";

        return regex.matcher(fieldVal).matches();
    }
}
