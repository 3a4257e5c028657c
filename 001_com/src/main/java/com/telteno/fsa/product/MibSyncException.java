package com.telteno.fsa.product;

import com.telteno.common.lang.FException;

/**
 * Thrown when MIB sync fails.
 */
final class MibSyncException extends FException {

    /**
     * Constructs new MibSyncException.
     */
	MibSyncException(String message, String localizedMessage) {
		// The plain message comes first and the localized one last, the same order as in the
		// constructor that takes a cause.
		super(message, localizedMessage);

	}

    /**
     * Constructs new MibSyncException with provided cause exception.
     */
	MibSyncException(String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
	}

}
