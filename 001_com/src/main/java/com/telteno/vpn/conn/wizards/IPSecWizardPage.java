/*
 * Wizard page for IPSec settings: a proposal list, an SA-alive list, and two lifetime editors
 * (kilobytes and seconds) whose IntDocument filters what is typed. Setters load values, and the
 * String lifetime setters mark what they write as the default. next() checks each lifetime against
 * an optional PolicyRestriction and shows an error instead of advancing. canNextWithoutWarning()
 * runs the same checks silently. toString() builds a one-line-per-setting summary and falls back
 * to the first lifetime ever set when an editor holds no integer.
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

// Can proceed to next page every time
final class IPSecWizardPage
	extends ConnectionWizardPage
{
	private final IPSecPanel panel=new IPSecPanel();
		
	/**
	 * IntDocument replaces both lifetime editors' documents so typed input is filtered from the
	 * start, and any change of the chosen proposal re-fires the page's state change.
	 */
	IPSecWizardPage(String name) {
		super(name);
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		panel.proposal.addItemListener(
			new ItemListener() {
				public final void itemStateChanged(ItemEvent ev) {
					fireStateChanged();
				}
			}
		);
		panel.lifeTimeSecEditor.setDocument(new IntDocument());
		panel.lifeTimeByteEditor.setDocument(new IntDocument());
		setControlTitle(Resources.get(ConnectionWizard.class,"IPSec"));
	}

	public void setHelp(String help) {
		panel.setHelp(help);
	}

	public boolean isNextEnabled() {
		return true;
	}

	public boolean canNextWithoutWarning() {
		// Runs the same two checks as next(), seconds first, but shows no message; false means a
		// restriction rejects the current value.
		if (lifetimeSecRestriction!=null &&
			!lifetimeSecRestriction.isAcceptable(new SnmpInt(this.getLifetimeSec(),null,null))) {
				return false;
		}
		else if (lifetimeByteRestriction!=null &&
			!lifetimeByteRestriction.isAcceptable(new SnmpInt(this.getLifetimeKByte(),null,null))) {
				return false;
		}
		else {
			return true;
		}
	}

	public boolean next() {
		// Seconds are checked before kilobytes, so when both fail only message1 is shown;
		// super.next() runs only if neither restriction rejects.
		if (lifetimeSecRestriction!=null &&
			!lifetimeSecRestriction.isAcceptable(new SnmpInt(this.getLifetimeSec(),null,null))) {
			((ConnectionWizard)this.getWizard().getWindow()).getContext().getGUIManager().
				showErrorMessage(Resources.get(ConnectionWizard.class,"message1"));
			return false;
		}
		else if (lifetimeByteRestriction!=null &&
			!lifetimeByteRestriction.isAcceptable(new SnmpInt(this.getLifetimeKByte(),null,null))) {
			((ConnectionWizard)this.getWizard().getWindow()).getContext().getGUIManager().
				showErrorMessage(Resources.get(ConnectionWizard.class,"message2"));
			return false;
		}
		else {
			return super.next();
		}
	}
	
	public final SnmpVar getProposal() {
		return (SnmpVar)panel.proposal.getSelectedItem();
	}
	/**
	 * The list is emptied even for a null array, and null entries are skipped, so {a, null, b}
	 * yields two items.
	 */
	final void addProposal(SnmpVar[] va) {
		panel.proposal.removeAllItems();
		if (va!=null) {
			panel.proposal.removeAllItems();
			for(int i=0;i<va.length;i++) {
				if (va[i]!=null) {
					panel.proposal.addItem(va[i]);
				}
			}
		}
	}
	final void setProposal(SnmpVar i) {
		panel.proposal.setSelectedItem(i);
	}

	public final SnmpVar getSAAlive() {
		return (SnmpVar)panel.saAlive.getSelectedItem();
	}
	final void addSAAlive(SnmpVar[] va) {
		panel.saAlive.removeAllItems();
		if (va!=null) {
			for(int i=0;i<va.length;i++) {
				if (va[i]!=null) {
					panel.saAlive.addItem(va[i]);
				}
			}
		}
	}
	final void setSAAlive(SnmpVar i) {
		panel.saAlive.setSelectedItem(i);
	}
	
	/**
	 * Returns the editor text only when it parses as an int, as with "3600"; empty text, "abc" or
	 * a value past Integer.MAX_VALUE gives null.
	 */
	public final String getLifetimeKByte() {
		try {
			Integer.parseInt(panel.lifeTimeByteEditor.getText());
			return panel.lifeTimeByteEditor.getText();
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
	
	public final String getLifetimeSec() {
		try {
			Integer.parseInt(panel.lifeTimeSecEditor.getText());
			return panel.lifeTimeSecEditor.getText();
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
	/**
	 * True only while a String lifetime setter runs setText, telling IntDocument to replace the
	 * whole text rather than filter it.
	 */
	boolean internalInsert=false;
	/**
	 * First lifetime passed to either String setter; later calls leave it unchanged, and both
	 * editors and toString() share it as their fallback.
	 */
	private String defLifetime=null;
	final void setLifetimeKByte(SnmpVar i) {
		panel.lifeTimeByteEditor.setText(i.toString());
	}
	final void setLifetimeKByte(String i) {
		if (defLifetime==null) {
			defLifetime=i;
		}
		internalInsert=true;
		panel.lifeTimeByteEditor.setText(i);
		internalInsert=false;
	}
	final void setLifetimeSec(SnmpVar i) {
		panel.lifeTimeSecEditor.setText(i.toString());
	}
	final void setLifetimeSec(String i) {
		if (defLifetime==null) {
			defLifetime=i;
		}
		internalInsert=true;
		panel.lifeTimeSecEditor.setText(i);
		internalInsert=false;
	}
	private PolicyRestriction lifetimeSecRestriction=null;
	final void setLifetimeSecRestriction(PolicyRestriction restr) {
		lifetimeSecRestriction=restr;	
	}
	private PolicyRestriction lifetimeByteRestriction=null;
	final void setLifetimeKByteRestriction(PolicyRestriction restr) {
		lifetimeByteRestriction=restr;	
	}
	public final void clear() {
		panel.lifeTimeByteEditor.setText("");
		panel.lifeTimeSecEditor.setText("");
		if (panel.proposal.getItemCount()>0) {
			panel.proposal.setSelectedIndex(0);
		}
	}		
	public String toString() {
		StringBuffer sb=new StringBuffer(Resources.get(IPSecWizardPage.class,"IPSecProposal"));
		sb.append(this.getProposal());
		sb.append("\n");
		sb.append(Resources.get(IPSecWizardPage.class,"KeepIPSec"));
		sb.append(this.getSAAlive());
		sb.append("\n");
		sb.append(Resources.get(IPSecWizardPage.class,"IPSecLifetimeKBytes"));
		sb.append(this.getLifetimeKByte()!=null?this.getLifetimeKByte():this.defLifetime);
		sb.append("\n");
		sb.append(Resources.get(IPSecWizardPage.class,"IPSecLifetimeSeconds"));
		sb.append(this.getLifetimeSec()!=null?this.getLifetimeSec():this.defLifetime);
		sb.append("\n");
		return sb.toString();
	}

	
	/**
	 * User text is accepted only when it is numeric and changes the parsed value, and a removal
	 * that empties the field puts defLifetime back.
	 */
	final class IntDocument extends PlainDocument {
		boolean defaultValue=false;
		AttributeSet atr=null;

		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
			// Keeps the first attribute set seen so remove() can reinsert the default with it.
			if (atr==null) {
				atr=attributes;
			}
			if (!internalInsert) {
				try {
					Integer.parseInt(text);
				}
				catch (NumberFormatException e) {
					return;
				}
				try {
					Integer.parseInt(this.getText(0,this.getLength()));
				}
				catch (NumberFormatException e) {
					// The current text is not a number (for example empty), so the typed digits
					// replace it outright.
					super.remove(0,this.getLength());
					super.insertString(0,text,attributes);
					defaultValue=false;
					return;
				}
				String newT=new StringBuffer(this.getText(0,this.getLength())).insert(offs,text).toString();
				try {
					// An insert must change the number: with "30", a "0" at offset 0 gives "030",
					// still 30, and is dropped, while "5" at offset 2 gives 305 and is kept; a
					// result past the int range throws and is dropped too.
					if (Integer.parseInt(newT)!=Integer.parseInt(this.getText(0,this.getLength()))) {
						super.insertString(offs,text,attributes);
						defaultValue=false;
					}
				}
				catch (NumberFormatException e) {
					return;
				}

			}
			else {
				super.remove(0,this.getLength());
				super.insertString(0,text,attributes);
				defaultValue=true;
			}
		}
		public void remove(int offs, int len) throws BadLocationException {
			// While the default is shown, removal is ignored.
			if (!defaultValue) {
				super.remove(offs,len);
			}
			// An emptied editor is refilled with defLifetime and marked as the default again.
			if (this.getLength()==0) {
				try {
					super.insertString(0,defLifetime,atr);
					defaultValue=true;
				}
				catch (BadLocationException ex) {}
			}
		}
	}
}
