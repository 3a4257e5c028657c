/*
 * Applies a nested function to each element of an iterable argument and returns the value that
 * occurs most often; null values are not counted. Non-iterable arguments give null.
 */
package com.telteno.common.awt.table.item;

import java.util.HashMap;
import java.util.Map;

public final class MostCommonValueFunction extends AbstractFunction {

   private final Function function;


   public MostCommonValueFunction(final Function function) {
      this.function = function;
   }


   public Object getValue(final Object arg) {
      if (arg instanceof Iterable) {
         return mostCommonValue((Iterable) arg);
      }
      return null;
   }

   /**
    * Keeps one counter per distinct value in a HashMap, so values are grouped by equals and
    * hashCode. The running maximum starts as an empty null counter, so an empty input, or one
    * whose values are all null, returns null.
    */
   private Object mostCommonValue(final Iterable iterable) {
      Counter maximum = new Counter(null);
      final Map<Object, Counter> counters = new HashMap<Object, Counter>();
      for (final Object arg : iterable) {
         final Object value = function.getValue(arg);
         if (value != null) {
            Counter counter = counters.get(value);
            if (counter == null) {
               counter = new Counter(value);
               counters.put(value, counter);
            }
            counter.count++;
            // On a tie the counter just incremented wins, because max keeps c1 only when it is
            // strictly larger. For A, B, A, B the leader goes A, B, A, B, so the result is B.
            maximum = max(maximum, counter);
         }
      }
      return maximum.value;
   }


   private Counter max(final Counter c1, final Counter c2) {
      return c1.count > c2.count ? c1 : c2;
   }

   private static final class Counter {

      final Object value;
      int count = 0;


      Counter(final Object value) {
         this.value = value;
      }
   }
}
