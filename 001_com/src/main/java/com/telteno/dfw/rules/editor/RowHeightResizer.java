/*
 * Grows each row of a JTable to fit the tallest rendered cell in it. The constructor records the
 * table's current row height as a floor and follows the table's "model" property, so this listener
 * moves from the old model to the new one. Any model change then queues a full remeasure on the
 * event queue, which resets all rows, asks each column's renderer for its preferred height and
 * sets each row to the largest value.
 */
package com.telteno.dfw.rules.editor;

import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class RowHeightResizer implements TableModelListener, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    private final JTable table;
    /**
     * Row height at construction; no row is set lower than this.
     */
    private final int minRowHeight;

    RowHeightResizer(final JTable table) {
        this.table = table;
        this.minRowHeight = table.getRowHeight();
        table.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent event) {
                    // The listener is removed from the old model before it is added to the new
                    // one, so a table that swaps models does not keep remeasuring on changes to a
                    // model it no longer shows.
                    if(event.getPropertyName().equalsIgnoreCase("model")) {
                        final TableModel oldTableModel = (TableModel)event.getOldValue();
                        if(oldTableModel != null) {
                            oldTableModel.removeTableModelListener(RowHeightResizer.this);
                        }
                        final TableModel newTableModel = (TableModel)event.getNewValue();
                        if(newTableModel != null) {
                            newTableModel.addTableModelListener(RowHeightResizer.this);
                        }
                    }
                }
            });
    }

    public final void tableChanged(final TableModelEvent e) {
        // The remeasure runs later on the event queue rather than inside the notification, so it
        // sees the model after every listener has handled this event.
        EventQueueUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // Setting the uniform height discards per-row heights set earlier, so rows
                    // that should shrink return to the base height before being measured again.
                    table.setRowHeight(table.getRowHeight());

                    final TableModel model = table.getModel();
                    final TableColumnModel columnModel = table.getColumnModel();

                    final int columnCount = columnModel.getColumnCount();
                    // Renderers are resolved once per pass: the column's own renderer, otherwise
                    // the table's default for the column's class. Columns are taken in view order,
                    // so a moved column is measured with its own renderer and values.
                    final TableCellRenderer[] renderers = new TableCellRenderer[columnCount];
                    for(int columnIndex = columnCount; --columnIndex >= 0;) {
                        TableColumn aColumn = columnModel.getColumn(columnIndex);
                        TableCellRenderer renderer = aColumn.getCellRenderer();
                        if(renderer == null) {
                            final Class columnClass = table.getColumnClass(columnIndex);
                            renderer = table.getDefaultRenderer(columnClass);
                        }
                        renderers[columnIndex] = renderer;
                    }

                    // Each row starts at minRowHeight and takes the largest preferred height among
                    // its cells; for example, with a floor of 16 and cells of 16, 48 and 16, the
                    // row becomes 48.
                    for(int rowIndex = model.getRowCount(); --rowIndex >= 0;) {
                        int maxHeight = minRowHeight;
                        for(int columnIndex = columnCount; --columnIndex >= 0;) {
                            Object value = table.getValueAt(rowIndex, columnIndex);
                            TableCellRenderer renderer = renderers[columnIndex];
                            Component component = renderer.getTableCellRendererComponent(
                                table, value, /* isSelected */ false, /* hasFocus */ false,
                                rowIndex, columnIndex);
                            int height = component.getPreferredSize().height;
                            if(height > maxHeight) {
                                maxHeight = height;
                            }
                        }
                        // Rows already at the right height are left alone, so no resize is
                        // triggered for them.
                        if(maxHeight != table.getRowHeight(rowIndex)) {
                            table.setRowHeight(rowIndex, maxHeight);
                        }
                    }
                }
            }
        );
    }
}
