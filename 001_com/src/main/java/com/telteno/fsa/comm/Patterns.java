/*
 * Keeps identity pattern constants in one class that cannot be instantiated.
 */
package com.telteno.fsa.comm;

/**
 * Pre-defined useful patterns for identity definition.
 */
public final class Patterns {

    /**
     * Pattern for any identity string
     */
    public static final String ANY_IDENTITY_PATTERN = "*";


    private Patterns() {
    }
}
