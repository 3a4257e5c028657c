/*
 * Counts, with the wrapped ItemCounter, the elements of an Iterable argument for which its
 * predicate yields TRUE, returning the count as an Integer.
 */
package com.telteno.common.awt.table.item;

/**
 * Wraps the <code>ItemCounter</code> class into the <code>Function</code> interface.
 *
 */
public final class ItemCounterFunction extends AbstractNumberFunction {

    private final ItemCounter counter;

    public ItemCounterFunction(final ItemCounter counter) {
        this.counter = counter;
    }

    @Override
    public Object getValue(final Object arg) {
        if (arg instanceof Iterable) {
            return counter.countItems((Iterable) arg);
        } else {
            // Any other argument, null included, has no count.
            return null;
        }
    }
}
