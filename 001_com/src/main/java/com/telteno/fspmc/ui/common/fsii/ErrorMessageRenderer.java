/*
 * Draws the cells of the import progress table: one reused multi-line label serves column 2, and
 * one reused single-line label serves every other column. Text is red for rows that the
 * ProgressTableModel reports as fatal, and pink when such a row is selected in a focused table.
 * Column 2 wraps its text to the column width and resizes its row to the wrapped height. The
 * table's font is copied to both labels on the first call.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

final class ErrorMessageRenderer implements TableCellRenderer
{
	/**
	 * The look-and-feel highlight border goes on the focused cell, and a one-pixel empty border
	 * goes on every other cell.
	 */
	private final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
    private final Border noFocusBorder = BorderFactory.createEmptyBorder(1,1,1,1);
    /**
     * Stays null until the first render, which copies the table's font into both labels once.
     */
    private Font font = null;
    
	private ProgressTableModel progressTableModel = null;
    
	private final MultiLineLabel errorMessagePanel = new MultiLineLabel(1.0, 1.0);
	private final FLabel cellRenderer = new FLabel();
	
	/**
	 * Creates new error message table cell renderer
	 * 
	 * @param	progressTableModel	Table model used to check for fatal errors
	 */
    ErrorMessageRenderer(ProgressTableModel progressTableModel)
    {
        this.progressTableModel = progressTableModel;
		cellRenderer.setVerticalAlignment(SwingConstants.CENTER);
		cellRenderer.setOpaque(true);
	
		errorMessagePanel.setScrollingAllowed(false);
		errorMessagePanel.setBorder(BorderFactory.createEmptyBorder());
		errorMessagePanel.setOpaque(true);
	}
	
	/**
	 * Returns component used to render status cells
	 */
	@Override
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
        if (font == null)
        {
            font = table.getFont();
            errorMessagePanel.setFont(font);
            cellRenderer.setFont(font);
        }
		Color foreground;
		Color background;
		Component component;
		// A null value renders as empty text and clears the tooltip.
		String text = (value != null) ? value.toString() : "";
		String toolTip = (value != null) ? value.toString() : null;
		
		if (progressTableModel.isFatalError(row))
		{
			foreground = isSelected && table.hasFocus() ? Color.PINK : Color.RED;
		}
		else
		{
			foreground = isSelected ? table.getSelectionForeground() : table.getForeground();
		}
		
		if (isSelected)
		{
			if (table.hasFocus())
			{
				background = table.getSelectionBackground();
			}
			else
			{
				// A selected row in a table without focus uses the inactive selection color
				// instead of the table's selection background.
				background = Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
			}
		}
		else
		{
			background = table.getBackground();
		}
		
		if (column == 2) // multi-line message column, row height follows the text
		{
			component = errorMessagePanel;
            // The wrap width is the column width minus the row margin on both sides minus 3; for
            // example, a 200-pixel column with a margin of 1 wraps at 195 pixels.
            errorMessagePanel.setText(text, table.getColumnModel().getColumn(column).getWidth() - table.getRowMargin() * 2 - 3);
            int height = errorMessagePanel.getPreferredSize().height;
            // The row height is set only when it differs, because setRowHeight makes the table lay
            // out and repaint again, which would call this renderer again.
            if (table.getRowHeight(row) != height)
            {
                table.setRowHeight(row, height);	
            }
		}
		else
		{
			component = cellRenderer;
			
			cellRenderer.setText(text);
		}
        ((JComponent) component).setToolTipText(toolTip);
        ((JComponent) component).setForeground(foreground);
        ((JComponent) component).setBackground(background);
        ((JComponent) component).setBorder(hasFocus ? focusBorder : noFocusBorder);

		return component;
	}
    
    /**
     * Clears the shared multi-line label so that it stops holding the last message text.
     */
    public void dispose()
    {
        this.errorMessagePanel.setText("");
    }
}
