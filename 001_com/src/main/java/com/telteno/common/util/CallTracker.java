package com.telteno.common.util;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This class provides access to the execution stack, as seen by the
 * {@link StackWalker} with class references retained.
 *
 */
public final class CallTracker {
      
    /**
     * Reflection frames are skipped by the walker, so a reflective call counts as a direct one.
     */
    private static final StackWalker walker =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /**
     * Returns current execution stack.
     *
     * @return current execution stack
     */
    public static final Class[] getExecutionStack() {
        final List<Class<?>> classes = walker.walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass).collect(Collectors.toList()));
        return classes.toArray(new Class[classes.size()]);
    }    
    
    /**
     * Returns the caller of the method that invokes this method.
     *
     * @return the class in the call stack
     */
    public static final Class getCallerClass() {
        // 0: CallTracker, 1: invoking class, 2: its caller
        return getFrameClass(2);
    }    

    /**
     * Returns the class <code>depth</code> frames above the caller of the method that invokes
     * this method; <code>getCallerClass(0)</code> is the same as {@link #getCallerClass()}.
     *
     * @param depth number of further frames to climb
     * @return the class in the call stack
     */
    public static final Class getCallerClass(int depth) {
        return getFrameClass(2 + depth);
    }

    private static Class getFrameClass(int index) {
        // One more frame to skip: this helper itself.
        return walker.walk(frames -> frames.skip(index + 1).findFirst())
                .orElseThrow(IllegalArgumentException::new).getDeclaringClass();
    }

    private CallTracker() {};
}
