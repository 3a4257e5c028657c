package com.telteno.fsii;

import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 *  The renderer class for the progress table of the wizard.
 */
final class ErrorMessageRenderer implements TableCellRenderer, Debug {
  static JTrace T = JTrace.CREATE_TRACE();
  private final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
  private final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
  private Color foregroundColor = null;
  private Color backgroundColor = null;
  private Font font = null;
  private ProgressTableModel progressTableModel = null;
  /**
   * One label of each kind is reused for every cell, so every property must be reset on each call.
   */
  private MultiLineLabel errorMessagePanel = new MultiLineLabel(1.0, 1.0);
  private JLabel cellRenderer = new FLabel();
  private JComponent cellRendererComponent = null;
  private String cellValue = null;
  private String toolTipText = "";


  /**
   *  Constructs the renderer.
   *
   *  @param progressTableModel the TableModel for the cell info (for e.g. failure status) etc.
   */
  ErrorMessageRenderer(ProgressTableModel progressTableModel) {
    this.progressTableModel = progressTableModel;
    cellRenderer.setVerticalAlignment(SwingConstants.CENTER);
    cellRenderer.setOpaque(true);
    errorMessagePanel.setScrollingAllowed(false);
    errorMessagePanel.setBorder(BorderFactory.createEmptyBorder());
  }


  /**
   *  Returns the renderer component for the cell.
   *
   *  @param table the table to which component is rendered.
   *  @param value the value to be rendered.
   *  @param isSelected true if row is selected.
   *  @param hasFocus true if row/cell has focus.
   *  @param row the row of the table.
   *  @param column the column to be rendered
   *  @return the rendered component for JTable.
   */
  public final Component getTableCellRendererComponent(JTable table, Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus, int row, int column) {
    // the table font is taken once, on first use
    if (font == null) {
      // The font is taken once, so later font changes on the table are not picked up.
      font = table.getFont();
      errorMessagePanel.setFont(font);
      cellRenderer.setFont(font);
    }

    // A null value shows as empty text, while the tooltip becomes null so none is shown.
    cellValue = value != null ? value.toString() : "";
    toolTipText = value != null ? value.toString() : null;


    // Set foreground and background colors depending on whether its
    // selected or not
    if (progressTableModel.isFatalError(row)) {
      // Fatal rows are red, or pink on a focused selection so they still contrast with the
      // selection background.
      foregroundColor = (isSelected && table.hasFocus()) ? Color.pink : Color.red;
    } else {
      foregroundColor = isSelected ? table.getSelectionForeground() : table.getForeground();
    }

    if (isSelected) {
      if (table.hasFocus()) {
        backgroundColor = table.getSelectionBackground();
      } else {
        // A selection in an unfocused table uses the separate non-focused background.
        backgroundColor = FTable.getNonFocusedSelectionBackground();
      }
    } else {
      backgroundColor = table.getBackground();
    }


    // Column 2 holds the error message: use the multi-line label and fit the row height to it
    if (column == 2) {
      cellRendererComponent = errorMessagePanel;
      // The wrap width is the column width minus both row margins and 3 pixels, for example 200 -
      // 2*1 - 3 = 195.
      errorMessagePanel.setText(cellValue, (table.getColumnModel().getColumn(column).getWidth() - 2*table.getRowMargin()) -3);
      int rowHeight = errorMessagePanel.getPreferredSize().height;
      // setRowHeight relays out and repaints the table, so it is called only on a real change.
      // Calling it on every render would keep the table repainting.
      if (table.getRowHeight(row) != rowHeight) {
        table.setRowHeight(row, rowHeight);
      }
    } else {
      cellRendererComponent = cellRenderer;
      cellRenderer.setText(cellValue);
    }

    cellRendererComponent.setToolTipText(toolTipText);
    cellRendererComponent.setForeground(foregroundColor);
    cellRendererComponent.setBackground(backgroundColor);
    cellRendererComponent.setBorder(hasFocus ? focusBorder : noFocusBorder);

    return cellRendererComponent;
  }


  public void dispose() {
    errorMessagePanel.setText("");
  }
}
