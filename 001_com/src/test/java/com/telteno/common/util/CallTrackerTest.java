package com.telteno.common.util;

import com.telteno.common.lang.ClassUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CallTrackerTest {

    /** Like a module whose ID names the class that declares it. */
    static final class Module {
        static final Class<?> ID = ClassUtils.thisClass();

        static Class<?> callerOfHelper() {
            return Helper.publicEntry();
        }
    }

    /** Like ResourceUtils: a public entry point that asks a private helper for its caller. */
    static final class Helper {
        static Class<?> publicEntry() {
            return caller();
        }

        private static Class<?> caller() {
            return CallTracker.getCallerClass(1);
        }

        static Class<?> directCaller() {
            return CallTracker.getCallerClass();
        }
    }

    @Test
    void findsTheCallingClassAtTheGivenDepth() {
        assertEquals(Module.class, Module.ID);
        assertEquals(Module.class, Module.callerOfHelper());
        assertEquals(CallTrackerTest.class, Helper.directCaller());
    }
}
