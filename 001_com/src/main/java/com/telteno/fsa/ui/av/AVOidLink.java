package com.telteno.fsa.ui.av;

import com.telteno.fsa.FsaPrivateApi;

import java.awt.event.ActionEvent;

/**
 * A link to an MIB node used by {@link AVView}s.
 */
final class AVOidLink extends AVLink {
    private final String oid;

    /**
     * Creates a new link with specified name, tooltip and OID.
     *
     * @param fsa {@link FsaPrivateApi}
     * @param name the link name.
     * @param tooltip the tooltip.
     * @param oid the OID.
     */
    AVOidLink(FsaPrivateApi fsa, String name, String tooltip, String oid) {
        super(fsa, name, tooltip);
        this.oid = oid;
    }

    /**
     * Runs the "location" operation for the link OID.
     * @param event the event.
     */
    public void actionPerformed(ActionEvent event) {
        // Each activation asks the GUI manager to locate the OID given at construction; the OID is
        // never changed afterwards.
        fsa.getGUIManagerPrv().locateOID(null, oid, -1, false);
    }
}
