/*
 * Shared debug switch, fixed at false, for code reading Debug.DEBUG.
 */
package com.telteno.common.jtrace;

public interface Debug {
    static final boolean DEBUG = false;
}
