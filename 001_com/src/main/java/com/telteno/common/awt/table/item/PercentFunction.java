package com.telteno.common.awt.table.item;

import com.telteno.common.lang.AssertUtils;

import java.text.NumberFormat;

public final class PercentFunction extends AbstractNumberFunction {

   private final Function dividend;
   private final Function divisor;
   private final Function undefined;
   /**
    * Uses the default locale as it is when this function is created.
    */
   private final NumberFormat format = NumberFormat.getInstance();

   /**
    * Computes one value as a percentage of another.
    *
    * @param dividend  function for getting the value to be divided
    * @param divisor   function for getting the value by which to divide
    * @param undefined the function to be used if the division cannot be performed.
    */

   public PercentFunction(final Function dividend, final Function divisor, final Function undefined) {
      AssertUtils.checkParamIsNotNull(dividend);
      AssertUtils.checkParamIsNotNull(divisor);
      this.dividend = dividend;
      this.divisor = divisor;
      // undefined may be null, in which case undefined results are null.
      this.undefined = undefined;
   }


   /**
    * Both operands are truncated to long before dividing. For example, 1 of 3 gives 33.333…, which
    * becomes 33.3 and is then formatted. A non-number or a zero divisor falls through to
    * undefined.
    */
   public Object getValue(final Object arg) {
      Object value = dividend.getValue(arg);
      if (value instanceof Number) {
         final long dividendValue = ((Number) value).longValue();
         value = divisor.getValue(arg);
         if (value instanceof Number) {
            final long divisorValue = ((Number) value).longValue();
            if (divisorValue != 0) {
               return format.format(round(dividendValue * 100d / (double) divisorValue));
            }
         }
      }
      if (undefined != null) {
         return undefined.getValue(arg);
      }
      return null;
   }

   /**
    * Truncates toward zero to one decimal place rather than rounding. For example, 66.66 becomes
    * 66.6 and -12.34 becomes -12.3.
    */
   private double round(final double relation) {
      return (int) (relation * 10d) / 10d;
   }

}
