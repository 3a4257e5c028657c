/*
 * Chains filters: a row passes only if the wrapped delegate accepts it, and thisAccepts runs only
 * after the delegate has accepted.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.policy.impl.Row;

public abstract class RowFilterDecorator implements RowFilter
{
    private final RowFilter delegate;

    public RowFilterDecorator(final RowFilter delegate)
    {
        this.delegate = delegate;
    }

    public final boolean accepts(final Row row)
    {
        return delegate.accepts(row) && thisAccepts(row);
    }

    protected abstract boolean thisAccepts(final Row row);
}
