package com.telteno.common.awt.table.item;

/**
 * A base class for implementations of the <code>Predicate</code> interface.
 * Sub-classes must override the getValue() method.
 *
 */
public abstract class AbstractPredicate extends AbstractFunction implements Predicate {

    /**
     * Narrows the result to Boolean so callers such as ItemCounter can test it directly.
     */
    public abstract Boolean getValue(Object arg);
}
