package com.telteno.fsa;

import java.util.EventObject;

/**
 * Exit event is send to every ExitListener.
 */
public final class ExitEvent extends EventObject {
    private final int code;

    ExitEvent(Object source, int code) {
        super(source);
        // The code is fixed at construction, and only this package can construct events.
        this.code = code;
    }

    /**
     * Gets the exit code.
     * @return The exit code.
     */
    public final int getCode() {
        return code;
    }
}
