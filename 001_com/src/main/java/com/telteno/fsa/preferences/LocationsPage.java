/*
 * Preferences page with three bordered panels: a web area chosen from a combo box, an HTML browser
 * path, and a message folder whose field and browse button are usable only while message saving is
 * ticked. The constructor builds the layout and fills the combo box from the choices allowed for
 * one MIB leaf's default value. attach loads the stored values and snapshots them as old values,
 * and checkProperties and saveProperties compare the current widgets against those snapshots, so
 * attach must run first. checkProperties may create the message folder and veto the save, and
 * saveProperties writes only the values that differ and then refreshes the editors once.
 */
package com.telteno.fsa.preferences;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.mib.FSMAOIDConsts;
import com.telteno.fsa.product.ProductConstants;
import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

public final class LocationsPage extends PreferencesPage implements FSMAOIDConsts, ProductConstants, Debug
{
	/**
	 * Session manager keys read in attach and written in saveProperties.
	 */
	private final static String MESSAGE_PATH_PROPERTY				= "fsa.message.path";
	private final static String MESSAGE_SAVE_PROPERTY				= "fsa.message.saveMessages";
	private final static String BROWSER_PATH_PROPERTY				= "fsa.ui.browserPath";

	static final JTrace T = JTrace.CREATE_TRACE();

	private final FsaPrivateApi fsa;

	private FComboBox	currentAreaComboBox				= new FComboBox();
	/**
	 * Stays -1 until attach records the loaded selection, and saveProperties writes the area only
	 * when the selected index differs from it.
	 */
	private int			currentAreaOldIndex				= -1;

	private FTextField	htmlBrowserField				= new FTextField(15);
	/**
	 * Snapshot of the text exactly as loaded, untrimmed, while saveProperties compares the trimmed
	 * field text against it, so surrounding spaces alone count as a change.
	 */
	private String		htmlBrowserOldValue				= null;

	private FTextField	messagePathField				= new FTextField(15);
	private String		messagePathOldValue				= null;
	private BrowseButton messagePathBrowseButton		= new BrowseButton();
	private FCheckBox	saveMessagesCheckbox;
	/**
	 * Checkbox state as loaded by attach, used to detect that saving was just turned on or off.
	 */
	private boolean		saveMessagesOldValue			= false;

	/**
	 * Background of the path field in its editable state, restored by updateButtons when saving is
	 * switched back on.
	 */
	public  Color		background;

	LocationsPage(FsaPrivateApi fsa)
	{
		super(Resources.get("LocationsPageTitle"), new FGridBagLayout());

		this.fsa = fsa;
		htmlBrowserField.setName("BrowserPath");

		FPanel webClubPanel   = new FPanel(new FGridBagLayout());
		webClubPanel.setBorder(new FTitledBorder(Resources.get("webTitleBorder"), 0));
		webClubPanel.add(new MultiLineLabel(Resources.get("webHelpText")),
								FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
								1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								5, 40,	5, 0, 0, 0));
		webClubPanel.add(currentAreaComboBox,
								FGridBagLayout.getSharedConstraints(0, 1, 1, 1,1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								0, 40,	0, 0, 0, 0));

		FPanel htmlPanel   = new FPanel(new FGridBagLayout());
		htmlPanel.setBorder(new FTitledBorder(Resources.get("htmlBorderTitle"), 0));
		FLabel pathLabel = new FLabel(Resources.get("htmlPathLabel"));
		pathLabel.setLabelFor(htmlBrowserField);
		pathLabel.setDisplayedMnemonic(Resources.getMnemonic("htmlPathLabelMnemonic"));
		BrowseButton htmlPathBrowseButton = new BrowseButton();
		htmlPathBrowseButton.setToolTipText(Resources.get("htmlPathBrowseButtonToolTip"));
		htmlPathBrowseButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) { htmlPathDirBrowse(); }
		});
		htmlPanel.add(new MultiLineLabel(Resources.get("htmlHelpText")),
								FGridBagLayout.getSharedConstraints(0, 0, 3, 1,
								1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								5, 40,	5, 0, 0, 0));
		htmlPanel.add(pathLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,0.0, 0.0,
								GridBagConstraints.EAST , GridBagConstraints.NONE,
								0, 40,	0, 0, 0, 0));
		htmlPanel.add(htmlBrowserField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1,1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								0, 5,	0, 0, 0, 0));
		htmlPanel.add(htmlPathBrowseButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1,0.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.NONE,
								0, 5,	0, 0, 0, 0));

		FPanel messageViewPanel   = new FPanel(new FGridBagLayout());
		messageViewPanel.setBorder(new FTitledBorder(Resources.get("messageBorderTitle"), 0));

		// Read here, before updateButtons can ever change the field's background, so it holds the
		// normal editable color.
		background = messagePathField.getBackground();

		messagePathBrowseButton.setToolTipText(Resources.get("messagePathBrowseButtonToolTip"));
		messagePathBrowseButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) { messagePathDirBrowse(); }
		});

		saveMessagesCheckbox = new FCheckBox(Resources.get("saveMessagesOption"));
		saveMessagesCheckbox.setMnemonic(Resources.getMnemonic("saveMessagesOptionMnemonic"));
		// Enables or disables the path field and browse button to follow the checkbox, so the
		// message path is editable only while saving is on.
		saveMessagesCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					updateButtons(false);
					return;
				}
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateButtons(true);
					return;
				}
			}
		});

		messageViewPanel.add(new MultiLineLabel(Resources.get("messageHelpText")),
								FGridBagLayout.getSharedConstraints(0, 0, 3, 1,
								1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.NONE,
								5, 40,	5, 10, 0, 0));
		messageViewPanel.add(saveMessagesCheckbox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,0.0, 0.0,
								GridBagConstraints.EAST , GridBagConstraints.NONE,
								0, 40,	0, 0, 0, 0));
		messageViewPanel.add(messagePathField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1,1.0, 1.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								0, 5,	0, 5, 0, 0));
		messageViewPanel.add(messagePathBrowseButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1,0.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.NONE,
								0, 5,	0, 0, 0, 0));

		this.add(webClubPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
						1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						0, 0,	0, 0, 0, 0));
		this.add(htmlPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
						1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						0, 0,	0, 0, 0, 0));
		this.add(messageViewPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
						1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						0, 0,	0, 0, 0, 0));

		// The combo box lists the values of the choice restriction on this leaf's default value,
		// taken from the latest MIB version, in the order the restriction holds them.
		MIB mib = fsa.getMIBManagerPrv().getMIB("1.3.6.1.4.1.2213.11.1.11.4.1");

		MIBLeaf mibLeaf = (MIBLeaf)mib.getNode("1.3.6.1.4.1.2213.11.1.11.4.1", mib.getLatestVersion());
		SnmpVar snmpVar = mibLeaf.getDefVal();
		PolicyChoice policyChoice = (PolicyChoice)snmpVar.getPolicyRestriction();
		// Clears the list first so each choice is added only once.
		currentAreaComboBox.removeAllItems();
		for (int i=0; i < policyChoice.size(); i++)
		{
			currentAreaComboBox.addItem(policyChoice.choiceAt(i).getValue());
		}
	}

	public final void attach(PreferencesDialog dialog)
	{
		// Selects by value, so the stored area must match one of the choices added in the
		// constructor.
		currentAreaComboBox.setSelectedItem(fsa.getProductManagerPrv().getWebClubArea());

		htmlBrowserField.setText(fsa.getSessionManagerPrv().getProperty(BROWSER_PATH_PROPERTY));
		messagePathField.setText(fsa.getSessionManagerPrv().getProperty(MESSAGE_PATH_PROPERTY));
		saveMessagesCheckbox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(MESSAGE_SAVE_PROPERTY));


		// Snapshots are taken after the widgets are filled, so they reflect the stored settings
		// that check and save compare against.
		saveMessagesOldValue = saveMessagesCheckbox.isSelected();

		currentAreaOldIndex = currentAreaComboBox.getSelectedIndex();
		htmlBrowserOldValue = htmlBrowserField.getText();
		messagePathOldValue = messagePathField.getText();
	}

	public final void detach(PreferencesDialog dialog)
	{
		// Only the text fields are cleared; the combo box and checkbox keep their state until the
		// next attach.
		htmlBrowserField.setText(null);
		messagePathField.setText(null);
	}

	/**
	 * Disabling also makes the field read-only and gives it its parent's background so it looks
	 * inactive; the field is added to a panel in the constructor, so its parent is set.
	 */
	private void updateButtons(boolean update)
	{
		messagePathBrowseButton.setEnabled(update);
		messagePathField.setEditable(update);
		if (update) {
			messagePathField.setBackground(background);
			return;
		}
		messagePathField.setBackground(messagePathField.getParent().getBackground());
	}

	/**
	 * Returns false, after showing the error and focusing the path field, only when saving is
	 * ticked, either the box was just ticked or the trimmed path differs from the snapshot, and
	 * creating that folder fails. For example, with saving already on and the path unchanged, no
	 * folder is created and true is returned.
	 */
	public boolean checkProperties()
	{
		String path = null;

		path = messagePathField.getText().trim();

		if (saveMessagesCheckbox.isSelected()) {

			if(saveMessagesOldValue != saveMessagesCheckbox.isSelected() ||  !path.equals(messagePathOldValue) ){
				try {
					IOUtils.mkDir(path);
				}
				catch(IOException ioEx) {
					fsa.getGUIManagerPrv().showErrorMessage(ioEx.getMessage());
					messagePathField.requestFocus();
					return false;
				}
			}
		}
		return true;
	}

	public void saveProperties()
	{
		// Set by any changed value so the refresh at the end runs once, however many values
		// changed.
		boolean updateEditors = false;
		String path = null;

		if (currentAreaOldIndex != currentAreaComboBox.getSelectedIndex()) {
			// The area is written as a session property here, while attach reads it through the
			// product manager.
			fsa.getSessionManagerPrv().setProperty("fsa.product.webclub.area", (String)currentAreaComboBox.getSelectedItem());
			updateEditors = true;
		}
		path = htmlBrowserField.getText().trim();
		// Compares the trimmed text against the untrimmed snapshot from attach.
		if (!path.equals(htmlBrowserOldValue)) {
			fsa.getSessionManagerPrv().setProperty(BROWSER_PATH_PROPERTY, path);
			updateEditors = true;
		}

		path = messagePathField.getText().trim();
		if (!path.equals(messagePathOldValue)) {
			fsa.getSessionManagerPrv().setProperty(MESSAGE_PATH_PROPERTY, path);
			updateEditors = true;
		}

		if (saveMessagesOldValue != saveMessagesCheckbox.isSelected()) {
			fsa.getSessionManagerPrv().setBooleanProperty(MESSAGE_SAVE_PROPERTY, saveMessagesCheckbox.isSelected());
			updateEditors = true;
		}

		// Re-reads the web area leaf into the policy view and refreshes the editor after any
		// stored change.
		if (updateEditors) {
			fsa.getPolicyManagerPrv().updateViewNode(fsa.getMIBManagerPrv().getMIB("1.3.6.1.4.1.2213.11.1.11.4.1").getNode("1.3.6.1.4.1.2213.11.1.11.4.1"));
			fsa.getGUIManagerPrv().updateEditor(true);
		}
		return;
	}

	/**
	 * Opens a file dialog seeded with the current browser path and, unless it is cancelled (no
	 * file chosen), stores the chosen directory joined directly with the file name.
	 */
	void htmlPathDirBrowse()
	{
		FFileDialog d = FFileDialog.getInstance(this, Resources.get("htmlBrowseDialogTitle"), 0);

		d.setFile(htmlBrowserField.getText());
		d.show();

		if (d.getFile() != null) {
			htmlBrowserField.setText(d.getDirectory()+d.getFile());
		}
	}

	/**
	 * Opens a file dialog in the current message folder with a preset file name, and keeps only
	 * the chosen directory, leaving the field unchanged when none is returned.
	 */
	final void messagePathDirBrowse()
	{
		FFileDialog d = FFileDialog.getInstance(this, Resources.get("messageBrowseDialogTitle"), 0);

		d.setFile(Resources.get("messageDialogMessage"));
		d.setDirectory(messagePathField.getText());
		d.show();

		if (d.getDirectory() != null) {
			messagePathField.setText(d.getDirectory());
		}
	}

}
