package com.telteno.fsa.reporting;

import java.util.EventObject;

/**
 * ReportProgressEvent is fired while a report is generated.
 *
 */
public final class ReportProgressEvent extends EventObject {

    /**
     * For a started event, the expected number of steps. For a progress event, the step reached.
     * For a stopped event, 0.
     */
    private final int progress;
    private final String message;

    /** Creates a new instance of ReportProgressEvent. */
    public ReportProgressEvent(Object source) {
        this(source, 0);
    }

    public ReportProgressEvent(Object source, int progress) {
        this(source, progress, "");
    }

    public ReportProgressEvent(Object source, int progress, String message) {
        super(source);
        this.progress = progress;
        this.message = message;
    }

    /**
     * Return progress value.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Return progress message.
     */
    public String getMessage() {
        return message;
    }
}
