/*
 * Renders policy table cells, choosing distinct foreground colours for inherited rows and asking
 * the model whether each value is valid. The gray colours for selected inherited rows come from
 * the style's active and inactive selection backgrounds and are computed once, when the class
 * loads. row, column, selected and tableHasFocus come from the superclass renderer.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.style.Style;

import java.awt.Color;

import javax.swing.JComponent;

public class RITableCellRenderer extends FTableCellRenderer
{
	public static final Color SELECTED_FOCUSED_INHERITED_COLOR;
	public static final Color SELECTED_NONFOCUSED_INHERITED_COLOR;

	static {
		Color focusedTableSelectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
		SELECTED_FOCUSED_INHERITED_COLOR = convertToGrayScale(focusedTableSelectionBackground);
		Color nonFocusedTableSelectionBackground = Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
		SELECTED_NONFOCUSED_INHERITED_COLOR = convertToGrayScale(nonFocusedTableSelectionBackground);
	}

	/**
	 * Averages the three channels, then moves the result to the opposite half of the scale while
	 * keeping alpha. For example, (200,200,200) averages 200 and becomes 100, and (40,40,40)
	 * averages 40 and becomes 20 + 127 = 147, so the gray contrasts with the selection background.
	 */
	private static Color convertToGrayScale(Color color) {
		int rgb = color.getRGB();
		int gray = (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
		if (gray > 127) {
			gray /= 2;
		} else {
			gray = gray/2 + 127;
		}
		if (gray < 0) {
			gray = 0;
		}
		if (gray > 255) {
			gray = 255;
		}
		return new Color(rgb & 0xFF000000 | (gray << 16) | (gray << 8) | gray);
	}

	protected final TableEditor editor;

	public RITableCellRenderer(TableEditor editor) {
		this.editor = editor;
	}

	public RITableCellRenderer(TableEditor editor, JComponent delegate) {
		super(delegate);
		this.editor = editor;
	}

	/**
	 * Inherited rows choose their colour by selection and table focus; rows that are not inherited
	 * use the superclass colour.
	 */
	protected Color getValidValueForeground() {
		Color color;
		PolicyTableModel model = editor.getModel();
		boolean rowInherited = model.isRowInherited(row);
		if (rowInherited) {
			if (selected) {
				if (tableHasFocus) {
					color = SELECTED_FOCUSED_INHERITED_COLOR;
				}
				else {
					color = SELECTED_NONFOCUSED_INHERITED_COLOR;
				}
			}
			else {
				color = ValueEditor.TEXT_INHERITED_COLOR;
			}
		}
		else {
			color = super.getValidValueForeground();
		}
		return color;
	}

	/**
	 * Invalid values in inherited rows use the reddened inherited colour instead of the default
	 * invalid one.
	 */
	protected Color getInvalidValueForeground() {
		if (editor.getModel().isRowInherited(row)) {
			return ValueEditor.TEXT_REDDEN_INHERITED_COLOR;
		}
		return super.getInvalidValueForeground();
	}

	/**
	 * Validity is looked up through the model's view-to-leaf mapping for this renderer's row and
	 * column.
	 */
	protected boolean isValueValid() {
		return editor.getModel().isValueValidAt(row, column);
	}
}
