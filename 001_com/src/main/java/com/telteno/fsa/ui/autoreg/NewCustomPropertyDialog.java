/*
 * Asks for the name of a new custom property and passes it to the owning ImportRulesPage. One
 * instance is created on first use and then reused. Every change to the text rechecks the name,
 * and OK is enabled only for a non-empty name that page.customPropertyExist() does not report.
 * Pressing OK checks again, then either shows an error or adds the property and closes the dialog,
 * and show() clears the field so each opening starts empty.
 */
package com.telteno.fsa.ui.autoreg;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NewCustomPropertyDialog extends FDialog
								implements ActionListener, DocumentListener {
	// Static fields
	private static NewCustomPropertyDialog sharedInstance = null;

	// Static methods
	static NewCustomPropertyDialog getInstance(FsaPrivateApi prv,
														ImportRulesPage page) {
		// The first call creates the dialog; later calls return it and ignore their arguments, so
		// it stays tied to the first page passed in.
		if (sharedInstance == null)
			sharedInstance = new NewCustomPropertyDialog(prv, page);
		return sharedInstance;
	}

	// Private fields
	private final FsaPrivateApi fsa;
	private final ImportRulesPage page;
	private final FButton ok = new FButton(Resources.get("ok"));
	private final FButton cancel = new FButton(Resources.get("cancel"));
	private FTextField field = new FTextField();

	// Private constructor
	private NewCustomPropertyDialog(FsaPrivateApi fsa, ImportRulesPage page) {
		super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("customPropertyTitle"));
		this.fsa = fsa;
		this.page = page;
		createUI();
	}

	// Private methods
	private void createUI() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new FGridBagLayout());

		FLabel help = new FLabel(Resources.get("createCustomProperty"));

		// Construct the property name widgets
		FLabel nameLabel = new FLabel(Resources.get("createCustomPropertyName"));
		// Every edit of the field's text reaches updateButtonsState() through the three
		// DocumentListener methods below.
		field.getDocument().addDocumentListener(this);
		// Fixes the preferred width at 200 while keeping the field's own preferred height.
		Dimension size = new Dimension(200, field.getPreferredSize().height);
		field.setPreferredSize(size);
		nameLabel.setDisplayedMnemonic(Resources.getMnemonic("createCustomPropertyNameMnemonic"));
		nameLabel.setLabelFor(field);

		ok.addActionListener(NewCustomPropertyDialog.this);
		// OK starts disabled because the field starts empty.
		ok.setEnabled(false);
		setDefaultButton(ok);
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel closes the dialog without adding anything.
					dispose();
				}
			}
		);

		// help
		contentPane.add(help, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 10, 10, 0, 10, 0, 0));
		// field
		contentPane.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 10, 0, 0, 0));
		contentPane.add(field, FGridBagLayout.getSharedConstraints(1, 1, 2, 1, 1.0, 0.0, 10, 2, 10, 5, 10, 10, 0, 0));
		// separator:
		contentPane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 7, 7, 7, 0, 0));
		// buttons
		contentPane.add(ok, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 7, 7, 5, 0, 0));
		contentPane.add(cancel, FGridBagLayout.getSharedConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 7, 7, 0, 0));

		pack();
	}

	public final void actionPerformed(ActionEvent e) {
		// The name is checked again even though the button state applies the same rules; after an
		// error the dialog stays open so the name can be corrected.
		String name = field.getText();
		if (name == null || name.length() == 0) {
			fsa.getGUIManager().showErrorMessage(Resources.get("customPropertyEmpty", name));
			return;
		}
		if (page.customPropertyExist(name)) {
			fsa.getGUIManager().showErrorMessage(Resources.get("customPropertyExists", name));
			return;
		}
		page.addCustomProperty(name);
		dispose();
	}

	public void show() {
		// Clearing any leftover text fires a remove event, which disables OK before the dialog
		// appears.
		field.setText(null);
		super.show();
	}

	public final void changedUpdate(DocumentEvent e) {
		updateButtonsState();
	}

	public final void insertUpdate(DocumentEvent e) {
		updateButtonsState();
	}

	public final void removeUpdate(DocumentEvent e) {
		updateButtonsState();
	}

	private void updateButtonsState() {
		// OK is enabled only for a non-empty name the page does not already report as existing,
		// and the page is asked again on every change.
		ok.setEnabled(field.getDocument().getLength() > 0 &&
			!page.customPropertyExist(field.getText()));
	}
}
