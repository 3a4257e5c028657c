/*
 * Wizard page that wraps ServerPanel and ties its text to the wizard's navigation. Each document
 * edit calls fireStateChanged, so the wizard queries isNextEnabled again, and Next stays disabled
 * while the normalized address is empty. next() first has the session manager check the address,
 * then links the "server" page to "keys" or to "finish" depending on the mode, and finally stores
 * the address in "fsa.comm.fsms1". enableButtons lets other code lock Next, Back and Cancel
 * together.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.Wizard;
import com.telteno.common.awt.WizardPage;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.ServerLocation;

import java.awt.BorderLayout;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ServerWizardPage extends WizardPage {
    private final FsaPrivateApi fsa;
    private final ServerPanel panel;

    /**
     * When false, all three navigation buttons report disabled, whatever the field contains.
     */
    private boolean buttonsEnabled = true;

    ServerWizardPage(FsaPrivateApi fsa, String subtitle) {
        super(new BorderLayout(10, 0), "serverConnectionPage", subtitle);
        this.fsa = fsa;

        panel = new ServerPanel(fsa);

        add(panel, BorderLayout.CENTER);

        DocumentListener docListener = new DocumentListener() {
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
        panel.addDocumentListener(docListener);
    }

    public boolean isNextEnabled() {
    	if (!buttonsEnabled) {
    		return false;
    	}
        // Blank or whitespace-only text normalizes to "", so any non-blank text is enough to
        // enable Next.
        String serverLocation = panel.getServerLocation();
        return serverLocation.length() != 0;
    }

    public boolean isBackEnabled() {
    	return buttonsEnabled;
    }

    public boolean isCancelEnabled() {
        return buttonsEnabled;
    }

    /**
     * If next button pressed, we check the fixed server location and
     * add the pms address to Properties.
     */
    public boolean next() {
        if(isNextEnabled()) {
            // The check runs before any rewiring or saving, so when it fails the page links and
            // the stored property are left untouched.
            if (!checkServerLocation(panel.getServerLocation())) {
                return false;
            }
            Wizard wizard = getWizard();
            
            // The next and back links are set as a pair, so that Back from the chosen page returns
            // to "server".
            if (isAdminMode()) {
                wizard.setNextPageName("server", "keys");
                wizard.setPrevPageName("keys", "server");
            } else {
                wizard.setNextPageName("server", "finish");
                wizard.setPrevPageName("finish", "server");
            }
            
    	    // The location is recomputed from the current text instead of reusing the value that
    	    // was checked.
    	    fsa.getSessionManagerPrv().setProperty("fsa.comm.fsms1", panel.getServerLocation());
    	    return true;
        }
        return false;
    }

    /**
     * Follows the same mode test as next(), so the reported path matches the links that next()
     * sets.
     */
    public WizardPage getNextPath() {
    	if (isAdminMode()) {
            return getWizard().getWizardPage("keys");
        } else {
            return getWizard().getWizardPage("finish");
        }
    }

    private boolean checkServerLocation(String location) {
    	boolean res = false;
    	if (location != null) {
    		SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
    		// Returns false for a null location. In admin mode the location is checked and
    		// created. Otherwise it is only checked.
    		ServerLocation serverLocation = new ServerLocation(sessionManager, location, ServerLocation.HTTP_PROTOCOL, 1);
    		if (isAdminMode()) {
    		    res = sessionManager.checkAndCreateServerLocation(serverLocation, true);
    		} else {
    		    res = sessionManager.checkServerLocation(serverLocation, true, false);
    		}
    	}
    	return res;
    }
    
    ServerPanel getServerPanel() {
    	return panel;
    }
    
    void enableButtons(boolean buttonsEnabled) {
    	this.buttonsEnabled = buttonsEnabled;
    	fireStateChanged();
    }

    private boolean isAdminMode() {
        // The page counts as being in admin mode unless its next page name is the "finish"
        // literal, compared by reference.
        return getNextPageName() != "finish";
    }
}
