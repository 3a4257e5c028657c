/*
 * Holds one snapshot of server statistics in final fields: a timestamp, customer and installation
 * ids, a list of general items, and a Table of host statistics. equals and hashCode both use all
 * five values.
 */
package com.telteno.fspms.statistics;

import com.telteno.common.lang.AssertUtils;

import java.util.List;

/**
 * General statistics of the server
 */
public final class Statistics {
    private final long timestamp;
    private final String customerId;
    private final String installationId;
    private final List<Item> generalItems;
    private final Table hostStatistics;

    public long getTimestamp() {
        return timestamp;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getInstallationId() {
        return installationId;
    }

    public List<Item> getGeneralItems() {
        return generalItems;
    }

    public Table getHostStatistics() {
        return hostStatistics;
    }

    /**
     * Every argument except timestamp goes through an AssertUtils null check, and generalItems
     * also through an element check. The list and table references are stored as passed, not
     * copied.
     */
    public Statistics(long timestamp, String customerId, String installationId, List<Item> generalItems, Table hostStatistics) {
        AssertUtils.checkParamIsNotNull(customerId);
        AssertUtils.checkParamIsNotNull(installationId);
        AssertUtils.checkParamIsNotNull(generalItems);
        AssertUtils.checkContainsNoNulls(generalItems);
        AssertUtils.checkParamIsNotNull(hostStatistics);

        this.timestamp = timestamp;
        this.customerId = customerId;
        this.installationId = installationId;
        this.generalItems = generalItems;
        this.hostStatistics = hostStatistics;
    }

    /**
     * Leaves the reference fields null and timestamp 0. Being private, it is reachable only from
     * inside this class or through reflection.
     */
    private Statistics() {
        timestamp = 0;
        customerId = installationId = null;
        generalItems = null;
        hostStatistics = null;
    }

    /**
     * The item list is compared element by element and in order, and the host table through
     * Table.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Statistics that = (Statistics) o;

        if (timestamp != that.timestamp) return false;
        if (!customerId.equals(that.customerId)) return false;
        if (!generalItems.equals(that.generalItems)) return false;
        if (!installationId.equals(that.installationId)) return false;
        if (!hostStatistics.equals(that.hostStatistics)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, e.g.
        // 0x0000000100000005 gives 1 ^ 5 = 4. Each remaining field is then mixed in with
        // multiplier 31.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + customerId.hashCode();
        result = 31 * result + installationId.hashCode();
        result = 31 * result + generalItems.hashCode();
        result = 31 * result + hostStatistics.hashCode();
        return result;
    }
}
