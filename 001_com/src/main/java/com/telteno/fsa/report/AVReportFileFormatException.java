package com.telteno.fsa.report;

/** Exception denoting application format error in report file. */
public final class AVReportFileFormatException extends Exception {

    /* package */
    AVReportFileFormatException(String msg) {
	// Constructed only inside this package; msg becomes the exception message.
	super(msg);
    }

}
