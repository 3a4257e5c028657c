/*
 * Carries two texts: getMessage gives the message, while getLocalizedMessage gives the localized
 * one.
 */
package com.telteno.common.lang;

/**
 * IllegalArgumentException with a separate localized message.
 */
public class FIllegalArgumentException extends IllegalArgumentException {

    private final String localizedMessage;

    public FIllegalArgumentException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage() {
        // With no localized message given, Throwable's default applies, which returns
        // getMessage().
        return localizedMessage != null ? localizedMessage : super.getLocalizedMessage();
    }
}
