/*
 * Gives the current wall-clock time through the Time interface, by way of one shared instance.
 */
package com.telteno.fspms.time;

public final class SystemTime implements Time {
    private static final Time INSTANCE = new SystemTime();

    public static Time systemTime() {
        return INSTANCE;
    }

    private SystemTime() {
        // private constructor
    }

    @Override
    public long getTime() {
        // Milliseconds since the Unix epoch, which can go backwards if the system clock is
        // changed.
        return System.currentTimeMillis();
    }
}
