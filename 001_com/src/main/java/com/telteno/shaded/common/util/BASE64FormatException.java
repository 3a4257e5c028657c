package com.telteno.shaded.common.util;

/**
 * Signals that BASE64 formatted data does not decode to a valid
 * byte stream.
 *
 */
public
final
class BASE64FormatException extends Exception {
    
    //------------------------------------------------------------------------//
    // Constructors

    BASE64FormatException(String msg) {
	// Package-private, so only classes in this package can raise it.
	super(msg);
    }

}
