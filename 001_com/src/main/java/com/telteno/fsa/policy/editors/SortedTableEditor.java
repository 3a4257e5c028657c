/*
 * Table editor that exposes its table's sorting order and sort directions; its table component
 * must be an FTable, or the casts throw ClassCastException.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.util.IntVector;

import java.util.List;

public class SortedTableEditor extends TableEditor {

    IntVector getSortingOrder() {
        return ((FTable)getTableComponent()).getSortingOrder();
    }

    List getSortingDirections() {
        return ((FTable)getTableComponent()).getSortingDirections();
    }
}
