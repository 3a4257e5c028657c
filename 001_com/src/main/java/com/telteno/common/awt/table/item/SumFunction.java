/*
 * Adds up the numeric results of several nested functions, taking the sum over each element when
 * the argument is iterable and over the argument itself otherwise. The result is a boxed long.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

public final class SumFunction extends AbstractNumberFunction {

   private final List<Function> nestedFunctions;


   public SumFunction(final List<Function> nestedFunctions) {
      this.nestedFunctions = nestedFunctions;
   }


   public Object getValue(final Object arg) {
      long total = 0;
      if (arg instanceof Iterable) {
         for (final Object item : ((Iterable) arg)) {
            total += sumUpFunctions(item);
         }
      } else {
         total += sumUpFunctions(arg);
      }
      return total;
   }

   private long sumUpFunctions(final Object arg) {
      long sum = 0;
      for (final Function function : nestedFunctions) {
         final Object value = function.getValue(arg);
         // Non-numeric and null results are skipped. longValue truncates fractions, so 2.7 adds 2,
         // and the long sum wraps on overflow.
         if (value instanceof Number) {
            sum += ((Number) value).longValue();
         }
      }
      return sum;
   }
}
