/*
 * Wizard page for ISAKMP settings that wraps an ISAKMPSettingsPanel. It fills the panel's four
 * combo boxes from SnmpVar arrays and reads back the chosen values, the pre-shared key and the two
 * lifetime fields. Every combo change calls fireStateChanged. A PFS change also enables the IKE
 * group box only when the selected PFS value is non-null and non-zero. The lifetime fields use
 * IntDocument, which admits only integer edits and refills an emptied field with the default
 * lifetime; next() blocks with an error message when an optional PolicyRestriction rejects a
 * lifetime, and toString() renders a summary of the current choices.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class ISAKMPSettingsWizardPage extends ConnectionWizardPage {
	private final ISAKMPSettingsPanel panel = new ISAKMPSettingsPanel();

	ISAKMPSettingsWizardPage(final String label, final String help) {
		super(label);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		panel.mode.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent event) {
				fireStateChanged();
			}
		});
		panel.proposal.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent event) {
				fireStateChanged();
			}
		});
		panel.pfs.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent event) {
				fireStateChanged();
				// A null selection or an SnmpInt of 0 disables the IKE group box, and toString
				// then leaves the IKE group out of the summary; the cast assumes PFS items are
				// SnmpInt.
				if (getPFS() == null || ((SnmpInt)getPFS()).getIntValue() == 0) {
					panel.ike.setEnabled(false);
				} else {
					panel.ike.setEnabled(true);
				}
			}
		});
		panel.ike.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent event) {
				fireStateChanged();
			}
		});
		// Each lifetime editor gets its own IntDocument, but both documents share this page's
		// defLifetime and internalInsert.
		panel.lifeTimeSecEditor.setDocument(new IntDocument());
		panel.lifeTimeByteEditor.setDocument(new IntDocument());
		panel.setHelp(help);
		setControlTitle(Resources.get("ControlTitle"));
	}

	public void setHelp(String help) {
		panel.setHelp(help);
	}

	public boolean isNextEnabled() {
		return true;
	}

	/**
	 * Runs the same restriction checks as next() but shows no dialog; a field that does not parse
	 * is passed on as a null value.
	 */
	public boolean canNextWithoutWarning() {
		if (lifetimeSecRestriction != null) {
			if (!lifetimeSecRestriction.isAcceptable(new SnmpInt(getLifetimeSec(), null, null))) return false;
		}
		if (lifetimeByteRestriction != null) {
			if (!lifetimeByteRestriction.isAcceptable(new SnmpInt(getLifetimeKByte(), null, null))) return false;
		}
		return true;
	}

	/**
	 * Seconds are checked before kilobytes, so only the first failing restriction's message
	 * appears and returning false keeps the wizard on this page.
	 */
	public boolean next() {
		if (lifetimeSecRestriction != null) {
			if (!lifetimeSecRestriction.isAcceptable(new SnmpInt(getLifetimeSec(), null, null))) {
				((ConnectionWizard)getWizard().getWindow()).getContext().getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class, "message1"));
				return false;
			}
		}
		if (lifetimeByteRestriction != null) {
			if (!lifetimeByteRestriction.isAcceptable(new SnmpInt(getLifetimeKByte(), null, null))) {
				((ConnectionWizard)getWizard().getWindow()).getContext().getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class, "message2"));
				return false;
			}
		}
		return super.next();
	}

	public final SnmpVar getMode() {
		return (SnmpVar)panel.mode.getSelectedItem();
	}
	public final SnmpVar getProposal() {
		return (SnmpVar)panel.proposal.getSelectedItem();
	}
	public final SnmpVar getPFS() {
		return (SnmpVar)panel.pfs.getSelectedItem();
	}
	public final SnmpVar getIKEgroup() {
		return (SnmpVar)panel.ike.getSelectedItem();
	}
	public final String getPreSharedKey() {
		return panel.preSharedKey.getText();
	}
	/**
	 * Returns the text only when it parses as an int, so "12a" or an empty field gives null; the
	 * seconds getter below works the same way, and toString then falls back to defLifetime.
	 */
	public final String getLifetimeKByte() {
		try {
			Integer.parseInt(panel.lifeTimeByteEditor.getText());
		} catch (NumberFormatException nfe) {
			return null;
		}
		return panel.lifeTimeByteEditor.getText();
	}
	public final String getLifetimeSec() {
		try {
			Integer.parseInt(panel.lifeTimeSecEditor.getText());
		} catch (NumberFormatException nfe) {
			return null;
		}
		return panel.lifeTimeSecEditor.getText();
	}


	/**
	 * Rebuilds the choices from scratch: a null array leaves the box empty and null entries are
	 * skipped, as in the other add methods.
	 */
	final void addMode(final SnmpVar[] values) {
		panel.mode.removeAllItems();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) panel.mode.addItem(values[i]);
			}
		}
	}

	final void setMode(final SnmpVar value) {
		panel.mode.setSelectedItem(value);
	}

	final void addProposal(final SnmpVar[] values) {
		panel.proposal.removeAllItems();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) panel.proposal.addItem(values[i]);
			}
		}
	}

	final void setProposal(final SnmpVar value) {
		panel.proposal.setSelectedItem(value);
	}

	final void addPFS(final SnmpVar[] values) {
		panel.pfs.removeAllItems();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) panel.pfs.addItem(values[i]);
			}
		}
	}

	final void setPFS(final SnmpVar value) {
		panel.pfs.setSelectedItem(value);
	}

	final void addIKEgroup(final SnmpVar[] values) {
		panel.ike.removeAllItems();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) panel.ike.addItem(values[i]);
			}
		}
	}
	
	final void setIKEgroup(final SnmpVar value) {
		panel.ike.setSelectedItem(value);
	}

	/**
	 * Leaves the field untouched when the variable or its value is null; otherwise it shows the
	 * variable's toString.
	 */
	final void setPreSharedKey(SnmpVar value) {
		if (value != null) {
			if (value.getValue() != null) {
				panel.preSharedKey.setText(value.toString());
			}
		}
	}


/**
 * True only while a String lifetime setter calls setText, which tells IntDocument to take the text
 * wholesale and mark it as the default.
 */
boolean internalInsert = false;

	/**
	 * Set by whichever String lifetime setter runs first, then shared by both fields as the refill
	 * value and the toString fallback.
	 */
	private String defLifetime = null;
	/**
	 * Does not set internalInsert, so this text passes IntDocument's integer checks like typed
	 * input and leaves defLifetime unchanged.
	 */
	final void setLifetimeKByte(SnmpVar value) {
		panel.lifeTimeByteEditor.setText(value.toString());
	}

	final void setLifetimeKByte(String value) {
		if (defLifetime == null) defLifetime = value;
		internalInsert = true;
		panel.lifeTimeByteEditor.setText(value);
		internalInsert = false;
	}

	final void setLifetimeSec(SnmpVar value) {
		panel.lifeTimeSecEditor.setText(value.toString());
	}

	final void setLifetimeSec(String value) {
		if (defLifetime == null) defLifetime = value;
		internalInsert = true;
		panel.lifeTimeSecEditor.setText(value);
		internalInsert = false;
	}

	private PolicyRestriction lifetimeSecRestriction = null;

	final void setLifetimeSecRestriction(PolicyRestriction restr) {
		lifetimeSecRestriction = restr;
	}

	private PolicyRestriction lifetimeByteRestriction = null;

	final void setLifetimeKByteRestriction(PolicyRestriction restr) {
		lifetimeByteRestriction = restr;
	}


	/**
	 * The key field really empties, but the lifetime fields do not: a default text is kept, and
	 * any other text is removed and then refilled with defLifetime by IntDocument.remove.
	 */
	public final void clear() {
		panel.lifeTimeByteEditor.setText("");
		panel.lifeTimeSecEditor.setText("");
		panel.preSharedKey.setText("");
	}	

	public String toString() {
		StringBuffer str = new StringBuffer(Resources.get(ISAKMPSettingsWizardPage.class, "label1"));		
		str.append(getMode());
		str.append("\n");
		str.append(Resources.get(ISAKMPSettingsWizardPage.class, "label2"));
		str.append(getProposal());
		str.append("\n");
		str.append(Resources.get(ISAKMPSettingsWizardPage.class, "label3"));
		str.append(getPFS());
		if (panel.ike.isEnabled()) {
			str.append("\n");
			str.append(Resources.get(ISAKMPSettingsWizardPage.class, "label4"));
			str.append(getIKEgroup());
		}
		str.append("\n");
		str.append(Resources.get(ISAKMPSettingsWizardPage.class, "IKELifetimeKBytes"));
		str.append(getLifetimeKByte() != null ? getLifetimeKByte() : defLifetime);
		str.append("\n");
		str.append(Resources.get(ISAKMPSettingsWizardPage.class, "IKELifetimeSeconds"));
		str.append(getLifetimeSec() != null ? getLifetimeSec() : defLifetime);

		str.append("\n");
		str.append(Resources.get(ISAKMPSettingsWizardPage.class, "label5"));
		str.append(getPreSharedKey());
		return str.toString();	
	}

	/**
	 * Keeps a lifetime field holding a valid int; defaultValue is true while the text came from an
	 * internal set or a refill, and such text cannot be partly deleted.
	 */
	final class IntDocument extends PlainDocument {

		boolean defaultValue = false;
		AttributeSet atr = null;
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// Keeps the first attributes seen so remove() can refill with them.
			if (atr == null) atr = a;
			if (!internalInsert) {
				int i = 0;
				try {
					// Rejects any inserted piece that is not an int by itself, such as letters or
					// pasted "1 2".
					i = Integer.parseInt(str);
				} catch (NumberFormatException nfe) {
					return;
				}
				try {
					// When the current text is not an int, the typed piece replaces it entirely
					// instead of being merged.
					i = Integer.parseInt(getText(0, getLength()));
				} catch (NumberFormatException nfe) {
					super.remove(0, getLength());
					super.insertString(0, str, a);
					defaultValue = false;
					return;
				}
				String newStr = new StringBuffer(getText(0, getLength())).insert(offs, str).toString();
				try {
					// Rejects edits whose result is not an int, such as overflow past 2147483647
					// or a minus sign in the middle.
					i = Integer.parseInt(newStr);
				} catch (NumberFormatException nfe) {
					return;
				}
				// Ignores edits that leave the value unchanged: inserting "0" at offset 0 of "5"
				// gives 5 again, so nothing is inserted.
				if (i == Integer.parseInt( getText(0, getLength()) )) return;
				super.insertString(offs, str, a);
				defaultValue = false;
			} else {
				// An internal set replaces the whole text and marks it as the default.
				super.remove(0, getLength());
				super.insertString(0, str, a);
				defaultValue = true;
			}
		}

		public void remove(int offs, int len) throws BadLocationException {
			// Default text is kept whole; only user-entered text is actually removed.
			if (!defaultValue) {
				super.remove(offs, len);
			}
			// An emptied field is refilled with defLifetime and flagged as default, so it shows
			// blank only while defLifetime is still null.
			if (getLength() == 0) {
				try {
				super.insertString(0, defLifetime, atr);
				defaultValue = true;
				} catch (BadLocationException exc) {}
			}
		}
	}
}
