/*
 * Checked exception whose only content is the message naming the unexpected token, its position
 * and what was expected.
 */
package com.telteno.fspms.status.parser;

/**
 * Thrown by JavaCcPolicyParser when the input does not follow the policy file grammar.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
