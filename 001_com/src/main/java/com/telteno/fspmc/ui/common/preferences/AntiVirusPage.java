/*
 * A preferences page for the age at which virus definitions count as outdated. The value is stored
 * in seconds under "fsa.ui.av.virusdb.outdatedAge" but edited in days, which may be fractional.
 * attach converts the stored seconds into a formatted day count. checkValues rejects empty or
 * non-positive input, and saveValues converts days back to whole seconds. restoreDefaultValues
 * loads the defaults into the field after the user confirms.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.NumberFormat;

final class AntiVirusPage extends PreferencesPage {
	/**
	 * 86400, used to convert between stored seconds and displayed days.
	 */
	private final static long SECONDS_IN_DAY = 24 * 60 * 60;
	
	private final FsaPrivateApi fsa;
	private final FTextField daysField = new FTextField(new FFloatDocument(10, 4, false));
	
	AntiVirusPage(FsaPrivateApi fsa) {
		this.fsa = fsa;
		
		setLayout(new FGridBagLayout());
		
		FPanel virusDefinitionsPanel = new FPanel(new FGridBagLayout());
		virusDefinitionsPanel.setBorder(	
			new FTitledBorder(ResourceUtils.getResourceString("virusDefinitionsBorder"), 0)
		);
		
		virusDefinitionsPanel.add(
			new MultiLineLabel(ResourceUtils.getResourceString("virusDefinitionsHelpText")), 
			FGridBagLayout.getSharedConstraints(
				0, 0, 3, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0
			)
		);
		
		FLabel outdatedLabel = new FLabel(ResourceUtils.getResourceString("outdatedLabel"));
		virusDefinitionsPanel.add(
			outdatedLabel,
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0
			)
		);
		
		virusDefinitionsPanel.add(									
			daysField,
			FGridBagLayout.getSharedConstraints(
				1, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0
			)
		);
		
		FLabel daysLabel = new FLabel(ResourceUtils.getResourceString("daysLabel"));
		virusDefinitionsPanel.add(
			daysLabel,
			FGridBagLayout.getSharedConstraints(
				2, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 8,8, 0, 0
			)
		);
		
		
		
		add(
			virusDefinitionsPanel,
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 21, 13
			)
		);
		
		
		// Sizes the field to fit eight zero digits in its own font. Without a font, a fixed 50
		// pixels is used.
		Font f = daysField.getFont();
		int fieldWidth;
		if(f != null) {
			FontMetrics fm = daysField.getFontMetrics(f);
			fieldWidth = fm.stringWidth("00000000");
		} else {
			//We are in mode where there are no graphics.
			fieldWidth = 50;
		}
		Dimension ps = new Dimension(fieldWidth, daysField.getPreferredSize().height);
		daysField.setPreferredSize(ps);
	}

	/**
	 * Empty input gives one message. Unparsable or non-positive input leaves value at 0 or below
	 * and gives the invalid message. In both cases focus returns to the field.
	 */
	public boolean checkValues() {
		String str = daysField.getText().trim();
		if (str.length() == 0) {
			daysField.requestFocus();
			fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("daysFieldIsEmpty"));
			return false;
		}
		double value = 0;
		try {
			value = Double.parseDouble(str);
		} catch (NumberFormatException e) {
		}
		if (value <= 0) {
			daysField.requestFocus();
			fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("daysFieldIsInvalid"));
			return false;
		}
		return true;
	}

	public void saveValues() {
		String str = daysField.getText();
		long timeOut = 0;
		if (str != null) {
			try {
				// Example: "1.5" days becomes 1.5 × 86400 = 129600 seconds. The cast drops any
				// fraction of a second. Text that does not parse leaves timeOut at 0, and that is
				// what gets stored.
				timeOut = (long)(Double.parseDouble(str) * SECONDS_IN_DAY);
			} catch (NumberFormatException e) {
			}
		}
		fsa.getSessionManagerPrv().setProperty(
			"fsa.ui.av.virusdb.outdatedAge", Long.toString(timeOut)
		);
	}
	
	public void attach(PreferencesDialog dialog) {
		setValues(fsa.getSessionManager());
	}
	
	private void setValues(PropertiesStore propertiesStore) {
		String str = propertiesStore.getProperty("fsa.ui.av.virusdb.outdatedAge");
		double timeOut = 0;
		if (str != null) {
			try {
				// Example: 129600 / 86400.0 = 1.5 days. A missing, unparsable, zero or negative
				// stored value falls through to the 1-day fallback below.
				timeOut = Long.parseLong(str) / (double)SECONDS_IN_DAY;
			} catch (NumberFormatException e) {
			}
		}
		
		if (timeOut <= 0) {
			timeOut = 1;
		}
		// The day count is shown with up to four decimals and without grouping. For example,
		// 100000 seconds shows as 1.1574, and 1000 days shows as "1000" rather than with a
		// separator that Double.parseDouble could not read.
		NumberFormat f = NumberFormat.getInstance(ResourceUtils.DEFAULT_LOCALE);
		f.setMaximumFractionDigits(4);
		f.setGroupingUsed(false);
		daysField.setText(f.format(timeOut));
	}
	
	/**
	 * Only the field is refilled with the default. The property is written later by saveValues.
	 */
	public void restoreDefaultValues() {
		if (fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			setValues(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
		}
	}
	
	public boolean isRestoreDefaultValuesEnabled() {
		return true;
	}

}
