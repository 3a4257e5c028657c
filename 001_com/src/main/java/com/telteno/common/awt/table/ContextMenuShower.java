/*
 * Shows a popup of check box items, one per table column, in which the user turns columns on or
 * off. Mouse press and release both check for the popup trigger, since platforms differ in which
 * of the two reports it. Each showing rebuilds the menu from the header's FTableColumnModel and
 * wires every item to setColumnVisible. init must run before any popup, because showContextMenu
 * reads header. isAddColumn lets subclasses leave columns out of the menu.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FPopupMenu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

/**
 * ContextMenuShower provides a standard context menu for
 * enabling or disabling columns in a table.
 *
 * It is a mouse adapter installable into a FTableHeader.
 */
public class ContextMenuShower extends MouseAdapter {
  /**
   * One popup per shower, emptied and refilled on every showing.
   */
  protected final JPopupMenu  contextMenu   = new FPopupMenu();
  protected FTableHeader      header;

  /** FT internal method not to be used. */
  void init(FTableHeader header) {
    // Stays null until called; showContextMenu would then fail on header.getColumnModel().
    this.header = header;
  }

  public final void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showContextMenu(e.getX(), e.getY());
      e.consume();
    }
  }

  public final void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showContextMenu(e.getX(), e.getY());
      e.consume();
    }
  }

  protected void showContextMenu(int x, int y) {
    final FTableColumnModel   columnModel = (FTableColumnModel)header.getColumnModel();
    // Shared by all items; each item's "index" property tells which column to toggle.
    ItemListener              listener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        JCheckBoxMenuItem   item = (JCheckBoxMenuItem)e.getSource();
        int                 index = ((Integer)item.getClientProperty("index")).intValue();

        columnModel.setColumnVisible(index, item.isSelected());
      }
    };

    contextMenu.removeAll();

    List    allColumns = columnModel.getAllColumns();
    int     columnCount = allColumns.size();
    int     visibleColumnCount = 0;
    JCheckBoxMenuItem visibleColumnItem = null;

    for (int i = 0; i < columnCount; i++) {
      boolean visible = columnModel.isColumnVisible(i);
      Object headerValue = ((TableColumn)allColumns.get(i)).getHeaderValue();
      // A null header value gives an item with empty text.
      JCheckBoxMenuItem item = new FCheckBoxMenuItem(
          headerValue != null ? headerValue.toString() : "",
          visible
      );

      if (visible) {
        visibleColumnCount++;
        visibleColumnItem = item;
      }

      item.addItemListener(listener);
      // Index into getAllColumns(), which includes hidden columns, so it matches isColumnVisible
      // and setColumnVisible.
      item.putClientProperty("index", new Integer(i));
      if (isAddColumn(i)) {
          contextMenu.add(item);
      }
    }

    // The last visible column cannot be hidden
    if (visibleColumnCount == 1) {
      // The count includes columns filtered out by isAddColumn, so the disabled item may not be in
      // the menu.
      visibleColumnItem.setEnabled(false);
    }

    contextMenu.pack();
    contextMenu.show(header, x, y);
  }

  /**
   * Hook that keeps column i out of the menu; by default every column is listed.
   */
  public boolean isAddColumn(int i) {
      return true;
  }
}
