/*
 * Shared constants for the reporting package: the message group all reporting messages are posted
 * to, a relative reporting directory path and the thread priority for report tasks.
 */
package com.telteno.fspmc.ui.common.reporting;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.MessageGroup;

import java.io.File;

final class ReportingConsts {

    static final MessageGroup REPORTING_MESSAGE_GROUP =
            new MessageGroup(ResourceUtils.getResourceString("messageQueueName"),
            ResourceUtils.getDefaultResourceString("messageQueueName"),
            "Reporting");

    static final String REPORTING_DIR = "lib" + File.separator + "reporting";
    static final int REPORTING_PRIORITY = 4;

    /**
     * Private so the holder cannot be instantiated.
     */
    private ReportingConsts() {
        // not called
    }
}
