/*
 * Wraps a PolicyFilePropertiesPane as a page of the connection properties dialog. The page moves
 * three session settings between the session manager and the pane: the indentation mode, the
 * comments flag and the serial number. attach fills the pane from the session manager,
 * checkProperties validates the serial number, saveProperties writes all three back, and detach
 * clears the serial field.
 */
package com.telteno.fspmc.ui.common.login;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ServerLocation;

import java.math.BigInteger;

final class PolicyFilePropertiesPage extends ConnectionPropertiesPage
{
	private final FsaPrivateApi fsa;
	private final PolicyFilePropertiesPane gui;

	PolicyFilePropertiesPage(FsaPrivateApi fsa)
	{
		super(new FGridBagLayout());

		this.fsa = fsa;
		gui = new PolicyFilePropertiesPane(fsa);
		add(gui.createPanel(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
			FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
	}

	/**
	 * Ignores the location, because none of this page's settings depend on the server.
	 */
	void setServerLocation(ServerLocation loc)
	{
	}

	public void attach(ConnectionPropertiesDialog dialog)
	{
		setValues(fsa.getSessionManager());
	}

	/**
	 * Takes any store, so it serves both attach and a reset to defaults. A negative serial such as
	 * "-3" is sent down the same error path as non-numeric text, so only values of zero or more
	 * reach the field. On that error the field keeps its previous text.
	 */
	private void setValues(PropertiesStore propertiesStore)
	{
		gui.setIndentaion(propertiesStore.getProperty("fsa.policy.BPFIndentation"));
		gui.commentsBox.setSelected(propertiesStore.getBooleanProperty("fsa.policy.BPFComments"));

		String serialNumberStr = propertiesStore.getProperty("fsa.session.serialNumber");

		try {
			BigInteger serialNumber = new BigInteger(serialNumberStr);

			if(serialNumber.signum() < 0) {
				throw new NumberFormatException();
			}

			gui.serialNumberField.setText(serialNumber.toString());
		}
		catch(NumberFormatException ex) {
			fsa.getGUIManagerPrv().showErrorMessage(
				ResourceUtils.getResourceString("serialNumberInPropsIsInvalid", new Object[]{serialNumberStr}));
		}
	}

	public void detach(ConnectionPropertiesDialog dialog, boolean ok)
	{
		gui.serialNumberField.setText(null);
	}

	String getTitleResourceKey()
	{
		return "title";
	}

	/**
	 * Rejects an empty, non-numeric or decreasing serial number, and moves focus to the field
	 * before throwing. The new value may equal the stored one: if the stored value is 7, entering
	 * 7 passes and entering 5 fails. If the stored value itself does not parse, the same
	 * invalid-number message is raised.
	 */
	public void checkProperties() throws CheckPropertiesException
	{
		String serialNumber = gui.serialNumberField.getText().trim();

		if(serialNumber.length() == 0) {
			gui.serialNumberField.requestFocus();

			throw new CheckPropertiesException(ResourceUtils.getDefaultResourceString("serialNumberIsEmpty"),
				ResourceUtils.getResourceString("serialNumberIsEmpty"));
		}


		try {
			BigInteger newSN = new BigInteger(serialNumber);
			BigInteger oldSN = new BigInteger(fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber"));

			if(newSN.compareTo(oldSN) < 0) {

				gui.serialNumberField.requestFocus();

				throw new CheckPropertiesException(ResourceUtils.getDefaultResourceString("serialNumberIsLessThan"),
					ResourceUtils.getResourceString("serialNumberIsLessThan"));
			}
		}
		catch(NumberFormatException ex) {
			gui.serialNumberField.requestFocus();

			throw new CheckPropertiesException(ResourceUtils.getDefaultResourceString("serialNumberIsInvalid"),
				ResourceUtils.getResourceString("serialNumberIsInvalid"));
		}
	}

	public void saveProperties()
	{
		fsa.getSessionManagerPrv().setBooleanProperty("fsa.policy.BPFComments", gui.commentsBox.isSelected());
		fsa.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", gui.getIndentaion());
		fsa.getSessionManagerPrv().setProperty("fsa.session.serialNumber", getSerialNumber());
	}

	String getSerialNumber()
	{
		return gui.serialNumberField.getText().trim();
	}

	public void setDefaultProperties()
	{
		// Defaults are loaded into the pane only after the user confirms. Nothing is written to
		// the session until saveProperties runs.
		if(fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			setValues(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
		}
	}

	public boolean getDefault()
	{
		return true;
	}
}
