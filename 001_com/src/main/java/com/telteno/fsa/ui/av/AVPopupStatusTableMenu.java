/*
 * Offers copy, select-all and select-hosts actions for a status table, both as a popup menu and as
 * static calls. A single lazily created instance holds the menu. Each static entry point first
 * rebinds that instance to the view, table and model it is given, so the menu items act on
 * whichever table was passed last. Copy turns the selected rows and visible columns into
 * tab-separated text with a header line and puts it on the system clipboard. Select hosts asks the
 * model for the hosts of the selected rows and hands them to the status view.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.table.FTableColumnModel;
import com.telteno.shaded.common.util.Resources;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Provides the status table popup menu & selected table cells copying functionality for the
 * {@link AVStatusView}.
 */
final class AVPopupStatusTableMenu {

        /**
         * Shared by all tables; init creates it on the first call to any static method.
         */
        private static AVPopupStatusTableMenu sharedInstance = null;

        /**
         * Column separator in the copied text.
         */
        public static final String TAB = "\t";

        /**
         * Accelerators shown on the menu items are Ctrl+C, Ctrl+A and Ctrl+H. They are read once,
         * when the shared instance builds its menu, so later changes to these fields don't reach
         * that menu.
         */
        static int copyKey = KeyEvent.VK_C;
        static int copyModifiers = KeyEvent.CTRL_MASK;

        static int selectAllKey = KeyEvent.VK_A;
        static int selectAllModifiers = KeyEvent.CTRL_MASK;

        static int selectHostKey = KeyEvent.VK_H;
        static int selectHostModifiers = KeyEvent.CTRL_MASK;

        private JPopupMenu popup;

        /**
         * Returns a context menu.
         *
         * @param statusView parent status view.
         * @param tableComponent table component.
         * @param tableModel table model.
         * @return a context menu.
         */
        static JPopupMenu getContextMenu(AVStatusView statusView, FTable tableComponent, DomainStatusTableModel tableModel) {
                init(statusView, tableComponent, tableModel);
                // Item enabled states are recomputed against the just-bound table each time the
                // menu is requested.
                sharedInstance.popupUpdate();
                return sharedInstance.popup;
        }

        /**
         * Copies selected cells into clipboard.
         *
         * @param statusView parent status view.
         * @param tableComponent table component.
         * @param tableModel table model.
         */
        static void copy(AVStatusView statusView, FTable tableComponent, DomainStatusTableModel tableModel) {
                init(statusView, tableComponent, tableModel);
                // Copies at once, without showing the popup, after the same rebinding.
                sharedInstance.copyAsText();
        }

        /**
         * Selects all rows from the table.
         *
         * @param statusView parent status view.
         * @param tableComponent table component.
         * @param tableModel table model.
         */
        static void selectAll(AVStatusView statusView, FTable tableComponent, DomainStatusTableModel tableModel) {
                init(statusView, tableComponent, tableModel);
                sharedInstance.selectAll();
        }

        /**
         * Selects the hosts corresponding to the selected rows.
         *
         * @param statusView parent status view.
         * @param tableComponent table component.
         * @param tableModel table model.
         */
        static void selectHost(AVStatusView statusView, FTable tableComponent, DomainStatusTableModel tableModel) {
                init(statusView, tableComponent, tableModel);
                sharedInstance.selectHost();
        }

        /**
         * Initializes internal parameters.
         *
         * @param statusView parent status view.
         * @param tableComponent table component.
         * @param tableModel table model.
         */
        private static void init(AVStatusView statusView, FTable tableComponent, DomainStatusTableModel tableModel) {
                // Later calls reuse the same instance and menu and only replace the three
                // references below.
                if(sharedInstance == null) {
                        sharedInstance = new AVPopupStatusTableMenu();
                }
                sharedInstance.tableComponent = tableComponent;
                sharedInstance.tableModel = tableModel;
                sharedInstance.statusView = statusView;
        }

        private JMenuItem copyMenuItem = null;
        private JMenuItem selectAllMenuItem = null;
        private JMenuItem selectHostMenuItem = null;
        private FTable tableComponent;
        private DomainStatusTableModel tableModel;
        private AVStatusView statusView;

        /**
         * Field initializers run before the constructor body, so these listeners already exist
         * when createPopupMenu attaches them; the items then call back into the shared instance.
         */
        ActionListener copyActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        copyAsText();
                }
        };

        ActionListener selectHostActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        selectHost();
                }
        };

        ActionListener selectAllActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        selectAll();
                }
        };



        /**
         * Private, so instances come only from init.
         */
        private AVPopupStatusTableMenu() {
                createPopupMenu();
        }

        private void createPopupMenu() {
                copyMenuItem = new FMenuItem(Resources.get("copyAsText"));
                selectAllMenuItem = new FMenuItem(Resources.get("selectAll"));
                selectHostMenuItem = new FMenuItem(Resources.get("selectHostsInDomainPane"));

                copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(copyKey, copyModifiers));
                selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(selectAllKey, selectAllModifiers));
                selectHostMenuItem.setAccelerator(KeyStroke.getKeyStroke(selectHostKey, selectHostModifiers));

                popup = new JPopupMenu();
                popup.add(copyMenuItem);
                popup.add(selectAllMenuItem);
                // The separator sets select-hosts apart from the copy and select-all items.
                popup.addSeparator();
                popup.add(selectHostMenuItem);

                copyMenuItem.addActionListener(copyActionListener);
                selectAllMenuItem.addActionListener(selectAllActionListener);
                selectHostMenuItem.addActionListener(selectHostActionListener);
        }

        private synchronized void popupUpdate() {
                // Copy needs at least one selected row, and select all needs some row to be
                // unselected: with 3 of 5 rows selected it is enabled, with 5 of 5 it is disabled.
                // Select hosts depends on the view.
                copyMenuItem.setEnabled(tableComponent.getSelectedRowCount() > 0);
                selectAllMenuItem.setEnabled(tableComponent.getSelectedRowCount() != tableComponent.getRowCount());
                selectHostMenuItem.setEnabled(statusView.canSelectHost());
        }

        private synchronized void selectHost() {
                if (tableComponent != null) {
                        int[] rows = tableComponent.getSelectedRows();
                        // Hosts are looked up with the table's selected row indices and handed to
                        // the view for selection.
                        if (rows != null) {
                                statusView.selectHost(tableModel.getHosts(rows));
                        }
                }
        }

        private synchronized void selectAll() {
                if (tableComponent != null) {
                        tableComponent.selectAll();
                }
        }

        private synchronized StringSelection getTableSelection() {
                // Returns null before any table is bound; copyAsText then leaves the clipboard
                // unchanged.
                if (tableComponent == null || tableModel == null) {
                        return null;
                }
                // With nothing selected this is an empty array, so the text holds only the header
                // line.
                int[] rows = tableComponent.getSelectedRows();
                JTableHeader header = tableComponent.getTableHeader();
                FTableColumnModel columnModel = (FTableColumnModel) header.getColumnModel();
                List allColumns = columnModel.getAllColumns();
                int length = allColumns.size();
                int count = 0;
                // The first pass counts the visible columns so the index array can be sized;
                // visibility is asked by position in the full column list, hidden columns
                // included.
                for (int i = 0; i < length; i++) {
                        if (columnModel.isColumnVisible(i)) {
                                count++;
                        }
                }
                int[] columns = new int[count];
                count = 0;

                // The second pass records each visible column's model index, in the order of the
                // full column list; the model is read with these indices.
                for (int i = 0; i < length; i++) {
                        if (columnModel.isColumnVisible(i)) {
                                TableColumn col = (TableColumn) allColumns.get(i);

                                int index = col.getModelIndex();

                                columns[count++] = index;
                        }
                }

                if (rows == null || columns == null) {
                        return null;
                } else {
                        // strings is indexed as [column][row]; each column gets rows.length+1
                        // slots, and the first rows.length of them are filled.
                        String[][] strings = new String[columns.length][];
                        int[] maxLen = new int[columns.length];
                        String[] columnsString = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                                String columnName = tableModel.getColumnName(columns[i]);
                                strings[i] = new String[rows.length + 1];
                                // maxLen holds the longest text per column, starting from the
                                // header length.
                                int columnLen = columnName.length();
                                if (columnLen > maxLen[i]) {
                                        maxLen[i] = columnLen;
                                }
                                columnsString[i] = columnName;
                        }



                        for (int i = 0; i < rows.length; i++) {
                                for (int k = 0; k < columns.length; k++) {
                                        Object obj = tableModel.getValueAt(rows[i], columns[k]);
                                        // A null value stays null in strings and is handled in
                                        // appendCell.
                                        if (obj != null) {
                                                String columnName = obj.toString();
                                                int columnLen = columnName.length();
                                                if (columnLen > maxLen[k]) {
                                                        maxLen[k] = columnLen;
                                                }
                                                strings[k][i] = columnName;
                                        } else {
                                                strings[k][i] = null;
                                        }
                                }
                        }

                        // Example: visible columns Host and State with one selected row h1/up give
                        // "Host\tState\nh1\tup\n"; a tab follows every cell except the last of its
                        // line.
                        StringBuffer buffer = new StringBuffer();

                        for (int k = 0; k < columns.length; k++) {
                                appendColumnHeader(buffer, columnsString[k], k, columns.length, maxLen[k]);
                        }
                        appendEndLine(buffer);

                        for (int i = 0; i < rows.length; i++) {
                                for (int k = 0; k < columns.length; k++) {
                                        appendCell(buffer, strings[k][i], k, i, columns.length, maxLen[k]);
                                }
                                appendEndLine(buffer);
                        }
                        return new StringSelection(buffer.toString());
                }
        }

        void copyAsText() {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection selection = getTableSelection();
                if (selection != null) {
                        // The selection is set without an owner, so no notice comes back when
                        // another program replaces the clipboard contents.
                        clipboard.setContents(selection, null);
                }
        }

        /**
         * Appends a header name into buffer (and sets correct trailing separator).
         *
         * @param buffer buffer.
         * @param text text.
         * @param columnIndex current column index.
         * @param columnCount total number of columns.
         * @param maxStringLength maxStringLength unused.
         */
        private void appendColumnHeader(StringBuffer buffer, String text, int columnIndex, int columnCount, int maxStringLength) {
                if(text == null) {
                        buffer.append(TAB);
                } else {
                        buffer.append(text);
                }
                // No separator follows the last column, so each line ends with its last cell's
                // text before the newline.
                if(columnIndex+1 != columnCount) {
                        buffer.append(TAB);
                }
        }


        /**
         * Appends a value into buffer (and sets correct trailing separator).
         *
         * @param buffer buffer.
         * @param text text.
         * @param columnIndex current column index.
         * @param rowIndex current row index, unused.
         * @param columnCount total number of columns.
         * @param maxStringLength maxStringLength unused.
         */
        private void appendCell(StringBuffer buffer, String text, int columnIndex, int rowIndex, int columnCount, int maxStringLength) {
                // A null cell writes a tab where its text would go, and the usual separator then
                // follows.
                if(text == null) {
                        buffer.append(TAB);
                } else {
                        buffer.append(text);
                }
                if(columnIndex+1 != columnCount) {
                        buffer.append(TAB);
                }
        }

        private void appendEndLine(StringBuffer buffer) {
                // Lines end with a bare \n on every platform.
                buffer.append("\n");
        }
}
