/*
 * Holds static colours and borders that table cell renderers share, and sets one component's
 * border, background and foreground from its selection, focus, correctness and enabled state. init
 * overwrites the four base colours from a table. Because they are static, whichever table called
 * init last decides the colours for every cell painted afterwards.
 */
package com.telteno.vpn.conn.wizards;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Shared colours and borders for table cells. The hard-coded defaults apply until init copies real
 * ones from a table.
 */
final class TableCellStyle
{
    /**
     * These four are mutable and shared across all tables. Only the error and disabled colours
     * below are fixed.
     */
    static Color defBackground = Color.white;
    static Color selectionBackground = Color.blue;
    static Color defForeground = Color.black;
    static Color selectionForeground = Color.white;
	static final Color disabledForeground = Color.gray;
	static final Color selectionDisabledForeground = Color.yellow;
	static final Color errorForeground = Color.red;
	static final Color selectionErrorForeground = Color.pink;

	/**
	 * This is read once, when the class is loaded, so a look-and-feel installed later does not
	 * change it.
	 */
	static final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
	/**
	 * The empty border keeps cell content inset by one pixel on every side when the cell has no
	 * focus.
	 */
	static final Border noFocusBorder = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

	/**
	 * Overwrites the shared static colours, so every cell drawn afterwards uses this table's
	 * colours.
	 */
	static final void init( final JTable table )
	{
        defBackground = table.getBackground();
        selectionBackground = table.getSelectionBackground();
        defForeground = table.getForeground();
        selectionForeground = table.getSelectionForeground();
	}
	
	static void setCellExterior(
		final JComponent component,
		final boolean isSelected, 
		final boolean cellHasFocus, 
		final boolean correct,
		final boolean enabled
	)
	{
		// A null component is ignored.
		if( null!=component )
		{
			// Focus picks only the border, and selection picks only the background.
			component.setBorder(
				cellHasFocus
					? focusBorder
					: noFocusBorder
			);

			component.setBackground(
				isSelected  
					? selectionBackground
					: defBackground
			);
			// The error colour takes precedence over the enabled state.
			if( ! correct )
			{
				// For example, a selected, disabled and incorrect cell gets pink, because
				// correctness is checked before enabled.
				component.setForeground( 
					isSelected
						? selectionErrorForeground 
						: errorForeground 
				);
			}
			else
			{
				if( enabled )
				{
					component.setForeground( 
						isSelected
							? selectionForeground 
							: defForeground
					);
				}
				else
				{
					component.setForeground( 
						isSelected
							? selectionDisabledForeground 
							: disabledForeground
					);
				}
			}
		}
	}
}
//TableCellStyle
