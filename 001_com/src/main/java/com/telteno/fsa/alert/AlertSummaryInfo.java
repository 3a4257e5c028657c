/*
 * Holds five alert counts, one per severity 1 to 5, stored at index severity - 1; the cache sums
 * these across hosts and adjusts them one at a time as alerts change.
 */
package com.telteno.fsa.alert;

import com.telteno.fsa.report.AbstractReportConsts;

/**
 * Information inspected by the user interface of a host in the domain tree.
 * Contains calculated number of alerts per severity.
 */
public final class AlertSummaryInfo implements AbstractReportConsts {

	private final int[] alertCountBySeverity;

	/**
	 * Initially all alert counts are 0
	 */
	public AlertSummaryInfo() {
		alertCountBySeverity = new int[5];
		for (int i = 0; i < alertCountBySeverity.length; i++) {
			alertCountBySeverity[i] = 0;
		}
	}

	// makes no defensive copy.
	public AlertSummaryInfo(int[] alertCountBySeverity) {
		// The array is shared with the caller, so later changes on either side are seen by both,
		// and it needs at least five slots for the severity lookups.
		this.alertCountBySeverity = alertCountBySeverity;
	}

	void addSeverities(AlertSummaryInfo info) {
		if (info != null) {
			for (int i = 0; i < alertCountBySeverity.length; i++) {
				// Adds the other summary's counts index by index; a null argument adds nothing.
				alertCountBySeverity[i] += info.alertCountBySeverity[i];
			}
		}
	}

	/**
	 * @return int of alerts in severity <code>severity</code>
	 */
    public int getAlertCountBySeverity(int severity) {
		if (severity < 1
			|| severity > 5) {
			throw new IllegalArgumentException
                ("invalid severity: " + severity);
		}
        // Example: severity 3 reads index 2.
        return alertCountBySeverity[severity - 1];
    }

	void decreaseCountBySeverity(int severity) {
		if (severity < 1
			|| severity > 5) {
			throw new IllegalArgumentException
                ("invalid severity: " + severity);
		}
		alertCountBySeverity[severity - 1]--;
	}

	void increaseCountBySeverity(int severity) {
		if (severity < 1
			|| severity > 5) {
			throw new IllegalArgumentException
                ("invalid severity: " + severity);
		}
		alertCountBySeverity[severity - 1]++;
	}
}
