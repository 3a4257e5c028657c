/*
 * Sorts reports for the report table by a configurable list of columns. The public compare first
 * puts invalid reports before valid ones. It then walks sortingOrder together with the matching
 * entry of sortingDirections and passes each column index to the private per-field compare,
 * stopping at the first non-zero result. A descending column is handled by swapping the two
 * reports rather than negating the result. String columns go through compareStrings, which uses a
 * Collator that the public compare creates on first use.
 */
package com.telteno.fsa.report;

import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IntVector;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

final class AbstractReportComparator implements Comparator,
        AbstractReportViewColumnConsts, Debug {
    //  --------------------------------------------------------------------
    //  Class variables
    //  --------------------------------------------------------------------
    static final JTrace T = JTrace.CREATE_TRACE();

    //  --------------------------------------------------------------------
    //  Private variables
    //  --------------------------------------------------------------------
    private java.text.Collator collator = null;

    /**
     * Column indices (0 to 6, as handled by the private compare) in priority order; both lists
     * must be set before any sort runs.
     */
    IntVector sortingOrder = null;
    /**
     * SortingDirection for the sortingOrder entry at the same index; any value other than
     * ASCENDING is treated as descending.
     */
    java.util.List sortingDirections = null;

    //  --------------------------------------------------------------------
    //  Methods
    //  --------------------------------------------------------------------
    /**
     * [o1] and [o2] must be AbstractReport instances
     */
    public final int compare(
            Object o1,
            Object o2) {
        // Created lazily here because compareStrings uses it and is only reached through this
        // method.
        if (collator == null) {
            collator = Collator.getInstance();
        }

        AbstractReport r1 = (AbstractReport) o1;
        AbstractReport r2 = (AbstractReport) o2;

        //Invalid reports always sort before valid ones
        if (r1.isValid == false && r2.isValid == true) {
            return -1;
        } else if (r2.isValid == false && r1.isValid == true) {
            return 1;
        }

        // The validity ordering above is applied before the columns and ignores the sort
        // directions; two invalid reports, like two valid ones, are still compared column by
        // column.
        int res;
        IntVector sortingOrder = this.sortingOrder;
        List sortingDirections = this.sortingDirections;
        int sortingOrderSize = sortingOrder.size();
        // Example: order [1, 2] with directions [DESCENDING, ASCENDING] puts higher severity
        // first, and two reports of equal severity are then ordered by compareTime with r1 and r2
        // in their given order.
        for (int i = 0; i < sortingOrderSize; i++) {
            int sortingColumn = sortingOrder.get(i);
            if (sortingDirections.get(i) == SortingDirection.ASCENDING) {
                res = compare(r1, r2, sortingColumn);
            } else { // descending
                res = compare(r2, r1, sortingColumn);
            }

            //  ONLY RETURN 1/-1 if r1 != r2, otherwise try the next sort field
            if (res > 0) {
                return 1;
            } else if (res < 0) {
                return -1;
            }
        }
        // Reached when every listed column ties or sortingOrder is empty.
        return 0;
    }

    /**
     * Returns negative, zero or positive for a single column; an index outside 0 to 6 throws
     * IllegalArgumentException.
     */
    private int compare(
            AbstractReport r1,
            AbstractReport r2,
            int field) {
        switch (field) {
            case 0: { // acknowledged state
                boolean r1IsChecked = r1.ack;
                // In ascending order unacknowledged reports come before acknowledged ones.
                if (r1IsChecked == r2.ack) {
                    return 0;
                } else {
                    int res =
                            r1IsChecked ? 1 : -1;
                    return res;
                }
            }
            case 1: { // severity
                int severity1 = r1.severity;
                int severity2 = r2.severity;

                if (severity1 == severity2) {
                    return 0;
                }
                // Example: Info (1) against Error (3) gives -1, so the less severe report comes
                // first when ascending.
                int res = severity1 < severity2 ? -1 : 1;
                return res;
            }
            case 2: { // time
                int comp = r1.compareTime(r2);
                return comp;
            }
            case 3: { // description
                int res = compareStrings(r1.description, r2.description, true);
                return res;
            }
            case 4: { // source
                int res = compareStrings(r1.source, r2.source, true);
                return res;
            }
            case 5: { // product name
                int res = compareStrings(r1.productName, r2.productName, true);
                return res;
            }
            case 6: { // file name
                // File names use String.compareTo, which is case-sensitive UTF-16 code unit order,
                // instead of the locale collator.
                int res = compareStrings(r1.getFilename(), r2.getFilename(), false);
                return res;
            }
            default:
                throw new IllegalArgumentException("Wrong field argument:" + field);
        }
    }


    //------------------------------------------------------------------
    // PRIVATE METHODS
    //------------------------------------------------------------------

    /**
     * localizable indicates how string are compared. If true, then
     * localizable comparison used.
     */
    private int compareStrings(
            String str1,
            String str2,
            boolean localizable) {
        // A null string sorts before any non-null one, and two nulls tie, so missing fields never
        // reach the collator.
        if (str1 == null && str2 != null) {
            return -1;
        } else if (str2 == null && str1 != null) {
            return 1;
        } else if (str1 == null && str2 == null) {
            return 0;
        }

        if (localizable) {
            return collator.compare(str1, str2);
        } else {
            return str1.compareTo(str2);
        }
    }
}
