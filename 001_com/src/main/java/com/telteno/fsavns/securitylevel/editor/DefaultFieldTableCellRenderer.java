/*
 * Shows a Boolean table cell as a radio button that is centred, aligned to the top and has no
 * margin. The button is disabled when the table is read-only.
 */
package com.telteno.fsavns.securitylevel.editor;

import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.table.FTableCellRenderer;

import java.awt.Insets;

import javax.swing.SwingConstants;

final class DefaultFieldTableCellRenderer extends FTableCellRenderer
{
	private final FRadioButton radioButton = new FRadioButton();

	DefaultFieldTableCellRenderer(boolean readOnlyMode)
	{
		radioButton.setHorizontalAlignment(SwingConstants.CENTER);
		radioButton.setVerticalAlignment(SwingConstants.TOP);
		radioButton.setEnabled(!readOnlyMode);
		radioButton.setMargin(new Insets(0, 0, 0, 0));
		setDelegate(radioButton);
	}

	@Override
	protected void setValue()
	{
		// Non-null values are cast to Boolean. A null value leaves the selection unchanged and
		// only clears the tooltip.
		if (value != null)
		{
			radioButton.setSelected((Boolean)value);
		}
		else
		{
			// no value
			setToolTipText(null);
		}
	}
}
