/*
 * Holds one alert count per severity level in an array indexed by level minus
 * Severity.FIRST_SEVERITY_LEVEL, and lets callers add, raise or lower counts. Each accessor throws
 * NullPointerException for a null severity.
 */
package com.telteno.fsa.comm.http.service.alert;

import com.telteno.fsa.hostmessage.Severity;

public final class AlertSummaryInfo {

    private final int[] alertCountBySeverity;

    public AlertSummaryInfo() {
        alertCountBySeverity = new int[(Severity.LAST_SEVERITY_LEVEL - Severity.FIRST_SEVERITY_LEVEL) + 1];
        for (int i = 0; i < alertCountBySeverity.length; i++) {
            alertCountBySeverity[i] = 0;
        }
    }

    /**
     * Copies the array, so later changes by the caller do not reach this object; its length is
     * used as given.
     */
    public AlertSummaryInfo(int[] alertCountBySeverity) {
        this.alertCountBySeverity = alertCountBySeverity.clone();
    }

    /**
     * Adds counts slot by slot over this object's array length; a null argument changes nothing.
     */
    public void addSeverities(AlertSummaryInfo info) {
        if (info != null) {
            for (int i = 0; i < alertCountBySeverity.length; i++) {
                alertCountBySeverity[i] += info.alertCountBySeverity[i];
            }
        }
    }

    public int getAlertCountBySeverity(Severity severity) {
        if (severity == null) {
            throw new NullPointerException();
        }
        return alertCountBySeverity[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL];
    }

    public void decreaseCountBySeverity(Severity severity) {
        if (severity == null) {
            throw new NullPointerException();
        }
        alertCountBySeverity[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL]--;
    }

    public void increaseCountBySeverity(Severity severity) {
        if (severity == null) {
            throw new NullPointerException();
        }
        alertCountBySeverity[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL]++;
    }
}
