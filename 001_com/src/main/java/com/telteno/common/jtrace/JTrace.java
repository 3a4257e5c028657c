/*
 * Tracing facade in which every call does nothing: both factories return one shared instance, and
 * the trace, level and method-boundary methods have empty bodies.
 */
package com.telteno.common.jtrace;

public final class JTrace {
    private static final JTrace INSTANCE = new JTrace();

    private JTrace() {
    }

    public static JTrace CREATE_TRACE() {
        return INSTANCE;
    }

    /**
     * The class argument is ignored, so every caller gets the same instance.
     */
    public static JTrace CREATE_TRACE(Class c) {
        return INSTANCE;
    }

    public void TRACE(String s) {
    }

    public void TRACE(Throwable e) {
    }

    public void NEXT_LEVEL() {
    }

    public void PREV_LEVEL() {
    }

    public void BEGIN_METHOD(String methodName) {
    }

    public void BEGIN_METHOD(String methodName, long arg) {
    }

    public void BEGIN_METHOD(String methodName, Object arg) {
    }

    public void BEGIN_METHOD(String methodName, Object arg1, Object arg2) {
    }

    public void END_METHOD(Object result) {
    }

    public void END_METHOD(long result) {
    }

    public void END_METHOD() {
    }
}
