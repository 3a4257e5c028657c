/*
 * Shows the rules model using selection models that know about inherited rows. After the normal
 * painting, it redraws the SDR and UDR rows as single full-width cells and draws double black
 * boxes around the inherited rules above first and below last. Each model change recomputes the
 * row heights so that every row fits its tallest cell.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.FTableColumnModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table of the rules editor; its model is expected to be a RulesPolicyTableModel.
 */
final class RulesTable extends FTable {
    /**
     * Captured in addImpl when the UI adds its CellRendererPane; paintRow draws through it.
     */
    private CellRendererPane rendererPane;

    protected ListSelectionModel createDefaultSelectionModel() {
        return new RulesSelectionModel();
    }

    protected TableColumnModel createDefaultColumnModel() {
        return new FTableColumnModel() {
            protected ListSelectionModel createSelectionModel() {
                return new RulesColumnSelectionModel();
            }
        };
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp instanceof CellRendererPane) {
            rendererPane = (CellRendererPane) comp;
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);


        // The casts assume the rules model and the column selection model made by
        // createDefaultColumnModel.
        RulesPolicyTableModel model = (RulesPolicyTableModel) getModel();
        RulesColumnSelectionModel rulesColumnSelectionModel =
                (RulesColumnSelectionModel) getColumnModel().getSelectionModel();

        int udrIndex = model.getUdrIndex();
        int subDomainIndex = model.getSdrIndex();

        // The forced anchor is set to column 1 only while the two special rows are painted, and is
        // reset to -1 afterwards.
        rulesColumnSelectionModel.setForcedAnchorSelectionIndex(1);
        paintRow(g, subDomainIndex);
        paintRow(g, udrIndex);
        rulesColumnSelectionModel.setForcedAnchorSelectionIndex(-1);

        paintUpperInheritedRulesBox(g);
        paintLowerInheritedRulesBox(g);
    }

    private void paintRow(Graphics g, int rowIndex) {
        // Skips -1, which is the UDR index when no UDR row is shown. The rectangle is widened to
        // the full table width and filled with one component from the priority column's renderer,
        // over the cells the superclass drew.
        if (rowIndex != -1) {
            Rectangle rowRect = getCellRect(rowIndex, 0, false);
            rowRect.x = 0;
            rowRect.width = getWidth() - 1;

            TableCellRenderer cellRenderer = getCellRenderer(rowIndex, 1);

            // Paint the whole row with the renderer of the priority column
            Component component = prepareRenderer(cellRenderer, rowIndex, 1);
            rendererPane.paintComponent(g, component, this, rowRect);
        }
    }

    private void paintUpperInheritedRulesBox(Graphics g) {
        RulesPolicyTableModel model = (RulesPolicyTableModel) getModel();
        int first = model.getFirst();

        // Rows above first are inherited. A visible forced-first UDR occupies row 0 and is left
        // out, so with first 3 the box covers rows 1..2.
        if (first > 0) {
            final int firstInheritedRule;
            if (model.isUdrVisible() && model.getUdrState() == UdrState.UDR_FORCED_FIRST) {
                firstInheritedRule = 1;
            } else {
                firstInheritedRule = 0;
            }

            paintInheritedRulesBox(g, firstInheritedRule, first - 1);
        }
    }

    private void paintLowerInheritedRulesBox(Graphics g) {
        RulesPolicyTableModel model = (RulesPolicyTableModel) getModel();
        int last = model.getLast();
        int lastRuleIndex = model.getRowCount() - 1;

        // Rows after last are inherited. A visible forced-last UDR takes the final row and is left
        // out; with 10 rows, last 6 and no forced UDR, the box covers rows 7..9.
        if (last < lastRuleIndex) {
            final int lastInheritedRule;
            if (model.isUdrVisible() && model.getUdrState() == UdrState.UDR_FORCED_LAST) {
                lastInheritedRule = lastRuleIndex - 1;
            } else {
                lastInheritedRule = lastRuleIndex;
            }

            paintInheritedRulesBox(g, last + 1, lastInheritedRule);
        }
    }

    private void paintInheritedRulesBox(Graphics g, int rowIndex0, int rowIndex1) {
        // Spans from the first cell of rowIndex0 to the last cell of rowIndex1. It is raised by
        // one pixel unless it starts at row 0, and it is drawn as two nested rectangles to give a
        // double line.
        Rectangle rect = getCellRect(rowIndex0, 0, true);
        Rectangle rect1 = getCellRect(rowIndex1, getColumnCount() - 1, true);
        rect.add(rect1);
        Color oldColor = g.getColor();
        g.setColor(Color.BLACK);

        if (rowIndex0 > 0) {
            rect.y--;
            rect.height++;
        }

        g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        g.drawRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);

        g.setColor(oldColor);
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // Fit each row height to its tallest rendered cell
        final int minRowHeight = getRowHeight();

        TableModel model = getModel();
        TableColumnModel columnModel = getColumnModel();

        int columnCount = columnModel.getColumnCount();
        TableCellRenderer[] renderers = new TableCellRenderer[columnCount];

        int columnIndex = columnCount;
        // Looks up each column's renderer once, falling back to the default renderer for the
        // column class.
        while (--columnIndex >= 0) {
            TableColumn aColumn = columnModel.getColumn(columnIndex);

            TableCellRenderer renderer = aColumn.getCellRenderer();
            if (renderer == null) {
                Class columnClass = getColumnClass(columnIndex);
                renderer = getDefaultRenderer(columnClass);
            }
            renderers[columnIndex] = renderer;
        }

        int rowIndex = model.getRowCount();
        while (--rowIndex >= 0) {
            int maxCellHeight = minRowHeight;
            for (int column = columnCount; --column >= 0;) {
                // The model returns null for the SDR and UDR rows, so their heights are measured
                // from a null value.
                Object value = getValueAt(rowIndex, column);
                TableCellRenderer renderer = renderers[column];
                Component component = renderer.getTableCellRendererComponent(this,
                        value, false, false, rowIndex, column);
                int height = component.getPreferredSize().height;
                if (height > maxCellHeight) {
                    maxCellHeight = height;
                }
            }

            if (maxCellHeight != getRowHeight(rowIndex)) { // only update heights that changed
                setRowHeight(rowIndex, maxCellHeight);
            }
        }
    }
}
