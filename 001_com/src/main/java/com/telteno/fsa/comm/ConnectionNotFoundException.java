/*
 * Its package-private constructor means only this package creates it, with a detail text and a
 * message label.
 */
package com.telteno.fsa.comm;

import com.telteno.common.lang.FException;

public final class ConnectionNotFoundException extends FException {
	ConnectionNotFoundException(String detail, String msgLabel) {
		super(detail, msgLabel);
	}
}
