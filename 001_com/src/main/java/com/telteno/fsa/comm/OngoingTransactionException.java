package com.telteno.fsa.comm;

import java.io.IOException;

/**
 * Exception signalling that another transaction is ongoing.
 */
public final class OngoingTransactionException extends IOException {

}
