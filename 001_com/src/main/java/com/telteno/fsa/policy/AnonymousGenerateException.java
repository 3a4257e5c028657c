package com.telteno.fsa.policy;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

/**
 * Exception when generating a new anonymous autoregistration failed.
 */
public final class AnonymousGenerateException extends Exception implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Carries only a message. Callers get no chained cause.
     */
    public AnonymousGenerateException(String message) {
        super(message);
    }
}
