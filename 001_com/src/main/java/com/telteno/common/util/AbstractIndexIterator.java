/*
 * Lets subclasses iterate over int indices by giving only hasNext and nextValue. next checks
 * hasNext first and then boxes the subclass's value, and remove always refuses.
 */
package com.telteno.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over <code>int</code> indices, boxed for {@link Iterator}. Subclasses tell whether an
 * index remains and give the next one.
 */
public abstract class AbstractIndexIterator implements Iterator<Integer> {

    public final Integer next() {
        // This check means nextValue never has to handle an exhausted iterator.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Integer.valueOf reuses cached objects for small values.
        return Integer.valueOf(nextValue());
    }

    /**
     * The indices are read-only.
     */
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Called only when {@link #hasNext()} is true.
     */
    protected abstract int nextValue();
}
