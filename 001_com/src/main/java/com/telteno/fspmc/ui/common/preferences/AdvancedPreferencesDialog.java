/*
 * Base class for advanced preference dialogs. The first show builds the content through
 * getMainPanel and adds a restore-defaults button. Every show then calls attach. OK goes through
 * checkProperties, and dispose passes the OK result to detach.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

abstract class AdvancedPreferencesDialog extends AbstractPropertiesDialog {

	private final FButton defaultButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
	private boolean created = false;
	private final Window parentWindow;

	AdvancedPreferencesDialog(String name, Window parent, String title) {
		super(name, parent, title);
		parentWindow = parent;
		defaultButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDefaultProperties();
				}
			}
		);
	}

	public void show() {

		// created ensures the content and the extra button are inserted only once. Later shows
		// only call attach(false).
		if (!created) {
			insertContent(getHeading(), getMainPanel());
			insertAdditionalButton(defaultButton);
			created = true;
			attach(true);
		} else {
			attach(false);
		}

		// Subclasses can hide the restore-defaults button for each show.
		defaultButton.setVisible(allowsResetToDefaults());

		// Places the dialog next to a parent dialog, shifted right by 12 and down by one font line
		// plus 4. Example: parent at (100,200) with line height 15 gives (112,219). With no font,
		// the dialog only shifts right.
		if (parentWindow instanceof Dialog) {
			Point point = parentWindow.getLocation();	
			
			
			Font f = this.getFont();
			int fieldHeight = 0;
			if(f != null) {
				FontMetrics fm = getFontMetrics(f);
				fieldHeight = fm.getHeight() + 4;
			}
			setLocation(point.x + 12, point.y + fieldHeight);
		}
		super.show();
	}


	/**
	 * If validation fails, the dialog stays open and the OK path is not taken.
	 */
	protected void ok() {
		if (checkProperties()) {
			super.ok();
		}
	}


	/**
	 * Every dispose passes through detach, so subclasses save or revert there. disposeInAnyCase
	 * skips detach.
	 */
	public void dispose() {
		detach(isOk());
		super.dispose();
	}

	public void disposeInAnyCase() {
		super.dispose();
	}

	public String getHeading() {
		return getTitle();
	}

	public abstract JComponent getMainPanel();

	public abstract void attach(boolean first);

	public abstract void detach(boolean ok);

	public abstract void setDefaultProperties();

	public abstract boolean allowsResetToDefaults();

	public abstract boolean checkProperties();

	public abstract void saveProperties();
}
