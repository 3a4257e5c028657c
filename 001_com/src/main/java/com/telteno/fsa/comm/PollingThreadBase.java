/*
 * Gives polling threads a period field, which stays -1 until a subclass sets it, and a package
 * type ID from which getPollingPeriodId derives the polling-period key.
 */
package com.telteno.fsa.comm;

/**
 * Base class for all polling threads.
 *
 */
public class PollingThreadBase extends Thread implements PollingThread {

    protected int pollingPeriod = -1; // -1 until set

    protected int packageTypeId;

    public int getPollingPeriod() {
        return pollingPeriod;
    }


    /**
     * Returns the package type ID used to pick the polling period; spyware and split
     * database headers share the virus database index period.
     */
    protected int getPollingPeriodId() {
        // Example: a packageTypeId of 56 (SPYWARE_DB_HEADER) returns 25 (VIRUS_DB_INDEX); any
        // other ID, such as 24, returns itself.
        if (packageTypeId == PackageTypes.SPYWARE_DB_HEADER || packageTypeId == PackageTypes.SPLIT_DB_HEADERS) {
            return PackageTypes.VIRUS_DB_INDEX;
        }
        return packageTypeId;
    }
}
