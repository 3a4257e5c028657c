/*
 * Holds one request's URL and command name, with its creation time and a sequence number from a
 * static counter shared by all instances, starting at 1.
 */
package com.telteno.fsa.comm.http;

public final class RequestInfo {

    private static long requestNumber = 0;
    private final long number;
    final String url;

    final String commandName;
    private final long startTime;

    public RequestInfo(final String url, final String commandName) {
        this.commandName = commandName;
        this.url = url;
        this.startTime = System.currentTimeMillis();
        this.number = ++requestNumber;

    }

    /**
     * Equal when created in the same millisecond for the same command name; the URL and the
     * sequence number are not compared.
     */
    public boolean equals(final Object obj) {
        if (obj instanceof RequestInfo) {
            final RequestInfo other = (RequestInfo) obj;
            return other.startTime == startTime && other.commandName.equals(commandName);
        }
        return false;
    }

    public int hashCode() {
        return (int) number ^ Long.toString(startTime).hashCode() ^ commandName.hashCode();
    }
}
