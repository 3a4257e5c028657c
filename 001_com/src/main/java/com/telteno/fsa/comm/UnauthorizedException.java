package com.telteno.fsa.comm;

import java.io.IOException;

/**
 * Unauthorized connection
 *
 */
public final class UnauthorizedException extends IOException {
}
