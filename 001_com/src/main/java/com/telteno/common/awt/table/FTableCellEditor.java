package com.telteno.common.awt.table;

import com.telteno.common.awt.FTextField;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FEventListenerList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Cell editor that wraps a JComponent delegate, by default an FTextField. Values are set and read
 * only when the delegate is a JTextComponent. While editing, it watches the table's row selection
 * and stops editing once no row is selected.
 */
public class FTableCellEditor implements TableCellEditor {
  private static final boolean DEBUG = false;
  private static final JTrace T = JTrace.CREATE_TRACE();

  protected static final Border  focusBorder   = UIManager.getBorder("Table.focusCellHighlightBorder");

  protected JComponent          delegate = null;
  protected final FEventListenerList  listenerList = new FEventListenerList();
  protected int                 minMouseClickCount = 1;
  protected JTable              table = null;
  protected int                 row = -1;
  protected int                 column = -1;
  protected boolean             clearValue = false;
  /**
   * This listener is added in getTableCellEditorComponent and removed only by stopCellEditing or
   * cancelCellEditing.
   */
  private ListSelectionListener listSelectionListener;

  public FTableCellEditor() {
    init();
  }

  public FTableCellEditor(JComponent delegate) {
    init();
    setDelegate(delegate);
  }

  private void init()   {
    // It is created once and kept, so the same instance that was added can be removed later.
    listSelectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        selectionChanged();
      }
    };
  }

  public void setDelegate(JComponent delegate) {
    if ( delegate == null ) {
      // Currently implemented for JTextComponent only
      delegate = new FTextField();
    }
    this.delegate = delegate;
    delegate.setOpaque(true);
    // Each call adds new key and focus listeners to the given component, so passing the same
    // component twice registers them twice.
    delegate.addKeyListener (
      new KeyAdapter() {
        public void keyPressed(KeyEvent event) {
          processKeyEvent(event);
        }
      }
    );
    delegate.addFocusListener(
      new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          // Focus loss commits the edit only when it comes from the current delegate, is permanent
          // rather than temporary, and the table is still editing.
          if ( event.getSource() == FTableCellEditor.this.delegate && !FTableCellEditor.this.delegate.hasFocus() &&
               !event.isTemporary() && table != null && table.isEditing()) {
            stopCellEditing();
          }
        }
      }
    );
    delegate.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
  }

  /** Set minimum mouse click count to start editing. Default is 1. */
  public void setMinMouseClickCount(int minMouseClickCount) {
    this.minMouseClickCount = minMouseClickCount;
  }

  protected void processKeyEvent(KeyEvent e) {
    // Enter commits the edit and Escape cancels it, and both hand focus back to the table. F2 is
    // only consumed.
    switch (e.getKeyCode()) {
      case KeyEvent.VK_ENTER:
        stopCellEditing();
        if (table != null) {
          table.requestFocus();
        }
        e.consume();
        break;
      case KeyEvent.VK_ESCAPE:
        cancelCellEditing();
        if (table != null) {
          table.requestFocus();
        }
        e.consume();
        break;
      case KeyEvent.VK_F2:
        e.consume();
        break;
      default:
    }
  }

  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column)   {
    // The default delegate is created lazily if none was set.
    if ( delegate == null ) {
      setDelegate(null);
    }

    this.table      = table;
    this.row        = row;
    this.column     = column;

    setColors (
      getForeground(table, isSelected, row, column),
      getBackground(table, isSelected, row, column)
    );
    setValue(table, value, row, column);

    // Calling this again before stop or cancel adds the listener a second time.
    table.getSelectionModel().addListSelectionListener(listSelectionListener);

    return delegate;
  }

  /** Method gets called by getTableCellEditorComponent. You should
      override this if you want your cell editor to show values
      differently in editor and renderer. */
  protected void setValue(JTable jTable, Object value, int row, int column) {
    // If editing was started by a typed key (isCellEditable(KeyEvent)
    // set clearValue) the editor starts with an empty value.
    if (clearValue) {
      // clearValue is used once. It was set by isCellEditable(KeyEvent), so the typed key starts
      // with an empty field.
      value = null;
      clearValue = false;
    }
    if (delegate instanceof JTextComponent) {
      ((JTextComponent)delegate).setText(value == null ? null : value.toString());
    }
    // The editor takes the table font, so the edit text matches the rendered cells.
    delegate.setFont(jTable.getFont());
  }

  /** Method gets called by getTableCellEditorComponent. You implement
      separateForeground and separateBackground color logic here. */
  protected void setColors(Color foreground, Color background) {
    if (foreground != null) {
      delegate.setForeground(foreground);
    }
    if (background != null) {
      delegate.setBackground(background);
    }
  }

  /** Method gets called by getTableCellEditorComponent. */
  protected Color getBackground(JTable jTable, boolean isSelected, int row, int column) {
    return jTable.getBackground();
  }

  /** Method gets called by getTableCellEditorComponent. */
  protected Color getForeground(JTable jTable, boolean isSelected, int row, int column) {
    return jTable.getForeground();
  }

  public final void addCellEditorListener(CellEditorListener l) {
    listenerList.add(l);
  }

  public final void removeCellEditorListener(CellEditorListener l) {
    listenerList.remove(l);
  }

  public void cancelCellEditing() {
    // Listeners are notified first. Then table is cleared, which makes later focus and selection
    // callbacks do nothing.
    fireEditingCanceled();
    if (table != null) {
      table.getSelectionModel().removeListSelectionListener(listSelectionListener);
      table = null;
    }
  }

  public boolean stopCellEditing() {
    // Listeners are notified first. Then table is cleared, which makes later focus and selection
    // callbacks do nothing.
    fireEditingStopped();
    if (table != null) {
      table.getSelectionModel().removeListSelectionListener(listSelectionListener);
      table = null;
    }
    return true;
  }

  /** FT internal method not to be used. */
  public void setWidth(int width) {
    // Only the width changes; the current height is kept.
    delegate.setSize(new Dimension(width, delegate.getSize().height));
  }

  /** FT internal method not to be used. */
  public void setLocation(Point location) {
    delegate.setLocation(location);
  }

  /** FT internal method not to be used. */
  public Point getLocation() {
    return delegate.getLocation();
  }

  /** Notify all listeners that a given change occurred. */
  protected final void fireEditingStopped() {
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent changeEvent = new ChangeEvent(this);

    // Listeners are notified from the last array entry to the first.
    for (int i = listeners.length; --i >= 0;) {
      ((CellEditorListener)listeners[i]).editingStopped(changeEvent);
    }
  }

  /** Notify all listeners that a given change occurred. */
  protected final void fireEditingCanceled() {
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent changeEvent = new ChangeEvent(this);

    for (int i = listeners.length; --i >= 0;) {
      ((CellEditorListener)listeners[i]).editingCanceled(changeEvent);
    }
  }

  public Object getCellEditorValue() {
    if (delegate instanceof JTextComponent) {
      return ((JTextComponent)delegate).getText();
    }
    return null;
  }

  public boolean isCellEditable(EventObject event) {
    // If event is null it means we use end user interface to start the editor
    return event == null ||
             (event instanceof MouseEvent && isCellEditable((MouseEvent)event)) ||
             (event instanceof KeyEvent && isCellEditable((KeyEvent)event));
  }


  /** Override in order change default algorithm. Default
      implementation checks if button 1 is pressed and click count is
      >= minMouseClickCount set with setMinMouseClickCount.
  */
  protected boolean isCellEditable(MouseEvent event) {
    // With minMouseClickCount 2, a single click does not start editing, but a double click does.
    return event.getButton() == MouseEvent.BUTTON1 &&
           event.getClickCount() >= minMouseClickCount;
  }

  /** Override in order change default algorithm. Default
      implementation returns true for a typed character if the
      delegate is a JTextComponent and no modifier keys
      (Alt, AltGr, Ctrl, Meta) are down.
  */
  protected boolean isCellEditable(KeyEvent event) {
    if (delegate instanceof JTextComponent) {
      char    keyChar = event.getKeyChar();
      // A typed, defined character starts editing unless it is Enter or Tab, or a modifier key is
      // held.
      boolean editable =
               event.getID() == KeyEvent.KEY_TYPED && keyChar != KeyEvent.CHAR_UNDEFINED &&
               keyChar != '\n' && keyChar != '\t' && !event.isAltDown() && !event.isAltGraphDown() &&
               !event.isControlDown() && !event.isMetaDown();

      // This check has a side effect. Printable characters and Delete set clearValue, so the next
      // setValue starts empty. Other control characters, such as Backspace, keep the current
      // value.
      if (editable && (Character.getType(keyChar) != Character.CONTROL || event.getKeyCode() == KeyEvent.VK_DELETE)) {
        clearValue = true;
      }

      return editable;
    }
    return false;
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }

  public void requestFocus() {
    if (delegate != null) {
      delegate.requestFocus();
    }
  }

  private void selectionChanged() {
    if (table != null) {
      int[] selectedRows = table.getSelectedRows();
      // An empty row selection ends editing; only the row selection is watched, not the column
      // selection.
      if (selectedRows == null || selectedRows.length == 0) {
        stopCellEditing();
      }
    }
  }

}
