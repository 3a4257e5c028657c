/*
 * Wizard page where the user enters the server location; every edit to the panel's text
 * re-evaluates the navigation buttons through fireStateChanged. Next stays disabled while the
 * location is empty or while enableButtons(false) is in effect. When Next is pressed the location
 * is checked through the session manager. The following page is then routed to "keys" in admin
 * mode or "finish" otherwise, with the matching Back link, and the location is saved as the
 * fsa.comm.fsms1 property.
 */
package com.telteno.fsa.setup;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.Wizard;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.BorderLayout;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ServerWizardPage extends WizardPage implements Debug {

	static final JTrace T = JTrace.CREATE_TRACE();

	private final FsaPrivateApi fsa;
	private ServerPanel panel;
	private boolean buttonsEnabled = true;

	/**
	 * Any insert, removal or attribute change in the panel's documents makes the wizard re-query
	 * isNextEnabled, so Next follows the text as it is typed.
	 */
	private final DocumentListener docListener = new DocumentListener() {
			public final void changedUpdate(DocumentEvent e) {
				fireStateChanged();
			}
			public final void removeUpdate(DocumentEvent e) {
				fireStateChanged();
			}
			public final void insertUpdate(DocumentEvent e) {
				fireStateChanged();
			}
		};

	ServerWizardPage(FsaPrivateApi fsa, String subtitle, int wizardWidth) {

		super(subtitle);

		this.fsa = fsa;
		panel = new ServerPanel(fsa, this, wizardWidth);

		setLayout(new BorderLayout(10, 0));
		add(panel, BorderLayout.CENTER);
		add(new FLabel(SetupWizard.wizardIcon), BorderLayout.WEST);

		panel.addDocumentListener(docListener);

	}

	public final boolean isNextEnabled() {

		if (!buttonsEnabled)
			return false;

		// An empty location keeps Next disabled; no trimming is done, so a single space is enough
		// to enable it.
		String commdir = panel.getServerLocation();
		if (commdir.length() == 0)
			return false;

		return true;

	}

	public final boolean isBackEnabled() {
		return buttonsEnabled;
	}

	public final boolean isCancelEnabled() {
		return buttonsEnabled;
	}

	public boolean next() {
		if (isNextEnabled()) {
			if (!checkServerLocation(panel.getServerLocation()))
				return false;
			Wizard wizard = getWizard();
			if (isAdminMode()) {
				// Setting both directions keeps Back on the following page returning to this one.
				wizard.setNextPageName("server", "keys");
				wizard.setPrevPageName("keys", "server");
			} else {
				wizard.setNextPageName("server", "finish");
				wizard.setPrevPageName("finish", "server");
			}
			// Stored only after the check passes; SetupWizard.copyPublicKey later reads this
			// property to find the target directory.
			fsa.getSessionManagerPrv().setProperty("fsa.comm.fsms1", panel.getServerLocation());
			return true;
		}
		return false;
	}

	public WizardPage getNextPath() {
		if (isAdminMode())
			return getWizard().getWizardPage("keys");
		else
			return getWizard().getWizardPage("finish");
	}

	/**
	 * Checks that the server location is okay.
	 */
	private boolean checkServerLocation(String loc)
	{
		boolean res;
		if (loc != null) {
			SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
			// transport 0 only for non-http locations on Windows, otherwise 1
			ServerLocation serverLocation = new ServerLocation(sessionManager, loc, (loc.startsWith("http://") || !panel.isWindows()) ? 1 : 0, 1);
			// Admin mode and user mode go through different session manager checks; a null
			// location fails without calling either.
			if (isAdminMode()) {
				res = sessionManager.checkAndCreateServerLocation(serverLocation, true);
			} else {
				res = sessionManager.checkServerLocation(serverLocation, true, false);
			}
		} else {
			res = false;
		}
		return res;
	}

	final ServerPanel getServerPanel() {
		return panel;
	}

	/**
	 * Passing false disables Next, Back and Cancel together, and the state change makes the wizard
	 * refresh them.
	 */
	final void enableButtons(boolean buttonsEnabled) {
		this.buttonsEnabled = buttonsEnabled;
		fireStateChanged();
	}

	private boolean isAdminMode() {
		return (getNextPageName() != "finish");
	}

}
