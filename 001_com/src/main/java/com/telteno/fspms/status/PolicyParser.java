/*
 * Reads a policy from a stream and passes what it finds to a PolicyBuilder.
 */
package com.telteno.fspms.status;

import java.io.InputStream;

public interface PolicyParser {
    void parse(InputStream input, PolicyBuilder builder)
            throws PolicyParserException;
}
