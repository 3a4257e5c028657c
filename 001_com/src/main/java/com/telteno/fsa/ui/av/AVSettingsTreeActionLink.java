/*
 * A clickable link that applies one policy action to a fixed list of MIB object identifiers: mark
 * them final, mark them non-final, or clear their policies. The constructor parses a
 * comma-separated parameter string made of an action, a confirmation ID and one or more OIDs, and
 * it resolves the confirmation text through the view. On click, the link asks the user to confirm,
 * applies the action through the policy and MIB managers, and then refreshes the view's editor.
 * update enables the link only while a policy domain is selected.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.shaded.common.util.FArrayList;

import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

final class AVSettingsTreeActionLink extends AVLink {

    private static final int FINAL = 0;

    private static final int NON_FINAL = 1;

    private static final int CLEAR = 2;

    private final AVSettingsView view;

    private final int action;

    private final String confirmation;

    /**
     * Holds the OIDs in the order given; the constructor's token count ensures there is at least
     * one.
     */
    private final FArrayList oids = new FArrayList(4);

    public AVSettingsTreeActionLink(
        final FsaPrivateApi fsa,
        final AVSettingsView view,
        final String text,
        final String tooltip,
        final String params) {

        super(fsa, text, tooltip);

        this.view = view;

        if (params == null) {
            throw new IllegalArgumentException(
                "usage: (final|non-final|clear),<confirmation-ID>,(<oid>)*");
        }

        final StringTokenizer tokenizer = new StringTokenizer(params, ",");
        // Three tokens means the action, the confirmation ID and at least one OID. StringTokenizer
        // skips empty fields, so ",," adds no token.
        if (tokenizer.countTokens() < 3) {
            throw new IllegalArgumentException(
                "usage: (final|non-final|clear),<confirmation-ID>,(<oid>)*");
        }

        final String actionName = tokenizer.nextToken();

        // Action names match regardless of case, for example "FINAL" or "Non-Final".
        if (actionName.equalsIgnoreCase("final")) {
            action = FINAL;
        } else if (actionName.equalsIgnoreCase("non-final")) {
            action = NON_FINAL;
        } else if (actionName.equalsIgnoreCase("clear")) {
            action = CLEAR;
        } else {
            throw new IllegalArgumentException(
                "usage: (final|non-final|clear),<confirmation-ID>,(oid)*");
        }

        final String confirmationID = tokenizer.nextToken();
        // The confirmation text is resolved once, when the link is built.
        confirmation = view.getSettingsString(confirmationID);

        while (tokenizer.hasMoreTokens()) {
            oids.add(tokenizer.nextToken());
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        switch (action) {
            case FINAL:
                setFinal(true);
                break;

            case NON_FINAL:
                setFinal(false);
                break;

            case CLEAR:
                clear();
                break;

            default:
                break;
        }

        // The editor is refreshed even when the user declines the confirmation.
        view.updateEditor();
    }

    private void setFinal(final boolean finalValue) {
        if (fsa.getGUIManagerPrv().userConfirmed(confirmation, 1)) {

            final PolicyManagerPrv policyManager = fsa.getPolicyManagerPrv();
            final MIBManagerPrv mibManager = fsa.getMIBManagerPrv();

            // OIDs are handled from last to first; an OID whose MIB or node cannot be found is
            // skipped without error.
            int i = oids.size();
            while (--i >= 0) {
                final String oid = (String) oids.get(i);
                final MIB mib = mibManager.getMIB(oid);
                if (mib != null) {
                    // The node is looked up in the MIB version currently in use, and that version
                    // is passed along with the change.
                    final int mibVersion = mibManager.getCurrentMIBVersion(mib);
                    final MIBNode node = mib.getNode(oid, mibVersion);
                    if (node != null) {
                        policyManager.modifyAccessRestrictions(
                            node, mibVersion, -1,
                            true, finalValue, false, false);
                    }
                }
            }
        }
    }

    private void clear() {
        if (fsa.getGUIManagerPrv().userConfirmed(confirmation, 1)) {
            final PolicyManagerPrv policyManager = fsa.getPolicyManagerPrv();
            final MIBManagerPrv mibManager = fsa.getMIBManagerPrv();

            int i = oids.size();
            while (--i >= 0) {
                final String oid = (String) oids.get(i);
                final MIB mib = mibManager.getMIB(oid);
                if (mib != null) {
                    // Unlike setFinal, this looks up the node without a MIB version.
                    final MIBNode node = mib.getNode(oid);
                    if (node != null) {
                        policyManager.clearPolicies(node);
                    }
                }
            }
        }
    }

    @Override
    void update() {
        // The link is enabled only while the policy domain view has a selected domain.
        setEnabled(fsa.getGUIManagerPrv().getPolicyDomainView()
            .getSelectedDomain() != null);
    }
}
