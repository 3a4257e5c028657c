package com.telteno.common.awt.table.item;

import com.telteno.common.lang.ObjectUtils;

/**
 * The EqualsPredicate performs comparison of results for two functions,
 * as determined by the <codE>ObjectUtils.equal</codE> static method.
 *
 */
public final class EqualsPredicate extends AbstractPredicate {

    private final Function function1, function2;

    public EqualsPredicate(final Function function1, final Function function2) {
        this.function1 = function1;
        this.function2 = function2;
    }

    @Override
    public Boolean getValue(final Object arg) {
        // Both functions are evaluated on the same argument on every call. Nothing is cached.
        return ObjectUtils.equal(function1.getValue(arg), function2.getValue(arg));
    }
}
