/*
 * Checked exception with a message, optionally wrapping the underlying cause so the original
 * failure stays in the stack trace.
 */
package com.telteno.fsa.extension;

/**
 * Thrown when an editor cannot start, for example because it was given a MIB node of the wrong
 * type.
 *
 * @see Editor#start()
 */
public class StartException extends Exception {

    private static final long serialVersionUID = 1L;

    public StartException(String message) {
        super(message);
    }

    public StartException(String message, Throwable cause) {
        super(message, cause);
    }
}
