/*
 * Unchecked Error, so callers that catch only ParseException from analyze let it propagate past
 * them.
 */
package com.telteno.fspms.status.parser;

/**
 * Thrown by JavaCcPolicyParser when the input holds a character or an end of data that no token
 * of the policy file format allows at that place.
 */
public class TokenMgrError extends Error {

    public TokenMgrError(String message) {
        super(message);
    }
}
