/*
 * Combines nested predicates with three-valued AND.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

/**
 * True when all nested predicates are true. A false one makes it false; otherwise a "don't know"
 * (null) one makes it null. With no nested predicates it is true.
 */
public final class And extends CompoundPredicate {

    public And(final List<Predicate> nestedPredicates) {
        super(nestedPredicates);
    }

    public Boolean getValue(final Object arg) {
        Boolean result = Boolean.TRUE;
        for (final Predicate predicate : nestedPredicates) {
            final Boolean value = predicate.getValue(arg);
            // A null does not end the loop, since a later false still decides: [null, false] gives
            // false, while [true, null] gives null.
            if (value == null) {
                result = null;
            } else if (!value.booleanValue()) {
                // Returns at the first false, so later predicates are not evaluated.
                return Boolean.FALSE;
            }
        }
        return result;
    }
}
