package com.telteno.common.awt;

/**
 * LOW_PRIORITY is Integer.MIN_VALUE / 3 = -715827882, truncated toward zero; HIGH_PRIORITY is
 * 715827882.
 */
public interface ProgressValues
{
    /**
     * Minimum progress bar option value.
     */
    int MIN_PRIORITY = Integer.MIN_VALUE;

    /**
     * Low progress bar option value.
     */
    int LOW_PRIORITY = MIN_PRIORITY / 3;

    /**
     * Normal progress bar option value.
     */
    int NORMAL_PRIORITY = 0;

    /**
     * High progress bar option value.
     */
    int HIGH_PRIORITY = -LOW_PRIORITY;

    /**
     * Maximum progress bar option value.
     */
    int MAX_PRIORITY = Integer.MAX_VALUE;
}
