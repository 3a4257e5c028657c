/*
 * Lets an ini file content handler stop the parsing with a message and a localized message. The
 * second constructor also keeps a cause, such as an exception met while handling the content.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FException;

/**
 * Thrown by an {@link IniFileContentHandler} to stop the parsing of an ini file, e.g. on content
 * it cannot accept.
 */
public class IniFileParsingCanceledException extends FException {

    public IniFileParsingCanceledException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    public IniFileParsingCanceledException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
