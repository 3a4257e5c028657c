package com.telteno.common.lang;

/**
 * Common utilities in the <code>assert</code>-like manner, used mostly
 * to validate method arguments etc.
 */
public final class AssertionUtils {

    /**
     * Does nothing if <code>argument</code> is <code>true</code>,
     * throws a {@link RuntimeException} with <code>msg</code>
     * detail otherwise.
     * @param argument the boolean argument that will be checked against <code>true</code> value
     * @param msg an exception message if <code>argument</code> == <code>false</code>
     * @throws RuntimeException if <code>argument</code> == <code>false</code>
     */
    public static void assertTrue(boolean argument, String msg) {
        // Unlike the assert keyword, this check always runs, whether or not -ea is set. It throws
        // an unchecked RuntimeException.
        if (!argument)
            throw new RuntimeException(msg);
    }
}
