/*
 * Immutable connection status with an id and a timeout in milliseconds, comparable by timeout so
 * that a list of statuses sorts from the shortest timeout to the longest.
 */
package com.telteno.fspms.statistics.config;

import com.telteno.common.lang.AssertUtils;

/**
 * Connection status a host gets once the time since its last status update exceeds the timeout
 * (milliseconds). Statuses are ordered by timeout.
 */
public final class ConnectionStatus implements Comparable<ConnectionStatus> {
    private final String id;
    private final long timeout;

    public String getId() {
        return id;
    }

    public long getTimeout() {
        return timeout;
    }

    public ConnectionStatus(String id, long timeout) {
        // Only the id is checked; the timeout may be any long.
        AssertUtils.checkParamIsNotNull(id);

        this.id = id;
        this.timeout = timeout;
    }

    @Override
    public int compareTo(ConnectionStatus that) {
        // Compares instead of subtracting, since a long difference can overflow: Long.MAX_VALUE
        // minus -1 would wrap to a negative number. Two statuses with equal timeouts compare as 0
        // whatever their ids.
        return timeout < that.timeout ? -1 : (timeout == that.timeout ? 0 : 1);
    }
}
