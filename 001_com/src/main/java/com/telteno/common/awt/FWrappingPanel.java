/*
 * Lays out visible children in equal cells, each as large as the largest preferred size among
 * them, with a 5-pixel gap between cells. The private layout manager puts all children in one row
 * when that row fits the panel's inner width, and otherwise uses wrappedColumns per row, filling
 * rows left to right. The preferred size is the one-row size and the minimum is the wrapped size,
 * so a parent that shrinks the panel still learns how small it may go. Invisible children are
 * skipped for counting, sizing and placement alike.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.Collection;

/**
 * Panel of buttons (or other components) laid out in one row when there is room for it, and
 * otherwise wrapped into rows of a given number of columns. All cells are as large as the largest
 * component.
 */
public class FWrappingPanel extends FPanel {

    private static final int GAP = 5;

    public FWrappingPanel(int wrappedColumns, Component[] components) {
        this(wrappedColumns, Arrays.asList(components));
    }

    public FWrappingPanel(int wrappedColumns, Collection<? extends Component> components) {
        super(null);
        setLayout(new WrappingLayout(wrappedColumns));
        setOpaque(false);
        for (Component component : components) {
            add(component);
        }
    }

    private static final class WrappingLayout implements LayoutManager {

        private final int wrappedColumns;

        WrappingLayout(int wrappedColumns) {
            // A value of 0 or less becomes 1, which keeps the i % columns and i / columns steps in
            // layoutContainer away from division by zero.
            this.wrappedColumns = Math.max(1, wrappedColumns);
        }

        /**
         * Children are read from the container on every call, so there is no per-component
         * bookkeeping to keep here.
         */
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * One row.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return size(parent, visibleCount(parent));
        }

        /**
         * Wrapped into rows.
         */
        public Dimension minimumLayoutSize(Container parent) {
            // Example: 7 visible children with wrappedColumns 3 give 3 columns and 3 rows.
            return size(parent, Math.min(wrappedColumns, Math.max(1, visibleCount(parent))));
        }

        public void layoutContainer(Container parent) {
            synchronized (parent.getTreeLock()) {
                Insets insets = parent.getInsets();
                Dimension cell = cellSize(parent);
                int count = visibleCount(parent);
                int available = parent.getWidth() - insets.left - insets.right;
                // Example: 4 cells 80 wide need 4 * 80 + 3 * 5 = 335 pixels. With 300 available
                // and wrappedColumns 2, the children go into 2 columns on 2 rows.
                int columns = columnsWidth(count, cell) <= available ? Math.max(1, count) : Math.min(wrappedColumns, Math.max(1, count));
                int i = 0;
                for (Component component : parent.getComponents()) {
                    if (component.isVisible()) {
                        int x = insets.left + (i % columns) * (cell.width + GAP);
                        int y = insets.top + (i / columns) * (cell.height + GAP);
                        component.setBounds(x, y, cell.width, cell.height);
                        i++;
                    }
                }
            }
        }

        private Dimension size(Container parent, int columns) {
            Insets insets = parent.getInsets();
            Dimension cell = cellSize(parent);
            int count = visibleCount(parent);
            // Ceiling division: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
            int rows = count == 0 ? 0 : (count + columns - 1) / columns;
            // Math.min keeps fewer children than columns from reserving width for empty cells.
            return new Dimension(insets.left + insets.right + columnsWidth(Math.min(columns, count), cell),
                    insets.top + insets.bottom + (rows == 0 ? 0 : rows * cell.height + (rows - 1) * GAP));
        }

        private static int columnsWidth(int columns, Dimension cell) {
            return columns == 0 ? 0 : columns * cell.width + (columns - 1) * GAP;
        }

        private static Dimension cellSize(Container parent) {
            Dimension cell = new Dimension(0, 0);
            for (Component component : parent.getComponents()) {
                if (component.isVisible()) {
                    Dimension size = component.getPreferredSize();
                    cell.width = Math.max(cell.width, size.width);
                    cell.height = Math.max(cell.height, size.height);
                }
            }
            return cell;
        }

        private static int visibleCount(Container parent) {
            int count = 0;
            for (Component component : parent.getComponents()) {
                if (component.isVisible()) {
                    count++;
                }
            }
            return count;
        }
    }
}
