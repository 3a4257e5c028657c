/*
 * Singleton predicate that answers TRUE for every argument, null included.
 */
package com.telteno.common.awt.table.item;

public final class True extends AbstractPredicate {

   public static final True INSTANCE = new True();


   private True() {
   }


   public Boolean getValue(final Object arg) {
      return Boolean.TRUE;
   }
}
