/*
 * Orders row indices by comparing the rows they point to in an RITable, column by column in a
 * configured sort order. sortingOrder holds field indices of a row, and sortingDirections holds
 * one SortOrder at each matching position; both must be set before compare runs. Fields are
 * compared with ObjectUtils.compareTo when case-sensitive, and otherwise with
 * SnmpVar.compareToIgnoreCase, with nulls first. The first column that differs decides the result.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.IntList;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

public class SortedPolicyTableModelComparator implements Comparator<Integer> {
    private IntList sortingOrder = null;
    private List sortingDirections = null;
    private boolean caseSensitive;
    private final RITable currentTable;
    
    public SortedPolicyTableModelComparator(RITable currentTable, boolean caseSensitive) {
        this.currentTable = currentTable;
        this.caseSensitive = caseSensitive;
    }
    
    public final int compare( Integer l1, Integer l2 ) {
	    Row r1 = currentTable.rowAt( l1.intValue() );
	    Row r2 = currentTable.rowAt( l2.intValue() );

        // Reading both lists into locals makes one compare call use a single pair of lists
        // throughout, even if a setter replaces them meanwhile.
        IntList sortingOrder = this.sortingOrder;
        List sortingDirections = this.sortingDirections;
	    
	    int sortingOrderSize = sortingOrder.size();
	    for(int i=0; i<sortingOrderSize; i++) {
	        int index = sortingOrder.getInt( i );
	        
	        // Sorting order should be relative to some SortingSettingsSource which
	        // provides the sortingOrder and corresponding sortingDirections.
	        //
	        // Since the model only provides visible columns, the model must create the index
	        // list from visible column space to model space, using its getLeafIndexForColumn method.
	        //
	        // Note that the model space and MIB tree columns space can be different.
	        
	        // Descending order swaps the compared rows.
            int comparisonResult;
	        // Only the SortOrder.ASCENDING instance compares r1 to r2; any other entry, UNSORTED
	        // included, swaps the rows and so sorts descending. E.g. field values 3 and 5 give -1
	        // for ascending and 1 for anything else.
	        if( sortingDirections.get(i) == SortOrder.ASCENDING ) {
	            comparisonResult = compareFields(r1, r2, index);
	        } else {
	            comparisonResult = compareFields(r2, r1, index);
	        }
	        // Results are reduced to -1 or 1, and the loop stops at the first differing column, so
	        // later columns only break ties.
	        if( comparisonResult > 0 ) { return 1; }
	        if( comparisonResult < 0 ) { return -1; }
	    }
	    
	    // Rows equal in every listed column, or any pair when the sort order is empty, compare as
	    // equal.
	    return 0;
	}

    protected int compareFields(Row r1, Row r2, int index) {
        SnmpVar field1 = r1.fieldAt( index );
        SnmpVar field2 = r2.fieldAt( index );
        return caseSensitive ? 
              ObjectUtils.compareTo(field1, field2) :
              compareToIgnoreCase(field1, field2);
    }
    
    private int compareToIgnoreCase(SnmpVar v1, SnmpVar v2) {
        // Identity comes first: the same object, or two nulls, counts as equal; otherwise a null
        // field sorts before any value.
        if(v1 == v2) {
            return 0;
        }
        if(v1 == null) {
            return -1;
        }
        if(v2 == null) {
            return 1;
        }
        return v1.compareToIgnoreCase(v2);
        
    }
    
    public IntList getSortingOrder() {
        return sortingOrder;
    }
    
    public void setSortingOrder(IntList sortingOrder) {
        this.sortingOrder = sortingOrder;
    }
    
    public List getSortingDirections() {
        return sortingDirections;
    }
    
    public void setSortingDirections(List sortingDirections) {
        this.sortingDirections = sortingDirections;
    }
    
    public boolean isCaseSensitive() {
        return caseSensitive;
    }
    
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
