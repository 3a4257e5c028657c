/*
 * Signals that a communication configuration is missing or has malformed entries, carrying both a
 * default-language and a localized message.
 */
package com.telteno.fsa.comm.file;

import com.telteno.shaded.common.io.FIOException;

public final class ConfigFormatException extends FIOException {

	/**
	 * Package-private, so only classes in this package can raise it.
	 */
	ConfigFormatException(String message, String localizedMessage) {
		super(message, localizedMessage);
	}

	ConfigFormatException(String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
	}

}
