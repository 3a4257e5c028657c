/*
 * Constant function that returns the string it was given, unchanged, whatever the argument.
 */
package com.telteno.common.awt.table.item;

public final class LiteralStringFunction extends AbstractFunction {

   private final String value;


   public LiteralStringFunction(final String value) {
      this.value = value;
   }


   public Object getValue(final Object arg) {
      return value;
   }
}
