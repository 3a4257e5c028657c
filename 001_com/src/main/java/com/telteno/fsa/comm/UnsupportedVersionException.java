package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

/**
 *
 * Exception tat signifies an unsuported version
 *
 */
public final class UnsupportedVersionException extends FIOException {
    /**
     * Constructor for error message 'Unsupported server version, at least
     * <xxx> is required.' where xxx must be passed as the localized parameter.
     *
     * @param requiredVersion - required version of the remote server
     * @param localizedRequiredVersion - Localized parameter (<xxx>).
     * NB! Represents version string in the readable format (xx.xx.xxxxxx, for example)
     */
    public UnsupportedVersionException(String requiredVersion, String localizedRequiredVersion) {
        // The required version goes to the superclass as the message, and the readable version
        // string as its localized counterpart.
        super(requiredVersion, localizedRequiredVersion);
    }
}
