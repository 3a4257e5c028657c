/*
 * Gives the current time as a long, whose unit is set by each implementation.
 */
package com.telteno.fspms.time;

public interface Time {
    long getTime();
}
