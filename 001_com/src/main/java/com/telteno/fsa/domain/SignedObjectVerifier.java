package com.telteno.fsa.domain;

import NortaZo.security.DFSignedObject;

import com.telteno.common.app.Module;

/** This interface defines methods for signature verification of
 * signed objects.
 */
public interface SignedObjectVerifier extends Module {
    /** This method verifies the signature within the given signed object.
     *
     * @param object  an object to verify
     *
     * @return {@code true} iff signature was verified, {@code false} otherwise
     */
    boolean verifySignature(DFSignedObject object);
}
