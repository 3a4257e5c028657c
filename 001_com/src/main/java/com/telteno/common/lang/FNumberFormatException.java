/*
 * Reports text that is not a number as a checked exception, so callers must handle it.
 */
package com.telteno.common.lang;

/**
 * Checked counterpart of {@link NumberFormatException}: the text is not a valid number.
 */
public class FNumberFormatException extends FException {

    public FNumberFormatException(String message) {
        super(message);
    }
}
