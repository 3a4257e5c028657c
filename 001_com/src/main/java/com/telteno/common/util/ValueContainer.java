/*
 * Exposes a single held value as a plain Object to callers.
 */
package com.telteno.common.util;

public interface ValueContainer {
    
    public Object getValue();
}
