/*
 * Yes-or-no test on a Row; ALL_ROWS accepts every row, so it can serve as a base filter.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.policy.impl.Row;

public interface RowFilter
{
    boolean accepts(Row row);
    
    RowFilter ALL_ROWS = new RowFilter()
    {
        public boolean accepts(Row row)
        {
            return true;
        }
    };
}
