/*
 * Exception carrying two version strings: the required one and the server's. Both go to the
 * FIOException constructor and are also kept in fields.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

/**
 * Thrown when the management server is older than this console needs.
 */
public final class UnsupportedFSMSVersionException extends FIOException {

    /**
     * These fields let handlers report both versions through the getters below.
     */
    private final String requiredVersion;
    private final String currentVersion;

    /**
     * @param requiredVersion the lowest server version this console works with
     *                        (xx.xx.xxxxx, for example)
     * @param currentVersion the version of the server
     */
    public UnsupportedFSMSVersionException(String requiredVersion, String currentVersion) {
        super(requiredVersion, currentVersion);
        this.requiredVersion = requiredVersion;
        this.currentVersion = currentVersion;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }
}
