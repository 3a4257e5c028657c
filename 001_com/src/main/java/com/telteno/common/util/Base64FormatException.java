package com.telteno.common.util;

import com.telteno.common.lang.FException;

/**
 * Signals that BASE64 formatted data does not decode to a valid
 * byte stream.
 *
 */
public
final
class Base64FormatException extends FException {
    
    //------------------------------------------------------------------------//
    // Constructors

    Base64FormatException(String msg) {
	// Package-private, so only classes in this package can raise it.
	super(msg);
    }

    Base64FormatException(String msg, String localizedMsg) {
	super(msg, localizedMsg);
    }

}
