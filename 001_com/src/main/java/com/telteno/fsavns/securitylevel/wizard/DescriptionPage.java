/*
 * Collects the ID, name and description of a security level on one wizard page and rejects an ID
 * or name already in use. The ID field gets an ASCII-only document, and the name and description
 * fields get documents that call the wizard's updateState after every insert or remove, so Next
 * and Finish enablement is recomputed while typing. The owning wizard calls setExistingIds and
 * setExistingNames before showing the page. next() then compares the trimmed, English-lowercased
 * field values against those sets and shows an error through the GUI manager on a clash.
 */
package com.telteno.fsavns.securitylevel.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class DescriptionPage extends WizardPage
{
	/**
	 * Holds the labels and fields; it is built in the field initializer so the constructor can
	 * install documents on it.
	 */
	private final DescriptionPanel panel = new DescriptionPanel();

	// names are lowercase to avoid case sensitivity problems
	private Set<String> existingNames = null;
	/**
	 * IDs already in use, lowercased by the same rule as the names; null until setExistingIds
	 * runs, and while null every ID is accepted.
	 */
	private Set<String> existingIDs = null;
	/**
	 * Used only to show the duplicate-name and duplicate-ID error messages.
	 */
	private GUIManagerInt guiManager = null;

	DescriptionPage(GUIManagerInt guiManager)
	{
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
		this.guiManager = guiManager;

		// Replacing each document routes all text changes through the filtering and
		// wizard-notifying documents below; the description document is built with the newline
		// flag set.
		panel.idField.setDocument(new AsciiDocument());
		panel.nameField.setDocument(new DescriptionPageDocument());
		panel.descriptionField.setDocument(new DescriptionPageDocument(true));
		panel.descriptionField.setLineWrap(true);
		panel.descriptionField.setWrapStyleWord(true);
		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
		add(panel, BorderLayout.CENTER);
	}

	public boolean isFinishEnabled()
	{
		// Finish needs both the wizard-level rule and the two required fields, name and ID, to be
		// filled; the description is optional.
		return ((SecurityLevelWizard)getWizard().getWindow()).isFinishEnabled() && isNextEnabled();
	}

	public boolean isNextEnabled()
	{
		return !isFieldEmpty(panel.nameField) && !isFieldEmpty(panel.idField);
	}

	private boolean isFieldEmpty(FTextField t)
	{
		return StringUtils.isNullOrEmpty(t.getText());
	}

	/**
	 * Only the name is checked here; a duplicate ID is caught later in next().
	 */
	public boolean canNextWithoutWarning()
	{
		return isCorrectName();
	}

	boolean isCorrectName()
	{
		// Example: existing names {"office"} and a name field holding "  Office " give "office"
		// after trim and lowercase, so this returns false.
		return (existingNames == null || !existingNames.contains(getNameValue().toLowerCase(Locale.ENGLISH)));
	}

	boolean isCorrectID()
	{
		return (existingIDs == null || !existingIDs.contains(getIDValue().toLowerCase(Locale.ENGLISH)));
	}

	public boolean next()
	{
		if (!isCorrectName())
		{
			guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectNameMessage"));
			return false;
		}
		if (!isCorrectID())
		{
			guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectIDMessage"));
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the set from scratch on each call, so earlier names do not linger; the collection
	 * must not be null. "Office" and "OFFICE" collapse into one entry, "office".
	 */
	void setExistingNames(Collection<String> existingNames)
	{
		this.existingNames = new HashSet<String>();
		for (String existingName : existingNames)
		{
			this.existingNames.add(existingName.toLowerCase(Locale.ENGLISH));
		}
	}


	void setExistingIds(Collection<String> existing)
	{
		this.existingIDs = new HashSet<String>();
		for (String existingID : existing)
		{
			this.existingIDs.add(existingID.toLowerCase(Locale.ENGLISH));
		}
	}


	public void clear()
	{
		// The ID field is left untouched here; setValues overwrites it when the wizard starts.
		panel.nameField.setText("");
		panel.descriptionField.setText("");
	}

	void setValues(String id, String name, String description)
	{
		panel.idField.setText(id);
		panel.nameField.setText(name);
		panel.descriptionField.setText(description);
	}

	void setIDEnabled(boolean enable)
	{
		panel.idField.setEnabled(enable);
	}

	/**
	 * Trimmed, so leading or trailing spaces never reach the duplicate check or the filled row.
	 */
	String getIDValue()
	{
		return panel.idField.getText().trim();
	}

	String getNameValue()
	{
		return panel.nameField.getText().trim();
	}

	String getDescriptionValue()
	{
		return panel.descriptionField.getText().trim();
	}

	private static final class DescriptionPanel extends WizardPagePanel
	{
		final FLabel idLabel = new FLabel(ResourceUtils.getResourceString("id.label"));
		final FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("name.label"));
		final FLabel descriptionLabel = new FLabel(ResourceUtils.getResourceString("description.label"));
		final FTextField idField = new FTextField();
		final FTextField nameField = new FTextField();
		final FTextArea2 descriptionField = new FTextArea2();
		final FScrollPane scrollPane = new FScrollPane(descriptionField);

		DescriptionPanel()
		{
			idLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("id.mnemonic"));
			nameLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("name.mnemonic"));
			descriptionLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("description.mnemonic"));
			idLabel.setLabelFor(idField);
			nameLabel.setLabelFor(nameField);
			descriptionLabel.setLabelFor(descriptionField);
			// Each row puts a fixed-width label in column 0 and a field in column 1 that takes all
			// extra width; only the description scroll pane also takes extra height.
			controlPanel.add(idLabel,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
			controlPanel.add(idField,
					FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

			controlPanel.add(nameLabel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 5));
			controlPanel.add(nameField,
					FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));

			controlPanel.add(descriptionLabel,
					FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 5));
			controlPanel.add(scrollPane,
					FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
		}
	}

	private class DescriptionPageDocument extends FPlainDocument
	{
		DescriptionPageDocument()
		{
			super(8192);
		}

		DescriptionPageDocument(boolean supportNewline)
		{
			super(8192, supportNewline);
		}

		/**
		 * Notifies the wizard after the text has changed so isNextEnabled sees the new content;
		 * the null check lets edits happen while the page has no wizard.
		 */
		public void remove(int offs, int len) throws BadLocationException
		{
			super.remove(offs, len);
			if (getWizard() != null)
			{
				getWizard().updateState();
			}
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			super.insertString(offs, str, a);
			if (getWizard() != null)
			{
				getWizard().updateState();
			}
		}
	}

	private final class AsciiDocument extends DescriptionPageDocument
	{
		public boolean isAllowed(char aChar)
		{
			// Keeps the base document's own character rule and also refuses any character above
			// code 127.
			return super.isAllowed(aChar) && aChar <= 127;  // ASCII characters only
		}
	}
}
