/*
 * Runs a new JavaCcPolicyParser for each input, which calls the builder as it reads. Parser
 * failures are turned into PolicyParserException.
 */
package com.telteno.fspms.status;

import com.telteno.fspms.status.parser.JavaCcPolicyParser;
import com.telteno.fspms.status.parser.ParseException;
import com.telteno.fspms.status.parser.TokenMgrError;

import java.io.InputStream;

public class PolicyParserImpl implements PolicyParser {

    @Override
    public void parse(InputStream input, PolicyBuilder builder)
            throws PolicyParserException {
        try {
            JavaCcPolicyParser parser = new JavaCcPolicyParser(builder, input);
            // The builder's callbacks run inside analyze, so anything the builder throws other
            // than the two caught types is passed on unwrapped.
            parser.analyze();
        } catch (ParseException ex) {
            throw new PolicyParserException(ex.getMessage(), ex, ex.getLocalizedMessage());
        } catch (TokenMgrError ex) {
            throw new PolicyParserException(ex.getMessage(), ex, ex.getLocalizedMessage());
        }
    }

}
