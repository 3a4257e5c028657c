/*
 * Checked signal that rendering ended early, optionally carrying the renderer's failure as cause.
 */
package com.telteno.fspmc.ui.common.reporting;

final class ReportGenerationStoppedException extends Exception {

    ReportGenerationStoppedException() {
        super();
    }

    ReportGenerationStoppedException(final Throwable cause) {
        super(cause);
    }
}
