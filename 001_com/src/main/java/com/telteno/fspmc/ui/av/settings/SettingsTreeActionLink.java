/*
 * Runs one bulk policy action, chosen by a parameter string, on a fixed list of OIDs for the
 * currently selected domain. The constructor parses the string into an Action, a confirmation text
 * and the OID list. A click asks for confirmation and then hands the list to Action.perform, which
 * resolves each OID to a MIB node at the current MIB version and applies the action to it. The
 * link is enabled only while a domain is selected.
 */
package com.telteno.fspmc.ui.av.settings;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.style.Style;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.GuiModeLink;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

public final class SettingsTreeActionLink extends GuiModeLink {
    private final Action action;
    private final String confirmation;
    private final List<String> oids = new ArrayList<>(4);

    public SettingsTreeActionLink(final FspmcApi fspmc,
	    final CustomGuiMode ui,
	    final CustomGuiModeView view,
	    String text,
	    String tooltip,
	    final String params) {

	super(fspmc, ui, view, text, tooltip);

	if (params == null) {
	    throw new IllegalArgumentException("usage: (final|non-final|clear),<confirmation-ID>,(<oid>)*");
	}

	// StringTokenizer skips empty fields, so "final,,x" counts as two tokens and is rejected.
	final StringTokenizer tokenizer = new StringTokenizer(params, ",");

	// At least three tokens are required, so at least one OID must follow the action name and the
	// confirmation id. For example, "clear,confirm.clear,1.2.3,1.2.4" gives CLEAR, the resource
	// text for "confirm.clear" and two OIDs.
	if (tokenizer.countTokens() < 3) {
	    throw new IllegalArgumentException("usage: (final|non-final|clear),<confirmation-ID>,(<oid>)*");
	}

	final String actionName = tokenizer.nextToken();

	// Action names are matched without regard to case.
	if (actionName.equalsIgnoreCase("final")) {
	    action = Action.FINAL;
	} else if (actionName.equalsIgnoreCase("non-final")) {
	    action = Action.NON_FINAL;
	} else if (actionName.equalsIgnoreCase("clear")) {
	    action = Action.CLEAR;
	} else {
	    throw new IllegalArgumentException("usage: (final|non-final|clear),<confirmation-ID>,(oid)*");
	}

	final String confirmationId = tokenizer.nextToken();
	confirmation = getResourceString(confirmationId);

	while (tokenizer.hasMoreTokens()) {
	    oids.add(tokenizer.nextToken());
	}
	
	// CLEAR gets no icon here.
	if (action == Action.FINAL) {
	    setIcon(Style.getCommonIcon("lock-closed-blue", 16));
	} else if (action == Action.NON_FINAL) {
	    setIcon(Style.getCommonIcon("lock-open-blue", 16));
	}
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
	// The action runs only when userConfirmed returns true for the confirmation text.
	if (fspmc.getGUIManagerPrv().userConfirmed(confirmation, JOptionPane.NO_OPTION)) {
	    action.perform(fspmc, oids);
	}
    }

    @Override
    public void update() {
	setEnabled(fspmc.getGUIManager().getSelectedDomain() != null);
    }

    private static enum Action {
	FINAL {
	    @Override
	    void performForNode(final FspmcApi fspmc, final MIBNode node, final int mibVersion) {
		// FINAL and NON_FINAL differ only in the sixth argument, which is true here and false
		// there. The selected domain is read at the moment each node is handled.
		fspmc.getPolicyManager().changeAccessRestrictions(fspmc.getGUIManager().getSelectedDomain(),
			node, mibVersion, -1, true, true, false, false);
	    }
	},
	NON_FINAL {
	    @Override
	    void performForNode(final FspmcApi fspmc, final MIBNode node, final int mibVersion) {
		fspmc.getPolicyManager().changeAccessRestrictions(fspmc.getGUIManager().getSelectedDomain(),
			node, mibVersion, -1, true, false, false, false);
	    }
	},
	CLEAR {
	    @Override
	    void performForNode(final FspmcApi fspmc, final MIBNode node, final int mibVersion) {
		// CLEAR ignores mibVersion and clears the node's policies in the selected domain.
		fspmc.getPolicyManager().clearPolicies(fspmc.getGUIManager().getSelectedDomain(), node);
	    }
	};

	/**
	 * OIDs with no MIB, or with no node at that MIB's current version, are skipped without notice.
	 * The rest are handled in list order.
	 */
	final void perform(final FspmcApi fspmc, final List<String> oids) {
	    final MIBManagerPrv mibManager = fspmc.getMibManagerPrv();

	    for (final String oid : oids) {
		final MIB mib = mibManager.getMib(oid);

		if (mib != null) {
		    final int mibVersion = fspmc.getGUIManager().getCurrentMIBVersion(mib);
		    final MIBNode node = mib.getNode(oid, mibVersion);
		    
		    if (node != null) {
			performForNode(fspmc, node, mibVersion);
		    }
		}
	    }
	}

	abstract void performForNode(FspmcApi fspmc, MIBNode node, int mibVersion);
    }
}
