/*
 * Constant function that parses a decimal string once, in the constructor, and returns that
 * Integer for every argument.
 */
package com.telteno.common.awt.table.item;

public final class LiteralIntegerFunction extends AbstractNumberFunction {

   private final Integer integer;


   public LiteralIntegerFunction(final String integer) {
      this.integer = Integer.valueOf(integer);
   }


   public Object getValue(final Object arg) {
      return integer;
   }
}
