/*
 * Renders header cells with one shared label that copies the header's colors and font and shows
 * the cell value as text. When the header is an FTableHeader with sorting enabled, the primary
 * sort column gets an up or down arrow and the other columns a blank icon; otherwise no icon is
 * shown.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.awt.FLabel;
import javax.swing.SortOrder;
import com.telteno.common.util.IntList;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public final class FTableHeaderRenderer extends FLabel implements TableCellRenderer {
	static final Icon AscIcon  = new SortingIcon(SortOrder.ASCENDING);
	static final Icon DescIcon = new SortingIcon(SortOrder.DESCENDING);
	
	private static final Icon emptyIcon = new EmptyIcon(7, 8);
	
	private static FTableHeaderRenderer sharedInstance = null;
	
	/**
	 * Created on first use and then returned to every caller.
	 */
	public static FTableHeaderRenderer getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FTableHeaderRenderer();
		}
		return sharedInstance;
	}
			
	private FTableHeaderRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		// Text sits to the left of the icon, so the arrow follows the column title.
		setHorizontalTextPosition(SwingConstants.LEFT);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}
	
	public Component getTableCellRendererComponent(
	JTable table, Object value, boolean isSelected,
	boolean hasFocus, int row, int column) {
		
		Icon icon = null;
		
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
				
				if (header instanceof FTableHeader) {
					FTableHeader fTableHeader = (FTableHeader)header;
		 
					if (fTableHeader.isSortingEnabled()) {
						IntList sortingOrder = fTableHeader.getSortingOrder();
						// The sort state holds model indices, so the view column is converted
						// first.
						int modelColumnIndex = table.convertColumnIndexToModel(column);
						if (sortingOrder.size() > 0 && sortingOrder.get(0) == modelColumnIndex) {
							SortOrder sortingDirection
							= (SortOrder)fTableHeader.getSortingDirections().get(0);
							
							icon = sortingDirection == SortOrder.ASCENDING ? AscIcon : DescIcon;
						} else {
							icon = emptyIcon;
						}
					}
				}
			}
		}
		// Always set, even to null, because the shared label would otherwise keep the previous
		// cell's icon.
		setIcon(icon);
		setText(value == null ? "" : value.toString());
		return this;
	}

}
