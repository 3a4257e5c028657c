/*
 * Shared reporting constants: message queue names in localized and default form, paths below the
 * FSA home for reporting files, and the priority of the generation thread.
 */
package com.telteno.fsa.reporting;

import com.telteno.shaded.common.util.Resources;

import java.io.File;

/**
 * Contains some constants
 *
 */
public interface ReportingConstants {
    public static final String ReportingMessageQueueName=Resources.get("messageQueueName");
    public static final String nonLocalizedReportingMessageQueueName=Resources.getDefaultString("messageQueueName");
    public static final String ReportingMessageLog="Reporting";
    public static final String ReportingDir="lib"+File.separator+"reporting";
    public static final String ReportRendererDir="lib"+File.separator+"reporting"+File.separator+"reportrenderer";
    public static final String ReportTypeDir="lib"+File.separator+"reporting"+File.separator+"reporttype";

    /**
     * One below normal priority, used for each report generation thread.
     */
    public static final int REPORTING_PRIORITY = Thread.NORM_PRIORITY - 1;
}
