package com.telteno.shaded.common.jtrace.writer;

/** Setting names and values read by the trace writers. */
public interface WriterPropertyNames {
    /**
     * updateSettings matches these keys exactly, with case.
     */
    public static final String DATE_TIME_NAME = "date"; // NOTRANS
    public static final String TIME_NAME = "time"; // NOTRANS
    public static final String TICKCOUNT_NAME = "tickcount"; // NOTRANS
    public static final String THREAD_ID_NAME = "threadID"; // NOTRANS
    public static final String THREAD_NAME_NAME = "threadName"; // NOTRANS
    public static final String THREAD_PRIORITY_NAME = "threadPriority"; // NOTRANS
    public static final String MAXLEVEL_NAME = "maxLevel"; // NOTRANS

    /**
     * Only ON turns a boolean setting on; any other value, not just OFF, turns it off. FULL
     * applies only to tickcount.
     */
    public static final String ON = "on"; // NOTRANS
    public static final String OFF = "off"; // NOTRANS
    public static final String FULL = "full"; // NOTRANS
}
