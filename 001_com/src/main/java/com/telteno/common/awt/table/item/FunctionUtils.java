package com.telteno.common.awt.table.item;

import com.telteno.common.util.ValueContainer;

/**
 * Utilities for functions.
 *
 */
public final class FunctionUtils {
    /**
     * Converts an object value to the same string that is used for table-like presentations.
     *
     * @param value value.
     * @return string.
     */
    public static String valueToString(Object value) {
        // A ValueContainer is unwrapped one level only. An enum gives its declared constant name
        // rather than toString(). null becomes "null".
        if (value instanceof ValueContainer) {
            value = ((ValueContainer) value).getValue();
        } else if (value instanceof Enum) {
            value = ((Enum) value).name();
        }
        return String.valueOf(value);
    }

    /**
     * This constructor will NEVER be called.
     */
    private FunctionUtils() {

    }
}
