/*
 * Passes message, cause and localized message straight to FIOException for a failed local write.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

/**
 *
 * Local file system write access exception
 *
 */
public final class WriteAccessException extends FIOException {
    public WriteAccessException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }   
}
