package com.telteno.common.awt.table.item;

/**
 * Narrows the result of getValue to Boolean. Callers must handle null as well as true and false.
 */
public interface Predicate extends Function {

   /**
    * Evaluates the predicate for the given argument.
    * The predicate is allowed to return <code>null</code> as a separate value in addition to values
    * <code>true</code> and <code>false</code>.
    *
    * @param argument the argument for which the predicate is evaluated
    * @return <code>true</code> if the predicate evaluates to <code>true</code>, <code>false</code> if it evaluates to
    *         <code>false</code> and <code>null</code> means "don't know"
    */
   Boolean getValue(final Object argument);

}
