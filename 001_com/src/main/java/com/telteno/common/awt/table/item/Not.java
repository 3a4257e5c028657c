/*
 * Wraps a single predicate and flips its answer.
 */
package com.telteno.common.awt.table.item;

/**
 * Negates the nested predicate; "don't know" (null) stays null.
 */
public final class Not extends AbstractPredicate {

    private final Predicate nestedPredicate;

    public Not(final Predicate nestedPredicate) {
        this.nestedPredicate = nestedPredicate;
    }

    public Boolean getValue(final Object arg) {
        final Boolean value = nestedPredicate.getValue(arg);
        // Example: TRUE gives FALSE, FALSE gives TRUE, and null is returned unchanged.
        return value == null ? null : Boolean.valueOf(!value.booleanValue());
    }
}
