/*
 * Converts one table cell's value, given with its row and column, into display text.
 */
package com.telteno.common.awt;

import javax.swing.JTable;

/**
 * Turns the objects in an {@link FTable}'s cells into the text shown for them (and exported).
 */
public interface TableObjectRenderingCustomizer {

    String getObjectVisualRepresentation(JTable table, Object value, int row, int column);
}
