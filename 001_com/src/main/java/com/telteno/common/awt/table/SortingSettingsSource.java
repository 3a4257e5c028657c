/*
 * Supplies two lists read side by side: model column indices by significance, and each one's sort
 * direction.
 */
package com.telteno.common.awt.table;

import com.telteno.common.util.IntList;

import java.util.List;

/**
 * Source of a table's sorting settings: the model columns to sort by, most significant first, and
 * the {@link javax.swing.SortOrder} of each.
 */
public interface SortingSettingsSource {

    IntList getSortingOrder();

    List getSortingDirections();
}
