package com.telteno.fsa.domain;

import NortaZo.security.DFSignedObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * Signs objects.
 */
public interface SignedObjectSigner {
    /** Makes a signed object from the given object.
     *
     * The given object must be serializable in order to calculate the
     * fingerprint.
     *
     * @param obj  a serializable object
     *
     * @return signed object
     *
     * @throws IOException  when could not calculate fingerprint
     */
    DFSignedObject sign(Serializable obj) throws IOException;
}
