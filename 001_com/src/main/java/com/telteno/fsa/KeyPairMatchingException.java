package com.telteno.fsa;

/**
 * Exception which is usually thrown to signal a key pair that does not match for encrypting, decrypting 
 * or signing data.
 *
 */
public final class KeyPairMatchingException extends Exception {

}
