/*
 * Checked exception that can carry a second, display-ready message beside the ordinary one.
 * getLocalizedMessage prefers that second message and falls back to Throwable's behaviour when it
 * is null.
 */
package com.telteno.common.lang;

/**
 * An Exception with localized message.
 */
public class FException extends Exception {

    /**
     * Null when a constructor without a localizedMessage argument was used, which makes
     * getLocalizedMessage fall back to the superclass.
     */
    private final String localizedMessage;

    public FException() {
        this.localizedMessage = null;
    }

    public FException(String message) {
        super(message);
        this.localizedMessage = null;
    }

    public FException(String message, Throwable cause) {
        super(message, cause);
        this.localizedMessage = null;
    }

    public FException(Throwable cause) {
        super(cause);
        this.localizedMessage = null;
    }

    public FException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    public FException(String message, Throwable cause, String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    public FException(Throwable cause, String localizedMessage) {
        super(cause);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage() {
        if (this.localizedMessage != null) {
            return this.localizedMessage;
        }
        return super.getLocalizedMessage();
    }

    /**
     * Returns the localized or the plain message of any throwable.
     */
    public static String getMessage(Throwable throwable, boolean localized) {
        // Throws NullPointerException on a null throwable. For an FException with a localized
        // message set, localized=true returns that message instead of getMessage.
        return localized ? throwable.getLocalizedMessage() : throwable.getMessage();
    }
}
