/*
 * Static colour and border settings shared by the rule wizard's table cell renderers. init copies
 * a table's colours into the four shared fields, and setCellExterior then paints a renderer
 * component from them according to its selection, focus, correctness and enabled state. The error
 * and disabled colours are fixed and do not follow the table.
 */
package com.telteno.fsavns.rule.wizard;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

final class TableCellStyle
{
	/**
	 * Shared fallback colours until init copies the table's own. Because they are static, the last
	 * table passed to init sets them for every cell drawn afterwards.
	 */
	static Color defBackground = Color.WHITE;
	static Color selectionBackground = Color.BLUE;
	static Color defForeground = Color.BLACK;
	static Color selectionForeground = Color.WHITE;

	final static Color disabledForeground = Color.GRAY;
	final static Color selectionDisabledForeground = Color.YELLOW;
	final static Color errorForeground = Color.RED;
	final static Color selectionErrorForeground = Color.PINK;

	/**
	 * Read from the look and feel once, when the class is loaded; a later look-and-feel change
	 * does not update it.
	 */
	final static Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
	/**
	 * Unfocused cells get a one-pixel empty border, so their content keeps an inset.
	 */
	final static Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);


	/**
	 * Call this with a table before its cells are drawn; without a call, the fallback colours
	 * above are used.
	 */
	static void init(JTable table)
	{
		defBackground = table.getBackground();
		selectionBackground = table.getSelectionBackground();
		defForeground = table.getForeground();
		selectionForeground = table.getSelectionForeground();
	}

	/**
	 * A null component is ignored. An incorrect value takes priority over the disabled state, so a
	 * disabled but incorrect cell still gets the error colours.
	 */
	static void setCellExterior(JComponent component, boolean isSelected, boolean hasFocus, boolean isCorrect, boolean isEnabled)
	{
		if (component != null)
		{
			component.setBorder(hasFocus ? focusBorder : noFocusBorder);

			// The background depends only on selection, even for incorrect or disabled cells.
			component.setBackground(isSelected ? selectionBackground : defBackground);
			// Example: a selected cell that is correct but disabled gets the selection background
			// with the yellow selection-disabled foreground.
			if (!isCorrect)
				component.setForeground(isSelected ? selectionErrorForeground :
								errorForeground);
			else
				if (isEnabled)
					component.setForeground(isSelected ? selectionForeground :
								defForeground);
				else
					component.setForeground(isSelected ? selectionDisabledForeground :
								disabledForeground);
		}
	}

	/**
	 * Only static members are used, so no instance is created.
	 */
	private TableCellStyle()
	{
	}
}
