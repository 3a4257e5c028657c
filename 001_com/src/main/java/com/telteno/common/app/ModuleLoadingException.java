/*
 * An unchecked exception for a module that was found but failed to load, optionally carrying a
 * message in the user's language.
 */
package com.telteno.common.app;

/**
 * Thrown when a module was found but could not be loaded.
 */
public class ModuleLoadingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String localizedMessage;

    /**
     * @param message the message in the default language
     * @param cause the cause
     * @param localizedMessage the message in the user's language
     */
    public ModuleLoadingException(String message, Throwable cause, String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage() {
        // Falls back to the default-language message when no localized one was given, so the
        // result is null only when both are null.
        return localizedMessage != null ? localizedMessage : getMessage();
    }
}
