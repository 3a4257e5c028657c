/*
 * Parse error for policy files. Its default and localized messages both come from the msgFormat
 * resource pattern, filled with the message text and the line number.
 */
package com.telteno.fsa.comm.service.status;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;

public final class PolicyFileFormatException extends FException {

    PolicyFileFormatException(final String message, final Throwable cause,
                              final String localizedMessage, final int lineNumber) {
        super(ResourceUtils.getDefaultResourceString("msgFormat", new Object[] { message, Integer.valueOf(lineNumber) }),
              cause,
              ResourceUtils.getResourceString("msgFormat", new Object[] { localizedMessage, Integer.valueOf(lineNumber)}));
    }

    PolicyFileFormatException(final String message, final String localizedMessage,
                              final int lineNumber) {
        // Same as the main constructor, with no cause.
        this(message, null, localizedMessage, lineNumber);
    }

}
