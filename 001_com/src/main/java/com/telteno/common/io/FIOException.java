/*
 * IOException that holds an optional second text, which getLocalizedMessage returns while
 * getMessage keeps the plain message. The constructors combine a message, a cause and that text.
 */
package com.telteno.common.io;

import java.io.IOException;

/**
 * IOException that can carry a separate localized message.
 */
public class FIOException extends IOException {
    
    /**
     * Left null by constructors without a localized argument, so getLocalizedMessage falls back to
     * the superclass.
     */
    private final String localizedMessage;

    public FIOException() {
        localizedMessage = null;
    }
    
    public FIOException(String message) {
        super(message);
        this.localizedMessage = null;
    }
    
    public FIOException(String message, Throwable cause) {
        super(message);
        this.initCause(cause);
        this.localizedMessage = null;
    }
    
    /**
     * Unlike IOException(Throwable), the message stays null here and is not taken from the cause's
     * toString.
     */
    public FIOException(Throwable cause) {
        this.initCause(cause);
        this.localizedMessage = null;
    }

    public FIOException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }
    
    public FIOException(String message, Throwable cause, String localizedMessage) {
        super(message);
        this.initCause(cause);
        this.localizedMessage = localizedMessage;
    }
    
    public FIOException(Throwable cause, String localizedMessage) {
        this.initCause(cause);
        this.localizedMessage = localizedMessage;
    }

    /**
     * A null localized text falls back to Throwable's result, which is getMessage().
     */
    public String getLocalizedMessage() {
        if (localizedMessage != null)
            return localizedMessage;
        else
            return super.getLocalizedMessage();
    }
}
