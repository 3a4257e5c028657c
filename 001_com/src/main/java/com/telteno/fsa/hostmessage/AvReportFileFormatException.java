/*
 * Checked exception for a malformed AV report file, carrying a plain message, an optional cause
 * and a localized message.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.common.lang.FException;

final class AvReportFileFormatException extends FException {

    AvReportFileFormatException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    AvReportFileFormatException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }

}
