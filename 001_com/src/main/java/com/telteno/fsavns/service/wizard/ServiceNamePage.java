/*
 * Collects a service name and an optional comment for the service wizard and checks the name
 * against names already in use. ServiceNameDocument filters the name field and asks the wizard to
 * refresh its state after each accepted change. isCorrectName accepts the name given through
 * setServiceName when it is unchanged, and otherwise refuses any name whose English upper-case
 * form is in the list from setExistingUppercaseServiceNames. next shows an error message in that
 * case.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ServiceNamePage extends ServiceWizardPage
{
	private final ServiceNamePage.ServiceNamePanel panel = new ServiceNamePage.ServiceNamePanel();
	/**
	 * Name passed in through setServiceName; while it is empty, every name is checked against the
	 * existing ones.
	 */
	private String initialName = "";
	/**
	 * Must hold names already in upper case, because the lookup compares against the typed name
	 * converted with Locale.ENGLISH; null turns the duplicate check off.
	 */
	private List existingUppercaseNames = null;
	private GUIManagerInt guiManager = null;

	ServiceNamePage(GUIManagerInt guiManager, String title, String help)
	{
		super(new BorderLayout(), title);
		this.guiManager = guiManager;
		this.panel.nameField.setDocument(new ServiceNamePage.ServiceNameDocument());
		this.add(this.panel, "Center");
		this.setHelp(help);
	}

	public void setHelp(String help)
	{
		this.panel.setHelp(help);
	}

	public boolean isNextEnabled()
	{
		// Only checks for non-blank text; duplicates are caught by isCorrectName.
		return this.panel.nameField.getText().trim().length() > 0;
	}

	public boolean canNextWithoutWarning()
	{
		return this.isCorrectName();
	}

	private boolean isCorrectName()
	{
		// Example: with existing names ["HTTP"], typing "http" gives "HTTP", which is found, so
		// the name is refused unless it equals a non-empty initialName exactly. A fixed locale
		// keeps the upper-casing independent of the user's locale.
		return this.initialName.length() != 0 && this.initialName.equals(this.getServiceName()) ? true : this.existingUppercaseNames == null || !this.existingUppercaseNames.contains(this.getServiceName().toUpperCase(Locale.ENGLISH));
	}

	public boolean next()
	{
		if (!this.isCorrectName())
		{
			this.guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectNameMessage"));
			return false;
		}
		else
		{
			return true;
		}
	}

	void setExistingUppercaseServiceNames(List names)
	{
		this.existingUppercaseNames = names;
	}

	void setServiceName(String name)
	{
		this.panel.nameField.setText(name);
		// Recorded so that keeping this name unchanged passes isCorrectName even if the existing
		// list contains it.
		this.initialName = name;
	}

	String getServiceName()
	{
		return this.panel.nameField.getText();
	}

	void setComment(String comment)
	{
		this.panel.commentField.setText(comment);
	}

	String getComment()
	{
		return this.panel.commentField.getText();
	}

	/**
	 * Only the fields are emptied; initialName and the existing-name list are kept.
	 */
	public void clear()
	{
		this.panel.nameField.setText("");
		this.panel.commentField.setText("");
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ResourceUtils.getResourceString("nameOverview"));
		sb.append(this.getServiceName());
		sb.append('\n');
		sb.append(ResourceUtils.getResourceString("commentOverview"));
		sb.append(this.getComment());
		sb.append('\n');
		return sb.toString();
	}

	private static final class ServiceNamePanel extends WizardPagePanel
	{
		final FTextField nameField;
		final FLabel nameLabel;
		final FTextField commentField;
		final FLabel commentLabel;

		ServiceNamePanel()
		{
			this.nameField = new FTextField();
			this.nameLabel = new FLabel(ResourceUtils.getResourceString("name.label"));
			this.commentField = new FTextField();
			this.commentLabel = new FLabel(ResourceUtils.getResourceString("comment.label"));
			this.nameLabel.setLabelFor(this.nameField);
			this.nameLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("name.mnemonic"));
			this.commentLabel.setLabelFor(this.commentField);
			this.commentLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("comment.mnemonic"));
			FPanel fieldPanel = new FPanel(new FGridBagLayout());
			fieldPanel.add(this.nameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0D, 1.0D, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
			fieldPanel.add(this.nameField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
			fieldPanel.add(this.commentLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0D, 1.0D, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 0));
			fieldPanel.add(this.commentField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));
			this.controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		}
	}

	// Rejects input containing ',' or ':'.
	final class ServiceNameDocument extends FPlainDocument
	{
		public void remove(int offs, int len) throws BadLocationException
		{
			// Deletions are never filtered; the wizard is told so that Next can turn off once the
			// name becomes blank.
			super.remove(offs, len);
			if (ServiceNamePage.this.getWizard() != null)
			{
				ServiceNamePage.this.getWizard().updateState();
			}

		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			// A whole insert is dropped if it holds either character, e.g. pasting "a,b" adds
			// nothing, and the wizard is then not told.
			if (!str.contains(",") && !str.contains(":"))
			{
				super.insertString(offs, str, a);
				if (ServiceNamePage.this.getWizard() != null)
				{
					ServiceNamePage.this.getWizard().updateState();
				}

			}
		}
	}
}
