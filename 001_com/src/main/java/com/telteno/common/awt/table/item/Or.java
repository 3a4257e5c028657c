/*
 * Combines nested predicates with three-valued OR.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

/**
 * True when any nested predicate is true. Otherwise a "don't know" (null) one makes it null, else
 * it is false. With no nested predicates it is false.
 */
public final class Or extends CompoundPredicate {

    public Or(final List<Predicate> nestedPredicates) {
        super(nestedPredicates);
    }

    public Boolean getValue(final Object arg) {
        Boolean result = Boolean.FALSE;
        for (final Predicate predicate : nestedPredicates) {
            final Boolean value = predicate.getValue(arg);
            // A null does not end the loop, since a later true still decides: [null, true] gives
            // true, while [false, null] gives null.
            if (value == null) {
                result = null;
            } else if (value.booleanValue()) {
                // Returns at the first true, so later predicates are not evaluated.
                return Boolean.TRUE;
            }
        }
        return result;
    }
}
