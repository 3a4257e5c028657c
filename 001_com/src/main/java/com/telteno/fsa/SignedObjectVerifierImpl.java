/*
 * Checks a DFSignedObject against the admin credentials held by the session manager. The object
 * itself decides which path is used: a MAC object is checked with the verifying MAC for the
 * object's own algorithm, and any other object with the admin verifying signature. The result of
 * the chosen check is returned unchanged.
 */
package com.telteno.fsa;

import NortaZo.security.DFSignedObject;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.domain.SignedObjectVerifier;

import java.security.MessageDigest;
import java.security.Signature;

public final class SignedObjectVerifierImpl extends AbstractCoreModule implements
        SignedObjectVerifier {
    public static final ModuleID moduleID = new ClassNameModuleID();

    public SignedObjectVerifierImpl() {
    }

    /**
     * Verify a signature either by the admin verifying MAC or by the admin verifying signature.
     * 
     * @param signedObject
     * @return true if verification succeeded.
     */
    public boolean verifySignature(DFSignedObject signedObject) {
        boolean validSignature = false;

        // Only the MAC branch passes the object's algorithm to the session manager; the signature
        // branch asks for a single verifying signature without one.
        if (signedObject.isMAC()) {
            MessageDigest adminVerifyingMAC =
                    fsa.getSessionManagerPrv().getAdminVerifyingMAC(
                    signedObject.getAlgorithm());
            // Each call fetches a fresh MAC from the session manager, chosen by the algorithm that
            // the signed object carries.
            validSignature = signedObject.verify(adminVerifyingMAC);
        } else {
            Signature adminVerifyingSignature =
                    fsa.getSessionManagerPrv().getAdminVerifyingSignature();
            validSignature = signedObject.verify(adminVerifyingSignature);
        }
        return validSignature;
    }
}
