/*
 * Reads the named entry from a shared Variables map on each call, ignoring the argument, so it
 * sees later changes to the map; absent names give null.
 */
package com.telteno.common.awt.table.item;

public final class VariableValueFunction extends AbstractFunction {

   private final String name;
   private final Variables variables;


   public VariableValueFunction(final String name, final Variables variables) {
      this.name = name;
      this.variables = variables;
   }


   public Object getValue(final Object arg) {
      return variables.get(name);
   }
}
