/*
 * Renders a table cell value as its toString text, or as an empty string for null, ignoring the
 * table, row and column.
 */
package com.telteno.common.awt;

import javax.swing.JTable;

/**
 * Shows a cell's object as its <code>toString()</code>, and null as an empty string. Sub-classes
 * override this for the columns that need other text.
 */
public class DefaultObjectRenderingCustomizer implements TableObjectRenderingCustomizer {

    public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
        return value == null ? "" : value.toString();
    }
}
