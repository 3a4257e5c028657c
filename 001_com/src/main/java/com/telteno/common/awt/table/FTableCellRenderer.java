/*
 * Renders table cells through a single delegate component, a FLabel unless another is set. For
 * each cell, getTableCellRendererComponent stores the cell's table, value, selection, focus, row
 * and column in fields. It then calls hooks in a fixed order: text, icons, tooltip and font, then
 * colors, border and opacity. The hooks read those fields, so subclasses override them rather than
 * take arguments. The delegate is reused for every cell, so each hook sets its property on every
 * call, clearing it where it does not apply. getSharedInstance creates one common instance on its
 * first call and returns it afterwards.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.IconObject;
import com.telteno.common.awt.icon.CompoundIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class FTableCellRenderer implements TableCellRenderer {
  /**
   * Created by getSharedInstance on its first call.
   */
  private static FTableCellRenderer   sharedInstance = null;

  public static FTableCellRenderer getSharedInstance() {
    if (sharedInstance == null) {
      sharedInstance = new FTableCellRenderer();
    }
    return sharedInstance;
  }

  protected static final Border   focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
  /**
   * One pixel on every side, so unfocused cells take up the same space as the focused one with its
   * highlight border.
   */
  protected static final Border   noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  protected JComponent          delegate = null;

  /**
   * The cell being rendered, set by getTableCellRendererComponent before any hook is called.
   */
  protected JTable              table;
  /**
   * Like table, these hold the current cell's state for the hooks and are overwritten on each
   * render.
   */
  protected Object              value;
  protected boolean             selected;
  protected boolean             tableHasFocus;
  protected int                 row;
  protected int                 column;

  public FTableCellRenderer() {
  }

  public FTableCellRenderer(JComponent delegate) {
    setDelegate(delegate);
  }

  public JComponent getDelegate() {
    return delegate;
  }

  public void setDelegate(JComponent delegate) {
    if ( delegate == null ) {
      // Currently implemented for JLabel only
      delegate = new FLabel();
    }
    this.delegate = delegate;
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)   {
    // The cell counts as focused only if it is the anchor cell and the
    // table itself owns the permanent focus.
    boolean rowIsAnchor =
            table.getSelectionModel().getAnchorSelectionIndex() == row;
    boolean colIsAnchor =
            table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column;

    // The hasFocus argument is replaced. For example, with anchor row 3 and column 2 but focus in
    // another component, cell (3,2) gets no focus border.
    hasFocus = rowIsAnchor && colIsAnchor &&
      ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == table );

    // The delegate is created lazily, so the no-argument constructor still renders with a label.
    if ( delegate == null ) {
      setDelegate(null);
    }

    this.table = table;
    this.value = value;
    this.selected = isSelected;
    // Unlike hasFocus, this is true for any cell while the table, or an editor inside it, holds
    // permanent focus.
    this.tableHasFocus = tableOrEditorHasFocus(table);
    this.row = row;
    this.column = column;

    // Text and icons are set first; getForeground then calls isValueValid, which subclasses may
    // base on value.
    setValue();
    Color   foreground =
      getForeground();
    Color   background =
      getBackground();
    setColors (
      foreground,
      background
    );
    setBorder (
      hasFocus
    );
    setOpaque (
      table,
      background
    );
    return delegate;
  }

  /**
   * Selected cells use the table's selection color while it has focus, and FTable's non-focused
   * selection color otherwise. Unselected cells use the table background.
   */
  protected Color getBackground () {
    return selected ?
          tableHasFocus ? table.getSelectionBackground() : FTable.getNonFocusedSelectionBackground() :
          table.getBackground();
  }
  protected Color getForeground () {
    Color  ret;

    if (isValueValid()) {
      ret =
        getValidValueForeground ();
    } else {
      ret =
        getInvalidValueForeground();
    }

    return ret;
  }

  protected Color getValidValueForeground () {
    return selected && tableHasFocus ? table.getSelectionForeground() : table.getForeground();
  }

  protected Color getInvalidValueForeground () {
     // Invalid values stay marked when selected, with pink on the focused selection color.
     return selected && tableHasFocus ? Color.pink : Color.red;
  }


  private static boolean tableOrEditorHasFocus(final JTable jTable) {
    final Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .getPermanentFocusOwner();
    // An editing table counts as focused while focus is inside its editor, so the row keeps its
    // focused selection color.
    return (permanentFocusOwner == jTable ||
                    jTable.isEditing() && jTable.isAncestorOf(permanentFocusOwner));
  }

  /**
   * Method to query for the font of the rendered cell. The default
   * implemention returns <code>table.getFont()</code>.
   */
  protected Font getFont() {
    return table.getFont();
  }


  /** Method gets called by getTableCellRendererComponent. */
  protected void setValue() {
    // An FTable's rendering customizer gives the text, so that exports show the same; otherwise
    // a null value is shown as an empty string.
    if (table instanceof FTable) {
      // Export code can show the same text, since it comes from the same customizer.
      setText(((FTable) table).getTableObjectRenderingCustomizer().getObjectVisualRepresentation(table, value, row, column));
    } else {
      setText(value == null ? "" : value.toString());
    }
    // Also taken when a subclass adds icons through getObjectIconCount to values that are not
    // IconObjects.
    if (value instanceof IconObject || getObjectIconCount() > 0) {
      if (compIcon == null)
        compIcon = new CompoundIcon();
      else
        compIcon.removeAllIcons();

      IconObject      iconObject = value instanceof IconObject ? (IconObject)value : null;
      Icon            icon;
      int             iconCount;

      iconCount = getObjectIconCount();

      // Null icons are skipped, so a count of 3 with one null gives a compound of 2.
      for (int i = 0; i < iconCount; i++) {
        icon = getObjectIcon(i, false);
        if (icon != null) {
          compIcon.addIcon(icon);
        }
      }
      setIcon(compIcon);
      setToolTipText(iconObject != null ? iconObject.getObjectToolTipText() : null);

      // Only an IconObject value can supply its own font; otherwise the table font from getFont()
      // is used.
      Font    font = iconObject != null ? iconObject.getObjectFont() : null;

      if (font != null) {
        setFont(font);
      } else {
        setFont(getFont());
      }
    } else {
      // The delegate is shared, so the previous cell's icon and tooltip must be cleared here.
      setIcon(null);
      setToolTipText(null);
      setFont(getFont());
    }
  }

  /** Number of icons shown in the cell; subclasses may add icons to values that have none. */
  protected int getObjectIconCount() {
    // Subclasses may override this hook; getObjectIcon must then accept indices below the returned
    // count.
    return value instanceof IconObject ? ((IconObject) value).getObjectIconCount() : 0;
  }

  protected Icon getObjectIcon(int index, boolean expanded) {
    return value instanceof IconObject ? ((IconObject) value).getObjectIcon(index, expanded) : null;
  }

  protected void setFont(Font font) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    delegate.setFont(font);
  }

  protected void setText(String text) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    if ( delegate instanceof  JLabel ) {
      if (text != null) {
        // The label shows one line, so "a\nb" becomes "a b".
        text = text.replace('\n', ' ').replace('\r', ' ');
      }
      ((JLabel)delegate).setText(text);
    }
  }

  /**
   * Ignored when the delegate is not a JLabel, as setText is.
   */
  protected void setIcon( Icon icon ) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    if ( delegate instanceof  JLabel ) {
      ((JLabel)delegate).setIcon(icon);
    }
  }

  protected void setToolTipText( String toolTipText ) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    delegate.setToolTipText(toolTipText);
  }

  protected void setBorder (
                             boolean hasFocus
  ) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    delegate
      .setBorder(
        hasFocus ?
          focusBorder :
          noFocusBorder
      );
  }

  protected void setOpaque (
                             JTable jTable,
                             Color colorBackground
                     )
  {
    if ( delegate == null ) {
      setDelegate(null);
    }
    // Opaque only when the background differs from the table's. A selected cell is painted opaque;
    // a plain cell, or one with no color, is not, and the table shows through.
    boolean useBasicTableCellRenderer =
      colorBackground == null ||
      colorBackground.equals(jTable.getBackground());
    delegate.setOpaque(
      !useBasicTableCellRenderer
    );
  }

  /** Method gets called by getTableCellRendererComponent. You
      implement separateForeground and separateBackground color
      logic here. */
  protected void setColors(Color foreground, Color background) {
    if ( delegate == null ) {
      setDelegate(null);
    }
    if (foreground != null) {
      delegate.setForeground(foreground);
    }
    if (background != null) {
      delegate.setBackground(background);
    }
  }

  /** Method gets called by getTableCellRendererComponent. */
  protected boolean isValueValid() {
    return true;
  }

  /**
   * Reused across cells and emptied before refilling, so icons never carry over from the previous
   * cell.
   */
  private CompoundIcon                    compIcon = null;
}
