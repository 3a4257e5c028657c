package com.telteno.common.awt.table.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound predicate joins results of several other predicates using
 * boolean logic - AND, OR, etc.
 *
 */
public abstract class CompoundPredicate extends AbstractPredicate {

    protected final List<Predicate> nestedPredicates = new ArrayList<Predicate>();

    protected CompoundPredicate(final List<Predicate> nestedPredicates) {
        // The list is copied, so later changes to the caller's list do not affect this predicate.
        // Passing null throws here.
        this.nestedPredicates.addAll(nestedPredicates);
    }

    public abstract Boolean getValue(Object arg);
}
