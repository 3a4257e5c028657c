/*
 * Attaches a popup menu with copy as text, export and select all to an FTable, and binds Ctrl+C
 * and Ctrl+A on the table to the same listeners. The menu opens on the platform popup trigger,
 * from the table or from its enclosing viewport, after updateContextMenu refreshes item states.
 * Copy writes the selected rows as tab-separated text to the system clipboard, and export opens a
 * CSV dialog. Subclasses append items to contextMenu, bind keys on tableComponent and override
 * updateContextMenu, calling super to keep these items current.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.awt.table.csv.JTableExporter;
import com.telteno.common.util.IndexArrayIterator;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.TabbedStringTableWriter;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class CommonTableOperations {

    private static final int COPY_KEY = KeyEvent.VK_C;
    private static final int COPY_MODIFIERS = KeyEvent.CTRL_MASK;
    private static final int SELECT_ALL_KEY = KeyEvent.VK_A;
    private static final int SELECT_ALL_MODIFIERS = KeyEvent.CTRL_MASK;
    protected final FTable tableComponent;
    /**
     * Passed to the CSV export dialog together with the delimiter key below.
     */
    private final PropertiesStore propertiesStore;
    protected final FPopupMenu contextMenu;
    private final FMenuItem copyMenuItem;
    private final FMenuItem selectAllMenuItem;

    public CommonTableOperations(FTable tableComponent, PropertiesStore propertiesStore) {

        this.tableComponent = tableComponent;
        this.propertiesStore = propertiesStore;

        copyMenuItem = new FMenuItem(ResourceUtils.getResourceString("copyAsText"));
        FMenuItem exportMenuItem = new FMenuItem(ResourceUtils.getResourceString("export"));
        selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));

        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(COPY_KEY, COPY_MODIFIERS));
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(SELECT_ALL_KEY, SELECT_ALL_MODIFIERS));

        contextMenu = new FPopupMenu();
        contextMenu.add(copyMenuItem);
        contextMenu.add(exportMenuItem);
        contextMenu.add(selectAllMenuItem);

        ActionListener copyActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                copyAsText();
            }
        };

        ActionListener exportActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                export();
            }
        };

        ActionListener selectAllActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                selectAll();
            }
        };
        copyMenuItem.addActionListener(copyActionListener);
        exportMenuItem.addActionListener(exportActionListener);
        selectAllMenuItem.addActionListener(selectAllActionListener);

        // One listener serves both each menu item and its keystroke, and the keystroke fires while
        // focus is anywhere inside the table.
        tableComponent.registerKeyboardAction(copyActionListener, KeyStroke.getKeyStroke(COPY_KEY, COPY_MODIFIERS), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        tableComponent.registerKeyboardAction(selectAllActionListener, KeyStroke.getKeyStroke(SELECT_ALL_KEY, SELECT_ALL_MODIFIERS), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Listeners are attached now, so the table must already be inside its viewport for the
        // viewport listener to be added.
        initContextMenuShowing();
    }

    private void initContextMenuShowing() {
        MouseAdapter contextMenuListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                maybeShowContextMenu(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                maybeShowContextMenu(event);
            }

            private void maybeShowContextMenu(MouseEvent event) {
                // The trigger is checked on both press and release because platforms report it on
                // different ones. Focus moves to the table and the items are refreshed before the
                // menu is packed and shown at the click point.
                if (tableComponent.isEnabled() && event.isPopupTrigger()) {
                    tableComponent.requestFocus();
                    updateContextMenu();
                    contextMenu.pack();
                    contextMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        };
        // When the table sits in a scroll pane, clicks on empty viewport space below the rows also
        // open the menu.
        if (tableComponent.getParent() instanceof JViewport) {
            tableComponent.getParent().addMouseListener(contextMenuListener);
        }
        tableComponent.addMouseListener(contextMenuListener);
    }

    /**
     * Copy needs a selected row. Select all is hidden in single selection mode and disabled once
     * every row is selected, for example 5 of 5 rows, or 0 of 0 in an empty table.
     */
    protected void updateContextMenu() {
        copyMenuItem.setEnabled(tableComponent.getSelectedRowCount() > 0);

        selectAllMenuItem.setVisible(tableComponent.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION);
        selectAllMenuItem.setEnabled(tableComponent.getSelectedRowCount() != tableComponent.getRowCount());
    }

    private void selectAll() {
        tableComponent.selectAll();
    }

    /**
     * If the system clipboard is unavailable, setContents throws IllegalStateException and nothing
     * is copied.
     */
    private void copyAsText() {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(getTableSelection(), null);
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Exports only the rows getSelectedRows returns, in that order, through a tab-separated writer
     * whose text becomes the selection; an IOException is rethrown unchecked.
     */
    private StringSelection getTableSelection() {
        try {
            TabbedStringTableWriter tableWriter = new TabbedStringTableWriter();
            JTableExporter tableExporter = new JTableExporter(tableWriter, tableComponent, new IndexArrayIterator(tableComponent.getSelectedRows()));

            tableExporter.exportData();
            return new StringSelection(tableWriter.getResult());

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Opens a CSV export dialog owned by the table's window, with the delimiter setting stored
     * under the given key.
     */
    private void export() {
        new JTableCsvExportController(tableComponent, UiUtils.getWindowForComponent(tableComponent),
                propertiesStore, "fsa.reporting.renderer.csv.delimiter")
                .showDialog();
    }
}
