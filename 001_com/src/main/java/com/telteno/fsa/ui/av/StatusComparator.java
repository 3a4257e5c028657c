/*
 * Orders Host rows for the domain status table by several columns in priority order. sortingOrder
 * and sortingDirections are parallel lists filled by the caller, column indexes and their
 * directions, and both must be set before compare runs. Column 0 uses the Host natural order;
 * other columns ask the table model for their property, compare SNMP integers numerically and
 * otherwise defer to the property.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.util.IntVector;

import java.util.Comparator;
import java.util.List;

/**
 * StatusComparator
 * Comparator for comparing two hosts
 *
 */
final class StatusComparator implements Comparator {
    /**
     * Column indexes, highest priority first; entry i pairs with entry i of sortingDirections.
     */
    IntVector sortingOrder = null;
    List sortingDirections = null;
    private DomainStatusTableModel domainStatusTableModel;

    public StatusComparator(DomainStatusTableModel domainStatusTableModel) {
        this.domainStatusTableModel = domainStatusTableModel;
    }

    /**
     * compare
     * Compare two objects from sorted field
     *
     * @param o1 Object
     * @param o2 Object
     * @return int 0 input objects are equal, 1 input o2 is smaller than o1, -1 input o1 is smaller than o2
     */
    public final int compare(Object o1, Object o2) {
        IntVector sortingOrder = this.sortingOrder;
        List sortingDirections = this.sortingDirections;

        // The first column that differs decides; equal on every column, or an empty order list,
        // returns 0.
        for (int i = 0, sortingOrderSize = sortingOrder.size();
                i < sortingOrderSize; i++) {
            int sortingColumn = sortingOrder.get(i);
            int comparisonResult;

            if (sortingDirections.get(i) == SortingDirection.ASCENDING) {
                comparisonResult = compare(o1, o2, sortingColumn);
            } else {
                // Swapping the arguments reverses the order for any direction other than
                // ASCENDING.
                comparisonResult = compare(o2, o1, sortingColumn);
            }

            // Results are folded to -1, 0 or 1 whatever magnitude the column comparison returns.
            if (comparisonResult > 0) {
                return 1;
            } else if (comparisonResult < 0) {
                return -1;
            }
        }

        return 0;
    }

    private int compare(Object o1, Object o2, int field) {
        // Both arguments must be Host objects; anything else fails with ClassCastException.
        Host h1 = (Host)o1;
        Host h2 = (Host)o2;

        if (field == 0) {
           return h1.compareTo(h2);
        } else {

            AVStatusHostProperty property;

            property = domainStatusTableModel.getProperty(field);

            if (property.isOIDValue()) {
                ExtendedVar value1 = property.getExtendedVar(h1);
                ExtendedVar value2 = property.getExtendedVar(h2);

                // Numeric order only when both values are SnmpInt; a mixed or other pair falls
                // back to the property's own comparison.
                if (value1 instanceof SnmpInt && value2 instanceof SnmpInt) {
                    int intValue1 = ((SnmpInt) value1).getIntValue();
                    int intValue2 = ((SnmpInt) value2).getIntValue();

                    if (intValue1 < intValue2) {
                        return -1;
                    } else if (intValue1 > intValue2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return property.compareValue(h1, h2);
                }
			} else {
            return property.compareValue(h1, h2);
			}
        }
    }
}
