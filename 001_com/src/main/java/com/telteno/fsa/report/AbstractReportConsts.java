/*
 * Shared report constants: five ordered severity levels from Info (1) to SecurityAlert (5),
 * bounded by FirstSeverity and LastSeverity, plus report file extensions, one also given as bytes.
 */
package com.telteno.fsa.report;

public interface AbstractReportConsts {
    public static final int Info = 1,
            Warning = 2,
            Error = 3,
            FatalError = 4,
            SecurityAlert = 5;


    /**
     * The loader sizes its per-host count arrays as LastSeverity - FirstSeverity + 1 = 5.
     */
    public static final int FirstSeverity = Info,
            LastSeverity = SecurityAlert;

    public static final String
            AlertFileExtension = ".trp",
            AVReportFileExtension = ".htm";

    public static final byte[]
            AVReportFileExtensionArray = {'.', 'h', 't', 'm'};
}
