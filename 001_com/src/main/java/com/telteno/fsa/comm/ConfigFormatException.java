/*
 * Declared by connect and reconnect; package-private constructors keep its creation within this
 * package.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

public final class ConfigFormatException
	extends FIOException {
	
	ConfigFormatException(String detail, String msgLabel) {
		super(detail, msgLabel);
	}
	
	ConfigFormatException(String detail, Throwable cause, String msgLabel) {
		super(detail, cause, msgLabel);
	}
}
