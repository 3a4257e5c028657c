/*
 * Signs a serializable object by wrapping it in a DFSignedObject that is built from the admin
 * signing MAC. The MAC is fetched from the session manager on every call, using the fsa field
 * inherited from AbstractCoreModule.
 */
package com.telteno.fsa;

import NortaZo.security.DFSignedObject;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.domain.SignedObjectSigner;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;

public final class SignedObjectSignerImpl extends AbstractCoreModule implements
        SignedObjectSigner {
    public static final ModuleID moduleID = new ClassNameModuleID();

    /**
     * Passed unchanged as the third argument of the DFSignedObject constructor.
     */
    private static final int DEFAULT_TRUNCATION = 12;

    public SignedObjectSignerImpl() {
    }

    /*
     * Sign an object with the admin signing MAC
     */
    public DFSignedObject sign(Serializable object) throws IOException {
        MessageDigest adminSigningMAC =
            fsa.getSessionManagerPrv().getAdminSigningMAC();

        return new DFSignedObject(object, adminSigningMAC, DEFAULT_TRUNCATION);
    }
}
