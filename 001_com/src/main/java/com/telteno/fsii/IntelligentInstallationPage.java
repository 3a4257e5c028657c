/*
 * Edits the installation timeout, browsing timeout, maximum concurrent operations and
 * show-progress flag kept in the session manager's property store, and offers a button that clears
 * a cache after confirmation. attach(PreferencesDialog) snapshots the stored values before filling
 * the controls, and saveProperties compares the trimmed field text against those snapshots so only
 * changed keys are written; attach(PreferencesDialog) must therefore run before saveProperties or
 * setDefaultProperties. checkProperties validates the three text fields in turn and stops at the
 * first bad one. setDefaultProperties puts default values into the controls without changing the
 * store, so defaults only persist through a later save.
 */
package com.telteno.fsii;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.preferences.PreferencesDialog;
import com.telteno.fsa.preferences.PreferencesPage;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FNumeralDocument;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.util.PropertiesStore;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.JOptionPane;

public final class IntelligentInstallationPage extends PreferencesPage
{
	/**
	 * Localized field names passed to checkField so the empty or invalid message names the field
	 * at fault.
	 */
	private static final String browsing = Resources.get("browsing");
	private static final String installation = Resources.get("installation");
	private static final String operationsName = Resources.get("operations");
	private final FsaPrivateApi fsa;			// allow access to gui manager/ session manager/ etc
	/**
	 * The three numeric fields share one preferred size, set at the end of the constructor from
	 * the width of six digits.
	 */
	private final FTextField installationTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
	private final FTextField browsingTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
	private FTextField operations = new FTextField(new FNumeralDocument(20), null, 6);
	private final FCheckBox showProgressCheckbox = new FCheckBox(Resources.get("showProgress"));
	private final FButton clearCacheButton = new FButton(Resources.get("clearCacheButton"));

	/**
	 * Snapshots taken by attach(PreferencesDialog); saveProperties calls equals on them, so they
	 * must be set before any save.
	 */
	private String oldInstallationTimout;
	private String oldBrowsingTimeout;
	private String oldOperations;
	/**
	 * Only the show-progress flag is read as a boolean; the other snapshots keep the raw string
	 * from the store.
	 */
	private boolean oldProgressCheckBox = false;

	/**
	 * Constructor.
	 *
	 * @param fsa Provides access to useful objects
	 */
	public IntelligentInstallationPage(FsaPrivateApi fsa)
	{
		super(Resources.get("pageTitle"), new FGridBagLayout());

		this.fsa = fsa;

		FLabel installationTimeoutLabel = new FLabel(Resources.get("installationTimeoutLabel"));
		installationTimeoutLabel.setLabelFor(installationTimeoutField);
		installationTimeoutLabel.setDisplayedMnemonic(Resources.getMnemonic("installationTimeoutLabelMnemonic"));
		FLabel browsingTimeoutLabel = new FLabel(Resources.get("browsingTimeoutLabel"));
		browsingTimeoutLabel.setLabelFor(browsingTimeoutField);
		browsingTimeoutLabel.setDisplayedMnemonic(Resources.getMnemonic("browsingTimeoutLabelMnemonic"));
		FPanel settingsPanel = new FPanel(new FGridBagLayout());
		settingsPanel.setBorder(new FTitledBorder(Resources.get("borderTitle"), 0));

		FPanel progressIndicatorPanel = new FPanel(new FGridBagLayout());
		progressIndicatorPanel.setBorder(new FTitledBorder(Resources.get("showProgressBorderTitle"),
											0));
		// clear cache
		FPanel clearCachePanel = new FPanel(new FGridBagLayout());
		clearCachePanel.setBorder(new FTitledBorder(Resources.get("clearCacheBorderTitle"),
											0));

		operations = new FTextField(new FNumeralDocument(20), null, 6);
		FLabel operationsLabel = new FLabel(Resources.get("maximumOperationsLabel"));
		operationsLabel.setLabelFor(operations);
		operationsLabel.setDisplayedMnemonic(Resources.getMnemonic("maximumOperationsLabelMnemonic"));

		showProgressCheckbox.setMnemonic(Resources.getMnemonic("showProgressMnemonic"));
		clearCacheButton.setMnemonic(Resources.getMnemonic("clearCacheButtonMnemonic"));

		// The help text spans all three columns of row 0; rows 1 to 3 each hold a label, a field
		// and, for the two timeouts, a seconds label. Only the label column has weightx 1.0, so
		// extra width goes there and the EAST anchor keeps the fields packed to the right.
		settingsPanel.add(
			new MultiLineLabel(Resources.get("helpText")),
			FGridBagLayout.getSharedConstraints(
				0, 0,
				3, 1,
				1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				0, 40, 0, 0, 0, 0));

		settingsPanel.add(
			installationTimeoutLabel,
			FGridBagLayout.getSharedConstraints(
				0, 1,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				0, 40, 0, 0, 0, 0));

		settingsPanel.add(
			installationTimeoutField,
			FGridBagLayout.getSharedConstraints(
				1, 1,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				0, 5, 0, 0, 0, 0));

		settingsPanel.add(new FLabel(Resources.get("secondsLabel")),
			FGridBagLayout.getSharedConstraints(
				2, 1,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0, 5, 0, 0, 0, 0));

		settingsPanel.add(
			browsingTimeoutLabel,
			FGridBagLayout.getSharedConstraints(
				0, 2,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				10, 40, 0, 0, 0, 0));

		settingsPanel.add(
			browsingTimeoutField,
			FGridBagLayout.getSharedConstraints(
				1, 2,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				10, 5, 0, 0, 0, 0));

		settingsPanel.add(new FLabel(Resources.get("secondsLabel")),
			FGridBagLayout.getSharedConstraints(
				2, 2,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				10, 5, 0, 0, 0, 0));

		settingsPanel.add(
			operationsLabel,
			FGridBagLayout.getSharedConstraints(
				0, 3,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				10, 40, 0, 0, 0, 0));

		settingsPanel.add(
			operations,
			FGridBagLayout.getSharedConstraints(
				1, 3,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				10, 5, 0, 0, 0, 0));

		// The checkbox is alone in its panel; its value is read and written separately from the
		// text fields.
		progressIndicatorPanel.add(showProgressCheckbox,
									FGridBagLayout.getSharedConstraints(
										0, 0, 1, 1,
										1.0, 0.0,
										GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
										0, 40, 0, 0, 0, 0));

		// The help text has weightx 1.0 and the button none of its own width, so the text takes
		// the spare width beside the button.
		clearCachePanel.add(new MultiLineLabel(Resources.get("clearCacheHelp"), 0.3, 1.0),
							FGridBagLayout.getSharedConstraints(
								0, 0,
								1, 1,
								1.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								0, 40, 0, 0, 0, 0));

		clearCachePanel.add(clearCacheButton,
							FGridBagLayout.getSharedConstraints(
								1, 0,
								1, 1,
								1.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE,
								0, 10, 0, 0, 0, 0));

		setLayout(new FGridBagLayout());

		add(settingsPanel,
			FGridBagLayout.getSharedConstraints(
				0, 0,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				0, 0, 0, 0, 0, 0));

		add(progressIndicatorPanel,
			FGridBagLayout.getSharedConstraints(
				0, 1,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 0, 0));

		// Only this panel has weighty 1.0, so leftover height goes below it and the panels above
		// stay at the top.
		add(clearCachePanel,
			FGridBagLayout.getSharedConstraints(
				0, 2,
				1, 1,
				1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 0, 0));

		// Calculate the width required for accommodate data in textfield
		int fieldWidth;
		// getFont can return null when no font is set on the component or its parents, so a fixed
		// 40 pixels is used instead of measuring.
		Font f = getFont();
		if (f != null)
		{
			FontMetrics fo = getFontMetrics(f);
			fieldWidth = fo.stringWidth("000000");
		}
		else
		{
			fieldWidth = 40;
		}
		// Only the width changes; the height stays the installation field's own preferred height,
		// and the same Dimension is applied to all three fields.
		Dimension fieldSize = new Dimension(
			fieldWidth,
			installationTimeoutField.getPreferredSize().height);
		installationTimeoutField.setPreferredSize(fieldSize);
		browsingTimeoutField.setPreferredSize(fieldSize);
		operations.setPreferredSize(fieldSize);

		// The listener only delegates, so the confirmation and the deletion stay in
		// clearFSIICache.
		clearCacheButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				IntelligentInstallationPage.this.clearFSIICache();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void attach(PreferencesDialog dialog)
	{
		// Snapshots are read as strings, not ints, so saveProperties compares text: with "30"
		// stored, attach() shows "30", and if the user leaves it unchanged nothing is written.
		oldInstallationTimout = fsa.getSessionManagerPrv().getProperty(
								"fsii.installationTimeout");
		oldBrowsingTimeout = fsa.getSessionManagerPrv().getProperty(
								"fsii.browsingTimeout");
		oldOperations = fsa.getSessionManagerPrv().getProperty(
								"fsii.installation.maxConcurrentOperations");
		oldProgressCheckBox = fsa.getSessionManagerPrv().getBooleanProperty(
								"fsii.isShowProgressOnHost");

		attach();
	}

	/**
	 * {@inheritDoc}
	 */
	public final void attach()
	{
		// Reloads all controls from the store; numbers go through getIntProperty and
		// Integer.toString, so the field shows the store's integer value. Also used by
		// setDefaultProperties after the keys are cleared.
		installationTimeoutField.setText(
				Integer.toString(fsa.getSessionManagerPrv().getIntProperty(
					"fsii.installationTimeout")));

		browsingTimeoutField.setText(
				Integer.toString(fsa.getSessionManagerPrv().getIntProperty(
					"fsii.browsingTimeout")));

		operations.setText(
			Integer.toString(fsa.getSessionManagerPrv().getIntProperty(
				"fsii.installation.maxConcurrentOperations")));

		showProgressCheckbox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty("fsii.isShowProgressOnHost"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void detach(PreferencesDialog dialog)
	{
		// Clear the fields
		installationTimeoutField.setText(null);
		// The checkbox keeps its state here; the next attach overwrites it.
		browsingTimeoutField.setText(null);
		operations.setText(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addKeyListener(KeyListener keyListener)
	{
		// Only the three text fields get the listener; checkbox changes raise no key events
		// through it.
		installationTimeoutField.addKeyListener(keyListener);
		browsingTimeoutField.addKeyListener(keyListener);
		operations.addKeyListener(keyListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeKeyListener(KeyListener keyListener)
	{
		installationTimeoutField.removeKeyListener(keyListener);
		browsingTimeoutField.removeKeyListener(keyListener);
		operations.removeKeyListener(keyListener);
	}

	boolean checkField(FTextField field, String fieldName)
	{
		// Surrounding spaces are dropped, so input that is only blanks counts as empty.
		String num = field.getText().trim();
		if (num.length() == 0)
		{
			field.requestFocus();
			fsa.getGUIManagerPrv().showErrorMessage(Resources.get("fieldIsEmpty", fieldName));
			return false;
		}

		int value = 0;
		try
		{
			// Non-numeric text or a number beyond the int range throws here and leaves value at 0,
			// so it falls into the invalid branch below together with zero and negatives.
			value = Integer.parseInt(num);
		}
		catch (NumberFormatException nfEx)
		{
			// ignore. the default value of "value" will check the corectness
		}

		// Any value of 1 or more passes; there is no upper bound beyond int range.
		if (value <= 0)
		{
			field.requestFocus();
			fsa.getGUIManagerPrv().showErrorMessage(Resources.get("fieldIsInvalid", fieldName));
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean checkProperties()
	{
		// The fields are checked in display order and the nesting stops at the first failure, so
		// only one error appears and focus lands on that field.
		if (checkField(installationTimeoutField, installation))
		{
			if (checkField(browsingTimeoutField, browsing))
			{
				if (checkField(operations, operationsName))
					return true;
			}
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveProperties()
	{
		// Values are written as trimmed text; the checkbox goes through setBooleanProperty.
		PropertiesStore store = fsa.getSessionManagerPrv();

		if (!oldInstallationTimout.equals(installationTimeoutField.getText().trim()))
		{
			store.setProperty("fsii.installationTimeout", installationTimeoutField.getText().trim());
		}

		if (!oldBrowsingTimeout.equals(browsingTimeoutField.getText().trim()))
		{
			store.setProperty("fsii.browsingTimeout", browsingTimeoutField.getText().trim());
		}

		// Each key is compared on its own, so changing one field writes only that key.
		if (!oldOperations.equals(operations.getText().trim()))
		{
			store.setProperty("fsii.installation.maxConcurrentOperations", operations.getText().trim());
		}
		if (oldProgressCheckBox != showProgressCheckbox.isSelected())
		{
			store.setBooleanProperty("fsii.isShowProgressOnHost", showProgressCheckbox.isSelected());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaultProperties()
	{
		// Declining leaves both the store and the fields untouched.
		boolean confirm = fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"));
		if (confirm)
		{
			// In factory default mode, set property to be removed/ default
			PropertiesStore store = fsa.getSessionManagerPrv();
			// Clearing the keys lets attach() display the values the store yields once they are
			// removed.
			store.setProperty("fsii.installationTimeout", null);
			store.setProperty("fsii.browsingTimeout", null);
			store.setProperty("fsii.installation.maxConcurrentOperations", null);
			store.setProperty("fsii.isShowProgressOnHost", null);

			// The fields now show the default values while the store still lacks the keys.
			attach();

			// restore the previous configuration in the store
			store.setProperty("fsii.installationTimeout", oldInstallationTimout);
			// Writing the snapshots back leaves the store as it was at attach(PreferencesDialog);
			// the defaults are written only if the user saves, because saveProperties then sees
			// the fields differ from the snapshots.
			store.setProperty("fsii.browsingTimeout", oldBrowsingTimeout);
			store.setProperty("fsii.installation.maxConcurrentOperations", oldOperations);
			store.setBooleanProperty("fsii.isShowProgressOnHost", oldProgressCheckBox);
		}
	}

	/**
	 * Always enable default button
	 *
	 * @return true to enable
	 */
	@Override
	public boolean getDefault()
	{
		// The dialog's default button is available for this page whatever the field values are.
		return true;
	}

	final void clearFSIICache()
	{
		// askConfirmation returns an int; any answer but YES_OPTION leaves the files in place.
		int retVal = fsa.getGUIManagerPrv().askConfirmation(Resources.get("clearCacheConfirmation"));
		if (retVal == JOptionPane.YES_OPTION)
		{
			try
			{
				DomainManager.deleteFSIIFiles();
			}
			catch (IOException ex)
			{
				// The failure is reported with the exception message and the page stays open.
				fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotClearCache", ex.getMessage()));
			}
		}
	}
}
