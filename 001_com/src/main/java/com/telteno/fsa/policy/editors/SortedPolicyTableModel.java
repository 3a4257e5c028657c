package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.util.IntList;
import com.telteno.fsa.FsaInternalApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Sorts through a permutation from displayed row to table row. The table itself is never
 * reordered.
 */
public class SortedPolicyTableModel extends PolicyTableModel {
    protected final List<Integer> permutation = new ArrayList<Integer>();
    protected SortedPolicyTableModelComparator comparator;
    
    // The object providing the information about the currently used sorting.
    private final SortingSettingsSource sortingSettingsSource;
    
    public SortedPolicyTableModel(FsaInternalApi fsa,
    							  TableEditor editor,
    							  SortingSettingsSource sortingSettingsSource)
    {
        super( fsa, editor );
        this.sortingSettingsSource = sortingSettingsSource;
    }

    public void setup() {
        super.setup();
        // Needs currentTable, so the comparator is created only after super.setup().
        comparator = createComparator();
    }
    
    protected SortedPolicyTableModelComparator createComparator() {
        return new SortedPolicyTableModelComparator(currentTable, false);
    }
    
    /**
     * Valid only after a sort, that is, after at least one fireTableChanged.
     */
    public int getRealRowIndex( int rowIndex ) { return permutation.get(rowIndex); }
    
    /**
     * Re-sorts on every change before notifying listeners, so they already see the new order.
     */
    public void fireTableChanged( TableModelEvent e ) {
        sort();
        super.fireTableChanged( e );
    }
    
    private void sort() {
        // Get the selected sorting order (in the terms of the visible table).
        IntList visibleOrder = sortingSettingsSource.getSortingOrder();
        
        // Map the visible sorting order to the corresponging MIB tree order.
        IntList mibOrder = new IntList();
        for(int i=0; i<visibleOrder.size(); ++i) {
            mibOrder.add(getLeafIndexForColumn( visibleOrder.getInt(i) ));
        }
        comparator.setSortingOrder(mibOrder);
        comparator.setSortingDirections(sortingSettingsSource.getSortingDirections());
        
        // Update the permutation according to the settings.
        permutation.clear();
        // Rebuilt from the identity order. Collections.sort is stable, so rows comparing equal
        // keep their table order.
        for(int i = 0; i < getRowCount(); i++) {
            permutation.add(Integer.valueOf(i));
        }
        Collections.sort(permutation, comparator);
    }
}
