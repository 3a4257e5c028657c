/*
 * Unchecked counterpart of the same scheme: each constructor may store an extra localized message,
 * and getLocalizedMessage returns it when non-null, otherwise the Throwable default.
 */
package com.telteno.shaded.common.lang;

/**
 * A RuntimeException with localized message.
 */
public class FRuntimeException extends RuntimeException {

    /**
     * Stays null for the four constructors without a localizedMessage argument; passing null to
     * the others has the same effect.
     */
    private final String localizedMessage;

    public FRuntimeException() {
        this.localizedMessage = null;
    }

    public FRuntimeException(String message) {
        super(message);
        this.localizedMessage = null;
    }

    public FRuntimeException(String message, Throwable cause) {
        super(message, cause);
        this.localizedMessage = null;
    }

    public FRuntimeException(Throwable cause) {
        super(cause);
        this.localizedMessage = null;
    }

    public FRuntimeException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    public FRuntimeException(String message, Throwable cause, String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    public FRuntimeException(Throwable cause, String localizedMessage) {
        super(cause);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage() {
        // This is a null check, not an empty check, so an empty localized message is still
        // returned as is.
        if (this.localizedMessage != null) {
            return this.localizedMessage;
        }
        return super.getLocalizedMessage();
    }
}
