package com.telteno.common.util;

/**
 * This class provides access to the execution stack by exposing
 * the {@link SecurityManager#getClassContext} method of the
 * {@link SecurityManager} class.
 *
 */
public final class CallTracker {
      
    /**
     * Constructing a SecurityManager does not install it, so this only serves to read the stack.
     */
    private static final Tracker tracker = new Tracker();
    
    private final static class Tracker extends SecurityManager {
            
        /**
         * Overridden so the enclosing class can reach the protected SecurityManager method.
         */
        protected Class[] getClassContext() {
            return super.getClassContext();
        }
    }

    /**
     * Returns current execution stack.
     *
     * @return current execution stack
     */
    public static final Class[] getExecutionStack() {
        return tracker.getClassContext();
    }    
    
    /**
     * Returns the caller of the method that invokes this method.
     *
     * @return the class in the call stack
     */
    public static final Class getCallerClass() {
        // 0: Tracker, 1: CallTracker, 2: invoking class, 3: its caller
        return tracker.getClassContext()[3];
    }    

    /**
     * Returns the class <code>depth</code> frames above the caller of the method that invokes
     * this method; <code>getCallerClass(0)</code> is the same as {@link #getCallerClass()}.
     *
     * @return the class in the call stack
     */
    public static final Class getCallerClass(int depth) {
        return tracker.getClassContext()[3 + depth];
    }

    private CallTracker() {};
}
